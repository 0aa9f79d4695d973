package com.dorrerio.schedule.task.alert.maintenance;

/**
 * The window a maintenance task is sent for: when the scheduler acted (triggerTime) and the
 * window's start and end, all in epoch ms.
 */
public class ScheduleConfig
{
  private long triggerTime;
  private long startTime;
  private long endTime;

  public ScheduleConfig(long triggerTime, long startTime, long endTime)
  {
    this.triggerTime = triggerTime;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public long getTriggerTime()
  {
    return triggerTime;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getEndTime()
  {
    return endTime;
  }

  @Override
  public String toString()
  {
    return "ScheduleConfig [triggerTime=" + triggerTime + ", startTime=" + startTime + ", endTime=" + endTime + "]";
  }
}
