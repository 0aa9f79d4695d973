/*
 * SNMP trap target and credentials in one bean: server, port and community cover v1 and v2c, while
 * user, level and the protocol and password pairs are the extra v3 settings.
 */
package com.dorrerio.alert.action.dto;

/**
 * SNMP trap settings of an action. version uses the SNMP4J codes (0 v1, 1 v2c, 3 v3); level,
 * authProtocol and privProtocol are the v3 codes SNMPTrapSender reads.
 */
public class SNMP {

  private boolean ruleLevel = false;
  /**
   * The default is 1, so an action that sets no version sends v2c.
   */
  private int version = 1;
  private String server = "";
  /**
   * 162 is the standard port for SNMP traps.
   */
  private int port = 162;
  /**
   * Community string for v1 and v2c; it defaults to the common "public".
   */
  private String community = "public";
  /**
   * level, authProtocol and privProtocol start at 0 and the passwords at empty text, so a v1 or
   * v2c action needs none of the v3 fields.
   */
  private int level = 0;
  private String user = "";
  private int authProtocol = 0;
  /**
   * Pairs with authProtocol, as privPass pairs with privProtocol.
   */
  private String authPass = "";
  private int privProtocol = 0;
  private String privPass = "";

  public boolean isRuleLevel() {
    return ruleLevel;
  }

  public void setRuleLevel(boolean ruleLevel) {
    this.ruleLevel = ruleLevel;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getCommunity() {
    return community;
  }

  public void setCommunity(String community) {
    this.community = community;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public int getAuthProtocol() {
    return authProtocol;
  }

  public void setAuthProtocol(int authProtocol) {
    this.authProtocol = authProtocol;
  }

  public String getAuthPass() {
    return authPass;
  }

  public void setAuthPass(String authPass) {
    this.authPass = authPass;
  }

  public int getPrivProtocol() {
    return privProtocol;
  }

  public void setPrivProtocol(int privProtocol) {
    this.privProtocol = privProtocol;
  }

  public String getPrivPass() {
    return privPass;
  }

  public void setPrivPass(String privPass) {
    this.privPass = privPass;
  }

  /** Leaves the passwords out of the log. */
  @Override
  public String toString() {
    return "SNMP [ruleLevel=" + ruleLevel + ", version=" + version + ", server=" + server + ", port=" + port + ", community="
        + community + ", level=" + level + ", user=" + user + ", authProtocol=" + authProtocol + ", privProtocol=" + privProtocol + "]";
  }
}
