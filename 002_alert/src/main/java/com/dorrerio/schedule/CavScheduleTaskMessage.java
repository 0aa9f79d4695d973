package com.dorrerio.schedule;

import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavScheduleStatus;

import java.util.List;
import java.util.Map;

/**
 * Reply of the schedule services: the windows of each schedule id, and a status.
 * T is the payload type of the message; the schedule map reply carries none.
 */
public class CavScheduleTaskMessage<T>
{
  private Map<String, List<CavSchedulePreview>> scheduleMap;
  private CavScheduleStatus status;

  public Map<String, List<CavSchedulePreview>> getScheduleMap()
  {
    return scheduleMap;
  }

  public void setScheduleMap(Map<String, List<CavSchedulePreview>> scheduleMap)
  {
    this.scheduleMap = scheduleMap;
  }

  public CavScheduleStatus getStatus()
  {
    return status;
  }

  public void setStatus(CavScheduleStatus status)
  {
    this.status = status;
  }

  @Override
  public String toString()
  {
    return "CavScheduleTaskMessage [scheduleMap=" + scheduleMap + ", status=" + status + "]";
  }
}
