/*
 * Serializable carrier of one server's display fields, its clusters and its instances; both lists
 * are created on the first add. Equality needs both sName and serverIP to match, while hashing
 * uses sName alone.
 */
package com.dorrerio.topology.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class ServerDTO implements Serializable {

	private String sName;
	private String uiDName;
	private String serverIP;
	private String cavMonHome;
	private String machineType;
	private String version;
	private int autoScale;
	private int status;
	/**
	 * Both lists stay null until set or first added to, so getClusters and getInstances can return
	 * null.
	 */
	private ArrayList<ClusterInfoDTO> clusters 		= null;
	private ArrayList<InstanceDTO> instances 		= null;
	private String discoveryTime;
	/**
	 * These primitives default to 0 here, not to the -1 that Server uses for the same times.
	 */
	private long   lastConTime;
	private long   disConTime;
    
	
	
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public String getUiDName() {
		return uiDName;
	}
	public void setUiDName(String uiDName) {
		this.uiDName = uiDName;
	}
	public ArrayList<ClusterInfoDTO> getClusters() {
		return clusters;
	}
	public void setClusters(ArrayList<ClusterInfoDTO> clusters) {
		this.clusters = clusters;
	}
	public void addClusters(ClusterInfoDTO clusterInfoDTO) {
		
		if(this.clusters == null)
		{
			this.clusters = new ArrayList<ClusterInfoDTO>();
		}
		
		this.clusters.add(clusterInfoDTO);
	}
	public String getServerIP() {
		return serverIP;
	}
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	public String getCavMonHome() {
		return cavMonHome;
	}
	public void setCavMonHome(String cavMonHome) {
		this.cavMonHome = cavMonHome;
	}
	public String getMachineType() {
		return machineType;
	}
	public void setMachineType(String machineType) {
		this.machineType = machineType;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getAutoScale() {
		return autoScale;
	}
	public void setAutoScale(int autoScale) {
		this.autoScale = autoScale;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDiscoveryTime() {
		return discoveryTime;
	}
	public void setDiscoveryTime(String discoveryTime) {
		this.discoveryTime = discoveryTime;
	}
	public long getLastConTime() {
		return lastConTime;
	}
	public void setLastConTime(long lastConTime) {
		this.lastConTime = lastConTime;
	}
	public long getDisConTime() {
		return disConTime;
	}
	public void setDisConTime(long disConTime) {
		this.disConTime = disConTime;
	}
	public ArrayList<InstanceDTO> getInstances() {
		return instances;
	}
	public void setInstances(ArrayList<InstanceDTO> instances) {
		this.instances = instances;
	}
	/**
	 * Plain int OR without narrowing: from 0, bits 2 then 1 give 3.
	 */
	public void checkAndSetAutoScaleBit(int autoScaleBit)
	  {
	    autoScale = (this.autoScale | autoScaleBit);
	  }
	public void addInInstList(InstanceDTO inst) {
		if(this.instances == null)
			this.instances = new ArrayList<InstanceDTO>();
			
		this.instances.add(inst);
	}
	/**
	 * Only sName is hashed. Equal objects share sName, so they still hash alike, and objects that
	 * differ only in serverIP collide.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sName == null) ? 0 : sName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServerDTO other = (ServerDTO) obj;
		// When this side has neither sName nor serverIP, the other object is unequal if either
		// of its fields is non-null.
		if (sName == null && serverIP == null) {
			if (other.sName != null || other.serverIP != null)
				return false;
		} else if (!Objects.equals(serverIP, other.serverIP) || !Objects.equals(sName, other.sName))
			return false;
		// Reached when both sides lack both fields, or when sName and serverIP each match under
		// Objects.equals, which counts null equal only to null.
		return true;
	}
	
	
	@Override
	public String toString() {
		return "ServerDTO [sName=" + sName + ", uiDName=" + uiDName + ", serverIP=" + serverIP + ", cavMonHome=" + cavMonHome + ", machineType=" + machineType + ", version=" + version + ", autoScale=" + autoScale + ", status=" + status + ", clusters=" + clusters + ", instances=" + instances + ", discoveryTime=" + discoveryTime + ", lastConTime=" + lastConTime + ", disConTime=" + disConTime + "]";
	}
	
	
	
}
