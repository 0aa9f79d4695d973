/*
 * Tests how alerts flow through the Alert Manager. Alerts come from frames pushed by the shared
 * ENGINE and from the REST generate endpoint. The tests check them through the event, history,
 * overlay, counter and config endpoints, and through the repositories behind those endpoints. Two
 * rules and two script actions are saved once per test class, guarded by a static flag, and all
 * tests share them. Each test uses its own alert ids (1 to 7, 9155 to 9158) and its own tiers, so
 * tests that share the database do not see each other's alerts. Processing is asynchronous, so
 * each push is followed by a waitFor that polls the active-alert table or the history endpoint.
 */
package com.dorrerio.alert.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.dorrerio.alert.action.dto.Action;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.repository.ActionHistoryRepository;
import com.dorrerio.alert.repository.ActionRepoitory;
import com.dorrerio.alert.repository.ConfigInfoRepository;
import com.dorrerio.alert.repository.EventInfoRepository;
import com.dorrerio.alert.repository.LastActiveEventIdRepository;
import com.dorrerio.alert.repository.RuleInfoRepository;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.common.pool.socket.SocketConfiguration;
import com.dorrerio.common.pool.socket.SocketUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

import stubs.engine.AlertEngineStub;

/**
 * Alerts pushed by the Alert Engine stand-in of TR 1 for rules 9101 (major on c1, runs the script
 * action "run it") and 9102 (critical on c2): listed, counted, changed, ended, force cleared; REST
 * events; a TR started and stopped at run time.
 */
class EventFlowTest extends AlertManagerTestBase {
  /**
   * One Jackson mapper is enough for every test, because it is only used to read response bodies
   * into trees.
   */
  private static final ObjectMapper JSON = new ObjectMapper();
  /**
   * The request body for the active-alert endpoints: TR 1 with trBasedAlert set.
   */
  private static final String TR_EVENTS = "{\"tr\":1,\"trBasedAlert\":true}";
  /**
   * Static because JUnit creates a new test instance for each test method, and an instance field
   * would be reset each time.
   */
  private static boolean rulesAdded;

  @Autowired
  private RuleInfoRepository rules;
  @Autowired
  private ActionRepoitory actions;
  @Autowired
  private ActionHistoryRepository actionHistory;
  @Autowired
  private LastActiveEventIdRepository lastActiveIds;
  @Autowired
  private ConfigInfoRepository configs;
  /** Waits read the table: a list read while an alert is written may be cached without it. */
  @Autowired
  private EventInfoRepository activeAlerts;

  @BeforeEach
  void addRules() {
    if (rulesAdded)
      return;
    // Gson accepts the unquoted names and single quotes in these literals. The action's command
    // runs the true program.
    actions.save(new Gson().fromJson("{id:9177,name:'run it',actions:[{type:10,command:{name:'true'}}]}", Action.class));
    // Saved under the name Default_Action, which the REST-event test later expects to find in the
    // action history.
    actions.save(new Gson().fromJson("{id:9178,name:'Default_Action',actions:[{type:10,command:{name:'true'}}]}", Action.class));
    // Only rule 9101 links an action, so only its alerts should create action-history rows for
    // "run it".
    rules.save(rule(9101, "cpu rule", "{id:9177,name:'run it'}"));
    rules.save(rule(9102, "mem rule", ""));
    rulesAdded = true;
  }

  private static Rule rule(int id, String name, String action) {
    // Builds a rule with two severities: severity 2 on condition c1 and severity 3 on condition
    // c2. Its message is the rule name followed by " alert".
    return new Gson().fromJson("{id:" + id + ",name:'" + name + "',attributes:{enable:true,message:'" + name + " alert',"
        + "metric:[{name:'CPU'}],severity:[{id:2,condition:'c1',conditionList:[{id:1,name:'c1'}]},"
        + "{id:3,condition:'c2',conditionList:[{id:2,name:'c2'}]}],actions:[" + action + "],mailIds:[],tags:[]}}", Rule.class);
  }

  /**
   * Posts without checking the status. It is used directly where a test expects a non-200 answer.
   */
  private ResponseEntity<String> call(String path, String body) {
    return rest.postForEntity(path, jsonBody(body), String.class);
  }

  /**
   * Demands HTTP 200, then parses the body. A body that is not JSON fails the test, with the path
   * and body in the message.
   */
  private JsonNode post(String path, String body) {
    ResponseEntity<String> res = call(path, body);
    assertEquals(200, res.getStatusCodeValue(), path + " " + res.getBody());
    try {
      return JSON.readTree(res.getBody());
    } catch (Exception e) {
      throw new AssertionError(path + " " + res.getBody(), e);
    }
  }

