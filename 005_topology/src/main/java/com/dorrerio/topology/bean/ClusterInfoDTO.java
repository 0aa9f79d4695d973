package com.dorrerio.topology.bean;

/**
 * This class is use to holds the topology cluster url details 
 * @name ClusterInfoDTO
 *
 */
public class ClusterInfoDTO {
	/**
	 * Plain holder with no validation; any field may be left null, and tomcatPort stays 0 until it
	 * is set.
	 */
	private String cname;
	private String tomcatIP;
	private int tomcatPort;
	private String protocol;
	private String tr;
	
	/**
	 * @return the cname
	 */
	public String getCname() {
		return cname;
	}
	/**
	 * @param cname the cname to set
	 */
	public void setCname(String cname) {
		this.cname = cname;
	}
	/**
	 * @return the tomcatIP
	 */
	public String getTomcatIP() {
		return tomcatIP;
	}
	/**
	 * @param tomcatIP the tomcatIP to set
	 */
	public void setTomcatIP(String tomcatIP) {
		this.tomcatIP = tomcatIP;
	}
	/**
	 * @return the tomcatPort
	 */
	public int getTomcatPort() {
		return tomcatPort;
	}
	/**
	 * @param tomcatPort the tomcatPort to set
	 */
	public void setTomcatPort(int tomcatPort) {
		this.tomcatPort = tomcatPort;
	}
	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}
	/**
	 * @param protocol the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * @return the tr
	 */
	public String getTr() {
		return tr;
	}
	/**
	 * @param tr the tr to set
	 */
	public void setTr(String tr) {
		this.tr = tr;
	}
	
	/**
	 * Lists all five fields in declaration order, and prints unset strings as "null".
	 */
	@Override
	public String toString() {
		return "ClusterInfoDTO [cname=" + cname + ", tomcatIP=" + tomcatIP
				+ ", tomcatPort=" + tomcatPort + ", protocol=" + protocol
				+ ", tr=" + tr + "]";
	}
	
	
}
