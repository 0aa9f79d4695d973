/*
 * Mutable data holder for capture settings plus a Subject, read and written through paired getters
 * and setters that store values as given without checks. Four fields start with defaults and the
 * rest start at zero or null, and toString prints every field in declaration order, using
 * Subject's own toString for that field.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.alert.rule.dto.Subject;

public class DiagnosticTCPDumpRequest {
	private String tr;
	private int maxDuration;
	/**
	 * Defaults to 60, paired with sizeUnit "mb", while maxDuration, numPackets and port start at
	 * zero until set.
	 */
	private int memorySize = 60;
	/**
	 * A long, unlike the other int counts, so values above Integer.MAX_VALUE fit.
	 */
	private long numPackets;
	private int port;
	private String timeUnit = "sec";
	private String sizeUnit = "mb";
	private Subject subject;
	/**
	 * Stays "Alert Manager" unless setTriggeredBy overwrites it, including with null.
	 */
	private String triggeredBy = "Alert Manager";
	
	public String getTr() {
		return tr;
	}
	
	public void setTr(String tr) {
		this.tr = tr;
	}
	
	public int getMaxDuration() {
		return maxDuration;
	}
	
	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}
	
	public int getMemorySize() {
		return memorySize;
	}
	
	public void setMemorySize(int memorySize) {
		this.memorySize = memorySize;
	}
	
	public long getNumPackets() {
		return numPackets;
	}
	
	public void setNumPackets(long numPackets) {
		this.numPackets = numPackets;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getTimeUnit() {
		return timeUnit;
	}
	
	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}
	
	public String getSizeUnit() {
		return sizeUnit;
	}
	
	public void setSizeUnit(String sizeUnit) {
		this.sizeUnit = sizeUnit;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public String getTriggeredBy() {
		return triggeredBy;
	}

	public void setTriggeredBy(String triggeredBy) {
		this.triggeredBy = triggeredBy;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DiagnosticTCPDumpRequest [tr=");
		builder.append(tr);
		builder.append(", maxDuration=");
		builder.append(maxDuration);
		builder.append(", memorySize=");
		builder.append(memorySize);
		builder.append(", numPackets=");
		builder.append(numPackets);
		builder.append(", port=");
		builder.append(port);
		builder.append(", timeUnit=");
		builder.append(timeUnit);
		builder.append(", sizeUnit=");
		builder.append(sizeUnit);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", triggeredBy=");
		builder.append(triggeredBy);
		builder.append("]");
		return builder.toString();
	}
}
