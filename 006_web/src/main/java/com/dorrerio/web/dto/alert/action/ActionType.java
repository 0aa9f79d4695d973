/*
 * Holds the settings for one alert action as a mutable bean: a numeric type code, optional
 * settings objects for email, SMS, chart, report, SNMP, diagnostic dumps, TCP dump, command and
 * JFR, plus extension, indices, dashboard and notification options. Each setter stores the
 * reference it is given, and each getter returns the stored reference directly, so callers share
 * the same objects and lists. Only the email settings exist on a new instance, and toString
 * renders the fields as one bracketed line for logging.
 */
package com.dorrerio.web.dto.alert.action;

import com.dorrerio.web.dto.alert.NotificationConfig;

import java.util.ArrayList;
import java.util.List;

public class ActionType {

	/**
	 * Defaults to 0, and nothing in this class checks the code against which settings objects are
	 * filled in.
	 */
	private byte type = 0;// action type
	/**
	 * Created eagerly, so getEmail returns a usable object on a new instance unless setEmail(null)
	 * is called, while every other settings field below starts null and must be null-checked.
	 */
	private Email email = new Email();// email
	private SMS sms = null;// sms
	private Chart chart = null;// chart
	private Report report = null;// report
	private SNMP snmp = null;// snmp
	private DiagnosticDump threadDump = null;// thread dump
	private DiagnosticDump heapDump = null;// heapdump
	private DiagnosticDump cpuProfiling = null;// cpu profiling
	private TcpDump tcpDump = null;// tcp dump
	private Command command = null;// command
	private JFR jfr = null;//JFR Data
	private String extensionName = "";// extension name
	/**
	 * Has no initializer and stays null until setExtensionKeys runs, unlike extensionName, which
	 * starts as an empty string.
	 */
	private List<String> extensionKeys;// extension keys
	private String indicesPattern = "";// indices pattern
	/**
	 * Declared as ArrayList rather than List, so setPattern accepts only that concrete type, and
	 * it is kept apart from the single indicesPattern string.
	 */
	private ArrayList<String> pattern = null;// list of indices pattern
	private boolean dashboardLink = false;// dashboard link true/false
	/**
	 * Starts at 10; the setter takes any int with no range check.
	 */
	private int dashboardGT = 10;// dashboard group time
	private boolean singleWidget = false;// single widget true/false
	/**
	 * Null on a new instance, so readers must handle a missing list as well as an empty one.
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
	public List<String> getExtensionKeys() {
		return extensionKeys;
	}
	public void setExtensionKeys(List<String> extensionKeys) {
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
	/**
	 * Returns the live list, so adding or removing entries through it changes this object.
	 */
	public List<NotificationConfig> getNotification() {
		return notification;
	}
	public void setNotification(List<NotificationConfig> notification) {
		this.notification = notification;
	}
	@Override
	public String toString() {
		// StringBuilder.append writes "null" for unset fields, and nested objects appear through
		// their own toString.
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
