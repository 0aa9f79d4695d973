/*
 * Holds one alert that is raised from a list of conditions: rule details, current and previous
 * severity, the generated value and its string form, three thresholds, a sample window, location
 * fields, source details and event flags. Every field is reached only through plain getters and
 * setters that neither validate nor copy, so nothing here keeps any two fields consistent. Callers
 * must set whatever they later read. Many fields start at -1, null or "-" rather than the Java
 * default, and an instance nobody has filled in reports those values. toString dumps every field
 * on one line.
 */
package com.dorrerio.alert.extension.dto;

import java.util.ArrayList;

public class MultiConditionAlert {

  /**
   * Starts at -1 until setAlertID is called, so -1 is what an alert with no assigned ID reports.
   */
  private long alertID = -1;
  /**
   * Null until setConditionList is called, so callers of getConditionList must handle null before
   * iterating.
   */
  private ArrayList<ConditionDTO> conditionList = null;
  /**
   * Starts at -1, not the byte default 0, so an unset type reads as -1.
   */
  private byte threshType = -1;
  /**
   * No initializer, so this is false until setAlertModified(true) is called.
   */
  private boolean isAlertModified;

  /**
   * Read by both getPreviousSeverityInByte and getPreviousSeverity, which return the same value.
   * It is set only through setPreviousSeverity and is never copied from severity here.
   */
  private byte previousSeverity = 0;

  /**
   * Both values start at -1 until their setters run, and nothing here relates them.
   * alertGenValueStr is kept separately and is not derived from alertGenValue.
   */
  private double prevAlertValue = -1D;
  private double alertGenValue = -1D;
  private String alertGenValueStr = null;

  /**
   * Starts at -1 until setRuleId is called, while testRun, level and specialCase keep the Java
   * default 0.
   */
  private int ruleId = -1;
  private int testRun;
  private String ruleName = null;
  private byte level;
  private byte specialCase;

  private String ruleDesc = null;
  private String recommendation = null;

  /**
   * Returned by both getSeverity and getCurrentSeverityInByte. Only setSeverity changes it, and
   * doing so leaves previousSeverity untouched.
   */
  private byte severity = 0;
  private String alertTime = null;
  /**
   * Starts as "-" rather than null, so an alert with no message prints "-" in toString.
   */
  private String alertMsg = "-";

  private String startTime = null;
  private String endTime = null;

  private String vectorName = null;

  /**
   * No initializers, so each threshold is 0.0 until set. No ordering among minor, major and
   * critical is enforced.
   */
  private double majorThreshHold;
  private double minorThreshHold;
  private double criticalThreshHold;

  /**
   * Starts at 300 while numSamples starts at 0. The two are set independently.
   */
  private int timeWindow = 300;
  private int numSamples = 0;
  /**
   * Stored alongside the String alertTime, each with its own setter, so updating one does not
   * change the other.
   */
  private long alertTimeLong = 0;

  /**
   * Starts at 0 and is changed only through setCheckAlertStatusTime.
   */
  private long checkAlertStatusTime = 0;
  /**
   * Defaults to the string "IST". topologyName starts as an empty string rather than null.
   */
  private String timeZone = "IST";
  private String topologyName = "";
  /**
   * Tier, server and instance default to "-" rather than null, so toString shows "-" for them when
   * unset.
   */
  private String tier = "-";
  private String server = "-";
  private String instance = "-";
  /**
   * Starts at 0. thresholdValue has no initializer and is 0.0 until set, separate from the three
   * named thresholds above.
   */
  private int actionFlag = 0;     
  private double thresholdValue;
  /**
   * The four byte flags start at 2, 0, 1 and 1, and each setter accepts any byte.
   */
  private byte alertType = 2;
  private byte eventType = 0;
  private byte eventStatus = 1;
  private byte eventState = 1;
  
  /**
   * These source and location strings all stay null until set, and extensionName is null as well
   * because it has no initializer.
   */
  private String idcName = null;
  private String serverIP = null;
  private String sourceProtocol = null;
  private String sourceIP = null;
  private String sourcePort = null;
  private String policyName = null;
  private String extensionName;

  /**
   * ruleExpression, derivedExpression and conditionInfo start null. severityLevel is a byte
   * defaulting to 0, held apart from severity.
   */
  private String ruleExpression = null;
  private byte severityLevel;
  private String derivedExpression = null;
  private String conditionInfo = null;
  /**
   * Starts at 0 and is read and written only through its own getter and setter.
   */
  private byte ruleCategory = 0;
  
  public byte getRuleCategory() {
    return ruleCategory;
  }

  public void setRuleCategory(byte ruleCategory) {
    this.ruleCategory = ruleCategory;
  }

  public void setAlertID(long alertID) {
    this.alertID = alertID;
  }

  public long getAlertID() {
    return alertID;
  }

  public byte getThreshType() {
    return threshType;
  }

