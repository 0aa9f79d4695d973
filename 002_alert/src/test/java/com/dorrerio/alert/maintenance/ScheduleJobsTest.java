/*
 * Tests how maintenance windows and non-business hours, written straight into Mongo, reach the
 * engine and the actions. Each test inserts cav_schedule documents, with st and et in epoch
 * milliseconds, and cav_schedule_task documents that point to them by hex id. It then waits for
 * the running application to react. Maintenance tasks are checked through the add, update and
 * delete frames the engine receives. Non-business-hour tasks are checked through the action
 * history of alerts pushed for a rule, and schedules through the /alert/config/map endpoint.
 * Nothing is removed after a test, so every test uses its own tiers, ids and times.
 */
package com.dorrerio.alert.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.dorrerio.alert.action.dto.ActionHistory;
import com.dorrerio.alert.db.monitor.NonBusinessHourMonitor;
import com.dorrerio.alert.maintenance.processor.MaintenanceScheduleTaskManager;
import com.dorrerio.alert.repository.ActionHistoryRepository;
import com.dorrerio.alert.rule.dto.Rule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Maintenance windows and non-business hours as an outside scheduler makes them: schedules in
 * config_db.cav_schedule and tasks in cav_schedule_task, which the running Alert Manager follows.
 */
class ScheduleJobsTest extends AlertManagerTestBase {

  @Autowired
  private MongoClient mongo;
  @Autowired
  private MaintenanceScheduleTaskManager maintenance;
  @Autowired
  private NonBusinessHourMonitor nonBusinessHours;
  @Autowired
  private ActionHistoryRepository actionHistory;

  private MongoDatabase configDb() {
    return mongo.getDatabase("config_db");
  }

  /**
   * insertOne gives the document an ObjectId _id when it has none. That id is returned as hex,
   * which is the form task documents use for scheduleId.
   */
  private String insert(String collection, Document doc) {
    configDb().getCollection(collection).insertOne(doc);
    return doc.getObjectId("_id").toHexString();
  }

  private String onceSchedule(long st, long et) {
    // A one-time window from st to et.
    return insert("cav_schedule", new Document("name", "window").append("type", "once").append("st", st).append("et", et));
  }

  private String maintenanceTask(String scheduleId, String tier) {
    // The task covers the entities tagged with this Tier value.
    Document tag = new Document("key", "Tier").append("value", tier).append("mode", 1);
    return insert("cav_schedule_task", new Document("taskType", "AlertMaintenanceTask").append("scheduleId", scheduleId).append("enable", true)
        .append("subject", new Document("tags", List.of(tag))));
  }

  /** Waits for the engine's line about the task, returns when it came. */
  private long engineSees(String what, String taskId, long timeoutMs) {
    waitFor(what + " of " + taskId + " at the engine", timeoutMs,
        () -> ENGINE.received().stream().anyMatch(line -> line.contains("maintenance " + what) && line.contains("[id=" + taskId)));
    // The time is taken only after the line was seen, so it is an upper bound on when it arrived.
    // That is enough for the "not before" checks.
    return System.currentTimeMillis();
  }

  /** The scheduler has sent the engine the windows open at start-up and now runs on the clock. */
  private void schedulerRecovered() {
    // Windows created before recovery ends would be handled by the recovery pass rather than by
    // the clock. The tests wait for recoveryMode 0 first.
    waitFor("the scheduler's recovery", 15000, () -> maintenance.cavScheduleProcessor != null && maintenance.cavScheduleProcessor.recoveryMode == 0);
  }

  @Test
  void maintenanceWindowStartsAndStopsAtItsTimes() {
    schedulerRecovered();
    // The window opens 2 s from now and lasts 2 s. Each wait allows 5 s, enough for one edge of
    // the window.
    long st = System.currentTimeMillis() + 2000;
    String task = maintenanceTask(onceSchedule(st, st + 2000), "DB");

    long started = engineSees("add", task, 5000);
    long stopped = engineSees("delete", task, 5000);

    // Neither frame may arrive before its edge. Seen times only bound arrival from above, so this
    // fails only if a frame came too early.
    assertTrue(started >= st && stopped >= st + 2000, "started " + started + ", stopped " + stopped + ", window " + st);
  }

  @Test
  void changingTheWindowMovesItAndDeletingTheTaskEndsIt() {
    schedulerRecovered();
    long now = System.currentTimeMillis();
    // The window is already open, so the add frame is expected straight away.
    String schedule = onceSchedule(now - 1000, now + 600000);
    String task = maintenanceTask(schedule, "Web");
    engineSees("add", task, 5000);

    long et = now + 300000;
    // Only the schedule's et changes; the task stays the same. The engine must get an update frame
    // carrying the new end.
    configDb().getCollection("cav_schedule").updateOne(Filters.eq("_id", new ObjectId(schedule)), Updates.set("et", et));
    engineSees("update", task, 5000);
    assertTrue(ENGINE.received().stream().anyMatch(l -> l.contains("maintenance update") && l.contains("[id=" + task) && l.contains("end=" + et)));

    // Deleting the task ends the window before its et.
    configDb().getCollection("cav_schedule_task").deleteOne(Filters.eq("_id", new ObjectId(task)));
    engineSees("delete", task, 5000);
  }

