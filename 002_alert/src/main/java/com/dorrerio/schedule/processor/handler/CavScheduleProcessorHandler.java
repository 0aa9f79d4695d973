package com.dorrerio.schedule.processor.handler;

import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dorrerio.schedule.CavScheduleMongo;
import com.dorrerio.schedule.enums.CavScheduleTaskOperationEnum;
import com.dorrerio.schedule.processor.CavScheduleProcessor;
import com.dorrerio.schedule.schedule.CavSchedule;
import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavScheduleQueryParam;
import com.dorrerio.schedule.service.CavGenericInformationService;
import com.dorrerio.schedule.task.AlertMaintenanceTask;
import com.dorrerio.schedule.task.alert.maintenance.ScheduleConfig;
import com.google.gson.Gson;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;

/**
 * Runs the AlertMaintenanceTask tasks of config_db.cav_schedule_task on the windows of their
 * schedules in config_db.cav_schedule: through the CavGenericInformationService it starts a task
 * when its window opens, restarts it when its window or subject changes while open, and stops it
 * when its window closes or the task is disabled or deleted. The thread sleeps until the next
 * window edge or until a change wakes it.
 */
public class CavScheduleProcessorHandler extends CavScheduleProcessor
{
  private static final Logger log = LogManager.getLogger(CavScheduleProcessorHandler.class);
  public static final String SCHEDULE_COLLECTION = "cav_schedule";
  public static final String MAINTENANCE_TASK_TYPE = "AlertMaintenanceTask";
  /**
   * Longest wait in recovery mode for the engine to come up before recovering anyway. Kept short:
   * an engine initialised before this processor exists never notifies it, and one that comes up
   * later is sent the open windows again by its own initialisation.
   */
  private static final long RECOVERY_WAIT_MS = TimeUnit.SECONDS.toMillis(5);
  private static final long HORIZON_MS = TimeUnit.DAYS.toMillis(1);

  /**
   * Today's windows (in the JVM's zone) of every schedule, with the ids of the schedules that
   * have them. Replaced whole on each rebuild.
   */
  public static volatile Map<CavSchedulePreview, Set<String>> schedulepreviewMap = new ConcurrentHashMap<>();

  private final CavGenericInformationService service;
  private final Gson gson = new Gson();
  private List<AlertMaintenanceTask> tasks = new ArrayList<>();
  private Map<String, CavSchedule> schedules = new HashMap<>();
  /** Tasks whose window is open, as last sent, by task id. */
  private Map<String, AlertMaintenanceTask> running = new LinkedHashMap<>();
  private long previewDayEnd;

  public CavScheduleProcessorHandler(CavGenericInformationService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    synchronized (this)
    {
      try
      {
        if (recoveryMode == 1)
        {
          log.info("Schedule processor waits for the engine before recovering open windows");
          wait(RECOVERY_WAIT_MS);
        }
        if (recoveryMode == 1)
          startCavSchedulerProcessorHandler(CavScheduleProcessorHandlerUtility.resetTimeWithSec(System.currentTimeMillis(), TimeZone.getDefault().getID()).getTimeInMillis(), CavScheduleTaskOperationEnum.add.toString(), (byte) 1);

        while (true)
        {
          long now = System.currentTimeMillis();
          long next = now + TimeUnit.SECONDS.toMillis(5);
          try
          {
            reconcile(now);
            next = nextTriggerTime(now);
          }
          catch (Exception e)
          {
            log.error("Schedule processor failed, retrying in 5 s", e);
          }
          wait(Math.max(next - System.currentTimeMillis(), 1));
        }
      }
      catch (InterruptedException e)
      {
        log.error("Schedule processor interrupted, it stops");
        Thread.currentThread().interrupt();
      }
    }
  }

  @Override
  public synchronized void startCavSchedulerProcessorHandler(long time, String operation, byte recoveryMode)
  {
    log.info("Schedule operation {} at {}, recovery mode {}", operation, time, recoveryMode);
    if (recoveryMode == 1)
    {
      load();
      if (this.recoveryMode == 1)
        running = openTasks(time, (byte) 0);
      else
        reconcile(time);

      List<AlertMaintenanceTask> recovered = new ArrayList<>(openTasks(time, (byte) 1).values());
      // With nothing open, one task without id tells the engine its list is empty.
      if (recovered.isEmpty())
      {
        AlertMaintenanceTask none = new AlertMaintenanceTask();
        none.setRecoveryMode((byte) 1);
        recovered.add(none);
      }
      service.startMaintenanceTask(recovered);
      this.recoveryMode = 0;
    }
    else
    {
      // The pending recovery loads everything itself.
      if (this.recoveryMode == 1)
        return;
      load();
      reconcile(time);
    }
    notifyAll();
  }

