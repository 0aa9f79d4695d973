/*
 * Holds the state of one alert as a mutable bean: the rule and test run it belongs to, current and
 * previous values and severities, major, minor and critical thresholds, timing, where it was
 * raised (tier, server, instance, topology), load-graph references, event codes, mail text and
 * source network details. Every setter stores its argument as given, and no method derives, checks
 * or links one field from another, so keeping related fields consistent is left to callers. Fields
 * start at markers such as -1, "-", "NA" or null, which callers can test to tell an unset value
 * from a real one.
 */
package com.dorrerio.alert.extension.dto;

public class Alert {
  /**
   * Unless setAlertID is called, getAlertID returns this starting value of -1.
   */
  private int alertID = -1;
  /**
   * alertCondition and threshType both start at -1; the class gives neither byte a meaning and
   * passes both through unchanged.
   */
  private byte alertCondition = -1;
  private byte threshType = -1; // this indicates alert threshold type
  /**
   * Defaults to false, and only setAlertModified changes it.
   */
  private boolean isAlertModified;

  //this is used to store the previous severity status of the alert
  private byte previousSeverity = 0;

  /**
   * prevAlertValue and alertGenValue both start at -1 and are set independently. Storing a new
   * current value does not move the old one into prevAlertValue, so a caller keeping history must
   * call setPrevAlertValue with the old getAlertGenValue first.
   */
  private double prevAlertValue = -1;

  //This is the current alert value
  private double alertGenValue = -1;

  /**
   * ruleId is a String while alertID is an int; they are separate fields, and neither is derived
   * from the other.
   */
  private String ruleId = null;
  /**
   * testRun has no initializer, so it starts at 0.
   */
  private int testRun;
  private String ruleName = null;
  private String ruleDesc = null;
  private String ruleType = null;

  //Severity status of the alert
  private byte severity = 0;

  /**
   * alertTime holds a textual time and alertTimeLong a numeric one; the class never converts
   * between them, so each must be set on its own.
   */
  private String alertTime = null;
  private String alertMsg = "-";
  private String startTime = null;
  private String endTime = null;
  private String graphNames = null;
  private String groupName = null;
  private String vectorName = null;

  /**
   * graphDataIndex is an int starting at -1, while graphDataIndexBaseline is a String starting at
   * "-1", so the two cannot be compared without parsing.
   */
  private int graphDataIndex = -1;
  /**
   * Starts as the text "NA" rather than null.
   */
  private String baseLineTR = "NA";
  private String graphDataIndexBaseline = "-1";
  private String baselineName = "default"; //set the default value

  /**
   * Because baselineIndex is a short, a caller casting a larger int gets a wrapped value: 40000 is
   * stored as -25536. It starts at -1.
   */
  private short baselineIndex = -1;

  /**
   * The three level thresholds have no initializer and start at 0.0. Their setters accept any
   * value, so no ordering between major, minor and critical is enforced here.
   */
  private double majorThreshHold;
  private double minorThreshHold;
  private double criticalThreshHold;

  /**
   * timeWindow starts at 300 and numSamples at 0; neither setter checks the range.
   */
  private int timeWindow = 300;
  private int numSamples = 0;
  private long alertTimeLong = 0L;
  /**
   * Starts at 0, like alertTimeLong, and changes only through its setter.
   */
  private long checkAlertStatusTime = 0;
  /**
   * A plain String defaulting to "IST"; it is not parsed or validated here.
   */
  private String timeZone = "IST";

  //topology and metadata parameter
  private String topologyName = "";
  /**
   * metaData and topologyName start as empty strings, not null.
   */
  private String metaData = "";

  /**
   * tier, server and instance start as "-", a placeholder distinct from the null used by idcName
   * and the network fields further down.
   */
  private String tier = "-";
  private String server = "-";
  private String instance = "-";

  /**
   * Starts at 0; the class reads nothing from it.
   */
  private int actionFlag = 0;

  /**
   * A single threshold kept apart from the three level thresholds above. It starts at 0.0, and
   * nothing here ties it to them.
   */
  private double thresholdValue;
  /**
   * The load fields start at -1 or "-" and form a set separate from groupId and graphId below.
   */
  private double loadAvgValue = -1;
  private String loadTierName = "-";
  private int loadGroupId = -1; //default - not defined
  private int loadGraphId = -1; //default - not defined
  /**
   * graphType starts at 1 and alertType at 2; both are bytes stored as given.
   */
  private byte graphType = 1;
  private byte alertType = 2;

