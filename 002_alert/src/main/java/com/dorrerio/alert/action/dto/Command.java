package com.dorrerio.alert.action.dto;

/** Script action: the command to run, on this machine or on the alert's servers. */
public class Command {

  private String name = "";
  private boolean runOnServer = false;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isRunOnServer() {
    return runOnServer;
  }

  public void setRunOnServer(boolean runOnServer) {
    this.runOnServer = runOnServer;
  }

  @Override
  public String toString() {
    return "Command [name=" + name + ", runOnServer=" + runOnServer + "]";
  }
}
