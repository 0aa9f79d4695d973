/*
 * JPA entity mapped to the ACTIVE_ALERT table that holds one alert record: rule identity and text,
 * start and end times, byte-coded reason, severity and state, current and previous values, source
 * address fields, tags, subject, metrics and conditions. Each field has a plain getter and setter
 * with no checks, and the field initialisers set the defaults a newly built event starts with. The
 * table declares single-column indexes on et and severity, so lookups filtered on those two
 * columns can use them. toString renders every field for logging.
 */
package com.dorrerio.alert.event.dto;

import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.rule.dto.CommonEventInfo;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;

import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

/* active event dto class */
@Entity
@Table(name = "ACTIVE_ALERT", indexes = { @Index(name = "et_i", columnList = "et"), @Index(name = "severity_i", columnList = "severity") })
public class ActiveEvent {

	// The persistence provider fills this key from its AUTO generation strategy when the entity is
	// persisted; until then the initialiser leaves it at -1.
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id = -1;
	// activeId, tr and ruleId start at -1 rather than 0, so an unset value can be told apart from
	// a real zero.
	private long activeId = -1;
	private int tr = -1;
	private int ruleId = -1;
	// New events start with type 1, reason 1 and state 1, while level, conditionType, severity and
	// prevSeverity start at 0.
	private byte type = 1;
	private String ruleName = null;
	private byte level = 0;
	private byte conditionType = 0;
	// msg, description and recomendation get 2048-character columns; the other String fields keep
	// the provider's default column length, so long text in them may not fit.
	@Column(length = 2048)
	private String msg = null;
	@Column(length = 2048)
	private String description = null;
	@Column(length = 2048)
	private String recomendation = null;
	private boolean ack = false;
	// st and et are primitives that default to 0; et and severity back the two indexed columns, so
	// renaming these fields under default naming changes the columns the index definitions refer
	// to.
	private long st;
	private long et;
	// ust is a boxed Long that stays null until set; unboxing it into a long while null throws
	// NullPointerException.
	private Long ust;
	private byte reason = 1;
	private byte severity = 0;
	private byte prevSeverity = 0;
	private String currentValue;
	private String prevValue;
	private byte state = 1;
	// The source fields default to empty strings rather than null, so string operations on them
	// are safe before they are set.
	private String sourceProtocol = "";
	private String sourceIP = "";
	private String sourcePort = "";
	private ArrayList<CommonEventInfo> rTags = null;
	// tagInfo defaults to "Default" and eventType defaults to "Started", so a new event carries
	// these values unless a setter replaces them.
	private String tagInfo  = "Default";
	private Subject commonSubject = null;
	private ArrayList<Metric> metrics ;
	private EventConditions conditions = null;
	private String ruleInfo;
	private String eventType = "Started";
	private ArrayList<HierarchyInfo> ruleTags = null;
	
	public long getActiveId() {
		return activeId;
	}
	public void setActiveId(long activeId) {
		this.activeId = activeId;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	// May return null; see the field for the unboxing risk.
	public Long getUst() {
		return ust;
	}
	public void setUst(Long ust) {
		this.ust = ust;
	}
	public byte getReason() {
		return reason;
	}
	public void setReason(byte reason) {
		this.reason = reason;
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

	// Byte fields print as decimal numbers, nulls as null, and lists through ArrayList.toString,
	// which calls each element's toString; a fresh instance begins "ActiveEvent [id=-1,
	// activeId=-1, tr=-1, ruleId=-1, type=1, ruleName=null".
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActiveEvent [id=");
		builder.append(id);
		builder.append(", activeId=");
		builder.append(activeId);
		builder.append(", tr=");
		builder.append(tr);
		builder.append(", ruleId=");
		builder.append(ruleId);
		builder.append(", type=");
		builder.append(type);
		builder.append(", ruleName=");
		builder.append(ruleName);
		builder.append(", level=");
		builder.append(level);
		builder.append(", conditionType=");
		builder.append(conditionType);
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
		builder.append(", reason=");
		builder.append(reason);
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
		builder.append(", ruleInfo=");
		builder.append(ruleInfo);
		builder.append(", eventType=");
		builder.append(eventType);
		builder.append(", ruleTags=");
		builder.append(ruleTags);
		builder.append("]");
		return builder.toString();
	}
}