  public void setThreshType(byte threshType) {
    this.threshType = threshType;
  }

  /**
   * Hands back this same list object, or null if none was set, so changes a caller makes to it
   * show up here and in toString.
   */
  public ArrayList<ConditionDTO> getConditionList() {
    return conditionList;
  }

  /**
   * Stores the caller's reference as is, so later changes to that list are seen by this alert.
   */
  public void setConditionList(ArrayList<ConditionDTO> conditionList) {
    this.conditionList = conditionList;
  }

  public String getTopologyName() {
    return topologyName;
  }

  public void setTopologyName(String topologyName) {
    this.topologyName = topologyName;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public long getAlertTimeLong() {
    return alertTimeLong;
  }

  public void setAlertTimeLong(long alertTimeLong) {
    this.alertTimeLong = alertTimeLong;
  }

  public long getCheckAlertStatusTime() {
    return checkAlertStatusTime;
  }

  public void setCheckAlertStatusTime(long checkAlertStatusTime) {
    this.checkAlertStatusTime = checkAlertStatusTime;
  }

  public double getPrevAlertValue() {
    return prevAlertValue;
  }

  public void setPrevAlertValue(double prevAlertValue) {
    this.prevAlertValue = prevAlertValue;
  }

  /**
   * Returns the same field as getPreviousSeverity.
   */
  public byte getPreviousSeverityInByte() {
    return previousSeverity;
  }

  /**
   * Returns the same field as getSeverity.
   */
  public byte getCurrentSeverityInByte() {
    return severity;
  }

  public void setPreviousSeverity(byte previousSeverity) {
    this.previousSeverity = previousSeverity;
  }

  public int getNumSamples() {
    return numSamples;
  }

  public void setNumSamples(int numSamples) {
    this.numSamples = numSamples;
  }

  public int getTimeWindow() {
    return timeWindow;
  }

  public void setTimeWindow(int timeWindow) {
    this.timeWindow = timeWindow;
  }

  /**
   * Reads the flag that setAlertModified writes, which starts as false.
   */
  public boolean isAlertModified() {
    return isAlertModified;
  }

  public void setAlertModified(boolean isAlertModified) {
    this.isAlertModified = isAlertModified;
  }

  public double getMajorThreshHold() {
    return majorThreshHold;
  }

  public void setMajorThreshHold(double majorThreshHold) {
    this.majorThreshHold = majorThreshHold;
  }

  public double getMinorThreshHold() {
    return minorThreshHold;
  }

  public void setMinorThreshHold(double minorThreshHold) {
    this.minorThreshHold = minorThreshHold;
  }

  public double getCriticalThreshHold() {
    return criticalThreshHold;
  }

  public void setCriticalThreshHold(double criticalThreshHold) {
    this.criticalThreshHold = criticalThreshHold;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getRuleDesc() {
    return ruleDesc;
  }

  public void setRuleDesc(String ruleDesc) {
    this.ruleDesc = ruleDesc;
  }

  public String getRecommendation() {
    return recommendation;
  }

  public void setRecommendation(String recommendation) {
    this.recommendation = recommendation;
  }

  public int getRuleId() {
    return ruleId;
  }

  public void setRuleId(int ruleId) {
    this.ruleId = ruleId;
  }

  public int getTestRun() {
    return testRun;
  }

  public void setTestRun(int testRun) {
    this.testRun = testRun;
  }

  public String getRuleName() {
    return ruleName;
  }

  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  public byte getLevel() {
    return level;
  }

  public void setLevel(byte level) {
    this.level = level;
  }

  public byte getSpecialCase() {
    return specialCase;
  }

  public void setSpecialCase(byte specialCase) {
    this.specialCase = specialCase;
  }

  public byte getSeverity() {
    return severity;
  }

  public void setSeverity(byte severity) {
    this.severity = severity;
  }

  public String getAlertTime() {
    return alertTime;
  }

  public void setAlertTime(String alertTime) {
    this.alertTime = alertTime;
  }

  public String getAlertMsg() {
    return alertMsg;
  }

  public void setAlertMsg(String alertMsg) {
    this.alertMsg = alertMsg;
  }

  public String getVectorName() {
    return vectorName;
  }

  public void setVectorName(String vectorName) {
    this.vectorName = vectorName;
  }

  public void setAlertGenValue(double alertGenValue) {
    this.alertGenValue = alertGenValue;
  }

  public double getAlertGenValue() {
    return alertGenValue;
  }

  public String getAlertGenValueStr() {
    return alertGenValueStr;
  }

  public void setAlertGenValueStr(String alertGenValueStr) {
    this.alertGenValueStr = alertGenValueStr;
  }

  /**
   * Same value as getPreviousSeverityInByte. There is no separate store behind it.
   */
  public byte getPreviousSeverity() {
    return previousSeverity;
  }

  public String getTier() {
    return tier;
  }

  public void setTier(String tier) {
    this.tier = tier;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getInstance() {
    return instance;
  }

  public void setInstance(String instance) {
    this.instance = instance;
  }

  public int getActionFlag() {
    return actionFlag;
  }

  public void setActionFlag(int actionFlag) {
    this.actionFlag = actionFlag;
  }

  public double getThresholdValue() {
    return thresholdValue;
  }

  public void setThresholdValue(double thresholdValue) {
    this.thresholdValue = thresholdValue;
  }

  public byte getAlertType() {
    return alertType;
  }

  public void setAlertType(byte alertType) {
    this.alertType = alertType;
  }

  public byte getEventType() {
    return eventType;
  }

  public void setEventType(byte eventType) {
    this.eventType = eventType;
  }

  public byte getEventStatus() {
    return eventStatus;
  }

  public void setEventStatus(byte eventStatus) {
    this.eventStatus = eventStatus;
  }

  public byte getEventState() {
    return eventState;
  }

  public void setEventState(byte eventState) {
    this.eventState = eventState;
  }

  public String getIdcName() {
    return idcName;
  }

  public void setIdcName(String idcName) {
    this.idcName = idcName;
  }

  public String getServerIP() {
    return serverIP;
  }

  public void setServerIP(String serverIP) {
    this.serverIP = serverIP;
  }

  public String getSourceProtocol() {
    return sourceProtocol;
  }

  public void setSourceProtocol(String sourceProtocol) {
    this.sourceProtocol = sourceProtocol;
  }

  public String getSourceIP() {
    return sourceIP;
  }

  public void setSourceIP(String sourceIP) {
    this.sourceIP = sourceIP;
  }

  public String getSourcePort() {
    return sourcePort;
  }

  public void setSourcePort(String sourcePort) {
    this.sourcePort = sourcePort;
  }

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public String getRuleExpression() {
    return ruleExpression;
  }

  public void setRuleExpression(String ruleExpression) {
    this.ruleExpression = ruleExpression;
  }

  public byte getSeverityLevel() {
    return severityLevel;
  }

  public void setSeverityLevel(byte severityLevel) {
    this.severityLevel = severityLevel;
  }

  public String getDerivedExpression() {
    return derivedExpression;
  }

  public void setDerivedExpression(String derivedExpression) {
    this.derivedExpression = derivedExpression;
  }

  public String getConditionInfo() {
    return conditionInfo;
  }

  public void setConditionInfo(String conditionInfo) {
    this.conditionInfo = conditionInfo;
  }

  public String getExtensionName() {
    return extensionName;
  }

  public void setExtensionName(String extensionName) {
    this.extensionName = extensionName;
  }

  /**
   * Joins every field into one string in close to declaration order. Null fields print as "null",
   * and conditionList is rendered by ArrayList.toString, which calls each ConditionDTO's toString,
   * so the output grows with the size of the list.
   */
  @Override
  public String toString() {
    return "MultiConditionAlert [alertID=" + alertID + ", conditionList=" + conditionList + ", threshType=" + threshType + ", isAlertModified="
        + isAlertModified + ", previousSeverity=" + previousSeverity + ", prevAlertValue=" + prevAlertValue + ", alertGenValue=" + alertGenValue
        + ", alertGenValueStr=" + alertGenValueStr + ", ruleId=" + ruleId + ", testRun=" + testRun + ", ruleName=" + ruleName + ", level=" + level
        + ", specialCase=" + specialCase + ", ruleDesc=" + ruleDesc + ", recommendation=" + recommendation + ", severity=" + severity + ", alertTime="
        + alertTime + ", alertMsg=" + alertMsg + ", startTime=" + startTime + ", endTime=" + endTime + ", vectorName=" + vectorName + ", majorThreshHold="
        + majorThreshHold + ", minorThreshHold=" + minorThreshHold + ", criticalThreshHold=" + criticalThreshHold + ", timeWindow=" + timeWindow
        + ", numSamples=" + numSamples + ", alertTimeLong=" + alertTimeLong + ", checkAlertStatusTime=" + checkAlertStatusTime + ", timeZone=" + timeZone
        + ", topologyName=" + topologyName + ", tier=" + tier + ", server=" + server + ", instance=" + instance + ", actionFlag=" + actionFlag
        + ", thresholdValue=" + thresholdValue + ", alertType=" + alertType + ", eventType=" + eventType + ", eventStatus=" + eventStatus + ", eventState="
        + eventState + ", idcName=" + idcName + ", serverIP=" + serverIP + ", sourceProtocol=" + sourceProtocol + ", sourceIP=" + sourceIP + ", sourcePort="
        + sourcePort + ", policyName=" + policyName + ", extensionName=" + extensionName + ", ruleExpression=" + ruleExpression + ", severityLevel="
        + severityLevel + ", derivedExpression=" + derivedExpression + ", conditionInfo=" + conditionInfo + ", ruleCategory=" + ruleCategory + "]";
  }
}
