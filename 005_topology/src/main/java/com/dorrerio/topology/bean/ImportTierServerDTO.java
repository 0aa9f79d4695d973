/*
 * Holds the servers read for one tier as two parallel lists, names and display names, so that
 * index i of each refers to the same server.
 */
package com.dorrerio.topology.bean;

import java.util.ArrayList;
import java.util.List;

public class ImportTierServerDTO {
  
  private List<String> serverNameList;
  
  private List<String> serverDisplayNameList;
  
  public ImportTierServerDTO()
  {
    serverNameList = new ArrayList<String>();
    serverDisplayNameList = new ArrayList<String>();
  }
  
  public List<String> getServerNameList() {
    return serverNameList;
  }
  
  public List<String> getServerDisplayNameList() {
    return serverDisplayNameList;
  }

  /**
   * Appends to both lists together, which keeps their positions paired.
   */
  public void addServerToList(String serverName, String severDisplayName)
  {
    this.serverNameList.add(serverName);
    this.serverDisplayNameList.add(severDisplayName);
  }
  
  @Override
  public String toString() {
    return "ImportTierServerDTO [serverName=" + serverNameList + ", serverDisplayName=" + serverDisplayNameList + "]";
  }
  
  
}
