/*
 * A plain holder for one decoded frame: its setters fill it and its getters read it back, and it
 * does no parsing or checking of its own. Parts the frame did not carry keep their defaults, so
 * callers must look at the header or status before they trust responseData or responseEvent.
 */
package com.dorrerio.alert.common.processor;

import com.dorrerio.alert.common.bufferresponse.MessageHeader;
import com.dorrerio.alert.common.bufferresponse.ResponseTimeHeader;
import com.dorrerio.common.dto.Status;

/**
 * One frame read from the Alert Engine: its header, the response-time header, and then either an
 * error status (opcode 999), the acknowledgement of a request (responseData) or, on the event
 * stream, the response type and the alerts of one rule (responseEvent).
 */
public class CompleteResponse {
  private MessageHeader header;
  private Status status;
  private ResponseTimeHeader responseTime;
  /**
   * This is a primitive byte, so a frame without a response type leaves 0 here, and that cannot be
   * told apart from a sent type 0. Java bytes are signed, so wire values above 127 read back
   * negative.
   */
  private byte responseType;
  private ResponseData responseData;
  private ResponseEvent responseEvent;

  public MessageHeader getHeader() {
    return header;
  }

  public void setHeader(MessageHeader header) {
    this.header = header;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public ResponseTimeHeader getResponseTime() {
    return responseTime;
  }

  public void setResponseTime(ResponseTimeHeader responseTime) {
    this.responseTime = responseTime;
  }

  public byte getResponseType() {
    return responseType;
  }

  public void setResponseType(byte responseType) {
    this.responseType = responseType;
  }

  public ResponseData getResponseData() {
    return responseData;
  }

  public void setResponseData(ResponseData responseData) {
    this.responseData = responseData;
  }

  public ResponseEvent getResponseEvent() {
    return responseEvent;
  }

  public void setResponseEvent(ResponseEvent responseEvent) {
    this.responseEvent = responseEvent;
  }

  @Override
  public String toString() {
    // Null parts print as "null" and responseType prints as its signed number, so a partly filled
    // frame can be logged without a null check.
    StringBuilder builder = new StringBuilder();
    builder.append("CompleteResponse [header=");
    builder.append(header);
    builder.append(", status=");
    builder.append(status);
    builder.append(", responseTime=");
    builder.append(responseTime);
    builder.append(", responseType=");
    builder.append(responseType);
    builder.append(", responseData=");
    builder.append(responseData);
    builder.append(", responseEvent=");
    builder.append(responseEvent);
    builder.append("]");
    return builder.toString();
  }
}
