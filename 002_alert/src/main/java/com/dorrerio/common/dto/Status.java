/*
 * Holds the outcome of a request as plain mutable fields. The no-arg constructor gives a success
 * status (HTTP 200, code 0), and SocketUtils builds the four-field form with 500 for Alert Engine
 * error replies.
 */
package com.dorrerio.common.dto;

/** Outcome of a request: HTTP-like code, product error code, message and detail. */
public class Status {

  private int httpCode = 200;
  private int code = 0;
  private String msg = null;
  private String detailedMsg = null;

  public Status() {}

  public Status(int httpCode, int code, String msg, String detailedMsg) {
    this.httpCode = httpCode;
    this.code = code;
    this.msg = msg;
    this.detailedMsg = detailedMsg;
  }

  /**
   * This leaves httpCode at its 200 default, so a status made this way reports HTTP success
   * whatever its code says.
   */
  public Status(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  public int getHttpCode() {
    return httpCode;
  }

  public void setHttpCode(int httpCode) {
    this.httpCode = httpCode;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public String getDetailedMsg() {
    return detailedMsg;
  }

  public void setDetailedMsg(String detailedMsg) {
    this.detailedMsg = detailedMsg;
  }

  @Override
  public String toString() {
    return "Status [httpCode=" + httpCode + ", code=" + code + ", msg=" + msg + ", detailedMsg=" + detailedMsg + "]";
  }
}
