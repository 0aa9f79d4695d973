/*
 * Plain holder for one monitored server's name, display name, home directories, type and whether
 * it came from a topology. The name, display name, home and type fields start as "NA" rather than
 * null.
 */
package com.dorrerio.cavmon.client;

public class ServerInfo
{
  /**
   * No code here changes className; it appears only in the toString output.
   */
  private String className = "ServerInfo";
  private String serverName = "NA";
  private String serverDisplayName = "NA";
  private String cmonHome = "NA";
  private String javaHome = "NA";
  private String serverType = "NA";
  private boolean isFromTopology = false;

  public String getServerName()
  {
    return serverName;
  }

  public void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  public String getServerDisplayName()
  {
    return serverDisplayName;
  }

  public void setServerDisplayName(String serverDisplayName)
  {
    this.serverDisplayName = serverDisplayName;
  }

  public String getCmonHome()
  {
    return cmonHome;
  }

  public void setCmonHome(String cmonHome)
  {
    this.cmonHome = cmonHome;
  }

  public String getJavaHome()
  {
    return javaHome;
  }

  public void setJavaHome(String javaHome)
  {
    this.javaHome = javaHome;
  }

  public String getServerType()
  {
    return serverType;
  }

  public void setServerType(String serverType)
  {
    this.serverType = serverType;
  }

  public boolean isFromTopology()
  {
    return isFromTopology;
  }

  public void setFromTopology(boolean isFromTopology)
  {
    this.isFromTopology = isFromTopology;
  }

  /**
   * Lists every field in declaration order, including the fixed className.
   */
  @Override
  public String toString()
  {
    return "ServerInfo [className=" + className + ", serverName=" + serverName + ", serverDisplayName=" + serverDisplayName + ", cmonHome=" + cmonHome + ", javaHome=" + javaHome + ", serverType="
        + serverType + ", isFromTopology=" + isFromTopology + "]";
  }
}
