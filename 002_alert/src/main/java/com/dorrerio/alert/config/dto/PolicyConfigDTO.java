/*
 * Holds the on/off switches of one policy as a JPA embeddable, so its columns are stored in the
 * owning entity's table rather than a table of their own. Each switch is an independent boolean
 * with a getter and setter, and none of them depends on another here. A new instance starts with
 * every switch on except sms. toString prints all twelve switches in declaration order for
 * logging.
 */
package com.dorrerio.alert.config.dto;

import javax.persistence.Embeddable;

@Embeddable
public class PolicyConfigDTO {
	/**
	 * These starting values hold for any fresh instance, including one JPA creates before loading
	 * columns; stored or sent values replace them only when they are written in.
	 */
	private boolean enablePolicy = true;
	private boolean mail = true;
	/**
	 * The only switch that starts off.
	 */
	private boolean sms = false;
	private boolean snapshot = true;
	private boolean snmp = true;
	private boolean threadDump = true;
	private boolean heapDump = true;
	private boolean tcpDump = true;
	private boolean cpuProfile = true;
	private boolean jfr = true;
	private boolean runScript = true;
	private boolean extension = true;

	public boolean isEnablePolicy() {
		return enablePolicy;
	}

	public void setEnablePolicy(boolean enablePolicy) {
		this.enablePolicy = enablePolicy;
	}

	public boolean isMail() {
		return mail;
	}

	public void setMail(boolean mail) {
		this.mail = mail;
	}

	public boolean isSms() {
		return sms;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}

	public boolean isSnapshot() {
		return snapshot;
	}

	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}

	public boolean isSnmp() {
		return snmp;
	}

	public void setSnmp(boolean snmp) {
		this.snmp = snmp;
	}

	public boolean isThreadDump() {
		return threadDump;
	}

	public void setThreadDump(boolean threadDump) {
		this.threadDump = threadDump;
	}

	public boolean isHeapDump() {
		return heapDump;
	}

	public void setHeapDump(boolean heapDump) {
		this.heapDump = heapDump;
	}

	public boolean isTcpDump() {
		return tcpDump;
	}

	public void setTcpDump(boolean tcpDump) {
		this.tcpDump = tcpDump;
	}

	public boolean isCpuProfile() {
		return cpuProfile;
	}

	public void setCpuProfile(boolean cpuProfile) {
		this.cpuProfile = cpuProfile;
	}

	public boolean isJfr() {
		return jfr;
	}

	public void setJfr(boolean jfr) {
		this.jfr = jfr;
	}
	

	
	public boolean isRunScript() {
		return runScript;
	}

	public void setRunScript(boolean runScript) {
		this.runScript = runScript;
	}

	public boolean isExtension() {
		return extension;
	}

	public void setExtension(boolean extension) {
		this.extension = extension;
	}

	/**
	 * Lists the switches in declaration order. A new field must be added here as well, or log
	 * lines will silently leave it out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PolicyConfigDTO [enablePolicy=");
		builder.append(enablePolicy);
		builder.append(", mail=");
		builder.append(mail);
		builder.append(", sms=");
		builder.append(sms);
		builder.append(", snapshot=");
		builder.append(snapshot);
		builder.append(", snmp=");
		builder.append(snmp);
		builder.append(", threadDump=");
		builder.append(threadDump);
		builder.append(", heapDump=");
		builder.append(heapDump);
		builder.append(", tcpDump=");
		builder.append(tcpDump);
		builder.append(", cpuProfile=");
		builder.append(cpuProfile);
		builder.append(", jfr=");
		builder.append(jfr);
		builder.append(", runScript=");
		builder.append(runScript);
		builder.append(", extension=");
		builder.append(extension);
		builder.append("]");
		return builder.toString();
	}
	
	
	
}
