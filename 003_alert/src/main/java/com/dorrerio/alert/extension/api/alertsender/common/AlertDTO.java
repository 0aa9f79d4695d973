/*
 * Holds one alert's fields as strings for Gson to serialise. There are only setters, because Gson
 * reads private fields directly by reflection and needs no getters. Every field name becomes a
 * JSON key with its exact case, so renaming a field changes the output. A field left unset stays
 * null, and a default Gson instance leaves null fields out of the JSON.
 */
package com.dorrerio.alert.extension.api.alertsender.common;

/**
 * A single-condition alert as it is forwarded to another server. Gson writes it, so the field names
 * are the names on the wire; numbers are carried as text.
 */
public class AlertDTO
{
  /**
   * Keys are case-sensitive, so trNum must match the receiver's spelling exactly.
   */
  private String trNum;
  /**
   * The alert message and the mail subject and body are separate keys; setting one does not fill
   * the others.
   */
  private String alertMessage;
  private String mailSubject;
  private String mailMessage;
  /**
   * Current and previous severity, like current and previous value below, sit in separate fields,
   * and nothing here compares them.
   */
  private String alertSeverity;
  /**
   * Numbers are stored as text, so their format is whatever the caller passes in, and Gson writes
   * them quoted.
   */
  private String thresholdValue;
  private String alertValue;
  private String prevAlertValue;
  private String prevSeverity;
  private String condition;
  private String state;
  private String status;
  /**
   * Kept as text even when the id is numeric, so the JSON carries it as a quoted string.
   */
  private String alertId;
  private String ruleName;
  /**
   * groupID and graphID end in capital ID while loadGroupId and loadGraphId end in Id. Both
   * spellings are separate keys and must stay as they are.
   */
  private String groupID;
  private String groupName;
  private String graphID;
  private String graphName;
  private String tier;
  private String server;
  private String instance;
  private String ruleDesc;
  /**
   * alertTime and alertTimeLong are independent keys, so nothing keeps the two consistent.
   */
  private String alertTime;
  private String startTime;
  private String endTime;
  private String alertTimeLong;
  private String vectorName;
  private String baselineName;
  private String threshType;
  private String alertType;
  private String eventType;
  private String graphType;
  /**
   * The three thresholds are independent strings; nothing checks their order or that they parse as
   * numbers.
   */
  private String minorThreshold;
  private String majorThreshold;
  private String criticalThreshold;
  private String timeWindow;
  private String numSamples;
  /**
   * Only text, so no zone is applied to the time fields here.
   */
  private String timeZone;
  private String topologyName;
  /**
   * Held as one string: structured data must be serialised by the caller, and Gson then writes it
   * as a quoted string rather than a nested object.
   */
  private String metaData;
  private String loadTierName;
  /**
   * The load fields are set independently of tier, groupID and graphID and go out under their own
   * keys.
   */
  private String loadAvgValue;
  private String loadGroupId;
  private String loadGraphId;
  private String policyName;
  private String sourceProtocol;
  private String sourceIP;
  /**
   * The port is also text, with no range check.
   */
  private String sourcePort;

  /**
   * Each setter stores its value as given, without trimming or checks. Passing null clears an
   * earlier value, and a default Gson instance then drops the key.
   */
  public void setTrNum(String trNum)
  {
    this.trNum = trNum;
  }

  public void setAlertMessage(String alertMessage)
  {
    this.alertMessage = alertMessage;
  }

  public void setMailSubject(String mailSubject)
  {
    this.mailSubject = mailSubject;
  }

  public void setMailMessage(String mailMessage)
  {
    this.mailMessage = mailMessage;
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

  public void setPrevAlertValue(String prevAlertValue)
  {
    this.prevAlertValue = prevAlertValue;
  }

  public void setPrevSeverity(String prevSeverity)
  {
    this.prevSeverity = prevSeverity;
  }

  public void setCondition(String condition)
  {
    this.condition = condition;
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

  public void setGroupID(String groupID)
  {
    this.groupID = groupID;
  }

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  public void setGraphID(String graphID)
  {
    this.graphID = graphID;
  }

  public void setGraphName(String graphName)
  {
    this.graphName = graphName;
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

  public void setBaselineName(String baselineName)
  {
    this.baselineName = baselineName;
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

  public void setGraphType(String graphType)
  {
    this.graphType = graphType;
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

  public void setMetaData(String metaData)
  {
    this.metaData = metaData;
  }

  public void setLoadTierName(String loadTierName)
  {
    this.loadTierName = loadTierName;
  }

  public void setLoadAvgValue(String loadAvgValue)
  {
    this.loadAvgValue = loadAvgValue;
  }

  public void setLoadGroupId(String loadGroupId)
  {
    this.loadGroupId = loadGroupId;
  }

  public void setLoadGraphId(String loadGraphId)
  {
    this.loadGraphId = loadGraphId;
  }

  public void setPolicyName(String policyName)
  {
    this.policyName = policyName;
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
