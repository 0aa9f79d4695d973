package com.dorrerio.schedule.task;

import com.dorrerio.schedule.task.nbh.NonBusinessHourAction;
import com.dorrerio.schedule.task.nbh.SubjectTags;

import java.util.List;
import java.util.Map;

/**
 * A document of config_db.cav_schedule_task with taskType "NonBusinessHourTask": while a window
 * of the schedule scheduleId is open, alerts on its subject run action instead of their rule's
 * actions. The subject is either subject with overAllMode, or subjectTags.
 */
public class NonBusinessHourTask
{
  private Map<String, Object> _id;
  private String id;
  private boolean enable;
  private String scheduleId;
  private NonBusinessHourAction action;
  private List<SubjectTags> subjectTags;
  private String subject;
  private Short overAllMode;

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

  public boolean getEnable()
  {
    return enable;
  }

  public String getScheduleId()
  {
    return scheduleId;
  }

  public NonBusinessHourAction getAction()
  {
    return action;
  }

  public List<SubjectTags> getSubjectTags()
  {
    return subjectTags;
  }

  public String getSubject()
  {
    return subject;
  }

  public Short getOverAllMode()
  {
    return overAllMode;
  }

  @Override
  public String toString()
  {
    return "NonBusinessHourTask [id=" + id + ", enable=" + enable + ", scheduleId=" + scheduleId + ", action=" + action + ", subjectTags=" + subjectTags + ", subject=" + subject + ", overAllMode=" + overAllMode + "]";
  }
}