  /**
   * Copies a JSON array into a list. A null node gives an empty list, so a response without the
   * member gives no match instead of an exception.
   */
  private static List<JsonNode> list(JsonNode array) {
    List<JsonNode> list = new ArrayList<>();
    if (array != null)
      array.forEach(list::add);
    return list;
  }

  /**
   * Returns the first event with this rule id and alert id, or null when none matches.
   */
  private static JsonNode find(List<JsonNode> events, int ruleId, long activeId) {
    return events.stream().filter(e -> e.get("ruleId").asInt() == ruleId && e.get("activeId").asLong() == activeId)
        .findFirst().orElse(null);
  }

  private JsonNode active(int ruleId, long activeId) {
    return find(list(post("/alert/event/data", TR_EVENTS).get("events")), ruleId, activeId);
  }

  private int stored(int ruleId, long activeId) {
    // Returns the severity of the newest stored row for the alert, ordered by et descending. It
    // returns -1 when the alert has no active row, so -1 means ended or cleared.
    return activeAlerts.findByActiveIdAndRuleIdOrderByEtDesc(activeId, ruleId).stream().mapToInt(e -> e.getSeverity()).findFirst().orElse(-1);
  }

  private List<JsonNode> history(int tr, int ruleId, long activeId) {
    // Fetches the whole history of the TR and keeps the rows of one alert in the order they come
    // back. The tests rely on that order being newest first.
    return list(post("/alert/history/all", "{\"tr\":" + tr + "}").get("events")).stream()
        .filter(e -> e.get("ruleId").asInt() == ruleId && e.get("activeId").asLong() == activeId).collect(Collectors.toList());
  }

  /** The overlay of alert 3 of rule 9101 on T3, from events ending after startTime. */
  private JsonNode overlayOf9101_3(long startTime) {
    // findFirst().get() throws when no overlay entry has that id, and that fails the test.
    return list(post("/alert/overlay/data", "{\"tr\":1,\"startTime\":" + startTime + "}").get("data"))
        .stream().filter(d -> d.get("id").asText().equals("9101_3_T3")).findFirst().get();
  }

  private static long count(JsonNode counter, String name) {
    // Gives the count of the counter entry with this name. A name the counter does not contain
    // fails with an exception.
    return list(counter).stream().filter(c -> c.get("name").asText().equals(name)).findFirst().get().get("count").asLong();
  }

  private static long bySeverity(JsonNode events, int severity) {
    // Counts the events that have exactly this severity.
    return list(events).stream().filter(e -> e.get("severity").asInt() == severity).count();
  }

