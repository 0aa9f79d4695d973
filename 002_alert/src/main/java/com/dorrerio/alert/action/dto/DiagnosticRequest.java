/*
 * Adds to DiagnosticActionRequest the fields tr, count, timeout, interval, the triggering party, a
 * Subject and a response of any type. toString also prints alertId and url read directly from the
 * parent, so those fields must stay visible to this subclass.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.alert.rule.dto.Subject;

public class DiagnosticRequest extends DiagnosticActionRequest {

	private String tr;

	/**
	 * Stored as an int, but getCount returns a long, so a value read back must be cast before it
	 * can be passed to setCount.
	 */
	private int count;

	/**
	 * Defaults to 60, and triggeredBy defaults to "Alert Manager", unless a caller overrides them.
	 */
	private int timeout = 60;

	private long interval;

	private String triggeredBy = "Alert Manager";

	private Subject subject;

	/**
	 * Typed as Object, so any result can be stored here and a reader must cast it.
	 */
	private Object response;

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public long getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTriggeredBy() {
		return triggeredBy;
	}

	public void setTriggeredBy(String triggeredBy) {
		this.triggeredBy = triggeredBy;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public String getTr() {
		return tr;
	}

	public void setTr(String tr) {
		this.tr = tr;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DiagnosticRequest [tr=");
		builder.append(tr);
		builder.append(", count=");
		builder.append(count);
		builder.append(", timeout=");
		builder.append(timeout);
		builder.append(", interval=");
		builder.append(interval);
		builder.append(", triggeredBy=");
		builder.append(triggeredBy);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", response=");
		builder.append(response);
		builder.append(", alertId=");
		builder.append(alertId);
		builder.append(", url=");
		builder.append(url);
		builder.append("]");
		return builder.toString();
	}

}
