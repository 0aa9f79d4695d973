/*
 * Reply status holding an HTTP code, an application code and a message; getScheduleMap returns
 * 200, 200 with a fixed text.
 */
package com.dorrerio.schedule.schedule;

public class CavScheduleStatus
{
  private int httpCode;
  private int code;
  private String msg;

  public CavScheduleStatus(int httpCode, int code, String msg)
  {
    this.httpCode = httpCode;
    this.code = code;
    this.msg = msg;
  }

  public int getHttpCode()
  {
    return httpCode;
  }

  public int getCode()
  {
    return code;
  }

  public String getMsg()
  {
    return msg;
  }

  @Override
  public String toString()
  {
    return "CavScheduleStatus [httpCode=" + httpCode + ", code=" + code + ", msg=" + msg + "]";
  }
}