  @Test
  void pushedAlertsAreListedCountedAndSummarised() {
    // Recorded before the pushes, so the st/et bounds used later cover both alerts.
    long start = System.currentTimeMillis();
    // The frame fields are: TR, rule id, alert id, severity, value, metric, condition, and then
    // tags. This frame starts alert 1 of rule 9101 with severity 2.
    ENGINE.push("1 9101 1 2 95.5 CPU c1 tier=T1 server=S1");
    ENGINE.push("1 9102 2 3 99 CPU c2 tier=T2 server=S2");
    waitFor("both alerts active", 10000, () -> stored(9101, 1) == 2 && stored(9102, 2) == 3);

    JsonNode major = active(9101, 1);
    assertEquals("cpu rule", major.get("ruleName").asText());
    assertEquals(2, major.get("severity").asInt());
    // tagInfo joins the tag values in the order they were pushed, so tier=T1 server=S1 becomes
    // T1>S1.
    assertEquals("T1>S1", major.get("tagInfo").asText());
    assertEquals("95.5", major.get("currentValue").asText());
    assertEquals("c1", major.get("conditions").get("condition").asText());
    assertNotNull(lastActiveIds.findByRuleIdAndActiveId(9101, 1));

    JsonNode all = post("/alert/event/all", TR_EVENTS);
    // Each counter entry must equal the number of listed events at that severity. Here Critical
    // matches severity 3 and Major matches severity 2. Counting from the same response keeps this
    // true even with alerts left over from other tests.
    assertEquals(bySeverity(all.get("events"), 3), count(all.get("counter"), "Critical"));
    assertEquals(bySeverity(all.get("events"), 2), count(all.get("counter"), "Major"));
    List<JsonNode> critical = list(post("/alert/event/data/3", TR_EVENTS).get("events"));
    assertTrue(critical.stream().allMatch(e -> e.get("severity").asInt() == 3));
    assertNotNull(find(critical, 9102, 2));
    JsonNode counter = post("/alert/event/counter", TR_EVENTS).get("counter");
    assertEquals(count(all.get("counter"), "Major"), count(counter, "Major"));
    JsonNode majorCounter = post("/alert/event/counter/2", TR_EVENTS).get("counter");
    assertEquals(count(counter, "Major"), count(majorCounter, "Major"));
    // The counter filtered to severity 2 still lists Critical, but with a count of 0.
    assertEquals(0, count(majorCounter, "Critical"));

    // The endpoint path is spelled summery, as the controller maps it.
    JsonNode summary = post("/alert/event/summery", "{\"tr\":1}");
    assertEquals(all.get("events").size(), summary.get("count").asInt());
    // In the summary, alert 2 appears under its id as a string, with severity 3 reported as HIGH
    // and its tag info as the message.
    assertTrue(list(summary.get("items")).stream().flatMap(i -> list(i.get("events")).stream())
        .anyMatch(i -> i.get("id").asText().equals("2") && i.get("severity").asText().equals("HIGH") && i.get("msg").asText().equals("T2>S2")));

    List<JsonNode> bounded = list(post("/alert/event/allstet?st=" + start + "&et=" + System.currentTimeMillis(), "{\"tr\":1}").get("events"));
    assertNotNull(find(bounded, 9101, 1));
    // A honeycomb filter on tier T2 keeps alert 2 (tier T2) and drops alert 1 (tier T1).
    List<JsonNode> honeycomb = list(post("/alert/event/all",
        "{\"tr\":1,\"trBasedAlert\":true,\"honeycomb\":{\"metadata\":\"tier\",\"subject\":\"T2\"}}").get("events"));
    assertNotNull(find(honeycomb, 9102, 2));
    assertEquals(null, find(honeycomb, 9101, 1));

    // the rule's action ran for its alert
    waitFor("action history of the rule's script", 10000, () -> actionHistory.findAllByTr(1).stream()
        .anyMatch(a -> a.getActionName().equals("run it") && a.getActiveId() == 1 && a.getRuleId() == 9101));
  }