  /**
   * Reads the schedules and, when the application runs them, the maintenance tasks. On failure the
   * last ones read stay.
   */
  private void load()
  {
    try
    {
      Map<String, CavSchedule> scheduleMap = new HashMap<>();
      for (Document doc : find(SCHEDULE_COLLECTION, new Document()))
      {
        CavSchedule schedule = gson.fromJson(doc.toJson(), CavSchedule.class);
        scheduleMap.put(schedule.getId(), schedule);
      }
      List<AlertMaintenanceTask> taskList = new ArrayList<>();
      if (service.isAlertMaintenance())
      {
        for (Document doc : find(ChangeStreamEnum.CAVSCHEDULETASK.getCollectionName(), new Document("taskType", MAINTENANCE_TASK_TYPE)))
        {
          AlertMaintenanceTask task = gson.fromJson(doc.toJson(), AlertMaintenanceTask.class);
          task.setId((String) task.get_id().get("$oid"));
          taskList.add(task);
        }
      }
      schedules = scheduleMap;
      tasks = taskList;
      previewDayEnd = 0;
      log.info("Loaded {} schedules and {} maintenance tasks", scheduleMap.size(), taskList.size());
    }
    catch (Exception e)
    {
      log.error("Unable to read schedules and tasks, keeping the last ones read", e);
    }
  }

  /** The documents of a config_db collection that match the filter. */
  protected Iterable<Document> find(String collection, Document filter)
  {
    return CavScheduleMongo.getDatabase(ChangeStreamEnum.CAVSCHEDULETASK.getDbName()).getCollection(collection).find(filter);
  }

  /**
   * Brings what was sent in line with the windows open at time: stops, then starts, then restarts.
   */
  private void reconcile(long time)
  {
    if (time >= previewDayEnd)
      buildPreviewMap(time);

    Map<String, AlertMaintenanceTask> open = openTasks(time, (byte) 0);
    for (String id : running.keySet())
    {
      if (!open.containsKey(id))
        service.stopMaintenanceTask(id);
    }
    List<AlertMaintenanceTask> started = new ArrayList<>();
    List<AlertMaintenanceTask> restarted = new ArrayList<>();
    for (AlertMaintenanceTask task : open.values())
    {
      AlertMaintenanceTask sent = running.get(task.getId());
      if (sent == null)
        started.add(task);
      else if (sent.getScheduleConfig().getStartTime() != task.getScheduleConfig().getStartTime() || sent.getScheduleConfig().getEndTime() != task.getScheduleConfig().getEndTime() || !gson.toJson(sent.getSubject()).equals(gson.toJson(task.getSubject())))
        restarted.add(task);
    }
    if (!started.isEmpty())
      service.startMaintenanceTask(started);
    if (!restarted.isEmpty())
      service.reStartMaintenanceTask(restarted);
    running = open;
  }

  /**
   * The enabled tasks with a window open at time, by id, each a copy carrying that window.
   */
  private Map<String, AlertMaintenanceTask> openTasks(long time, byte recovery)
  {
    Map<String, AlertMaintenanceTask> open = new LinkedHashMap<>();
    for (AlertMaintenanceTask task : tasks)
    {
      CavSchedule schedule = schedules.get(task.getScheduleId());
      if (!task.getEnable() || schedule == null)
        continue;
      for (CavSchedulePreview window : windows(schedule, time, time + 1))
      {
        AlertMaintenanceTask copy = new AlertMaintenanceTask();
        copy.setId(task.getId());
        copy.setScheduleId(task.getScheduleId());
        copy.setSubject(task.getSubject());
        copy.setScheduleConfig(new ScheduleConfig(time, window.getSt(), window.getEt()));
        copy.setRecoveryMode(recovery);
        open.put(task.getId(), copy);
      }
    }
    return open;
  }

  /**
   * The next time after time at which a window of an enabled task opens or closes, or the day
   * changes; at most a day ahead.
   */
  private long nextTriggerTime(long time)
  {
    long next = Math.min(time + HORIZON_MS, previewDayEnd > time ? previewDayEnd : Long.MAX_VALUE);
    for (AlertMaintenanceTask task : tasks)
    {
      CavSchedule schedule = schedules.get(task.getScheduleId());
      if (!task.getEnable() || schedule == null)
        continue;
      for (CavSchedulePreview window : windows(schedule, time, time + HORIZON_MS))
      {
        if (window.getSt() > time)
          next = Math.min(next, window.getSt());
        if (window.getEt() > time)
          next = Math.min(next, window.getEt());
      }
    }
    return next;
  }

  private void buildPreviewMap(long time)
  {
    ZoneId zone = ZoneId.systemDefault();
    long dayStart = Instant.ofEpochMilli(time).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
    long dayEnd = Instant.ofEpochMilli(time).atZone(zone).toLocalDate().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
    Map<CavSchedulePreview, Set<String>> map = new ConcurrentHashMap<>();
    for (CavSchedule schedule : schedules.values())
    {
      for (CavSchedulePreview window : windows(schedule, dayStart, dayEnd))
        map.computeIfAbsent(window, k -> ConcurrentHashMap.newKeySet()).add(schedule.getId());
    }
    schedulepreviewMap = map;
    previewDayEnd = dayEnd;
  }

  private static List<CavSchedulePreview> windows(CavSchedule schedule, long st, long et)
  {
    CavScheduleQueryParam query = new CavScheduleQueryParam();
    query.setSt(st);
    query.setEt(et);
    try
    {
      return CavScheduleProcessorHandlerUtility.getScheduleList(schedule, query, false).getSchedule();
    }
    catch (Exception e)
    {
      log.error("Schedule {} can't be read: {}", schedule.getId(), e.toString());
      return Collections.emptyList();
    }
  }
}
