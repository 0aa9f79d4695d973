package com.dorrerio.schedule.schedule;

/**
 * One window of a schedule, from st to et (epoch ms, et excluded). Two previews with the same
 * times are equal, so schedules that share a window share one key.
 */
public class CavSchedulePreview
{
  private long st;
  private long et;

  public CavSchedulePreview()
  {
  }

  public CavSchedulePreview(long st, long et)
  {
    this.st = st;
    this.et = et;
  }

  public long getSt()
  {
    return st;
  }

  public long getEt()
  {
    return et;
  }

  @Override
  public int hashCode()
  {
    return Long.hashCode(st) * 31 + Long.hashCode(et);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof CavSchedulePreview))
      return false;
    CavSchedulePreview other = (CavSchedulePreview) obj;
    return st == other.st && et == other.et;
  }

  @Override
  public String toString()
  {
    return "CavSchedulePreview [st=" + st + ", et=" + et + "]";
  }
}