  @Test
  void changedSeverityUpdatesTheAlertAndEndMovesItToHistory() {
    // Alert 3 uses its own tier, T3, which is also part of its overlay id.
    ENGINE.push("1 9101 3 2 80 CPU c1 tier=T3");
    waitFor("alert started", 10000, () -> stored(9101, 3) == 2);
    JsonNode started = active(9101, 3);
    // A second frame for the same alert id with a higher severity changes the existing alert; it
    // does not open a new one.
    ENGINE.push("1 9101 3 3 97 CPU c2 tier=T3");
    waitFor("alert upgraded", 10000, () -> stored(9101, 3) == 3);
    JsonNode upgraded = active(9101, 3);
    // The id and start time stay the same through the change, and prevSeverity records the old
    // value.
    assertEquals(started.get("id").asLong(), upgraded.get("id").asLong());
    assertEquals(started.get("st").asLong(), upgraded.get("st").asLong());
    assertEquals(2, upgraded.get("prevSeverity").asInt());
    // A severity of 0 ends the alert. The wait also requires three history rows: start, change and
    // end.
    ENGINE.push("1 9101 3 0 10 CPU tier=T3");
    waitFor("alert ended", 10000, () -> stored(9101, 3) == -1 && history(1, 9101, 3).size() == 3);

    List<JsonNode> rows = history(1, 9101, 3);
    // The reasons come back newest first, so the end row is at index 0.
    assertEquals(List.of(5, 3, 1), rows.stream().map(e -> e.get("reason").asInt()).collect(Collectors.toList()));
    JsonNode ended = rows.get(0);
    assertEquals(0, ended.get("severity").asInt());
    assertEquals(3, ended.get("prevSeverity").asInt());
    // The history filtered to severity 0 contains the end row.
    assertNotNull(find(list(post("/alert/history/data/0", "{\"tr\":1}").get("events")), 9101, 3));
    assertTrue(list(post("/alert/history/data/3", "{\"tr\":1}").get("events")).stream().allMatch(e -> e.get("severity").asInt() == 3));
    JsonNode counter = post("/alert/history/counter", "{\"tr\":1}").get("counter");
    assertTrue(count(counter, "Normal") >= 1 && count(counter, "Critical") >= 1);
    JsonNode normal = post("/alert/history/counter/0", "{\"tr\":1}").get("counter");
    assertEquals(count(counter, "Normal"), count(normal, "Normal"));
    assertEquals(0, count(normal, "Critical"));

    // Looking up history by rule, alert id and end time must give back the same row, as shown by
    // its sequenceId.
    JsonNode any = post("/alert/history/any",
        "{\"tr\":1,\"ruleId\":9101,\"activeId\":3,\"et\":" + ended.get("et").asLong() + "}").get("events").get(0);
    assertEquals(ended.get("sequenceId"), any.get("sequenceId"));
    List<JsonNode> filtered = list(post("/alert/history/filter",
        "{\"tr\":1,\"eventQuery\":{\"limit\":10,\"ruleNames\":[\"cpu rule\"],\"severityFilter\":[{\"reason\":5,\"severity\":0}]}}").get("events"));
    assertNotNull(find(filtered, 9101, 3));
    assertTrue(filtered.stream().allMatch(e -> e.get("reason").asInt() == 5 && e.get("severity").asInt() == 0));
    // The allended key is built as activeId_ruleId_st, for example 3_9101_<start>. It maps to the
    // alert's end time.
    String id = "3_9101_" + started.get("st").asLong();
    assertEquals(ended.get("et").asLong(), post("/alert/history/allended", "[\"" + id + "\"]").get(id).asLong());

    // One millisecond before the start, so the overlay includes every event of this run of the
    // alert.
    JsonNode overlay = overlayOf9101_3(started.get("st").asLong() - 1);
    assertEquals(List.of("Started", "Upgraded", "Ended"), list(overlay.get("info")).stream().map(i -> i.get("state").asText()).collect(Collectors.toList()));
    // All three overlay states share one sequenceId.
    assertEquals(1, list(overlay.get("info")).stream().map(i -> i.get("sequenceId").asLong()).distinct().count());

    // the same alert started again: its upgrade names the second start
    ENGINE.push("1 9101 3 2 80 CPU c1 tier=T3");
    waitFor("alert restarted", 10000, () -> stored(9101, 3) == 2);
    ENGINE.push("1 9101 3 3 97 CPU c2 tier=T3");
    // Five history rows in all: three from the first run, then the restart and the new upgrade.
    waitFor("restarted alert upgraded", 10000, () -> stored(9101, 3) == 3 && history(1, 9101, 3).size() == 5);
    // Index 1 is the restart row, because index 0 is the upgrade that came after it.
    JsonNode restart = history(1, 9101, 3).get(1);
    // Starting the overlay at the restart's time leaves out the first run. The first entry must
    // then carry the restart's sequenceId.
    JsonNode again = overlayOf9101_3(restart.get("et").asLong());
    assertEquals(restart.get("sequenceId").asLong(), again.at("/info/0/sequenceId").asLong());
    // Ends the alert so that no active alert 3 is left for later tests.
    ENGINE.push("1 9101 3 0 10 CPU tier=T3");
    waitFor("restarted alert ended", 10000, () -> stored(9101, 3) == -1);
  }

  @Test
  void forceClearTellsTheEngineAndEndsTheAlert() {
    ENGINE.push("1 9102 4 3 99 CPU c2 tier=T4");
    waitFor("alert active", 10000, () -> stored(9102, 4) == 3);
    // The active event node is written back into the request as JSON text. The user named in cctx
    // appears in the history message.
    JsonNode res = post("/alert/event/clear",
        "{\"tr\":1,\"opType\":36,\"cctx\":{\"u\":\"bob\"},\"events\":[" + active(9102, 4) + "]}");
    // The clear answers status code 9, and the history row it writes carries reason 9.
    assertEquals(9, res.get("status").get("code").asInt());
    waitFor("clear request (opcode 36) at the engine", 10000, () -> ENGINE.received().contains("TR 1: clear rules=1 [rule 9102 alerts 4]"));
    // Reads the newest history row on each poll, until the clear is recorded as the latest step.
    waitFor("alert cleared", 10000, () -> stored(9102, 4) == -1 && history(1, 9102, 4).get(0).get("reason").asInt() == 9);
    JsonNode cleared = history(1, 9102, 4).get(0);
    assertEquals(9, cleared.get("reason").asInt());
    assertEquals("Cleared forcefully by user bob", cleared.get("msg").asText());
  }

