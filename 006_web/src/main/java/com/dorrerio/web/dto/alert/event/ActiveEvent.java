/*
 * Carries one alert event between layers as a mutable bean: identifiers, the rule it came from,
 * message texts, severity and state codes, current and previous metric values, source address,
 * timing, tags, metrics and conditions. The class does no logic of its own; each setter stores the
 * given value or reference as is, and each getter hands it back unchanged. Numeric identifiers
 * start at -1, several codes start at 1, and many text fields start empty, so a new instance is
 * not all zero or null. toString prints every field in declaration order for logging.
 */
package com.dorrerio.web.dto.alert.event;

import com.dorrerio.web.dto.alert.Subject;
import com.dorrerio.web.dto.alert.rule.CommonEventInfo;
import com.dorrerio.web.dto.alert.rule.HierarchyInfo;

import java.util.ArrayList;

public class ActiveEvent {

	/**
	 * The three identifiers, tr and ruleId all start at -1 until a setter runs, and nothing here
	 * checks them.
	 */
	private long id = -1;// Event Id
	private long activeId = -1;// Active Id
	private long sequenceId = -1;// Sequence Id
	private int tr = -1;// Test Run Number
	private int ruleId = -1;// Rule Id
	/**
	 * The byte fields hold values from -128 to 127, and type, state and reason start at 1 while
	 * severity and level start at 0.
	 */
	private byte type = 1;// Event type
	private String ruleName = "";// Rule Name
	private String msg = "";// Message
	private String description = "";// Msg Description
	private String recomendation = "";// Recommendation
	private boolean ack = false;// Acknowledge
	private byte severity = 0;// Event Severity
	/**
	 * Set on its own; setSeverity does not copy the old severity here, so callers must update both
	 * fields themselves.
	 */
	private byte prevSeverity = 0;
	/**
	 * currentValue and prevValue have no initializer and stay null, while msg, description and the
	 * source fields start as empty strings.
	 */
	private String currentValue;// Current value of metric
	private String prevValue;// Previous value of metric
	private byte state = 1;// event state
	private byte reason = 1;// Reason :for event state
	private String sourceProtocol = "";// source protocol
	private String sourceIP = "";// IP address data genrating
	private String sourcePort = "";// Port no
	/**
	 * st and et are primitive and default to 0 when never set, but ust is a boxed Long that starts
	 * null, so unboxing getUst() into a long throws NullPointerException until setUst runs.
	 */
	private long st;// Starting time
	private long et;// Ending Time
	private Long ust;// Update Time
	/**
	 * One of two tag lists, with ruleTags further down holding HierarchyInfo elements; both start
	 * null, and neither setter touches the other.
	 */
	private ArrayList<CommonEventInfo> rTags = null;// Rule Tag
	/**
	 * tagInfo and tagging both start as "Default" and are stored independently, so changing one
	 * leaves the other as it was.
	 */
	private String tagInfo = "Default";
	private Subject commonSubject = null;
	/**
	 * Null until setMetrics runs; getMetrics returns the stored list itself, so changes made
	 * through it show up in this event.
	 */
	private ArrayList<Metric> metrics;// Metrics
	/**
	 * Null on a new instance, like commonSubject above.
	 */
	private EventConditions conditions = null;
	private String ruleInfo;// Rule Info
	private byte level = 0;// Level of Event
	private byte conditionType = 0;// Condition Type
	private String tagging = "Default";
	/**
	 * Starts as "Started", and any string is accepted by setEventType without validation.
	 */
	private String eventType = "Started";// Event Type
	private ArrayList<HierarchyInfo> ruleTags = null;// Rule Tags
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getActiveId() {
		return activeId;
	}
	public void setActiveId(long activeId) {
		this.activeId = activeId;
	}
	public long getSequenceId() {
		return sequenceId;
	}
	public void setSequenceId(long sequenceId) {
		this.sequenceId = sequenceId;
	}
	public int getTr() {
		return tr;
	}
	public void setTr(int tr) {
		this.tr = tr;
	}
	public int getRuleId() {
		return ruleId;
	}
	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public String getRuleName() {
		return ruleName;
	}
	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRecomendation() {
		return recomendation;
	}
	public void setRecomendation(String recomendation) {
		this.recomendation = recomendation;
	}
	public boolean isAck() {
		return ack;
	}
	public void setAck(boolean ack) {
		this.ack = ack;
	}
	public byte getSeverity() {
		return severity;
	}
	public void setSeverity(byte severity) {
		this.severity = severity;
	}
	public byte getPrevSeverity() {
		return prevSeverity;
	}
	public void setPrevSeverity(byte prevSeverity) {
		this.prevSeverity = prevSeverity;
	}
	public String getCurrentValue() {
		return currentValue;
	}
	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}
	public String getPrevValue() {
		return prevValue;
	}
	public void setPrevValue(String prevValue) {
		this.prevValue = prevValue;
	}
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	public byte getReason() {
		return reason;
	}
	public void setReason(byte reason) {
		this.reason = reason;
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
	public long getSt() {
		return st;
	}
	public void setSt(long st) {
		this.st = st;
	}
	public long getEt() {
		return et;
	}
	public void setEt(long et) {
		this.et = et;
	}
	/**
	 * May return null, since ust has no default value.
	 */
	public Long getUst() {
		return ust;
	}
	public void setUst(Long ust) {
		this.ust = ust;
	}
	public ArrayList<CommonEventInfo> getrTags() {
		return rTags;
	}
	public void setrTags(ArrayList<CommonEventInfo> rTags) {
		this.rTags = rTags;
	}
	public String getTagInfo() {
		return tagInfo;
	}
	public void setTagInfo(String tagInfo) {
		this.tagInfo = tagInfo;
	}
	public Subject getCommonSubject() {
		return commonSubject;
	}
	public void setCommonSubject(Subject commonSubject) {
		this.commonSubject = commonSubject;
	}
	public ArrayList<Metric> getMetrics() {
		return metrics;
	}
	public void setMetrics(ArrayList<Metric> metrics) {
		this.metrics = metrics;
	}
	public EventConditions getConditions() {
		return conditions;
	}
	public void setConditions(EventConditions conditions) {
		this.conditions = conditions;
	}
	public String getRuleInfo() {
		return ruleInfo;
	}
	public void setRuleInfo(String ruleInfo) {
		this.ruleInfo = ruleInfo;
	}
	public byte getLevel() {
		return level;
	}
	public void setLevel(byte level) {
		this.level = level;
	}
	public byte getConditionType() {
		return conditionType;
	}
	public void setConditionType(byte conditionType) {
		this.conditionType = conditionType;
	}
	public String getTagging() {
		return tagging;
	}
	public void setTagging(String tagging) {
		this.tagging = tagging;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public ArrayList<HierarchyInfo> getRuleTags() {
		return ruleTags;
	}
	public void setRuleTags(ArrayList<HierarchyInfo> ruleTags) {
		this.ruleTags = ruleTags;
	}
	@Override
	public String toString() {
		// For a fresh instance the output begins "ActiveEvent [id=-1, activeId=-1, sequenceId=-1,
		// tr=-1, ruleId=-1, type=1, ruleName=, " and shows currentValue=null and ust=null, because
		// StringBuilder.append writes "null" for null references.
		StringBuilder builder = new StringBuilder();
		builder.append("ActiveEvent [id=");
		builder.append(id);
		builder.append(", activeId=");
		builder.append(activeId);
		builder.append(", sequenceId=");
		builder.append(sequenceId);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", ruleId=");
		builder.append(ruleId);
		builder.append(", type=");
		builder.append(type);
		builder.append(", ruleName=");
		builder.append(ruleName);
		builder.append(", msg=");
		builder.append(msg);
		builder.append(", description=");
		builder.append(description);
		builder.append(", recomendation=");
		builder.append(recomendation);
		builder.append(", ack=");
		builder.append(ack);
		builder.append(", severity=");
		builder.append(severity);
		builder.append(", prevSeverity=");
		builder.append(prevSeverity);
		builder.append(", currentValue=");
		builder.append(currentValue);
		builder.append(", prevValue=");
		builder.append(prevValue);
		builder.append(", state=");
		builder.append(state);
		builder.append(", reason=");
		builder.append(reason);
		builder.append(", sourceProtocol=");
		builder.append(sourceProtocol);
		builder.append(", sourceIP=");
		builder.append(sourceIP);
		builder.append(", sourcePort=");
		builder.append(sourcePort);
		builder.append(", st=");
		builder.append(st);
		builder.append(", et=");
		builder.append(et);
		builder.append(", ust=");
		builder.append(ust);
		builder.append(", rTags=");
		builder.append(rTags);
		builder.append(", tagInfo=");
		builder.append(tagInfo);
		builder.append(", commonSubject=");
		builder.append(commonSubject);
		builder.append(", metrics=");
		builder.append(metrics);
		builder.append(", conditions=");
		builder.append(conditions);
		builder.append(", ruleInfo=");
		builder.append(ruleInfo);
		builder.append(", level=");
		builder.append(level);
		builder.append(", conditionType=");
		builder.append(conditionType);
		builder.append(", tagging=");
		builder.append(tagging);
		builder.append(", eventType=");
		builder.append(eventType);
		builder.append(", ruleTags=");
		builder.append(ruleTags);
		builder.append("]");
		return builder.toString();
	}
	
}
