/*
 * Describes one action configuration: a byte type code plus optional settings blocks for email,
 * SMS, chart, report, SNMP, three diagnostic dumps, TCP dump, command and JFR, along with
 * extension, pattern, dashboard and notification settings. Only the email block is created up
 * front. Every other block stays null until a setter supplies one, so readers must null-check
 * every getter except, by default, getEmail. The class does no validation, and its setters store
 * references as given.
 */
package com.dorrerio.alert.action.dto;

import com.dorrerio.extension.client.dto.NotificationConfig;

import java.util.ArrayList;
import java.util.List;

public class ActionType {

	/**
	 * Starts at 0. The class itself never reads it to choose which block applies.
	 */
	private byte type = 0;

	/**
	 * Built eagerly, so getEmail is non-null on a new instance. It can still become null through
	 * setEmail(null).
	 */
	private Email email = new Email();

	private SMS sms = null;

	private Chart chart = null;

	private Report report = null;

	private SNMP snmp = null;

	/**
	 * Thread dump, heap dump and CPU profiling share the DiagnosticDump type, so one settings
	 * shape serves all three, each configured independently.
	 */
	private DiagnosticDump threadDump = null;

	private DiagnosticDump heapDump = null;

	private DiagnosticDump cpuProfiling = null;
	
	private TcpDump tcpDump = null;

	private Command command = null;

	private JFR jfr = null;

	/**
	 * Starts empty rather than null, while extensionKeys has no initializer and so starts null.
	 * Callers comparing or iterating them need different guards.
	 */
	private String extensionName = "";

	private List<Object> extensionKeys;


	private String indicesPattern = "";

	/**
	 * Declared with the concrete ArrayList type, so setPattern rejects other List implementations
	 * at compile time, unlike the List-typed fields.
	 */
	private ArrayList<String> pattern = null;

	// Enable Dashboard Link if grid threshold is reach.
	private boolean dashboardLink = false;

	// Grid threshold value, if it reaches then give Dashboard Link.
	private int dashboardGT = 10;

	// Instead of all widget, show a single widget having current pattern only
	private boolean  singleWidget = false;


	/**
	 * Has no initializer, so it is null until set.
	 */
	private List<NotificationConfig> notification;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public Email getEmail() {
		return email;
	}

	public void setEmail(Email email) {
		this.email = email;
	}

	public SMS getSms() {
		return sms;
	}

	public void setSms(SMS sms) {
		this.sms = sms;
	}

	public Chart getChart() {
		return chart;
	}

	public void setChart(Chart chart) {
		this.chart = chart;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public SNMP getSnmp() {
		return snmp;
	}

	public void setSnmp(SNMP snmp) {
		this.snmp = snmp;
	}

	public DiagnosticDump getThreadDump() {
		return threadDump;
	}

	public void setThreadDump(DiagnosticDump threadDump) {
		this.threadDump = threadDump;
	}

	public DiagnosticDump getHeapDump() {
		return heapDump;
	}

	public void setHeapDump(DiagnosticDump heapDump) {
		this.heapDump = heapDump;
	}

	public DiagnosticDump getCpuProfiling() {
		return cpuProfiling;
	}

	public void setCpuProfiling(DiagnosticDump cpuProfiling) {
		this.cpuProfiling = cpuProfiling;
	}

	public TcpDump getTcpDump() {
		return tcpDump;
	}

	public void setTcpDump(TcpDump tcpDump) {
		this.tcpDump = tcpDump;
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public JFR getJfr() {
		return jfr;
	}

	public void setJfr(JFR jfr) {
		this.jfr = jfr;
	}

	public String getExtensionName() {
		return extensionName;
	}

	public void setExtensionName(String extensionName) {
		this.extensionName = extensionName;
	}

	public List<Object> getExtensionKeys() {
		return extensionKeys;
	}

	public void setExtensionKeys(List<Object> extensionKeys) {
		this.extensionKeys = extensionKeys;
	}

	public String getIndicesPattern() {
		return indicesPattern;
	}

	public void setIndicesPattern(String indicesPattern) {
		this.indicesPattern = indicesPattern;
	}

	public boolean isDashboardLink() {
		return dashboardLink;
	}

	public void setDashboardLink(boolean dashboardLink) {
		this.dashboardLink = dashboardLink;
	}

	public int getDashboardGT() {
		return dashboardGT;
	}

	public void setDashboardGT(int dashboardGT) {
		this.dashboardGT = dashboardGT;
	}

	public boolean isSingleWidget() {
		return singleWidget;
	}

	public void setSingleWidget(boolean singleWidget) {
		this.singleWidget = singleWidget;
	}

	public ArrayList<String> getPattern() {
		return pattern;
	}

	public void setPattern(ArrayList<String> pattern) {
		this.pattern = pattern;
	}
	
	
	public List<NotificationConfig> getNotification() {
		return notification;
	}

	public void setNotification(List<NotificationConfig> notification) {
		this.notification = notification;
	}


	@Override
	public String toString() {
		// Appends each child block through its own toString. Null blocks print as "null", and the
		// output grows with every nested block's fields.
		StringBuilder builder = new StringBuilder();
		builder.append("ActionType [type=");
		builder.append(type);
		builder.append(", email=");
		builder.append(email);
		builder.append(", sms=");
		builder.append(sms);
		builder.append(", chart=");
		builder.append(chart);
		builder.append(", report=");
		builder.append(report);
		builder.append(", snmp=");
		builder.append(snmp);
		builder.append(", threadDump=");
		builder.append(threadDump);
		builder.append(", heapDump=");
		builder.append(heapDump);
		builder.append(", cpuProfiling=");
		builder.append(cpuProfiling);
		builder.append(", tcpDump=");
		builder.append(tcpDump);
		builder.append(", command=");
		builder.append(command);
		builder.append(", jfr=");
		builder.append(jfr);
		builder.append(", extensionName=");
		builder.append(extensionName);
		builder.append(", extensionKeys=");
		builder.append(extensionKeys);
		builder.append(", indicesPattern=");
		builder.append(indicesPattern);
		builder.append(", dashboardLink=");
		builder.append(dashboardLink);
		builder.append(", dashboardGT=");
		builder.append(dashboardGT);
		builder.append(", singleWidget=");
		builder.append(singleWidget);
		builder.append(", notification=");
		builder.append(notification);
		builder.append("]");
		return builder.toString();
	}

}