  @Test
  void configUpdateWithClearEventEndsEveryActiveAlert() {
    ENGINE.push("1 9101 6 2 95.5 CPU c1 tier=T6");
    ENGINE.push("1 9102 7 3 99 CPU c2 tier=T7");
    waitFor("both alerts active", 10000, () -> stored(9101, 6) == 2 && stored(9102, 7) == 3);
    try {
      post("/alert/config/update", "{\"cctx\":{\"u\":\"carol\"},\"update\":{\"clearEvent\":true}}");
      // Counts the whole active table, so alerts left by other tests must also be ended.
      waitFor("active alerts ended", 20000, () -> activeAlerts.count() == 0);
      assertEquals(0, post("/alert/event/all", TR_EVENTS).get("events").size());
      for (int[] alert : new int[][] {{9101, 6}, {9102, 7}}) {
        // Each alert must have exactly one row with reason 12, so the clear ran once for each
        // alert.
        List<JsonNode> cleared = history(1, alert[0], alert[1]).stream().filter(e -> e.get("reason").asInt() == 12).collect(Collectors.toList());
        assertEquals(1, cleared.size());
        assertEquals("Cleared forcefully by user carol", cleared.get(0).get("msg").asText());
      }
    } finally {
      // Switches clearEvent off again even when an assertion fails. Otherwise later tests would
      // have their alerts cleared.
      post("/alert/config/update", "{\"cctx\":{\"u\":\"carol\"},\"update\":{\"clearEvent\":false}}");
    }
  }

  @Test
  void restEventsAreGeneratedAcknowledgedAndClearedAsConfigured() throws Exception {
    // The second event leaves out st and et.
    JsonNode generated = post("/alert/event/generate", "{\"events\":[{\"msg\":\"disk full\",\"currentValue\":\"97\",\"severity\":3,\"tr\":1,\"activeId\":9155},"
        + "{\"msg\":\"disk slow\",\"currentValue\":\"80\",\"severity\":2,\"tr\":1,\"activeId\":9156}]}");
    assertEquals(2, generated.get("events").size());
    // REST events are stored under rule id -2 and listed with the event type Custom Event.
    JsonNode full = active(-2, 9155);
    assertEquals("Custom Event", full.get("eventType").asText());
    assertNotNull(active(-2, 9156));
    // REST events have no rule actions, so Default_Action runs for them.
    waitFor("Default_Action for the REST event", 10000, () -> actionHistory.findAllByTr(1).stream()
        .anyMatch(a -> a.getActionName().equals("Default_Action") && a.getActiveId() == 9155));

    ((ObjectNode) full).put("ack", true);
    JsonNode updated = post("/alert/event/update", "{\"events\":[" + full + "]}");
    assertEquals(200, updated.get("status").get("httpCode").asInt());
    assertTrue(active(-2, 9155).get("ack").asBoolean());

    // The config is saved straight to the repository rather than through the endpoint. Setting
    // modifiedBy from nanoTime gives each save a value no earlier save had.
    Config config = configs.findAll().get(0);
    config.setClearRestEvent(true);
    config.setModifiedBy("tester" + System.nanoTime());
    configs.save(config);
    // The extra history check makes sure the row for the clear of 9156 exists before its message
    // is checked.
    waitFor("REST events cleared", 10000, () -> stored(-2, 9155) == -1 && stored(-2, 9156) == -1 && history(1, -2, 9156).size() > 1);
    for (long activeId : new long[] {9155, 9156})
      assertEquals(1, history(1, -2, activeId).stream()
          .filter(e -> e.get("msg").asText().endsWith("-cleared REST events as per global config")).count());
  }

  @Test
  void restEventsOlderThanTheIntervalAreClearedOnSchedule() throws Exception {
    // 31 minutes old, so it is just outside a 30-minute interval while the second event is inside
    // it.
    long old = System.currentTimeMillis() - 31 * 60 * 1000; // the default interval is 30 minutes
    post("/alert/event/generate", "{\"events\":[{\"msg\":\"old\",\"currentValue\":\"1\",\"severity\":1,\"tr\":1,\"activeId\":9157,\"st\":" + old
        + ",\"et\":" + old + "},{\"msg\":\"new\",\"currentValue\":\"1\",\"severity\":1,\"tr\":1,\"activeId\":9158}]}");
    Files.deleteIfExists(Paths.get(System.getenv("NS_WDIR"), "AlertManager", ".resteventscleared"));
    Config config = configs.findAll().get(0);
    config.setClearRestEvent(false);
    config.setPrevClearRestEventOnInterval(false);
    config.setClearRestEventOnInterval(true);
    // The previous flag false and the current flag true make up the switch.
    configs.save(config); // switching the interval on starts ClearRestEvents
    try {
      waitFor("old REST event cleared", 10000, () -> stored(-2, 9157) == -1);
      // The newer event stays active with the severity it was generated with.
      assertEquals(1, stored(-2, 9158));
    } finally {
      // Restores flags that leave REST-event clearing on, whether or not the wait succeeded.
      config.setClearRestEvent(true);
      config.setPrevClearRestEventOnInterval(true);
      configs.save(config);
    }
  }

