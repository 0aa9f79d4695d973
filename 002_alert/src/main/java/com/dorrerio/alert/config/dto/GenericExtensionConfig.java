/*
 * Holds one extension's settings as a plain bean that Jackson fills from JSON. It covers
 * connection parts (protocol, host name, API version), token settings, the default message format
 * options, two lists of severity maps and per-app settings. Every field is read and written only
 * through its getter and setter, and toString prints all of them for logging. Nothing here checks
 * or derives a value, so any rule on these fields belongs to the code that reads them.
 */
package com.dorrerio.alert.config.dto;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are skipped instead of failing the read, so an input document may carry
 * entries beyond these fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericExtensionConfig {
	private String protocol;
	private String hostName;
	private String apiVersion;
	/**
	 * Lists and maps stay null, not empty, when the input omits them, so callers must check for
	 * null before iterating.
	 */
	private List<ExtensionTokenConfig> tokenConfig;
	/**
	 * Starts at -1 and keeps that value unless setMsgContentType runs. Because the field is a
	 * primitive int it can never be null, so -1 is what a reader sees when no value was given.
	 */
	private int msgContentType = -1;
	/**
	 * Jackson takes property names from the setters, so the JSON keys for these fields are the
	 * snake_case names as written, e.g. "default_msg_format" through setDefault_msg_format.
	 */
	private String default_msg_format_newline_tag;
	/**
	 * A primitive boolean, so a missing key leaves it false.
	 */
	private boolean default_msg_format_value_as_urlencoded;
	private Map<String, String> default_msg_format;
	/**
	 * Each entry is an untyped map, and its values keep whatever type Jackson read (string,
	 * number, nested map or list), so readers must cast them.
	 */
	private List<Map<String, Object>> incident_severity;
	private List<Map<String, Object>> update_incident_severity;
	private List<ExtensionAppConfig> appConfig;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public List<ExtensionTokenConfig> getTokenConfig() {
		return tokenConfig;
	}

	public void setTokenConfig(List<ExtensionTokenConfig> tokenConfig) {
		this.tokenConfig = tokenConfig;
	}
	
	public int getMsgContentType() {
		return msgContentType;
	}

	public void setMsgContentType(int msgContentType) {
		this.msgContentType = msgContentType;
	}
	
	public String getDefault_msg_format_newline_tag() {
		return default_msg_format_newline_tag;
	}

	public void setDefault_msg_format_newline_tag(String default_msg_format_newline_tag) {
		this.default_msg_format_newline_tag = default_msg_format_newline_tag;
	}
	
	public boolean isDefault_msg_format_value_as_urlencoded() {
		return default_msg_format_value_as_urlencoded;
	}

	public void setDefault_msg_format_value_as_urlencoded(boolean default_msg_format_value_as_urlencoded) {
		this.default_msg_format_value_as_urlencoded = default_msg_format_value_as_urlencoded;
	}

	public Map<String, String> getDefault_msg_format() {
		return default_msg_format;
	}

	public void setDefault_msg_format(Map<String, String> default_msg_format) {
		this.default_msg_format = default_msg_format;
	}
	
	
	public List<Map<String, Object>> getIncident_severity() {
		return incident_severity;
	}

	public void setIncident_severity(List<Map<String, Object>> incident_severity) {
		this.incident_severity = incident_severity;
	}
	
	public List<Map<String, Object>> getUpdate_incident_severity() {
		return update_incident_severity;
	}

	public void setUpdate_incident_severity(List<Map<String, Object>> update_incident_severity) {
		this.update_incident_severity = update_incident_severity;
	}

	public List<ExtensionAppConfig> getAppConfig() {
		return appConfig;
	}

	public void setAppConfig(List<ExtensionAppConfig> appConfig) {
		this.appConfig = appConfig;
	}

	@Override
	public String toString() {
		// Nested lists and maps print through their own toString, so how they look in logs depends
		// on those element types.
		StringBuilder builder = new StringBuilder();
		builder.append("GenericExtensionConfig [protocol=");
		builder.append(protocol);
		builder.append(", hostName=");
		builder.append(hostName);
		builder.append(", apiVersion=");
		builder.append(apiVersion);
		builder.append(", tokenConfig=");
		builder.append(tokenConfig);
		builder.append(", msgContentType=");
		builder.append(msgContentType);
		builder.append(", default_msg_format_newline_tag=");
		builder.append(default_msg_format_newline_tag);
		builder.append(", default_msg_format_value_as_urlencoded=");
		builder.append(default_msg_format_value_as_urlencoded);
		builder.append(", default_msg_format=");
		builder.append(default_msg_format);
		builder.append(", incident_severity=");
		builder.append(incident_severity);
		builder.append(", update_incident_severity=");
		builder.append(update_incident_severity);
		builder.append(", appConfig=");
		builder.append(appConfig);
		builder.append("]");
		return builder.toString();
	}
	

	
}
