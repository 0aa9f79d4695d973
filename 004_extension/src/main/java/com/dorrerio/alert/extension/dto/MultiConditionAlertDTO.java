/*
 * Holds one multi-condition alert flattened into fields that a sender fills one setter at a time
 * before the whole object is serialized. Apart from the condition list, every value is a String,
 * so numbers, severities and times arrive already formatted and a receiver has to parse them back.
 * The class has setters only and no getters, so its content leaves it through reflective
 * serialization of the fields, not through accessors.
 */
package com.dorrerio.alert.extension.dto;

import java.util.ArrayList;

/**
 * A multi-condition alert as it is sent to another server or a config-driven extension. Gson writes
 * it, so the field names are the names on the wire; numbers are carried as text.
 */
public class MultiConditionAlertDTO
{
  /**
   * Every field starts as null and stays null until its setter runs; the class sets no defaults,
   * so a field whose setter is never called goes out as null or absent, depending on how the
   * serializer treats nulls.
   */
  private String trNum;
  private String alertMessage;
  private String alertSeverity;
  private String thresholdValue;
  private String alertValue;
  private String alertValueStr;
  private String prevAlertValue;
  private String prevSeverity;
  /**
   * state, status and eventState are three separate strings; nothing here ties their values to one
   * another.
   */
  private String state;
  private String status;
  private String alertId;
  private String ruleName;
  private String tier;
  private String server;
  private String instance;
  private String ruleDesc;
  private String alertTime;
  private String startTime;
  private String endTime;
  private String alertTimeLong;
  private String vectorName;
  private String threshType;
  private String alertType;
  private String eventType;
  /**
   * The three threshold fields are independent strings; nothing here keeps minor, major and
   * critical in any order.
   */
  private String minorThreshold;
  private String majorThreshold;
  private String criticalThreshold;
  private String timeWindow;
  private String numSamples;
  private String timeZone;
  private String topologyName;
  private String policyName;
  private String recommendation;
  /**
   * The only structured field: it is serialized as a nested array of ConditionDTO objects rather
   * than as text, and it may be null or empty.
   */
  private ArrayList<ConditionDTO> conditionList;
  private String ruleExpression;
  private String ruleLevel;
  private String severityLevel;
  private String derivedExpression;
  private String eventState;
  private String sourceProtocol;
  /**
   * sourcePort is text like the other values, so a port travels as its decimal string.
   */
  private String sourceIP;
  private String sourcePort;

  /**
   * Each setter stores the value as given, without trimming, checks or formatting, so the value
   * must already be in the text form the receiver expects.
   */
  public void setTrNum(String trNum)
  {
    this.trNum = trNum;
  }

  public void setAlertMessage(String alertMessage)
  {
    this.alertMessage = alertMessage;
  }

  public void setAlertSeverity(String alertSeverity)
  {
    this.alertSeverity = alertSeverity;
  }

  public void setThresholdValue(String thresholdValue)
  {
    this.thresholdValue = thresholdValue;
  }

  public void setAlertValue(String alertValue)
  {
    this.alertValue = alertValue;
  }

  public void setAlertValueStr(String alertValueStr)
  {
    this.alertValueStr = alertValueStr;
  }

  public void setPrevAlertValue(String prevAlertValue)
  {
    this.prevAlertValue = prevAlertValue;
  }

  public void setPrevSeverity(String prevSeverity)
  {
    this.prevSeverity = prevSeverity;
  }

  public void setState(String state)
  {
    this.state = state;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public void setAlertId(String alertId)
  {
    this.alertId = alertId;
  }

  public void setRuleName(String ruleName)
  {
    this.ruleName = ruleName;
  }

  public void setTier(String tier)
  {
    this.tier = tier;
  }

  public void setServer(String server)
  {
    this.server = server;
  }

  public void setInstance(String instance)
  {
    this.instance = instance;
  }

  public void setRuleDesc(String ruleDesc)
  {
    this.ruleDesc = ruleDesc;
  }

  public void setAlertTime(String alertTime)
  {
    this.alertTime = alertTime;
  }

  public void setStartTime(String startTime)
  {
    this.startTime = startTime;
  }

  public void setEndTime(String endTime)
  {
    this.endTime = endTime;
  }

  public void setAlertTimeLong(String alertTimeLong)
  {
    this.alertTimeLong = alertTimeLong;
  }

  public void setVectorName(String vectorName)
  {
    this.vectorName = vectorName;
  }

  public void setThreshType(String threshType)
  {
    this.threshType = threshType;
  }

  public void setAlertType(String alertType)
  {
    this.alertType = alertType;
  }

  public void setEventType(String eventType)
  {
    this.eventType = eventType;
  }

  public void setMinorThreshold(String minorThreshold)
  {
    this.minorThreshold = minorThreshold;
  }

  public void setMajorThreshold(String majorThreshold)
  {
    this.majorThreshold = majorThreshold;
  }

  public void setCriticalThreshold(String criticalThreshold)
  {
    this.criticalThreshold = criticalThreshold;
  }

  public void setTimeWindow(String timeWindow)
  {
    this.timeWindow = timeWindow;
  }

  public void setNumSamples(String numSamples)
  {
    this.numSamples = numSamples;
  }

  public void setTimeZone(String timeZone)
  {
    this.timeZone = timeZone;
  }

  public void setTopologyName(String topologyName)
  {
    this.topologyName = topologyName;
  }

  public void setPolicyName(String policyName)
  {
    this.policyName = policyName;
  }

  public void setRecommendation(String recommendation)
  {
    this.recommendation = recommendation;
  }

  /**
   * Keeps a reference to the caller's list rather than a copy, so changes the caller makes to that
   * list before serialization show up in the output.
   */
  public void setConditionList(ArrayList<ConditionDTO> conditionList)
  {
    this.conditionList = conditionList;
  }

  public void setRuleExpression(String ruleExpression)
  {
    this.ruleExpression = ruleExpression;
  }

  public void setRuleLevel(String ruleLevel)
  {
    this.ruleLevel = ruleLevel;
  }

  public void setSeverityLevel(String severityLevel)
  {
    this.severityLevel = severityLevel;
  }

  public void setDerivedExpression(String derivedExpression)
  {
    this.derivedExpression = derivedExpression;
  }

  public void setEventState(String eventState)
  {
    this.eventState = eventState;
  }

  public void setSourceProtocol(String sourceProtocol)
  {
    this.sourceProtocol = sourceProtocol;
  }

  public void setSourceIP(String sourceIP)
  {
    this.sourceIP = sourceIP;
  }

  public void setSourcePort(String sourcePort)
  {
    this.sourcePort = sourcePort;
  }
}
