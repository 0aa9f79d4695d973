/*
 * Prototype-scoped action that asks DiagnosticActionService to start a JFR recording for the
 * active events it is given. The setters must supply events, action and action name before call or
 * either history-logging method runs, since each reads those fields. setConfig discards its
 * argument.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.service.DiagnosticActionService;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.diagnostic.DiagnosticEnum;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope yields a new instance per lookup, keeping each action's events and names
 * separate.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class JFRTaker implements ActionProvider {

  private static final Logger log = LogManager.getLogger(JFRTaker.class);

  private List<ActiveEvent> events;
  private ActionType action;
  private String actionName;

  @Autowired
  private DiagnosticActionService diagnosticActionService;

  @Override
  public String call() throws Exception {
    log.debug("going to take Snapshot for - {}", events);
    diagnosticActionService.fireCommand(events, action, actionName, DiagnosticEnum.jfr);
    // Always returns null; the command's outcome is not reported to the caller.
    return null;
  }

  @Override
  public void actionStarted() {
    // The status is always logged as "Success", independent of the command.
    ActionHistoryLogger.logAction(events, action, "Starting JFR", actionName, "Success");
  }

  @Override
  public void actionCompleted() {
    ActionHistoryLogger.logAction(events, action, "JFR completed", actionName, "Success");
  }

  @Override
  public void setEvent(List<ActiveEvent> e) {
    this.events = e;
  }

  @Override
  public void setConfig(Config config) {

  }

  @Override
  public void setAction(ActionType action) {
    this.action = action;
  }

  @Override
  public void setActionName(String actionName) {
    this.actionName = actionName;
  }
}
