/*
 * Mutable bean for one agent record: the parser creates it, fills fields through the setters as it
 * reads the reply, and callers then read the location, agent type and pid back through the
 * getters. Nothing is checked on set, so a record that was never filled keeps its defaults.
 */
package com.dorrerio.alert.action;

/**
 * An NDC agent record parsed from the get_bci_agents_info reply: where the agent runs and its
 * process id. A pid of -1 means the NDC gave no usable answer for the asked instance.
 */
public class NDCResponseWithPids {

  /**
   * Starts at -1 and stays there until setPid is called, so a record that was built but never
   * matched to an agent reads as having no pid.
   */
  private int pid = -1;
  /**
   * Same -1 default as pid; the test run stays unset until the parser supplies it.
   */
  private int tr = -1;
  private String topologyName;
  private String tier;
  private String server;
  private String instance;
  private String searchPattern;
  private String agentType;
  private String status;
  private String serverIP;
  private String environment;

  public int getPid() {
    return pid;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public void setTopologyName(String topologyName) {
    this.topologyName = topologyName;
  }

  public String getTier() {
    return tier;
  }

  public void setTier(String tier) {
    this.tier = tier;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String getInstance() {
    return instance;
  }

  public void setInstance(String instance) {
    this.instance = instance;
  }

  public void setSearchPattern(String searchPattern) {
    this.searchPattern = searchPattern;
  }

  public String getAgentType() {
    return agentType;
  }

  public void setAgentType(String agentType) {
    this.agentType = agentType;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getServerIP() {
    return serverIP;
  }

  public void setServerIP(String serverIP) {
    this.serverIP = serverIP;
  }

  public void setEnvironment(String environment) {
    this.environment = environment;
  }

  @Override
  public String toString() {
    // Prints every field, including those that only have setters, so a logged record shows the
    // whole parsed reply.
    return "NDCResponseWithPids [pid=" + pid + ", tr=" + tr + ", topologyName=" + topologyName + ", tier=" + tier + ", server=" + server
        + ", instance=" + instance + ", searchPattern=" + searchPattern + ", agentType=" + agentType + ", status=" + status
        + ", serverIP=" + serverIP + ", environment=" + environment + "]";
  }
}
