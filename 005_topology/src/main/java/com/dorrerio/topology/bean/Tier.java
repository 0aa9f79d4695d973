/*
 * Holds one tier's identity, depth, naming settings, a map of its servers, per-platform server
 * counters and auto-scale flags. toString and setData exchange a pipe-delimited line of name, id,
 * description and depth, plus a constant "NA" field that setData does not read. The counters and
 * flags are not part of that line and change only through their own setters and inc methods.
 * Equality and hashing rest on tierName alone.
 */
package com.dorrerio.topology.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Tier implements Serializable
{

  /**
   * The string fields start as "". Their setters ignore null, and setData assigns only split
   * results, so none of them becomes null.
   */
  private String tierName = "";
  private int tierId;
  private String tierDescription = "";
  private int iType    = 1;
  private int tierDepth    = 1;
  private LinkedHashMap<Integer,Server> serverMap = null;
  
  private String instNamePrefix = "";
  private String tierPolicy = "";
  private String serverNameMode = "";
 
  /**
   * None of the per-platform inc methods touches totalServer; only incTotalServer and
   * setTotalServer change it, so callers keep the total in step themselves.
   */
  private int winServer = 0;
  private int linuxServer = 0;
  private int totalServer = 0;
  
  //auto scale bit flags
  private int autoScale;
  
  private int solarisServer = 0;
  private int AIXServer = 0;
  private int HPUXServer = 0;
  private int OtherServer = 0;
  
  
  
  
  
  
  
  
  public int getiType()
  {
    return iType;
  }

  public void setiType(int iType)
  {
    this.iType = iType;
  }

  public String getTierName()
  {
    return tierName;
  }

  public void setTierName(String tierName)
  {
    if (tierName != null)
      this.tierName = tierName;
  }

  public int getTierId()
  {
    return tierId;
  }

  public void setTierId(int tierId)
  {
    this.tierId = tierId;
  }

  public String getTierDescription()
  {
    return tierDescription;
  }

  public void setTierDescription(String tierDescription)
  {
    if (tierDescription != null)
      this.tierDescription = tierDescription;
  }
  
  public LinkedHashMap<Integer, Server> getServerMap() {
    return serverMap;
  }

 
  
  public int getTierDepth() {
    return tierDepth;
  }

  public void setTierDepth(int tierDepth) {
    this.tierDepth = tierDepth;
  }

  public String getInstNamePrefix() {
    return instNamePrefix;
  }

  public void setInstNamePrefix(String instNamePrefix) {
    if(instNamePrefix != null)
      this.instNamePrefix = instNamePrefix;
  }
  
  public String getTierPolicy() {
    return tierPolicy;
  }

  public void setTierPolicy(String tierPolicy) {
    if(tierPolicy != null)
      this.tierPolicy = tierPolicy;
  }

  public String getServerNameMode() {
    return serverNameMode;
  }

  public void setServerNameMode(String serverNameMode) {
    if(serverNameMode != null)
      this.serverNameMode = serverNameMode;
  }

  public void setServerMap(LinkedHashMap<Integer, Server> serverMap)
  {
    this.serverMap = serverMap;
  }

 
  
  public int getWinServer()
  {
    return winServer;
  }

  
  public void setWinServer(int winServer)
  {
    this.winServer = winServer;
  }
  public void incWinServer()
  {
    winServer++;
  }

  public int getLinuxServer()
  {
    return linuxServer;
  }

  
  public void setLinuxServer(int linuxServer)
  {
    this.linuxServer = linuxServer;
  }
  public void incLinuxServer()
  {
    linuxServer++;
  }

  public int getTotalServer()
  {
    return totalServer;
  }

  public void setTotalServer(int totalServer)
  {
    this.totalServer = totalServer;
  }
  
  public void incTotalServer()
  {
    totalServer++;
  }


  @Override
  
  public String toString() {
   // Writes five fields with "NA" last. For name T1, id 3, an empty description and depth 1, the
   // line is "T1|3||1|NA"; setData's split keeps the inner empty field and restores the same four
   // values.
   StringBuffer sb= new StringBuffer();
   sb.append(tierName);
   sb.append("|");
   sb.append(tierId);
   sb.append("|");
   sb.append(tierDescription);
   sb.append("|");
   sb.append(tierDepth);
   sb.append("|");
   sb.append("NA");
  return  sb.toString();
  }
  
  /**
   * Assigns in order, so a bad tierId or depth returns false after earlier fields have already
   * changed. Fewer than four fields also returns false, and a description containing "|" puts the
   * wrong text in the depth slot.
   */
  public boolean setData(String data)
  {
    //expected format: tierName|tierId|tierDescription|tierDepth|...
    try{
        String str[];
         
        str = data.split("\\|");
    
    tierName = str[0];
    tierId = Integer.parseInt(str[1]);
    tierDescription = str[2];
    tierDepth = Integer.parseInt(str[3]);

  }catch(Exception e)
  {
    return false;
  }
    return true;
  }

  public int getAutoScale()
  {
    return autoScale;
  }

  public void setAutoScale(int autoScale)
  {
    this.autoScale = autoScale;
  }
  
  /**
   * ORs a bit into the flags without clearing any: from 0, bits 4 then 2 give 6.
   */
  public void checkAndSetAutoScaleBit(int autoScaleBit)
  {
    autoScale = (this.autoScale | autoScaleBit);
  }

  public int getSolarisServer() {
    return solarisServer;
  }

  public void incSolarisServer() 
  {
    solarisServer++;
  }
  
  public void setSolarisServer(int solarisServer) {
    this.solarisServer = solarisServer;
  }

  public int getAIXServer() {
    return AIXServer;
  }

  public void setAIXServer(int aIXServer) {
    AIXServer = aIXServer;
  }
  public void incAIXServer() {
    AIXServer++;
  }

  public int getHPUXServer() {
    return HPUXServer;
  }

  public void setHPUXServer(int hPUXServer) {
    HPUXServer = hPUXServer;
  }
  public void incHPUXServer() {
    HPUXServer++;
  }

  public int getOtherServer() {
    return OtherServer;
  }

  public void setOtherServer(int otherServer) {
    OtherServer = otherServer;
  }
  public void incOtherServer() {
    OtherServer++;
  }

  /**
   * Tiers are equal and hash alike by tierName alone; id, depth and servers are ignored. Renaming
   * a tier held in a hash container breaks lookups.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((tierName == null) ? 0 : tierName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Tier other = (Tier) obj;
    if (tierName == null)
    {
      if (other.tierName != null)
        return false;
    }
    else if (!tierName.equals(other.tierName))
      return false;
    return true;
  }
  

 
  
}