  /**
   * eventType starts at 0, while eventStatus and eventState start at 1.
   */
  private byte eventType = 0;
  private byte eventStatus = 1;
  private byte eventState = 1;

  /**
   * Mail subject and message start as "-", so an alert with no mail text still yields a non-null
   * string.
   */
  private String alertMailSubject = "-";
  private String alertMailMessage = "-";

  private int groupId = -1; //default - not defined
  private int graphId = -1; //default - not defined

  private String drivedVectors = "-";
  /**
   * These strings start as null, unlike the "-" placeholders above, so code reading them must
   * handle null.
   */
  private String idcName = null;
  private String serverIP = null;
  private String sourceProtocol = null;
  private String sourceIP = null;
  private String sourcePort = null;
  private String policyName = null;

  public void setAlertID(int alertID) {
    this.alertID = alertID;
  }

  public int getAlertID() {
    return this.alertID;
  }

  public byte getThreshType() {
    return threshType;
  }

  public void setThreshType(byte threshType) {
    this.threshType = threshType;
  }

  public byte getAlertCondition() {
    return alertCondition;
  }

  public void setAlertCondition(byte alertCondition) {
    this.alertCondition = alertCondition;
  }

  public String getAlertMailSubject() {
    return alertMailSubject;
  }

  public void setAlertMailSubject(String mailSubject) {
    this.alertMailSubject = mailSubject;
  }

  public String getAlertMailMessage() {
    return alertMailMessage;
  }

