/*
 * Bundles a ResponseTimeDetails with a message and a detail message. Every field starts null and
 * is filled only through the setters.
 */
package com.dorrerio.alert.common.processor;

public class ResponseData {
  
  private ResponseTimeDetails rtDetails;
  private String msg;
  private String detailMsg;
  
  public ResponseTimeDetails getRtDetails() {
    return rtDetails;
  }
  public void setRtDetails(ResponseTimeDetails rtDetails) {
    this.rtDetails = rtDetails;
  }
  public String getMsg() {
    return msg;
  }
  public void setMsg(String msg) {
    this.msg = msg;
  }
  public String getDetailMsg() {
    return detailMsg;
  }
  public void setDetailMsg(String detailMsg) {
    this.detailMsg = detailMsg;
  }
  
  /**
   * Delegates to ResponseTimeDetails.toString for the nested value and prints null for any field
   * not yet set.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResponseData [rtDetails=");
    builder.append(rtDetails);
    builder.append(", msg=");
    builder.append(msg);
    builder.append(", detailMsg=");
    builder.append(detailMsg);
    builder.append("]");
    return builder.toString();
  }
  
  

}
