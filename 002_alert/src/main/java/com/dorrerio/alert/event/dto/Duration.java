/*
 * Embeddable value holding two long time values and a check status, so its fields map into columns
 * of the entity that embeds it. serialVersionUID is fixed, so serialized instances stay readable
 * while the field layout stays compatible.
 */
package com.dorrerio.alert.event.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class Duration implements Serializable {

	private static final long serialVersionUID = -8126446533639879047L;
	
	private long st;
	private long et;
	private int chkStatus = -1;

	/**
	 * JPA needs a no-argument constructor to build embeddables; instances made this way keep
	 * chkStatus at -1, not 0.
	 */
	public Duration() {
		
	}
	
	public Duration(long st, long et, int chkStatus) {
		
		this.st = st;
		this.et = et;
		this.chkStatus = chkStatus;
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
	public int getChkStatus() {
		return chkStatus;
	}
	public void setChkStatus(int chkStatus) {
		this.chkStatus = chkStatus;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Duration [st=");
		builder.append(st);
		builder.append(", et=");
		builder.append(et);
		builder.append(", chkStatus=");
		builder.append(chkStatus);
		builder.append("]");
		return builder.toString();
	}
}
