/*
 * Holds plain mutable fields: string maps of communication and threshold info, two nested maps
 * that end in IndicesInfo, a list of strings, pre-text, post-text and subject strings, chart data,
 * a report name and path, and a link. Every field starts null and nothing is validated, so a
 * consumer must check each one before use. toString prints the nested maps through their own
 * toString.
 */
package com.dorrerio.alert.action.dto;

import java.util.List;
import java.util.Map;

public class AlertMailDataDTO {
	private Map<String, String> alertMailCommInfo = null;
	private Map<String, String> thresholdInfo = null;
	/**
	 * Two-level map: a string key leads to a map from Integer to IndicesInfo, so one string can
	 * group several IndicesInfo entries by number.
	 */
	private Map<String, Map<Integer, IndicesInfo>> tierLevelMap = null;
	/**
	 * The keys are StringBuilder, which does not override equals or hashCode, so a lookup matches
	 * only the same builder instance. A new builder with equal text finds nothing, and a key's
	 * text can change after insertion without moving the entry.
	 */
	private Map<StringBuilder, Map<StringBuilder, Map<Integer, IndicesInfo>>> multiSevMap = null;
	/**
	 * Despite the name, this is a List of strings, not a map, so entries are ordered and may
	 * repeat.
	 */
	private List<String> cssSevMap = null;
	private String preText = null;
	private String postText = null;
	private String subject = null;
	/**
	 * Each outer key leads to its own string-to-string map.
	 */
	private Map<String, Map<String, String>> chartMap = null;
	private String reportName = null;
	private String reportPathAndName = null;
	private String alertFavLink = null;

	public Map<String, String> getAlertMailCommInfo() {
		return alertMailCommInfo;
	}

	public void setAlertMailCommInfo(Map<String, String> alertMailCommInfo) {
		this.alertMailCommInfo = alertMailCommInfo;
	}

	public Map<String, String> getThresholdInfo() {
		return thresholdInfo;
	}

	public void setThresholdInfo(Map<String, String> thresholdInfo) {
		this.thresholdInfo = thresholdInfo;
	}

	public Map<String, Map<Integer, IndicesInfo>> getTierLevelMap() {
		return tierLevelMap;
	}

	public void setTierLevelMap(Map<String, Map<Integer, IndicesInfo>> tierLevelMap) {
		this.tierLevelMap = tierLevelMap;
	}

	public Map<StringBuilder, Map<StringBuilder, Map<Integer, IndicesInfo>>> getMultiSevMap() {
		return multiSevMap;
	}

	public void setMultiSevMap(Map<StringBuilder, Map<StringBuilder, Map<Integer, IndicesInfo>>> multiSevMap) {
		this.multiSevMap = multiSevMap;
	}

	public List<String> getCssSevMap() {
		return cssSevMap;
	}

	public void setCssSevMap(List<String> cssSevMap) {
		this.cssSevMap = cssSevMap;
	}

	public String getPreText() {
		return preText;
	}

	public void setPreText(String preText) {
		this.preText = preText;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Map<String, Map<String, String>> getChartMap() {
		return chartMap;
	}

	public void setChartMap(Map<String, Map<String, String>> chartMap) {
		this.chartMap = chartMap;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportPathAndName() {
		return reportPathAndName;
	}

	public void setReportPathAndName(String reportPathAndName) {
		this.reportPathAndName = reportPathAndName;
	}

	public String getAlertFavLink() {
		return alertFavLink;
	}

	public void setAlertFavLink(String alertFavLink) {
		this.alertFavLink = alertFavLink;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AlertMailDataDTO [alertMailCommInfo=");
		builder.append(alertMailCommInfo);
		builder.append(", thresholdInfo=");
		builder.append(thresholdInfo);
		builder.append(", tierLevelMap=");
		builder.append(tierLevelMap);
		builder.append(", multiSevMap=");
		builder.append(multiSevMap);
		builder.append(", cssSevMap=");
		builder.append(cssSevMap);
		builder.append(", preText=");
		builder.append(preText);
		builder.append(", postText=");
		builder.append(postText);
		builder.append(", subject=");
		builder.append(subject);
		builder.append(", chartMap=");
		builder.append(chartMap);
		builder.append(", reportName=");
		builder.append(reportName);
		builder.append(", reportPathAndName=");
		builder.append(reportPathAndName);
		builder.append(", alertFavLink=");
		builder.append(alertFavLink);
		builder.append("]");
		return builder.toString();
	}

}