  @Test
  void startedTrGetsAListenerAndLosesItsAlertsWhenItsEngineIsGone() throws Exception {
    String ports = System.getProperty("alert.engine.ports");
    // Port 0 lets the engine take any free port for TR 91. The port list below is given in tr:port
    // form.
    AlertEngineStub engine = new AlertEngineStub(Map.of("91", 0));
    try {
      System.setProperty("alert.engine.ports", ports + ",91:" + engine.port("91"));
      assertEquals("TR started successfully", post("/alert/event/tsdbTrInfo", "{\"tr\":\"91\",\"running\":1}").get("msg").asText());
      assertTrue(engine.awaitSubscriber("91", 10000));
      engine.push("91 9101 5 2 95.5 CPU c1 tier=T5");
      waitFor("alert of TR 91", 10000, () -> stored(9101, 5) == 2);
      // Asking to stop the TR while its engine still answers is refused with this message.
      assertEquals("TR is in Active state", post("/alert/event/tsdbTrInfo", "{\"tr\":\"91\",\"running\":0}").get("msg").asText());

      engine.close();
      // Once the engine is closed the stop succeeds, and the TR's socket entry is removed.
      assertEquals("TR stopped successfully", post("/alert/event/tsdbTrInfo", "{\"tr\":\"91\",\"running\":0}").get("msg").asText());
      assertFalse(SocketUtils.getSocketPortsInfo().containsKey("91"));
      // The listener retries every 10 s and checks the TR after 12 failures in a row: start at the last.
      SocketConfiguration.retryCount = 11;
      // Two history rows: the alert's start and its end.
      waitFor("alerts of the stopped TR ended", 20000, () -> stored(9101, 5) == -1 && history(91, 9101, 5).size() == 2);
      JsonNode ended = history(91, 9101, 5).get(0);
      assertEquals("Ended due to TR stop", ended.get("msg").asText());
      assertEquals(5, ended.get("reason").asInt());
    } finally {
      // The engine is closed again here, so a failure before the first close does not leave it
      // running. The port list is then restored.
      engine.close();
      System.setProperty("alert.engine.ports", ports);
    }
  }

  @Test
  void mistakesAnswerTheirError() {
    // A severity path segment that is not a number is refused with HTTP 400.
    assertEquals(400, call("/alert/event/data/abc", TR_EVENTS).getStatusCodeValue());
    assertEquals(400, call("/alert/history/counter/300", "{\"tr\":1}").getStatusCodeValue());
    // A null eventQuery still answers HTTP 200. The error is reported in the body as httpCode 500
    // with code 150.
    JsonNode filter = post("/alert/history/filter", "{\"tr\":1,\"eventQuery\":null}").get("status");
    assertEquals(500, filter.get("httpCode").asInt());
    assertEquals(150, filter.get("code").asInt());
    // The event has no msg. It is rejected with code 151, and the detail message names the missing
    // member first.
    JsonNode generate = post("/alert/event/generate", "{\"events\":[{\"currentValue\":\"97\",\"severity\":2,\"tr\":1}]}").get("status");
    assertEquals(151, generate.get("code").asInt());
    assertTrue(generate.get("detailedMsg").asText().startsWith("'msg'"));
    // A running value of 2 answers code 2.
    assertEquals(2, post("/alert/event/tsdbTrInfo", "{\"tr\":\"1\",\"running\":2}").get("code").asInt());
    // TR 93 is not active, so it cannot be started.
    assertEquals("TR is not in Active state", post("/alert/event/tsdbTrInfo", "{\"tr\":\"93\",\"running\":1}").get("msg").asText());
  }

  @Test
  void baselineAnswersAnEmptyResponse() {
    assertEquals(0, post("/alert/baseline/all", "{}").size());
  }
}
