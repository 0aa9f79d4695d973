/*
 * Holds the three byte fields reason, severity and prevSeverity with the same defaults ActiveEvent
 * uses (1, 0, 0), so a fresh filter matches a fresh event's values; toString prints all three as
 * numbers, e.g. "SeverityFilter [reason=1, severity=0, prevSeverity=0]".
 */
package com.dorrerio.alert.event.dto;

public class SeverityFilter {

	private byte reason = 1;
	private byte severity = 0;
	private byte prevSeverity = 0;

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

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SeverityFilter [reason=");
		builder.append(reason);
		builder.append(", severity=");
		builder.append(severity);
		builder.append(", prevSeverity=");
		builder.append(prevSeverity);
		builder.append("]");
		return builder.toString();
	}
}
