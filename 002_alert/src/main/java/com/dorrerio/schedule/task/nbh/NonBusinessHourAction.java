package com.dorrerio.schedule.task.nbh;

import java.util.List;

/**
 * What a non-business-hour task runs: actions by id, and mails to mailIds.
 */
public class NonBusinessHourAction
{
  private List<NonBusinessHourActionType> actions;
  private List<String> mailIds;

  public List<NonBusinessHourActionType> getActions()
  {
    return actions;
  }

  public List<String> getMailIds()
  {
    return mailIds;
  }

  @Override
  public String toString()
  {
    return "NonBusinessHourAction [actions=" + actions + ", mailIds=" + mailIds + "]";
  }
}
