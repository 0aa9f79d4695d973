/*
 * Alert action that only records a snapshot in the action history: call() writes a start entry and
 * a completion entry, both marked Success, for the events and action given through the setters.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each run its own events, action and name, which must be set before call().
 */
@Component
@Scope("prototype")
public class SnapshotTaker implements ActionProvider
{
  private static final Logger log = LogManager.getLogger(SnapshotTaker.class);

  private List<ActiveEvent> events;
  private ActionType action;
  private String actionName;

  /**
   * Returns null, and no snapshot work happens between the two history entries.
   */
  @Override
  public String call() throws Exception
  {
    log.debug("going to take Snapshot for - {}", events);

    actionStarted();

    actionCompleted();
    return null;
  }

  @Override
  public void actionStarted()
  {
    ActionHistoryLogger.logAction(events, action, "Going to take snapshot", actionName, "Success");
  }

  @Override
  public void actionCompleted()
  {
    ActionHistoryLogger.logAction(events, action, "Snapshot taken", actionName, "Success");
  }

  @Override
  public void setEvent(List<ActiveEvent> e)
  {
      this.events = e;
  }

  /**
   * The config is ignored.
   */
  @Override
  public void setConfig(Config config)
  {
  }
  
  @Override
  public void setAction(ActionType action)
  {
      this.action = action;
  }
  
  @Override
  public void setActionName(String actionName)
  {
      this.actionName = actionName;
  }
}