  private String nonBusinessHourTask(String scheduleId, String tier, int actionId, String mailId) {
    Document tag = new Document("key", "Tier").append("value", tier).append("mode", 1);
    // Subject tags pick the entities. The action block names one action id and one mail recipient,
    // and these take the place of the rule's own while the task is in force.
    return insert("cav_schedule_task", new Document("taskType", "NonBusinessHourTask").append("scheduleId", scheduleId).append("enable", true)
        .append("subject", tier).append("overAllMode", 1).append("subjectTags", List.of(tag))
        .append("action", new Document("actions", List.of(new Document("id", actionId))).append("mailIds", List.of(mailId))));
  }

  /** The messages of the actions taken for an alert. */
  private List<String> actionsFor(int ruleId, long alertId) {
    // Scans the whole action history and keeps the messages of one rule and alert id.
    return actionHistory.findAll().stream().filter(a -> a.getRuleId() == ruleId && a.getActiveId() == alertId).map(ActionHistory::getMsg)
        .collect(Collectors.toList());
  }

  @Test
  void nonBusinessHoursInForceChangeTheActionsOfAnEvent() throws Exception {
    Map<?, ?> added = rest.postForObject("/alert/action/add", Map.of("cctx", Map.of("u", "test"), "actions",
        List.of(Map.of("name", "Night pager", "actions", List.of(Map.of("type", 1, "email", Map.of("receiver", "night-pager@example.com")))))), Map.class);
    // The id given to the new action is read from the first action in the response.
    int pager = (Integer) ((Map<?, ?>) ((List<?>) added.get("actions")).get(0)).get("id");
    long now = System.currentTimeMillis();
    // The first task is in force now. The second opens an hour from now, so it is loaded but not
    // yet in force.
    String inForce = nonBusinessHourTask(onceSchedule(now - 60000, now + 600000), "Payments", pager, "night-payments@example.com");
    String outOfHours = nonBusinessHourTask(onceSchedule(now + 3600000, now + 7200000), "Shipping", pager, "night-shipping@example.com");
    // Both tasks must be in the monitor's map before alerts are pushed; otherwise the first alert
    // could run the rule's own actions.
    waitFor("the non-business-hour tasks", 15000, () -> nonBusinessHours.nWBHMap.containsKey(inForce) && nonBusinessHours.nWBHMap.containsKey(outOfHours));

    // The rule has no actions of its own, only a mail list, so any action on it comes from a task.
    Rule rule = new ObjectMapper().readValue("{\"name\": \"Queue length\", \"attributes\": {\"enable\": true, \"actions\": [],"
        + " \"mailIds\": [\"day-team@example.com\"], \"metric\": [{\"name\": \"A\", \"measure\": {\"mg\": \"Queue\", \"metric\": \"Length\"}}],"
        + " \"severity\": [{\"id\": 2, \"condition\": \"Major\", \"conditionList\": [{\"id\": 1, \"name\": \"Major\", \"mName\": \"A\"}]}]}}", Rule.class);
    int ruleId = addRule(rule);
    waitFor("the rule at the engine", 20000, () -> ENGINE.received().stream().anyMatch(l -> l.contains("[id=" + ruleId + " name=Queue length")));

    // Alert 1 is tagged with the tier of the task in force, and alert 2 with the tier of the
    // future task.
    ENGINE.push(TR + " " + ruleId + " 1 2 95 Tier=Payments");
    ENGINE.push(TR + " " + ruleId + " 2 2 95 Tier=Shipping");
    // Alert 1 must show the task's action and mail, and alert 2 must show the rule's mail.
    waitFor("actions of both alerts", 15000, () -> actionsFor(ruleId, 1).toString().contains("night-pager@example.com")
        && actionsFor(ruleId, 1).toString().contains("night-payments@example.com") && actionsFor(ruleId, 2).toString().contains("day-team@example.com"));

    // In force, the task's action and mails replace the rule's; out of its hours the rule's run.
    assertTrue(actionsFor(ruleId, 1).stream().noneMatch(m -> m.contains("day-team")), actionsFor(ruleId, 1).toString());
    assertTrue(actionsFor(ruleId, 2).stream().noneMatch(m -> m.contains("night-")), actionsFor(ruleId, 2).toString());
  }

  @Test
  void scheduleMapGivesTheWindowsOfTheNamedSchedules() throws Exception {
    long now = System.currentTimeMillis();
    String first = onceSchedule(now + 1000, now + 61000);
    String second = onceSchedule(now + 2000, now + 62000);
    // The third schedule is not named in the query, except by the literal word "other", which is
    // not an id.
    String other = onceSchedule(now + 3000, now + 63000);

    String url = "/alert/config/map?scheduleIds=" + first + "," + second + ",other";
    // Schedules load asynchronously, so the test polls until the second id appears.
    waitFor("the windows of both schedules", 15000, () -> rest.getForObject(url, String.class).contains(second));
    Map<?, ?> map = (Map<?, ?>) new ObjectMapper().readValue(rest.getForObject(url, String.class), Map.class).get("scheduleMap");

    // Only the two requested ids that exist are keys.
    assertEquals(Set.of(first, second), map.keySet());
    assertFalse(map.containsKey("other"), "a named schedule that has no window is left out");
    // Each key maps to a list of windows given by st and et.
    assertEquals(List.of(Map.of("st", now + 1000, "et", now + 61000)), map.get(first));
    // Without scheduleIds the map also includes the schedule that was not named.
    assertTrue(rest.getForObject("/alert/config/map", String.class).contains(other));
  }
}
