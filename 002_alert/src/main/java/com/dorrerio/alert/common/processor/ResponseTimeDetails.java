/*
 * Pairs a short tsdbId with an int tsdbRT. Unlike ResponseTime, whose fields start at -1, both
 * fields here start at Java's default of 0.
 */
package com.dorrerio.alert.common.processor;

public class ResponseTimeDetails {
  private short tsdbId;
  private int tsdbRT;
  
  public short getTsdbId() {
    return tsdbId;
  }
  public void setTsdbId(short tsdbId) {
    this.tsdbId = tsdbId;
  }
  public int getTsdbRT() {
    return tsdbRT;
  }
  public void setTsdbRT(int tsdbRT) {
    this.tsdbRT = tsdbRT;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResponseTimeDetails [tsdbId=");
    builder.append(tsdbId);
    builder.append(", tsdbRT=");
    builder.append(tsdbRT);
    builder.append("]");
    return builder.toString();
  }
  
}
