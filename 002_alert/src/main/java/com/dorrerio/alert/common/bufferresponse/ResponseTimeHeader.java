/*
 * Groups a query id, a node count and a list of ResponseTime entries. The count in tsdbNodes and
 * the list are set separately. Nothing here keeps the count equal to the list size, so callers
 * that need the two to match must set both.
 */
package com.dorrerio.alert.common.bufferresponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseTimeHeader {
  //query ID
  private int queryHead = -1;
  
  //*********Sub-messages*****
  //no of tsdb nodes
  private byte tsdbNodes = -1;
  //list of response times
  private List<ResponseTime> tsdbRespTime;

  /**
   * Starts with an empty list, so getTsdbRespTime returns a non-null list until setTsdbRespTime
   * replaces it; queryHead and tsdbNodes stay at -1.
   */
  public ResponseTimeHeader() {
    tsdbRespTime = new ArrayList<ResponseTime>();
  }
  
  /**
   * Stores the given list reference itself, so later changes to that list show through this
   * header. A null list is kept as null and prints as null in toString.
   */
  public ResponseTimeHeader(int queryHead, byte tsdbCount, List<ResponseTime> tsdbRespTime) {
    this.queryHead = queryHead;
    this.tsdbNodes = tsdbCount;
    this.tsdbRespTime = tsdbRespTime;
  }

  public int getQueryHead() {
    return queryHead;
  }

  public void setQueryHead(int queryHead) {
    this.queryHead = queryHead;
  }

  /**
   * tsdbNodes is a signed byte holding -128 to 127; a count of 200 cast to byte would read back as
   * -56.
   */
  public byte getTsdbNodes() {
    return tsdbNodes;
  }

  public void setTsdbNodes(byte tsdbCount) {
    this.tsdbNodes = tsdbCount;
  }
  
  public List<ResponseTime> getTsdbRespTime() {
    return tsdbRespTime;
  }

  public void setTsdbRespTime(List<ResponseTime> tsdbRespTime) {
    this.tsdbRespTime = tsdbRespTime;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResponseTimeHeader [queryHead=");
    builder.append(queryHead);
    builder.append(", tsdbNodes=");
    builder.append(tsdbNodes);
    builder.append(", tsdbRespTime=");
    builder.append(tsdbRespTime);
    builder.append("]");
    return builder.toString();
  }
  
  
  
}
