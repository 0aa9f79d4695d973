/*
 * Mutable holder for request settings: protocol, host name, port and API version as strings, a
 * line separator, a URL-encoding flag, a content type byte, a list of ExtensionConfig entries and
 * default text and JSON message formats. Fields are only stored and returned; nothing here
 * validates or combines them.
 */
package com.dorrerio.alert.extension.config.dto;

import java.util.ArrayList;
import java.util.Map;

public class ExtensionRequest {
	/**
	 * The four connection strings start empty rather than null, so until set they add nothing when
	 * concatenated.
	 */
	private String protocol = "";
	private String hostName = "";
	private String hostPort = "";
	private String apiVersion = "";
	/**
	 * Defaults to a comma followed by a space when no separator is set.
	 */
	private String newLineTag = ", ";

	private boolean valueAsUrlencoded;
	/**
	 * Stored as a raw byte with default 0; the meaning of each value is decided by the code that
	 * reads it.
	 */
	private byte msgContentType = 0;

	/**
	 * Null until set; the list is held by reference, so later changes to it show up here.
	 */
	private ArrayList<ExtensionConfig> appConfig = null;
	private String defaultTextMsgFormat = null;
	private Map<String, Object> defaultJsonMsgFormat = null;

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

	public String getHostPort() {
		return hostPort;
	}

	public void setHostPort(String hostPort) {
		this.hostPort = hostPort;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getNewLineTag() {
		return newLineTag;
	}

	public void setNewLineTag(String newLineTag) {
		this.newLineTag = newLineTag;
	}

	public boolean isValueAsUrlencoded() {
		return valueAsUrlencoded;
	}

	public void setValueAsUrlencoded(boolean valueAsUrlencoded) {
		this.valueAsUrlencoded = valueAsUrlencoded;
	}

	public ArrayList<ExtensionConfig> getAppConfig() {
		return appConfig;
	}

	public void setAppConfig(ArrayList<ExtensionConfig> appConfig) {
		this.appConfig = appConfig;
	}

	public String getDefaultTextMsgFormat() {
		return defaultTextMsgFormat;
	}

	public void setDefaultTextMsgFormat(String defaultTextMsgFormat) {
		this.defaultTextMsgFormat = defaultTextMsgFormat;
	}

	public Map<String, Object> getDefaultJsonMsgFormat() {
		return defaultJsonMsgFormat;
	}

	public void setDefaultJsonMsgFormat(Map<String, Object> defaultJsonMsgFormat) {
		this.defaultJsonMsgFormat = defaultJsonMsgFormat;
	}

	public byte getMsgContentType() {
		return msgContentType;
	}

	public void setMsgContentType(byte msgContentType) {
		this.msgContentType = msgContentType;
	}

	/**
	 * Prints appConfig through each ExtensionConfig's own toString, so nested entries appear
	 * inline.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ExtensionRequest [protocol=");
		builder.append(protocol);
		builder.append(", hostName=");
		builder.append(hostName);
		builder.append(", hostPort=");
		builder.append(hostPort);
		builder.append(", apiVersion=");
		builder.append(apiVersion);
		builder.append(", newLineTag=");
		builder.append(newLineTag);
		builder.append(", valueAsUrlencoded=");
		builder.append(valueAsUrlencoded);
		builder.append(", msgContentType=");
		builder.append(msgContentType);
		builder.append(", appConfig=");
		builder.append(appConfig);
		builder.append(", defaultTextMsgFormat=");
		builder.append(defaultTextMsgFormat);
		builder.append(", defaultJsonMsgFormat=");
		builder.append(defaultJsonMsgFormat);
		builder.append("]");
		return builder.toString();
	}
}
