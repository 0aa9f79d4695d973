package com.dorrerio.schedule.schedule;

import java.util.List;
import java.util.Map;

/**
 * A document of config_db.cav_schedule: when its windows open and close.
 * <ul>
 * <li>type "once": one window from st to et (epoch ms).</li>
 * <li>type "daily": a window every day from startTime to endTime ("HH:mm" or "HH:mm:ss" in
 * timeZone); an endTime at or before startTime closes the window on the next day.</li>
 * <li>type "weekly": as daily, on the days named in days ("MON" ... "SUN").</li>
 * </ul>
 * For daily and weekly, st and et bound the starts of the windows when they are above 0.
 * timeZone is a zone id such as "Asia/Kolkata"; without it the JVM's zone is used.
 */
public class CavSchedule
{
  private Map<String, Object> _id;
  private String name;
  private String type;
  private String timeZone;
  private long st;
  private long et;
  private String startTime;
  private String endTime;
  private List<String> days;

  public Map<String, Object> get_id()
  {
    return _id;
  }

  /** Hex string of the document's ObjectId. */
  public String getId()
  {
    return _id == null ? null : (String) _id.get("$oid");
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return type;
  }

  public String getTimeZone()
  {
    return timeZone;
  }

  public long getSt()
  {
    return st;
  }

  public long getEt()
  {
    return et;
  }

  public String getStartTime()
  {
    return startTime;
  }

  public String getEndTime()
  {
    return endTime;
  }

  public List<String> getDays()
  {
    return days;
  }

  @Override
  public String toString()
  {
    return "CavSchedule [id=" + getId() + ", name=" + name + ", type=" + type + ", timeZone=" + timeZone + ", st=" + st + ", et=" + et + ", startTime=" + startTime + ", endTime=" + endTime + ", days=" + days + "]";
  }
}
