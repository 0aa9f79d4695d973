/*
 * Holds one alert rule's settings as plain fields, each behind a getter and setter pair with no
 * checks. Field initializers supply the defaults, so a new instance reads as a disabled rule with
 * a 30-minute check interval, empty text fields and, except for ruleTags, null collections.
 * Callers fill it field by field through the setters and read values back the same way. toString
 * joins every field into one bracketed line for logging or debugging.
 */
package com.dorrerio.alert.rule.dto;

import com.dorrerio.alert.action.dto.ActionEvent;
import com.dorrerio.extension.client.dto.NotificationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for one alert rule's settings. Setters store the given list reference without
 * copying, and getters return the stored list itself, so changes made through either side show up
 * here.
 */
public class RuleAttributes 
{
  public RuleAttributes()
  {
    // The call reaches only Object's constructor; the field initializers run after it returns, so
    // every default below is already in place when construction ends.
    super();
  }   
  /**
   * Starts false, so a rule built with the no-argument constructor stays disabled until
   * setEnable(true) is called.
   */
  private boolean enable = false;
  /**
   * Defaults to false, while chkStatusTime keeps its 30-minute default either way; nothing here
   * links the two values.
   */
  private boolean chkStatus = false;
  /**
   * Milliseconds: 30 * 60 * 1000 = 1800000, i.e. 30 minutes.
   */
  private long chkStatusTime = 1800000L;//30*60*1000;
  /**
   * level and conditionType are bytes, so only values from -128 to 127 fit.
   */
  private byte level = 0;
  private byte conditionType = 0;
  /**
   * Groups is a single string, not a list, and starts empty rather than null.
   */
  private String groups = "";
  private boolean skipSamples = false;
  /**
   * No initializer, so this is 0 until set.
   */
  private int applyRuleAfter;
  private boolean genAlertForNaN = false;
  private boolean schedule = false;
  /**
   * List fields stay null until their setter is called, except ruleTags. Callers must handle null
   * from these getters.
   */
  private ArrayList<Object> scheduleConfig;
  
  /**
   * Tags and actions use the same element type, CommonEventInfo, so a list meant for one can be
   * passed to the other's setter without a compile error.
   */
  private ArrayList<CommonEventInfo> tags;
  private ArrayList<MetricInfoAlert> metric;
  private ArrayList<Severity> severity;
  /**
   * A single object rather than a list, and null until setActionsEvents is called.
   */
  private ActionEvent actionsEvents;
  private ArrayList<CommonEventInfo> actions;
  /**
   * The explicit null here and on extensions matches the implicit default of the other list
   * fields.
   */
  private ArrayList<String> mailIds = null;
  private ArrayList<String> extensions = null;
  /**
   * Declared as the List interface, so any List implementation is accepted, while the
   * ArrayList-typed fields accept only ArrayList or its subclasses.
   */
  private List<NotificationConfig> notification;
  /**
   * These three texts start empty, but their setters accept null, so getters can still return null
   * after a set.
   */
  private String message = "";
  private String description = "";
  private String recommendation = "";
  /**
   * This is the only list that starts as an empty list rather than null.
   */
  private List<String> ruleTags = new ArrayList<String>();
  
  public boolean isEnable()
  {
    return enable;
  }

  public void setEnable(boolean enable)
  {
    this.enable = enable;
  }

  public boolean isChkStatus()
  {
    return chkStatus;
  }

  public void setChkStatus(boolean chkStatus)
  {
    this.chkStatus = chkStatus;
  }

  public long getChkStatusTime()
  {
    return chkStatusTime;
  }

  /**
   * Any long is stored as given, including zero or a negative value.
   */
  public void setChkStatusTime(long chkStatusTime)
  {
    this.chkStatusTime = chkStatusTime;
  }

  public byte getLevel()
  {
    return level;
  }

  /**
   * A caller holding an int must cast it, and out-of-range values wrap: (byte) 200 is 200 - 256 =
   * -56.
   */
  public void setLevel(byte level)
  {
    this.level = level;
  }

  public byte getConditionType()
  {
    return conditionType;
  }

  public void setConditionType(byte conditionType)
  {
    this.conditionType = conditionType;
  }

  public boolean isSkipSamples()
  {
    return skipSamples;
  }

  public void setSkipSamples(boolean skipSamples)
  {
    this.skipSamples = skipSamples;
  }

  public int getApplyRuleAfter()
  {
    return applyRuleAfter;
  }

  /**
   * The value is stored as given; a negative or zero count is not rejected.
   */
  public void setApplyRuleAfter(int applyRuleAfter)
  {
    this.applyRuleAfter = applyRuleAfter;
  }

  public boolean isGenAlertForNaN()
  {
    return genAlertForNaN;
  }

  public void setGenAlertForNaN(boolean genAlertForNaN)
  {
    this.genAlertForNaN = genAlertForNaN;
  }

