/*
 * Mutable request holder of eleven fields with no defaults, so the strings start null,
 * appAgentEnabled false and isCompressed zero. Accessors store and return values unchanged, the
 * boolean uses an is-prefixed getter, and toString prints every field in declaration order.
 */
package com.dorrerio.alert.action.dto;

public class JFRRequest {

	private String tr;
	private String tier;
	private String instance;
	private boolean appAgentEnabled;
	private String serverN;
	private String user;
	private String filePath;
	/**
	 * Held as a String rather than a number, so any format or unit in it is left to whoever reads
	 * it.
	 */
	private String duration;
	/**
	 * An int rather than a boolean, so any integer is accepted; getIsCompressed keeps the field
	 * name, giving the bean property name isCompressed rather than compressed.
	 */
	private int isCompressed;
	private String masterTR;
	private String fileName;
	
	public String getTr() {
		return tr;
	}
	public void setTr(String tr) {
		this.tr = tr;
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public String getInstance() {
		return instance;
	}
	public void setInstance(String instance) {
		this.instance = instance;
	}
	/**
	 * The boolean property uses isAppAgentEnabled instead of a get prefix, as the JavaBeans
	 * convention allows for boolean fields.
	 */
	public boolean isAppAgentEnabled() {
		return appAgentEnabled;
	}
	public void setAppAgentEnabled(boolean appAgentEnabled) {
		this.appAgentEnabled = appAgentEnabled;
	}
	public String getServerN() {
		return serverN;
	}
	public void setServerN(String serverN) {
		this.serverN = serverN;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public int getIsCompressed() {
		return isCompressed;
	}
	public void setIsCompressed(int isCompressed) {
		this.isCompressed = isCompressed;
	}
	public String getMasterTR() {
		return masterTR;
	}
	public void setMasterTR(String masterTR) {
		this.masterTR = masterTR;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Fields are appended through StringBuilder, so null strings appear as the text "null" rather
	 * than throwing.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JFRRequest [tr=");
		builder.append(tr);
		builder.append(", tier=");
		builder.append(tier);
		builder.append(", instance=");
		builder.append(instance);
		builder.append(", appAgentEnabled=");
		builder.append(appAgentEnabled);
		builder.append(", serverN=");
		builder.append(serverN);
		builder.append(", user=");
		builder.append(user);
		builder.append(", filePath=");
		builder.append(filePath);
		builder.append(", duration=");
		builder.append(duration);
		builder.append(", isCompressed=");
		builder.append(isCompressed);
		builder.append(", masterTR=");
		builder.append(masterTR);
		builder.append(", fileName=");
		builder.append(fileName);
		builder.append("]");
		return builder.toString();
	}
}
