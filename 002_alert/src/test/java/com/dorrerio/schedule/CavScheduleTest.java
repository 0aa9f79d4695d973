/*
 * Tests schedule windows and the maintenance scheduler that acts on them. windowsOverARange
 * computes the windows of daily, weekly and once schedules inside a query range, both whole and
 * trimmed to it. The other tests drive a CavScheduleProcessorHandler subclass that reads schedule
 * and task JSON from its own fields. Through a CavGenericInformationService they record what the
 * handler starts, restarts and stops, either at given clock times or on its own thread in real
 * time. The handler's fields are volatile because its running thread reads them while the test
 * changes them.
 */
package com.dorrerio.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandler;
import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandlerUtility;
import com.dorrerio.schedule.schedule.CavSchedule;
import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavScheduleQueryParam;
import com.dorrerio.schedule.service.CavGenericInformationService;
import com.dorrerio.schedule.service.impl.CavScheduleServiceImpl;
import com.dorrerio.schedule.task.AlertMaintenanceTask;
import com.google.gson.Gson;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class CavScheduleTest
{
  /**
   * Fixed ObjectId hex strings, so that the task document can point at the schedule through
   * scheduleId.
   */
  private static final String SCHEDULE_ID = "65f000000000000000000001";
  private static final String TASK_ID = "65f000000000000000000002";

  private static long at(String time)
  {
    // Parses an ISO zoned date-time to epoch milliseconds, the unit that every schedule time here
    // uses.
    return ZonedDateTime.parse(time).toInstant().toEpochMilli();
  }

  private static List<CavSchedulePreview> windows(String scheduleJson, long st, long et, boolean trim)
  {
    CavScheduleQueryParam query = new CavScheduleQueryParam();
    query.setSt(st);
    query.setEt(et);
    // With trim set, windows are clipped to [st, et]; without it, whole windows that overlap the
    // range are returned.
    return CavScheduleProcessorHandlerUtility.getScheduleList(new Gson().fromJson(scheduleJson, CavSchedule.class), query, trim).getSchedule();
  }

  @Test
  void windowsOverARange()
  {
    // A night window crosses midnight: the one that opened the evening before is still in the day.
    String daily = "{type:'daily', timeZone:'Asia/Kolkata', startTime:'22:00', endTime:'06:00'}";
    long dayStart = at("2024-03-12T00:00+05:30[Asia/Kolkata]");
    long dayEnd = at("2024-03-13T00:00+05:30[Asia/Kolkata]");
    List<CavSchedulePreview> night = windows(daily, dayStart, dayEnd, false);
    assertEquals(2, night.size());
    assertEquals(new CavSchedulePreview(at("2024-03-11T22:00+05:30[Asia/Kolkata]"), at("2024-03-12T06:00+05:30[Asia/Kolkata]")), night.get(0));
    assertEquals(new CavSchedulePreview(at("2024-03-12T22:00+05:30[Asia/Kolkata]"), at("2024-03-13T06:00+05:30[Asia/Kolkata]")), night.get(1));
    // Trimmed, the first window starts at dayStart instead of at 22:00 the evening before.
    assertEquals(new CavSchedulePreview(dayStart, at("2024-03-12T06:00+05:30[Asia/Kolkata]")), windows(daily, dayStart, dayEnd, true).get(0));

    // Weekly runs on its days only, and not before the schedule's st.
    String weekly = "{type:'weekly', timeZone:'UTC', startTime:'09:00', endTime:'10:30', days:['MON','WED'], st:" + at("2024-03-05T00:00Z") + "}";
    // The range runs from Sunday 3 March to Sunday 10 March. Monday 4 is before the schedule's st,
    // so only Wednesday 6 remains.
    List<CavSchedulePreview> week = windows(weekly, at("2024-03-03T00:00Z"), at("2024-03-10T00:00Z"), false);
    assertEquals(1, week.size());
    assertEquals(new CavSchedulePreview(at("2024-03-06T09:00Z"), at("2024-03-06T10:30Z")), week.get(0));

    String once = "{type:'once', st:" + at("2024-03-12T10:00Z") + ", et:" + at("2024-03-12T11:00Z") + "}";
    // A range that starts one minute before et overlaps the window, while one that starts exactly
    // at et does not, so a window's end is exclusive.
    assertEquals(1, windows(once, at("2024-03-12T10:59Z"), at("2024-03-12T12:00Z"), false).size());
    assertTrue(windows(once, at("2024-03-12T11:00Z"), at("2024-03-12T12:00Z"), false).isEmpty());
  }

  /** Records what the scheduler asks the application to do. */
  static class Calls implements CavGenericInformationService
  {
    /**
     * A blocking queue, so the clock-driven test can wait for calls made on the handler's own
     * thread.
     */
    final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    final List<AlertMaintenanceTask> sent = new ArrayList<>();

    public boolean isAlertMaintenance()
    {
      return true;
    }

    public boolean startMaintenanceTask(List<AlertMaintenanceTask> list)
    {
      sent.addAll(list);
      // Records only the first task of the list and returns the result of add as the success flag.
      return calls.add("start " + list.get(0).getId() + " recovery " + list.get(0).getRecoveryMode());
    }

    public boolean reStartMaintenanceTask(List<AlertMaintenanceTask> list)
    {
      sent.addAll(list);
      return calls.add("restart " + list.get(0).getId());
    }

    public void stopMaintenanceTask(String id)
    {
      calls.add("stop " + id);
    }
  }

  /** The scheduler reading the given documents instead of Mongo. */
  static class Handler extends CavScheduleProcessorHandler
  {
    volatile String schedule;
    volatile String task;

    Handler(CavGenericInformationService service, String schedule, String task)
    {
      super(service);
      this.schedule = schedule;
      this.task = task;
    }

    @Override
    protected Iterable<Document> find(String collection, Document filter)
    {
      List<Document> docs = new ArrayList<>();
      // Any collection other than the schedule collection gets the task JSON. A null field yields
      // no document, as a deleted record would.
      String json = collection.equals(SCHEDULE_COLLECTION) ? schedule : task;
      if (json != null)
        docs.add(Document.parse(json));
      return docs;
    }
  }

  private static String onceSchedule(long st, long et)
  {
    return "{_id:{$oid:'" + SCHEDULE_ID + "'}, type:'once', st:" + st + ", et:" + et + "}";
  }

  private static String task(String tierValue)
  {
    // The task's subject is a single Tier tag; tests swap its value to change only the subject.
    return "{_id:{$oid:'" + TASK_ID + "'}, taskType:'AlertMaintenanceTask', scheduleId:'" + SCHEDULE_ID + "', enable:true, subject:{tags:[{key:'Tier', value:'" + tierValue + "', mode:1}]}}";
  }

  @Test
  void startsRestartsAndStopsAtItsTimes()
  {
    long st = at("2024-03-12T10:00Z");
    long et = at("2024-03-12T11:00Z");
    Calls calls = new Calls();
    Handler handler = new Handler(calls, onceSchedule(st, et), task("DB"));

    // Start-up before the window: the engine is told that nothing is under maintenance.
    handler.startCavSchedulerProcessorHandler(st - 1000, "add", (byte) 1);
    // With no window open, the task sent carries no id, and recovery flag 1 is passed through as
    // given.
    assertEquals("start null recovery 1", calls.calls.poll());
    // A non-recovery update one millisecond before st sends nothing.
    handler.startCavSchedulerProcessorHandler(st - 1, "update", (byte) 0);
    assertNull(calls.calls.poll());

    // At exactly st the window is open, so a window's start is inclusive.
    handler.startCavSchedulerProcessorHandler(st, "update", (byte) 0);
    assertEquals("start " + TASK_ID + " recovery 0", calls.calls.poll());
    AlertMaintenanceTask started = calls.sent.get(calls.sent.size() - 1);
    assertEquals(st, started.getScheduleConfig().getStartTime());
    assertEquals(et, started.getScheduleConfig().getEndTime());
    // The started window is also recorded for lookup by schedule id.
    assertEquals(java.util.Arrays.asList(new CavSchedulePreview(st, et)), new CavScheduleServiceImpl().getScheduleMap(SCHEDULE_ID).getScheduleMap().get(SCHEDULE_ID));

    // Nothing changed: nothing is sent again; the subject changed: restart; the end moved: restart.
    handler.startCavSchedulerProcessorHandler(st + 1000, "update", (byte) 0);
    assertNull(calls.calls.poll());
    handler.task = task("APP");
    handler.startCavSchedulerProcessorHandler(st + 2000, "update", (byte) 0);
    assertEquals("restart " + TASK_ID, calls.calls.poll());
    handler.schedule = onceSchedule(st, et + 60000);
    handler.startCavSchedulerProcessorHandler(st + 3000, "update", (byte) 0);
    assertEquals("restart " + TASK_ID, calls.calls.poll());
    assertEquals(et + 60000, calls.sent.get(calls.sent.size() - 1).getScheduleConfig().getEndTime());

    // At the moved end time the task stops, matching the exclusive end seen in the range test.
    handler.startCavSchedulerProcessorHandler(et + 60000, "update", (byte) 0);
    assertEquals("stop " + TASK_ID, calls.calls.poll());

    // A deleted task is stopped while its window is open.
    handler.schedule = onceSchedule(st, et + 600000);
    // Extending the end reopens the window, so the same task starts again as a normal,
    // non-recovery start.
    handler.startCavSchedulerProcessorHandler(et + 60001, "update", (byte) 0);
    assertEquals("start " + TASK_ID + " recovery 0", calls.calls.poll());
    handler.task = null;
    handler.startCavSchedulerProcessorHandler(et + 60002, "delete", (byte) 0);
    assertEquals("stop " + TASK_ID, calls.calls.poll());
  }

  @Test
  void recoversOpenWindowAndRunsOnTheClock() throws Exception
  {
    long now = System.currentTimeMillis();
    Calls calls = new Calls();
    // The window opened a minute ago and closes 1.5 seconds from now.
    Handler handler = new Handler(calls, onceSchedule(now - 60000, now + 1500), task("DB"));
    Thread thread = new Thread(handler);
    thread.start();
    try
    {
      // The engine came up: the window open since a minute ago is sent in recovery mode.
      while (thread.getState() != Thread.State.TIMED_WAITING)
        Thread.sleep(10);
      // notify must hold the handler's monitor, the same one its thread waits on.
      synchronized (handler)
      {
        handler.notify();
      }
      assertEquals("start " + TASK_ID + " recovery 1", calls.calls.poll(5, TimeUnit.SECONDS));
      assertEquals(now - 60000, calls.sent.get(0).getScheduleConfig().getStartTime());
      synchronized (handler)
      {
        // recoveryMode is read under the monitor, and it must be back to 0 once the recovery start
        // has been sent.
        assertEquals(0, handler.recoveryMode);
      }

      // The engine restarted: what is open is sent again in recovery mode.
      synchronized (handler)
      {
        // Called under the monitor so that this call does not interleave with the thread's own
        // pass.
        handler.startCavSchedulerProcessorHandler(System.currentTimeMillis(), "add", (byte) 1);
      }
      assertEquals("start " + TASK_ID + " recovery 1", calls.calls.poll(5, TimeUnit.SECONDS));

      // The thread wakes at the window's end and stops it.
      assertEquals("stop " + TASK_ID, calls.calls.poll(5, TimeUnit.SECONDS));
      // The stop came no earlier than the window's end, so the clock drove it.
      assertTrue(System.currentTimeMillis() >= now + 1500);
    }
    finally
    {
      // interrupt breaks the thread's timed wait so that it does not outlive the test.
      thread.interrupt();
    }
  }
}
