package com.dorrerio.schedule.schedule;

import java.util.List;

/**
 * The windows of one schedule inside a query range, ordered by start.
 */
public class CavSchedulePreviewRes
{
  private List<CavSchedulePreview> schedule;

  public List<CavSchedulePreview> getSchedule()
  {
    return schedule;
  }

  public void setSchedule(List<CavSchedulePreview> schedule)
  {
    this.schedule = schedule;
  }

  @Override
  public String toString()
  {
    return "CavSchedulePreviewRes [schedule=" + schedule + "]";
  }
}
