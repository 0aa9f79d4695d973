/*
 * Holds one id and response time pair: a short tsdbId and an int responseTime.
 */
package com.dorrerio.alert.common.bufferresponse;

public class ResponseTime {
  
  //tsdb id
  private short tsdbId = -1;
  //response time
  private int responseTime = -1;
  
  /**
   * Both fields stay at their -1 start values until a setter runs.
   */
  public ResponseTime() {
    
  }
  
  /**
   * The time arrives as rt and is stored in responseTime unchanged; neither value is checked.
   */
  public ResponseTime(short tsdbId, int rt) {
    this.tsdbId = tsdbId;
    this.responseTime = rt;
  }

  public short getTsdbId() {
    return tsdbId;
  }

  public void setTsdbId(short tsdbId) {
    this.tsdbId = tsdbId;
  }

  public int getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(int rt) {
    this.responseTime = rt;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResponseTime [tsdbId=");
    builder.append(tsdbId);
    builder.append(", responseTime=");
    builder.append(responseTime);
    builder.append("]");
    return builder.toString();
  }
  
  

}
