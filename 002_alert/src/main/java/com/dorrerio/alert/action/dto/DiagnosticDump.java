package com.dorrerio.alert.action.dto;

/** Thread dump, heap dump or CPU profile settings: how many times, the interval between them in seconds, and a timeout in seconds. */
public class DiagnosticDump {

  private int execute = 1;
  private int interval = 10;
  private int timeout = 60;

  public int getExecute() {
    return execute;
  }

  public void setExecute(int execute) {
    this.execute = execute;
  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  @Override
  public String toString() {
    return "DiagnosticDump [execute=" + execute + ", interval=" + interval + ", timeout=" + timeout + "]";
  }
}
