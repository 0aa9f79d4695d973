/*
 * JPA entity that stores one alert history record in the HISTORY_ALERT table as a plain mutable
 * bean, one getter and setter per field. The persistence provider generates the primary key;
 * callers fill every other field through the setters. Most fields start with a fixed default: -1
 * for the numeric ids, fixed byte codes, and empty or preset strings. The object-typed fields
 * default to null. toString prints every field in declaration order for logging.
 */
package com.dorrerio.alert.history.dto;

import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.EventConditions;
import com.dorrerio.alert.rule.dto.CommonEventInfo;
import com.dorrerio.alert.rule.dto.Subject;

import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * Three single-column indexes cover et, prevSeverity and st. The columnList strings refer to
 * columns by name, so renaming any of those three fields means updating the matching index
 * definition here as well.
 */
@Entity @Table(name = "HISTORY_ALERT", indexes = { @Index(name = "et_h", columnList = "et"), @Index(name = "prev_severity_h", columnList = "prevSeverity"), @Index(name = "st_h", columnList = "st")})
public class EventHistory 
{
	// Key is generated by the provider with the AUTO strategy; the -1 initializer is only what an
	// instance holds before a key is assigned.
	@Id @GeneratedValue(strategy = GenerationType.AUTO)
	private long sequenceId = -1;
	// Separate from the generated sequenceId; it is set only by callers and stays -1 if none does.
	private long id = -1;
	private long activeId = -1;
	private int tr = -1;
	private int ruleId = -1;
	// Byte codes default to 1, 0 and 0; the class gives them no further meaning.
	private byte type = 1;
	private byte level = 0;
	private byte conditionType = 0;
	private String ruleName = null;
	// Length 2048 makes generated schemas size this column, and the two below, well above the JPA
	// default of 255 characters.
	@Column(length = 2048)
	private String msg = null;
	@Column(length = 2048)
	private String description = null;
	@Column(length = 2048)
	private String recomendation = null;
	private boolean ack = false;
	// Primitive longs, so an unset value is stored as 0 rather than null.
	private long st;
	private long et;
	// Boxed Long, unlike st and et, so this column can be null and the getter can return null.
	private Long ust;
	private byte severity = 0;
	private byte prevSeverity = 0;
	// currentValue defaults to an empty string, but prevValue defaults to null, so toString prints
	// "null" for an unset previous value.
	private String currentValue = ""; 
	private String prevValue;
	// state and reason both start at 1 while severity and prevSeverity start at 0.
	private byte state = 1;
	private byte reason= 1;
	// Source fields default to empty strings rather than null.
	private String sourceProtocol = "";
	private String sourceIP = "";
	private String sourcePort = "";
	// Collection and object fields default to null or stay unset; setters keep the caller's
	// reference as given, so later changes to a passed list show through this object.
	private ArrayList<CommonEventInfo> rTags = null;
	// tagInfo starts as "Default" and eventType as "Started" until a setter replaces them.
	private String tagInfo = "Default";
	private Subject commonSubject = null;
	private ArrayList<Metric> metrics;
	private EventConditions conditions = null;
	private String eventType = "Started";
	
	public long getSequenceId() {
		return sequenceId;
	}
	public void setSequenceId(long sequenceId) {
		this.sequenceId = sequenceId;
	}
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
	public Long getUst() {
		return ust;
	}
	public void setUst(Long ust) {
		this.ust = ust;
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
	public ArrayList<CommonEventInfo> getrTags() {
		return rTags;
	}
	// Stores the list reference directly; no copy is made.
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
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	// Builds the text with a StringBuilder in declaration order; nested objects and lists print
	// through their own toString, and null fields print as "null".
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EventHistory [sequenceId=");
		builder.append(sequenceId);
		builder.append(", id=");
		builder.append(id);
		builder.append(", activeId=");
		builder.append(activeId);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", ruleId=");
		builder.append(ruleId);
		builder.append(", type=");
		builder.append(type);
		builder.append(", level=");
		builder.append(level);
		builder.append(", conditionType=");
		builder.append(conditionType);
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
		builder.append(", st=");
		builder.append(st);
		builder.append(", et=");
		builder.append(et);
		builder.append(", ust=");
		builder.append(ust);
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
		builder.append(", eventType=");
		builder.append(eventType);
		builder.append("]");
		return builder.toString();
	}
	
}
