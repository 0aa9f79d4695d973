/*
 * Mutable holder for an interface name, a command string and four integer settings, each with
 * accessors that store values unchecked and a toString listing all six.
 */
package com.dorrerio.alert.action.dto;

public class TcpDump {

	/**
	 * Strings start empty, not null, and the integers start at duration 30000, fileSize 1000, port
	 * 443 and packetNum 2, so a fresh instance already carries non-zero values without any setter
	 * call.
	 */
	private String interfaceName = "";
	private String command = "";
	private int duration = 30000;
	private int fileSize = 1000;
	private int port = 443;
	private int packetNum = 2;
	
	public String getInterfaceName() {
		return interfaceName;
	}
	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getPacketNum() {
		return packetNum;
	}
	public void setPacketNum(int packetNum) {
		this.packetNum = packetNum;
	}
	
	/**
	 * Output order follows field declaration order.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TcpDump [interfaceName=");
		builder.append(interfaceName);
		builder.append(", command=");
		builder.append(command);
		builder.append(", duration=");
		builder.append(duration);
		builder.append(", fileSize=");
		builder.append(fileSize);
		builder.append(", port=");
		builder.append(port);
		builder.append(", packetNum=");
		builder.append(packetNum);
		builder.append("]");
		return builder.toString();
	}
}