  public void setAlertMailMessage(String alertMailMessage) {
    this.alertMailMessage = alertMailMessage;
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
   * Reads the same field as getPreviousSeverity.
   */
  public byte getPreviousSeverityInByte() {
    return previousSeverity;
  }

  /**
   * Reads the same field as getSeverity, so setSeverity changes what both report.
   */
  public byte getCurrentSeverityInByte() {
    return severity;
  }

  /**
   * The only writer of previousSeverity, since setSeverity does not touch it. To record a change,
   * a caller reads getSeverity and passes that value here before storing the new severity.
   */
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

  public boolean isAlertModified() {
    return isAlertModified;
  }

  public void setAlertModified(boolean isAlertModified) {
    this.isAlertModified = isAlertModified;
  }

  public double getMajorThreshHold() {
    return this.majorThreshHold;
  }

  /**
   * Stores the major threshold with no check against the minor or critical level; for example, a
   * major of 90 with a critical of 50 is accepted.
   */
  public void setMajorThreshHold(double thresHold) {
    this.majorThreshHold = thresHold;
  }

  public double getMinorThreshHold() {
    return this.minorThreshHold;
  }

  public void setMinorThreshHold(double thresHold) {
    this.minorThreshHold = thresHold;
  }

  public double getCriticalThreshHold() {
    return this.criticalThreshHold;
  }

  public void setCriticalThreshHold(double thresHold) {
    this.criticalThreshHold = thresHold;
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

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getGraphNames() {
    return graphNames;
  }

  public void setGraphNames(String graphNames) {
    this.graphNames = graphNames;
  }

  public String getRuleDesc() {
    return ruleDesc;
  }

  public void setRuleDesc(String ruleDesc) {
    this.ruleDesc = ruleDesc;
  }

  public String getRuleType() {
    return ruleType;
  }

  public void setRuleType(String ruleType) {
    this.ruleType = ruleType;
  }

  public int getGraphDataIndex() {
    return graphDataIndex;
  }

  public void setGraphDataIndex(int index) {
    this.graphDataIndex = index;
  }

  public String getBaseLineTR() {
    return baseLineTR;
  }

  public void setBaseLineTR(String baseLineTR) {
    this.baseLineTR = baseLineTR;
  }

  public String getGraphDataIndexBaseline() {
    return graphDataIndexBaseline;
  }

  /**
   * Takes the baseline graph index as text, unlike setGraphDataIndex, which takes an int.
   */
  public void setGraphDataIndexBaseline(String graphDataIndexBaseline) {
    this.graphDataIndexBaseline = graphDataIndexBaseline;
  }

  public String getRuleId() {
    return ruleId;
  }

  public void setRuleId(String ruleId) {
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

  /**
   * Stores the current alert value and leaves prevAlertValue as it was.
   */
  public void setAlertGenValue(double value) {
    alertGenValue = value;
  }

  public double getAlertGenValue() {
    return this.alertGenValue;
  }

  /**
   * Every Alert returns 7, so hash-based collections put all alerts in one bucket. equals is not
   * overridden, so alerts are still told apart by object identity.
   */
  @Override
  public int hashCode() {
    return 7;
  }

  public String getBaselineName() {
    return baselineName;
  }

  public void setBaselineName(String baselineName) {
    this.baselineName = baselineName;
  }

  public short getBaselineIndex() {
    return baselineIndex;
  }

  public void setBaselineIndex(short baselineIndex) {
    this.baselineIndex = baselineIndex;
  }

  /**
   * A second reader of previousSeverity, identical to getPreviousSeverityInByte.
   */
  public byte getPreviousSeverity() {
    return previousSeverity;
  }

  public String getMetaData() {
    return metaData;
  }

  public void setMetaData(String metaData) {
    this.metaData = metaData;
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

  public double getLoadAvgValue() {
    return loadAvgValue;
  }

  /**
   * loadAvgValue stays -1 until this is called.
   */
  public void setLoadAvgValue(double loadValue) {
    loadAvgValue = loadValue;
  }

  public int getGroupId() {
    return groupId;
  }

  public void setGroupId(int groupId) {
    this.groupId = groupId;
  }

  public int getGraphId() {
    return graphId;
  }

  public void setGraphId(int graphId) {
    this.graphId = graphId;
  }

  public String getLoadTierName() {
    return loadTierName;
  }

  public void setLoadTierName(String loadTierName) {
    this.loadTierName = loadTierName;
  }

  public int getLoadGroupId() {
    return loadGroupId;
  }

  public void setLoadGroupId(int loadGroupId) {
    this.loadGroupId = loadGroupId;
  }

  public int getLoadGraphId() {
    return loadGraphId;
  }

  public void setLoadGraphId(int loadGraphId) {
    this.loadGraphId = loadGraphId;
  }

  public byte getGraphType() {
    return graphType;
  }

  public void setGraphType(byte graphType) {
    this.graphType = graphType;
  }

  public String getDrivedVectors() {
    return drivedVectors;
  }

  public void setDrivedVectors(String drivedVectors) {
    this.drivedVectors = drivedVectors;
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

  @Override
  public String toString() {
    // Concatenates the fields into one line in declaration order; null strings print as "null" and
    // bytes print as numbers.
    return "Alert [alertID=" + alertID + ", alertCondition=" + alertCondition + ", threshType=" + threshType
        + ", isAlertModified=" + isAlertModified + ", previousSeverity=" + previousSeverity + ", prevAlertValue="
        + prevAlertValue + ", alertGenValue=" + alertGenValue + ", ruleId=" + ruleId + ", testRun=" + testRun
        + ", ruleName=" + ruleName + ", ruleDesc=" + ruleDesc + ", ruleType=" + ruleType + ", severity=" + severity
        + ", alertTime=" + alertTime + ", alertMsg=" + alertMsg + ", startTime=" + startTime + ", endTime=" + endTime
        + ", graphNames=" + graphNames + ", groupName=" + groupName + ", vectorName=" + vectorName
        + ", graphDataIndex=" + graphDataIndex + ", baseLineTR=" + baseLineTR + ", graphDataIndexBaseline="
        + graphDataIndexBaseline + ", baselineName=" + baselineName + ", baselineIndex=" + baselineIndex
        + ", majorThreshHold=" + majorThreshHold + ", minorThreshHold=" + minorThreshHold + ", criticalThreshHold="
        + criticalThreshHold + ", timeWindow=" + timeWindow + ", numSamples=" + numSamples + ", alertTimeLong="
        + alertTimeLong + ", checkAlertStatusTime=" + checkAlertStatusTime + ", timeZone=" + timeZone
        + ", topologyName=" + topologyName + ", metaData=" + metaData + ", tier=" + tier + ", server=" + server
        + ", instance=" + instance + ", actionFlag=" + actionFlag + ", thresholdValue=" + thresholdValue
        + ", loadAvgValue=" + loadAvgValue + ", loadTierName=" + loadTierName + ", loadGroupId=" + loadGroupId
        + ", loadGraphId=" + loadGraphId + ", graphType=" + graphType + ", alertType=" + alertType + ", eventType="
        + eventType + ", eventStatus=" + eventStatus + ", eventState=" + eventState + ", alertMailSubject="
        + alertMailSubject + ", alertMailMessage=" + alertMailMessage + ", groupId=" + groupId + ", graphId=" + graphId
        + ", drivedVectors=" + drivedVectors + ", idcName=" + idcName + ", serverIP=" + serverIP + ", sourceProtocol="
        + sourceProtocol + ", sourceIP=" + sourceIP + ", sourcePort=" + sourcePort + "]";
  }
}