  public boolean isSchedule()
  {
    return schedule;
  }

  public void setSchedule(boolean schedule)
  {
    this.schedule = schedule;
  }

  /**
   * The schedule windows are kept as the objects the client sent; nothing here reads their
   * fields.
   */
  public ArrayList<Object> getScheduleConfig()
  {
    return scheduleConfig;
  }

  public void setScheduleConfig(ArrayList<Object> scheduleConfig)
  {
    this.scheduleConfig = scheduleConfig;
  }

  public ArrayList<CommonEventInfo> getTags()
  {
    return tags;
  }

  public void setTags(ArrayList<CommonEventInfo> tags)
  {
    this.tags = tags;
  }

  public ArrayList<MetricInfoAlert> getMetric()
  {
    return metric;
  }

  public void setMetric(ArrayList<MetricInfoAlert> metric)
  {
    this.metric = metric;
  }

  public ArrayList<Severity> getSeverity()
  {
    return severity;
  }

  public void setSeverity(ArrayList<Severity> severity)
  {
    this.severity = severity;
  }

  public ActionEvent getActionsEvents()
  {
    return actionsEvents;
  }

  public void setActionsEvents(ActionEvent actionsEvents)
  {
    this.actionsEvents = actionsEvents;
  }

  public ArrayList<CommonEventInfo> getActions()
  {
    return actions;
  }

  public void setActions(ArrayList<CommonEventInfo> actions)
  {
    this.actions = actions;
  }

  public ArrayList<String> getMailIds()
  {
    return mailIds;
  }

  public void setMailIds(ArrayList<String> mailIds)
  {
    this.mailIds = mailIds;
  }

  public ArrayList<String> getExtensions()
  {
    return extensions;
  }

  public void setExtensions(ArrayList<String> extensions)
  {
    this.extensions = extensions;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getRecommendation()
  {
    return recommendation;
  }

  public void setRecommendation(String recommendation)
  {
    this.recommendation = recommendation;
  }

  public String getGroups()
  {
    return groups;
  }

  public void setGroups(String groups)
  {
    this.groups = groups;
  }
  
  public List<NotificationConfig> getNotification()
  {
    return notification;
  }

  public void setNotification(List<NotificationConfig> notification)
  {
    this.notification = notification;
  }

  public List<String> getRuleTags()
  {
    return ruleTags;
  }

  /**
   * Passing null replaces the empty default, so getRuleTags can then return null.
   */
  public void setRuleTags(List<String> ruleTags)
  {
    // The given list itself is kept, so later changes to it by the caller show up here as well.
    this.ruleTags = ruleTags;
  }

  /**
   * Lists every field in declaration-like order. A field added to the class is missing here until
   * appended. Null fields print as "null".
   */
  @Override
  public String toString()
  {
    // Fields are appended one at a time with a label, giving output such as "RuleAttributes
    // [enable=false, chkStatus=false, chkStatusTime=1800000, ...]".
    StringBuilder builder = new StringBuilder();
    builder.append("RuleAttributes [enable=");
    builder.append(enable);
    builder.append(", chkStatus=");
    builder.append(chkStatus);
    builder.append(", chkStatusTime=");
    builder.append(chkStatusTime);
    builder.append(", level=");
    // Byte values print as signed decimals, so a wrapped level shows as a negative number such as
    // -56.
    builder.append(level);
    builder.append(", conditionType=");
    builder.append(conditionType);
    builder.append(", groups=");
    builder.append(groups);
    builder.append(", skipSamples=");
    builder.append(skipSamples);
    builder.append(", applyRuleAfter=");
    builder.append(applyRuleAfter);
    builder.append(", genAlertForNaN=");
    builder.append(genAlertForNaN);
    builder.append(", schedule=");
    builder.append(schedule);
    builder.append(", scheduleConfig=");
    // A non-null list prints through its own toString, which lists each element's toString inside
    // square brackets.
    builder.append(scheduleConfig);
    builder.append(", tags=");
    builder.append(tags);
    builder.append(", metric=");
    builder.append(metric);
    builder.append(", severity=");
    builder.append(severity);
    builder.append(", actionsEvents=");
    builder.append(actionsEvents);
    builder.append(", actions=");
    builder.append(actions);
    builder.append(", mailIds=");
    builder.append(mailIds);
    builder.append(", extensions=");
    builder.append(extensions);
    builder.append(", message=");
    builder.append(message);
    builder.append(", description=");
    builder.append(description);
    builder.append(", recommendation=");
    builder.append(recommendation);
    builder.append(", notification=");
    builder.append(notification);
    builder.append(", ruleTags=");
    builder.append(ruleTags);
    // The closing bracket pairs with the opening "RuleAttributes [" so the whole record reads as
    // one line.
    builder.append("]");
    return builder.toString();
  }

  
  
}
