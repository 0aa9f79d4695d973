/*
 * Turns a stored schedule into concrete windows. getScheduleList expands "once", "daily" and
 * "weekly" schedules over a query range, with runsOn choosing weekly days and addWindow dropping
 * windows outside the range or cutting them to it. resetTimeWithSec returns a Calendar with its
 * milliseconds cleared; the handler uses it for its recovery start time.
 */
package com.dorrerio.schedule.processor.handler;

import com.dorrerio.schedule.schedule.CavSchedule;
import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavSchedulePreviewRes;
import com.dorrerio.schedule.schedule.CavScheduleQueryParam;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CavScheduleProcessorHandlerUtility
{
  private static final Logger log = LogManager.getLogger(CavScheduleProcessorHandlerUtility.class);

  /**
   * The given time in the given zone, with its milliseconds dropped.
   */
  public static Calendar resetTimeWithSec(long time, String timeZone)
  {
    Calendar calendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
    calendar.setTimeInMillis(time);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }

  /**
   * The windows of the schedule that overlap the query range, ordered by start. With trim, each
   * window is cut to the range; without it, windows are given whole, so one open at the range's
   * start keeps its real start.
   */
  public static CavSchedulePreviewRes getScheduleList(CavSchedule schedule, CavScheduleQueryParam query, boolean trim)
  {
    List<CavSchedulePreview> list = new ArrayList<>();
    // A null type becomes "", which falls to the unknown-type branch and yields no windows; the
    // match ignores case.
    String type = schedule.getType() == null ? "" : schedule.getType().toLowerCase();
    if (type.equals("once"))
    {
      addWindow(list, schedule.getSt(), schedule.getEt(), query, trim);
    }
    else if (type.equals("daily") || type.equals("weekly"))
    {
      // An invalid zone id makes ZoneId.of throw, and a null or malformed startTime or endTime
      // makes parse throw.
      ZoneId zone = (schedule.getTimeZone() == null || schedule.getTimeZone().isEmpty()) ? ZoneId.systemDefault() : ZoneId.of(schedule.getTimeZone());
      LocalTime start = LocalTime.parse(schedule.getStartTime());
      LocalTime end = LocalTime.parse(schedule.getEndTime());
      // A window that opened the day before the range can still be open in it.
      LocalDate day = Instant.ofEpochMilli(query.getSt()).atZone(zone).toLocalDate().minusDays(1);
      LocalDate lastDay = Instant.ofEpochMilli(query.getEt()).atZone(zone).toLocalDate();
      // Example: for a query from today 00:00 to tomorrow 00:00, the days tried are yesterday,
      // today and tomorrow; addWindow drops tomorrow's window.
      for (; !day.isAfter(lastDay); day = day.plusDays(1))
      {
        if (type.equals("weekly") && !runsOn(schedule.getDays(), day.getDayOfWeek()))
          continue;
        long st = ZonedDateTime.of(day, start, zone).toInstant().toEpochMilli();
        // With start 22:00 and end 06:00, the window closes at 06:00 the next day; an equal start
        // and end give 24 hours.
        long et = ZonedDateTime.of(end.isAfter(start) ? day : day.plusDays(1), end, zone).toInstant().toEpochMilli();
        // Only window starts are bounded, so a window starting before the schedule's et is kept
        // whole.
        if ((schedule.getSt() > 0 && st < schedule.getSt()) || (schedule.getEt() > 0 && st >= schedule.getEt()))
          continue;
        addWindow(list, st, et, query, trim);
      }
    }
    else
    {
      log.error("Schedule {} has unknown type {}, so it has no windows", schedule.getId(), schedule.getType());
    }
    CavSchedulePreviewRes res = new CavSchedulePreviewRes();
    res.setSchedule(list);
    return res;
  }

  private static boolean runsOn(List<String> days, DayOfWeek dayOfWeek)
  {
    // A weekly schedule without days has no windows; entries shorter than three letters never
    // match.
    if (days == null)
      return false;
    for (String day : days)
    {
      if (day != null && day.length() >= 3 && dayOfWeek.name().startsWith(day.toUpperCase()))
        return true;
    }
    return false;
  }

  private static void addWindow(List<CavSchedulePreview> list, long st, long et, CavScheduleQueryParam query, boolean trim)
  {
    // et is excluded: for the handler's range from t to t+1, a window ending at t is dropped and
    // one starting at t is kept.
    if (st >= et || st >= query.getEt() || et <= query.getSt())
      return;
    if (trim)
      list.add(new CavSchedulePreview(Math.max(st, query.getSt()), Math.min(et, query.getEt())));
    else
      list.add(new CavSchedulePreview(st, et));
  }
}
