/*
 * Holds one tier assignment rule as seven string fields with plain accessors and a text form for
 * logs. Every field starts non-null, as empty text or "-1" for the id, so no field is null unless
 * a setter passes one.
 */
package com.dorrerio.topology.bean;

/**
 * One tier assignment rule of a topology, as stored by TierAssignRuleImpl. An id of "-1" marks
 * a rule that is not stored yet.
 */
public class TierAssignRuleDTO
{
  /**
   * The id is text, not a number, so the "-1" marker has to be compared as a string.
   */
  private String id = "-1";
  private String ruleName = "";
  private String tierName = "";
  private String serverName = "";
  private String ruleType = "";
  private String userName = "";
  private String topoName = "";

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getRuleName()
  {
    return ruleName;
  }

  public void setRuleName(String ruleName)
  {
    this.ruleName = ruleName;
  }

  public String getTierName()
  {
    return tierName;
  }

  public void setTierName(String tierName)
  {
    this.tierName = tierName;
  }

  public String getServerName()
  {
    return serverName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  public String getRuleType()
  {
    return ruleType;
  }

  public void setRuleType(String ruleType)
  {
    this.ruleType = ruleType;
  }

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getTopoName()
  {
    return topoName;
  }

  public void setTopoName(String topoName)
  {
    this.topoName = topoName;
  }

  @Override
  public String toString()
  {
    // Lists all seven fields with their names, in declaration order.
    return "TierAssignRuleDTO [id=" + id + ", ruleName=" + ruleName + ", tierName=" + tierName + ", serverName=" + serverName
        + ", ruleType=" + ruleType + ", userName=" + userName + ", topoName=" + topoName + "]";
  }
}
