/*
 * Prototype-scoped action that asks DiagnosticActionService to take a heap dump for the active
 * events it is given. A caller must supply the events, the action definition and the action name
 * through the setters before running call, actionStarted or actionCompleted, because all three
 * read those fields. setConfig ignores its argument.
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
 * Prototype scope gives every lookup a fresh instance, so the per-run fields set through the
 * setters are not shared between actions.
 */
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class HeapDumpTaker implements ActionProvider {

    private static final Logger log = LogManager.getLogger(HeapDumpTaker.class);

    private List<ActiveEvent> events;
    private ActionType action;
    private String actionName;

    @Autowired
    private DiagnosticActionService diagnosticActionService;

    @Override
    public String call() throws Exception {
        log.debug("going to take HeapDump for - {}", events);
        diagnosticActionService.fireCommand(events, action, actionName, DiagnosticEnum.heapdump);
        // The result is always null, so the caller learns nothing about the command's outcome from
        // it.
        return null;
    }

    @Override
    public void actionStarted() {
        // The history status is the fixed string "Success", whatever the command's outcome.
        ActionHistoryLogger.logAction(events, action, "Starting heapdump", actionName, "Success");
    }

    @Override
    public void actionCompleted() {
        ActionHistoryLogger.logAction(events, action, "Heapdump completed", actionName, "Success");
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
