package com.dorrerio.schedule.schedule;

/**
 * Range, st to et in epoch ms, in which the windows of a schedule are wanted.
 */
public class CavScheduleQueryParam
{
  private long st;
  private long et;

  public long getSt()
  {
    return st;
  }

  public void setSt(long st)
  {
    this.st = st;
  }

  public long getEt()
  {
    return et;
  }

  public void setEt(long et)
  {
    this.et = et;
  }

  @Override
  public String toString()
  {
    return "CavScheduleQueryParam [st=" + st + ", et=" + et + "]";
  }
}
