/*
 * Mutable bean that carries one alert's id, two long time values, byte-coded reason and severity
 * with the previous severity, a current value string, metric and condition lists and rule text.
 * Setters store the given references and getters return them unchanged, so a caller that edits a
 * list it got from a getter edits this object's list. toString writes every field in declaration
 * order for logging.
 */
package com.dorrerio.alert.event.dto;

import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.rule.dto.CommonEventInfo;

import java.util.ArrayList;

/* active event dto class */
public class AEResponseEvent {

	private int alertId;
	private long st;
	private long et;
	private byte reason;
	private byte severity;
	private byte prevSeverity;
	private String currentValue;
	private ArrayList<Metric> metric;
	/**
	 * Unlike ActiveEvent, whose conditions field is an EventConditions and whose metric list is
	 * named metrics, this holds a plain list, so moving data between the two types needs explicit
	 * conversion of these fields.
	 */
	private ArrayList<CommonEventInfo> conditions;
	private String ruleInfo;

	public int getAlertId() {
		return alertId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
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

	public ArrayList<Metric> getMetric() {
		return metric;
	}

	public void setMetric(ArrayList<Metric> metric) {
		this.metric = metric;
	}

	public ArrayList<CommonEventInfo> getConditions() {
		return conditions;
	}

	public void setConditions(ArrayList<CommonEventInfo> conditions) {
		this.conditions = conditions;
	}

	public String getRuleInfo() {
		return ruleInfo;
	}

	public void setRuleInfo(String ruleInfo) {
		this.ruleInfo = ruleInfo;
	}

	/**
	 * Null references are appended as the text null and byte fields are widened to int, so a fresh
	 * instance prints "AEResponseEvent [alertId=0, st=0, et=0, reason=0, severity=0,
	 * prevSeverity=0, currentValue=null, metric=null, conditions=null, ruleInfo=null]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AEResponseEvent [alertId=");
		builder.append(alertId);
		builder.append(", st=");
		builder.append(st);
		builder.append(", et=");
		builder.append(et);
		builder.append(", reason=");
		builder.append(reason);
		builder.append(", severity=");
		builder.append(severity);
		builder.append(", prevSeverity=");
		builder.append(prevSeverity);
		builder.append(", currentValue=");
		builder.append(currentValue);
		builder.append(", metric=");
		builder.append(metric);
		builder.append(", conditions=");
		builder.append(conditions);
		builder.append(", ruleInfo=");
		builder.append(ruleInfo);
		builder.append("]");
		return builder.toString();
	}
}
