/*
 * Holds one tier's per-platform server counts, a total, two bit-flag ints and an optional list of
 * cluster records. The inc methods raise one counter at a time from zero. The checkAndSet methods
 * OR bits into iType and autoScale and never clear them. Equality and hashing look only at tName.
 */
package com.dorrerio.topology.bean;

import java.util.ArrayList;

public class TierDTO
{
	private String tName;
	private int winServer;
	private int linuxServer;
	private int totalServer;
	private int solarisServer;
	private int AIXServer;
	private int HPUXServer;
	private int otherServer;
	/**
	 * iType starts at 1, so bit 0 is already set before any checkAndSetITypeBit call; setiType
	 * replaces every bit at once.
	 */
	private int iType = 1;
	private int autoScale;
	/**
	 * Stays null until addClusters or setClusters runs, so getClusters returns null for a tier
	 * that never had a cluster added.
	 */
	private ArrayList <ClusterInfoDTO> clusters = null;

	public int getiType()
	{
		return iType;
	}

	public void setiType(int iType)
	{
		this.iType = iType;
	}

	/**
	 * No check is made: the bit is ORed in, so repeating a bit changes nothing; e.g. iType 1 with
	 * bit 4 gives 5.
	 */
	public void checkAndSetITypeBit(int bit)
	{
		iType |= bit;
	}

	/**
	 * Works like checkAndSetITypeBit, but autoScale starts at 0.
	 */
	public void checkAndSetAutoScaleBit(int bit)
	{
		autoScale |= bit;
	}

	public String gettName()
	{
		return tName;
	}

	public void settName(String tName)
	{
		this.tName = tName;
	}

	public int getWinServer()
	{
		return winServer;
	}

	public void setWinServer(int winServer)
	{
		this.winServer = winServer;
	}

	public int getLinuxServer()
	{
		return linuxServer;
	}

	public void setLinuxServer(int linuxServer)
	{
		this.linuxServer = linuxServer;
	}

	public int getTotalServer()
	{
		return totalServer;
	}

	public void setTotalServer(int totalServer)
	{
		this.totalServer = totalServer;
	}
	
	public ArrayList<ClusterInfoDTO> getClusters() 
	{
		return clusters;
	}

	public void setClusters(ArrayList<ClusterInfoDTO> clusters) 
	{
		this.clusters = clusters;
	}
	
	public void addClusters(ClusterInfoDTO clusterInfo)
	{
		// The list is created lazily on the first add, so callers never need to call setClusters
		// first.
		if(clusters == null)
		{
			clusters = new ArrayList<ClusterInfoDTO>();
		}
		clusters.add(clusterInfo);
	}

	public int getAutoScale() 
	{
		return autoScale;
	}

	public void setAutoScale(int autoScale) 
	{
		this.autoScale = autoScale;
	}

	public int getSolarisServer() 
	{
		return solarisServer;
	}

	public void setSolarisServer(int solarisServer) 
	{
		this.solarisServer = solarisServer;
	}

	public int getAIXServer()
	{
		return AIXServer;
	}

	public void setAIXServer(int aIXServer) 
	{
		AIXServer = aIXServer;
	}

	public int getHPUXServer() 
	{
		return HPUXServer;
	}

	public void setHPUXServer(int hPUXServer) 
	{
		HPUXServer = hPUXServer;
	}

	public int getOtherServer() 
	{
		return otherServer;
	}

	public void setOtherServer(int otherServer) 
	{
		this.otherServer = otherServer;
	}

	/**
	 * Each counter is independent: incWinServer leaves totalServer alone, so callers must also
	 * call incTotalServer to keep the total in step.
	 */
	public void incWinServer()
	{
		winServer++;
	}
	
	public void incLinuxServer()
	{
		linuxServer++;
	}

	public void incTotalServer()
	{
		totalServer++;
	}

	public void incSolarisServer()
	{
		solarisServer++;
	}

	public void incAIXServer()
	{
		AIXServer++;
	}

	public void incHPUXServer()
	{
		HPUXServer++;
	}

	public void incOtherServer()
	{
		otherServer++;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The hash uses only tName, matching equals, so a null tName gives 31 and tiers with the
		// same name but different counts hash alike.
		result = prime * result + ((tName == null) ? 0 : tName.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Comparing classes rather than using instanceof means a subclass instance is never equal
		// to a plain TierDTO.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TierDTO other = (TierDTO) obj;
		if (tName == null)
		{
			if (other.tName != null)
			{
				return false;
			}
		}
		else if (!tName.equals(other.tName))
		{
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
	
		// clusters prints as "null" when no cluster has been added yet.
		return "TierDTO [tName=" + tName + ", winServer=" + winServer + ", linuxServer=" + linuxServer + ", totalServer=" + totalServer + ", solarisServer=" + solarisServer + ", AIXServer=" + AIXServer + ", HPUXServer=" + 
			HPUXServer + ", otherServer=" + otherServer + ", iType=" + iType + ", autoScale=" + autoScale + ", clusters=" + clusters +
		  "]";
	}
}
