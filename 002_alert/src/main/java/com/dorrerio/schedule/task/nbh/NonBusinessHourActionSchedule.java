/*
 * Holds one non-business-hour task in memory: the windows of each of its subjects, keyed by
 * NonBusinessHourScheduleKey, and the action to run while one is open.
 */
package com.dorrerio.schedule.task.nbh;

import com.dorrerio.schedule.schedule.CavSchedulePreview;

import java.util.List;
import java.util.Map;

/**
 * A non-business-hour task in memory: the windows of each of its subjects, and its action.
 */
public class NonBusinessHourActionSchedule
{
  /**
   * Subjects with equal subject, mode and metadata share one key and therefore one list of
   * windows.
   */
  private Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> schedule;
  private NonBusinessHourAction action;

  public Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> getSchedule()
  {
    return schedule;
  }

  public void setSchedule(Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> schedule)
  {
    this.schedule = schedule;
  }

  public NonBusinessHourAction getAction()
  {
    return action;
  }

  public void setAction(NonBusinessHourAction action)
  {
    this.action = action;
  }

  @Override
  public String toString()
  {
    return "NonBusinessHourActionSchedule [schedule=" + schedule + ", action=" + action + "]";
  }
}
