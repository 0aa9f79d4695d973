/*
 * Mutable holder for one configuration entry: an integer id, a name, a policy name and five
 * string-to-string maps for header, body, query, path variable and a custom message format. Values
 * are only stored and returned, with no checks.
 */
package com.dorrerio.alert.extension.config.dto;

import java.util.HashMap;

public class ExtensionConfig {

	private int id = 0;
	private String name = null;
	/**
	 * All map fields start as null, so readers must handle a config whose maps were never set.
	 */
	private HashMap<String, String> hmHeader = null;
	private HashMap<String, String> hmBody = null;
	private HashMap<String, String> hmQuery = null;
	private HashMap<String, String> hmPathVariable = null;
	private HashMap<String, String> customMsgFormat = null;
	private String policyName = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getters return the stored map itself, not a copy, so changes made through them alter this
	 * config.
	 */
	public HashMap<String, String> getHmHeader() {
		return hmHeader;
	}

	public void setHmHeader(HashMap<String, String> hmHeader) {
		this.hmHeader = hmHeader;
	}

	public HashMap<String, String> getHmBody() {
		return hmBody;
	}

	public void setHmBody(HashMap<String, String> hmBody) {
		this.hmBody = hmBody;
	}

	public HashMap<String, String> getHmQuery() {
		return hmQuery;
	}

	public void setHmQuery(HashMap<String, String> hmQuery) {
		this.hmQuery = hmQuery;
	}

	public HashMap<String, String> getHmPathVariable() {
		return hmPathVariable;
	}

	public void setHmPathVariable(HashMap<String, String> hmPathVariable) {
		this.hmPathVariable = hmPathVariable;
	}

	public HashMap<String, String> getCustomMsgFormat() {
		return customMsgFormat;
	}

	public void setCustomMsgFormat(HashMap<String, String> customMsgFormat) {
		this.customMsgFormat = customMsgFormat;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	/**
	 * Output starts with the label ConfigRequestParamDTO and lists every field except
	 * hmPathVariable; unset maps print as null.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ConfigRequestParamDTO [id=");
		builder.append(id);
		builder.append(", name=");
		builder.append(name);
		builder.append(", hmHeader=");
		builder.append(hmHeader);
		builder.append(", hmBody=");
		builder.append(hmBody);
		builder.append(", hmQuery=");
		builder.append(hmQuery);
		builder.append(", customMsgFormat=");
		builder.append(customMsgFormat);
		builder.append(", policyName=");
		builder.append(policyName);
		builder.append("]");
		return builder.toString();
	}

}
