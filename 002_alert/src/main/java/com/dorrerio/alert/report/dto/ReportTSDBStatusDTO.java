/*
 * Carries a map of Short keys to Long values and a name string, both null until set, and prints
 * them as given.
 */
package com.dorrerio.alert.report.dto;

import java.util.Map;

public class ReportTSDBStatusDTO {

  /**
   * setRsTime keeps the caller's map, not a copy, so the caller and this object share it.
   */
  private Map<Short,Long> rsTime = null;
  private String txName = null;
  
  
  public Map<Short, Long> getRsTime() {
    return rsTime;
  }

  public void setRsTime(Map<Short, Long> rsTime) {
    this.rsTime = rsTime;
  }
  
  public String getTxName() {
    return txName;
  }

  public void setTxName(String txName) {
    this.txName = txName;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ReportTSDBStatusDTO [rsTime=");
    builder.append(rsTime);
    builder.append(", txName=");
    builder.append(txName);
    builder.append("]");
    return builder.toString();
  }
}
