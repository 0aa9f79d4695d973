package com.dorrerio.schedule.task;

import com.dorrerio.schedule.task.alert.maintenance.ScheduleConfig;
import com.dorrerio.schedule.task.alert.maintenance.Subject;

import java.util.Map;

/**
 * A document of config_db.cav_schedule_task with taskType "AlertMaintenanceTask": alerts on its
 * subject are under maintenance during the windows of the schedule scheduleId. id is the hex
 * string of its ObjectId. scheduleConfig and recoveryMode are not stored: the scheduler sets them
 * on the copy it sends, with the window it sends it for.
 */
public class AlertMaintenanceTask
{
  private Map<String, Object> _id;
  private String id;
  private String scheduleId;
  private boolean enable;
  private Subject subject;
  private ScheduleConfig scheduleConfig;
  private byte recoveryMode;

  public Map<String, Object> get_id()
  {
    return _id;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getScheduleId()
  {
    return scheduleId;
  }

  public void setScheduleId(String scheduleId)
  {
    this.scheduleId = scheduleId;
  }

  public boolean getEnable()
  {
    return enable;
  }

  public Subject getSubject()
  {
    return subject;
  }

  public void setSubject(Subject subject)
  {
    this.subject = subject;
  }

  public ScheduleConfig getScheduleConfig()
  {
    return scheduleConfig;
  }

  public void setScheduleConfig(ScheduleConfig scheduleConfig)
  {
    this.scheduleConfig = scheduleConfig;
  }

  public byte getRecoveryMode()
  {
    return recoveryMode;
  }

  public void setRecoveryMode(byte recoveryMode)
  {
    this.recoveryMode = recoveryMode;
  }

  @Override
  public String toString()
  {
    return "AlertMaintenanceTask [id=" + id + ", scheduleId=" + scheduleId + ", subject=" + subject + ", scheduleConfig=" + scheduleConfig + ", recoveryMode=" + recoveryMode + "]";
  }
}
