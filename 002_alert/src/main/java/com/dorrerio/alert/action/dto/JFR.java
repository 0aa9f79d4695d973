/*
 * Mutable settings holder in which each of three numbers (sTime, fileSize, timeOut) has a matching
 * String prefix field, plus a path. The numbers start at 10 and the strings start empty rather
 * than null; setters store values unchecked, and toString prints all seven fields in declaration
 * order.
 */
package com.dorrerio.alert.action.dto;

public class JFR {
	
	/**
	 * All three numbers default to 10; fileSize alone is a long, so it can hold values beyond the
	 * int range.
	 */
	private int sTime = 10;
	private String sTimePrefix = "";
	private String path = "";
	private long fileSize = 10;
	private String fileSizePrefix = "";
	private int timeOut = 10;
	private String timeOutPrefix = "";
	
	/**
	 * Accessor names keep the field's lowercase first letter, getsTime and setsTime, rather than
	 * getSTime.
	 */
	public int getsTime() {
		return sTime;
	}
	public void setsTime(int sTime) {
		this.sTime = sTime;
	}
	public String getsTimePrefix() {
		return sTimePrefix;
	}
	public void setsTimePrefix(String sTimePrefix) {
		this.sTimePrefix = sTimePrefix;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileSizePrefix() {
		return fileSizePrefix;
	}
	public void setFileSizePrefix(String fileSizePrefix) {
		this.fileSizePrefix = fileSizePrefix;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public String getTimeOutPrefix() {
		return timeOutPrefix;
	}
	public void setTimeOutPrefix(String timeOutPrefix) {
		this.timeOutPrefix = timeOutPrefix;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JFR [sTime=");
		builder.append(sTime);
		builder.append(", sTimePrefix=");
		builder.append(sTimePrefix);
		builder.append(", path=");
		builder.append(path);
		builder.append(", fileSize=");
		builder.append(fileSize);
		builder.append(", fileSizePrefix=");
		builder.append(fileSizePrefix);
		builder.append(", timeOut=");
		builder.append(timeOut);
		builder.append(", timeOutPrefix=");
		builder.append(timeOutPrefix);
		builder.append("]");
		return builder.toString();
	}
}
