/*
 * Drives the Alert Manager end to end. A static block writes a one-tier topology and starts a
 * dashboard server and a GreenMail SMTP server before any test, and stop shuts them down along
 * with any spawned processes. Each test calls take, which saves or updates the one shared action
 * "actions test", saves rule 9301 once and has the engine push a new critical alert; the test then
 * waits for the effect in mail, trap logs, script output, HTTP requests or the action history. The
 * static actionId and alertId carry over between tests, so only the first take adds the action and
 * every alert gets a new id.
 */
package com.dorrerio.alert.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.dorrerio.alert.repository.RuleInfoRepository;
import com.dorrerio.alert.rule.dto.Rule;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import stubs.cmon.CmonAgent;
import stubs.dashboard.DashboardServerStandIn;
import stubs.extapi.ExtApiServer;

/**
 * Each action type runs from an alert that the Alert Engine stand-in pushes for a rule naming the
 * action. Results are read where they land.
 */
class ActionsTest extends AlertManagerTestBase {
  /**
   * NS_WDIR must be set: Paths.get throws NullPointerException on a missing variable, and the
   * class then fails to load before any test runs.
   */
  private static final Path WORK = Paths.get(System.getenv("NS_WDIR"));
  private static final DashboardServerStandIn DASHBOARD;
  /**
   * Port 0 with dynamicPort lets GreenMail pick a free port, which the tests read back through
   * getSmtp().getPort().
   */
  private static final GreenMail MAIL = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
  /**
   * Processes that tests start, such as snmptrapd, collected so stop can end them.
   */
  private static final List<Process> PROCESSES = new ArrayList<>();
  /**
   * The rule id saved straight to the repository in take and named again in every engine push, so
   * the two must agree.
   */
  private static final int RULE = 9301;
  /**
   * Static because JUnit makes a new instance for each test method and this id must outlive it; -1
   * until the first take adds the action, after which take updates that same action.
   */
  private static int actionId = -1;
  /**
   * Raised before each push, so the alerts carry ids 9301, 9302 and so on, none used twice in a
   * run.
   */
  private static int alertId = 9300;

  /**
   * Used by take to save the test rule directly, without going through the rule endpoints.
   */
  @Autowired
  private RuleInfoRepository rules;

  static {
    try {
      Path topology = WORK.resolve("actions-topology.json");
      Files.writeString(topology, "{\"tiers\":[{\"tierName\":\"T1\",\"tierId\":1}],"
          + "\"servers\":[{\"serverName\":\"127.0.0.1\",\"serverDisplayName\":\"S1\",\"serverId\":1,\"tierId\":1}],"
          + "\"instances\":[{\"instanceName\":\"I1\",\"instanceType\":0,\"instanceId\":1,\"serverId\":1,\"tierId\":1}]}");
      // Listens on the port from the tomcat.client.port system property; Integer.getInteger yields
      // null when that property is absent.
      DASHBOARD = DashboardServerStandIn.start(Integer.getInteger("tomcat.client.port"), WORK.toFile(), topology.toString(), null);
    } catch (IOException e) {
      // Rethrown unchecked because a static initializer cannot throw a checked exception; the
      // class then fails to load and none of its tests run.
      throw new UncheckedIOException(e);
    }
    // The login that mailServer configures in the application; its user must match the user sent
    // there.
    MAIL.setUser("alerts@localhost", "alerts@localhost", "secret");
    MAIL.start();
  }

  /**
   * Runs once after all tests of this class; the Spring context and the engine from the base class
   * keep running for other classes.
   */
  @AfterAll
  static void stop() {
    DASHBOARD.stop();
    MAIL.stop();
    // destroy asks each process to end and does not wait for it to exit.
    PROCESSES.forEach(Process::destroy);
  }

  /**
   * Mail settings first, with no SMS carriers; mailServer also empties the mailbox, so the count
   * of one below can only be this alert's mail.
   */
  @Test
  void mailCarriesTheAlertTheReportLinkAndTheChart() throws Exception {
    mailServer("[]");
    // Taken before the alert so the history filter finds only rows written from here on.
    long since = System.currentTimeMillis();
    // $SEVERITY comes first in the subject template, so a severity 3 alert gives a subject
    // starting with Critical.
    take("{\"type\":1,\"email\":{\"receiver\":\"ops@localhost\",\"subject\":\"$SEVERITY : $SUBJECT\"},"
        + "\"report\":{\"enable\":true,\"allGraph\":true,\"type\":2,\"duration\":10},"
        + "\"chart\":{\"enable\":true,\"type\":\"LINE\",\"duration\":10}}");

    waitFor("the mail", 30000, () -> MAIL.getReceivedMessages().length == 1);
    MimeMessage mail = MAIL.getReceivedMessages()[0];
    assertEquals("ops@localhost", mail.getAllRecipients()[0].toString());
    assertTrue(mail.getSubject().startsWith("Critical"), mail.getSubject());
    MimeMultipart parts = (MimeMultipart) mail.getContent();
    // The first body part is the HTML text; the later parts are inline images.
    String html = (String) parts.getBodyPart(0).getContent();
    assertTrue(html.contains("Heap rule") && html.contains("C1: HeapUsed (JVM) Greater Than 90"), html);
    // Keeps one href by replacing the whole text with its group: (?s) lets .* cross lines, and the
    // greedy leading .* means the last href in the HTML is the one captured; with no href the text
    // is left unchanged and the next assert fails.
    String report = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
    // The link must point at the dashboard's port under the TR1 htmlReports folder, with a file
    // name starting alert_.
    assertTrue(report.startsWith("http://127.0.0.1:" + DASHBOARD.getPort() + "/logs/TR1/reports/htmlReports/alert_"), report);
    assertTrue(Files.exists(WORK.resolve(report.replaceAll(".*/logs/", "logs/").replaceAll("\\?.*", ""))));
    List<String> images = new ArrayList<>();
    // Starts at 1 to skip the HTML part and collects each remaining part's Content-ID in order.
    for (int i = 1; i < parts.getCount(); i++) {
      BodyPart part = parts.getBodyPart(i);
      images.add(part.getHeader("Content-ID")[0]);
    }
    assertEquals("<logo>", images.get(0));
    // Exactly two images, the logo and the chart, and the HTML must use the chart's Content-ID
    // without angle brackets as a cid: link.
    assertTrue(images.size() == 2 && html.contains("cid:" + images.get(1).replaceAll("[<>]", "")), html);
    // The mail action is also recorded in history as a successful Email row naming the receiver.
    waitForHistory(since, "Email", "Email sent successfully to : ops@localhost");
  }

  @Test
  void mailOverSslIsNotSentToAServerWhoseCertificateIsNotTrusted() throws Exception {
    // A second server on a free port that speaks SMTPS; the test expects the application to send
    // it nothing.
    GreenMail smtps = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtps").dynamicPort());
    smtps.start();
    try {
      // Points the application at that server with SSL and authentication; this overwrites the
      // shared mail settings, which is why the other mail tests call mailServer first.
      post("/mailserver/config/update", "{\"config\":{\"host\":\"127.0.0.1\",\"port\":" + smtps.getSmtps().getPort()
          + ",\"user\":\"alerts@localhost\",\"pwd\":\"c2VjcmV0\",\"secAuth\":true,\"secConn\":\"SSL\"},\"cctx\":{\"u\":\"test\"}}");
      long since = System.currentTimeMillis();
      take("{\"type\":1,\"email\":{\"receiver\":\"ops@localhost\"}}");
      // A Success row is not what counts here: the wait looks for an Email row whose status is
      // Failed.
      waitFor("the failed mail in history", 30000, () -> history(since).stream()
          .anyMatch(h -> h.get("type").getAsString().equals("Email") && h.get("status").getAsString().equals("Failed")));
      assertEquals(0, smtps.getReceivedMessages().length);
    } finally {
      // Stopped in finally so its port is freed even when the wait fails.
      smtps.stop();
    }
  }

  @Test
  void smsGoesByMailToTheNumberAtEachCarrier() throws Exception {
    mailServer("[\"sms.localhost\"]");
    // Reads the whole alert config, turns the SMS policy on and writes the config back.
    JsonObject config = post("/alert/config/all", "{}").getAsJsonObject("config");
    config.getAsJsonObject("policy").addProperty("sms", true);
    post("/alert/config/update", "{\"config\":" + config + ",\"cctx\":{\"u\":\"test\"}}");
    // The finally block turns SMS off again, since this config outlives the test and would change
    // other tests' alerts.
    try {
      // Two receivers: a number, which gets the carrier domain added, and a mail address, which is
      // kept as it is.
      take("{\"type\":2,\"sms\":{\"receiver\":\"5550100,oncall@localhost\"}}");
      // Two messages although one mail was sent: it has two recipients, and GreenMail stores a
      // copy for each of them.
      waitFor("two mails", 30000, () -> MAIL.getReceivedMessages().length == 2);
    } finally {
      config.getAsJsonObject("policy").addProperty("sms", false);
      post("/alert/config/update", "{\"config\":" + config + ",\"cctx\":{\"u\":\"test\"}}");
    }
    String to = List.of(MAIL.getReceivedMessages()[0].getAllRecipients()).toString();
    // Recipients come out in the order the receivers were given.
    assertEquals("[5550100@sms.localhost, oncall@localhost]", to);
    String text = (String) ((MimeMultipart) MAIL.getReceivedMessages()[0].getContent()).getBodyPart(0).getContent();
    // The text carries the severity and the alert's metric and value, 95.5 from the push.
    assertTrue(text.contains("Msg: Critical") && text.contains("Alert_Value: HeapUsed:95.5"), text);
  }

  @Test
  void snmpTrapsReachSnmptrapdInEachVersion() throws Exception {
    // Binds a UDP socket on port 0 to learn a free port, then closes it so snmptrapd can bind that
    // port.
    int port;
    try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    Path dir = Files.createDirectories(WORK.resolve("snmptrapd"));
    Path log = dir.resolve("traps.log");
    // The v3 sender's engine id: 0x80 + enterprise 48749, format 4 (text), then the text "48749".
    Files.writeString(dir.resolve("snmptrapd.conf"), "authCommunity log public\n"
        + "createUser -e 0x8000be6d043438373439 alertv3 SHA authpass123 AES privpass123\nauthUser log alertv3\n"
        + "format1 %P: %v\\n\nformat2 %P: %v\\n\n");
    // -f keeps snmptrapd in the foreground so its Process handle tracks it; -C with -c reads only
    // this config; -Lf logs to the file; the empty -M and -m load no MIBs and -On prints OIDs as
    // numbers, which is why the asserts below match dotted OIDs.
    ProcessBuilder trapd = new ProcessBuilder("snmptrapd", "-f", "-C", "-c", dir.resolve("snmptrapd.conf").toString(),
        "-Lf", log.toString(), "-M", "", "-m", "", "-On", "udp:127.0.0.1:" + port);
    // Keeps snmptrapd's persistent state in the test directory rather than a system location.
    trapd.environment().put("SNMP_PERSISTENT_DIR", dir.toString());
    // Output goes to a file, and the process is recorded so stop ends it.
    PROCESSES.add(trapd.redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start());
    // The daemon writes its version banner to the log on start, which shows it is ready for traps.
    waitFor("snmptrapd", 10000, () -> read(log).contains("NET-SNMP version"));

    // Prefix shared by the three SNMP actions; each completion adds the version and its
    // credentials.
    String snmp = "{\"type\":4,\"snmp\":{\"server\":\"127.0.0.1\",\"port\":" + port + ",";
    // Versions 0, 1 and 3 arrive as SNMP v1, v2c and v3 traps, as the asserts below check; the
    // middle one also sets ruleLevel.
    take(snmp + "\"version\":0,\"community\":\"public\"}}",
        snmp + "\"version\":1,\"community\":\"public\",\"ruleLevel\":true}}",
        snmp + "\"version\":3,\"level\":3,\"user\":\"alertv3\",\"authProtocol\":1,\"authPass\":\"authpass123\","
            + "\"privProtocol\":2,\"privPass\":\"privpass123\"}}");

    // split with limit -1 keeps a trailing empty piece, so N occurrences of the rule name give N+1
    // pieces; 4 pieces means three traps.
    waitFor("three traps", 30000, () -> read(log).split("STRING: \"Heap rule\"", -1).length == 4);
    String traps = read(log);
    assertTrue(traps.contains("TRAP, SNMP v1, community public"), traps);
    assertTrue(traps.contains("TRAP2, SNMP v2c, community public"), traps);
    assertTrue(traps.contains("TRAP2, SNMP v3, user alertv3"), traps);
    // the rule-level trap: the rule once, then one row of alert columns
    assertTrue(traps.contains(".1.3.6.1.4.1.48749.1.3.2 = STRING: \"Heap rule\"")
        && traps.contains(".1.3.6.1.4.1.48749.1.4.1.11 = STRING: \"T1>S1>I1\""), traps);
  }

  @Test
  void scriptRunsHereAndOnTheEventsServerWithTheAlertsArguments() throws Exception {
    // Mail settings are needed here too, since the scripts get them as arguments 6 to 10.
    mailServer("[]");
    Path bin = WORK.resolve("scripts");
    Files.createDirectories(bin);
    for (String name : List.of("local", "remote")) {
      Path script = bin.resolve(name + ".sh");
      // Each script writes each of its arguments in brackets on its own line; ${0%.sh} strips .sh
      // from the script path, so local.sh writes local.out beside itself.
      Files.writeString(script, "#!/bin/bash\nfor a in \"$@\"; do echo \"[$a]\"; done > \"${0%.sh}.out\"\n");
      script.toFile().setExecutable(true);
    }
    // nsu_server_admin from the work directory, linked to 001's launcher; the cmon agent stand-in on its port
    Path admin = WORK.resolve("bin/nsu_server_admin");
    // Created only once, since createSymbolicLink fails on a path that already exists.
    if (!Files.exists(admin))
      Files.createSymbolicLink(admin, Paths.get("../001_monitor/nsu_server_admin").toAbsolutePath().normalize());
    // Started before the actions run and closed in finally.
    CmonAgent agent = new CmonAgent(7891, WORK.resolve("cmon")).start();
    // what ScriptRunner logs, at debug
    StringWriter logged = new StringWriter();
    // Writes into a StringWriter so the test can read back what was logged.
    WriterAppender appender = WriterAppender.createAppender(null, null, logged, "script log", false, true);
    appender.start();
    // Sets the action package's logger level to 4 through the application's endpoint; finally sets
    // it back to 3.
    rest.getForObject("/alert/logger?level=4&package=com.dorrerio.alert.action", String.class);
    LoggerContext logs = (LoggerContext) LogManager.getContext(false);
    // getLoggerConfig returns the nearest configured ancestor when ScriptRunner has no config of
    // its own, so the appender may see all of that logger's output; updateLoggers applies the
    // change to the live loggers.
    logs.getConfiguration().getLoggerConfig(ScriptRunner.class.getName()).addAppender(appender, null, null);
    logs.updateLoggers();
    try {
      // Both scripts go in one action; the second is marked runOnServer.
      take("{\"type\":10,\"command\":{\"name\":\"" + bin.resolve("local.sh") + "\"}}",
          "{\"type\":10,\"command\":{\"name\":\"" + bin.resolve("remote.sh") + "\",\"runOnServer\":true}}");
      for (String name : List.of("local", "remote")) {
        Path out = bin.resolve(name + ".out");
        // Eleven lines: arguments 0 to 5 from the alert and 6 to 10 from the mail settings.
        waitFor(name + " script", 60000, () -> Files.exists(out) && read(out).split("\n").length == 11);
        String[] args = read(out).split("\n");
        assertEquals("[HeapUsed]", args[0]);
        assertEquals("[T1>S1>I1]", args[1]);
        assertEquals("[Critical]", args[2]);
        assertEquals("[HeapUsed:95.5]", args[3]);
        // Argument 4 is not checked; argument 5 is the rule message with its apostrophe intact.
        assertEquals("[Heap it's high]", args[5]);
        // then the mail server settings as stored
        assertEquals(List.of("[127.0.0.1]", "[" + MAIL.getSmtp().getPort() + "]", "[NA]", "[c2VjcmV0]", "[NA]"), List.of(args).subList(6, 11));
      }
      // The command must be logged, but the stored password string must not appear in the log.
      assertTrue(logged.toString().contains("Going to execute command") && !logged.toString().contains("c2VjcmV0"), logged.toString());
    } finally {
      agent.close();
      // Removes the appender by its name and restores level 3 so later tests log as before.
      logs.getConfiguration().getLoggerConfig(ScriptRunner.class.getName()).removeAppender("script log");
      rest.getForObject("/alert/logger?level=3&package=com.dorrerio.alert.action", String.class);
    }
  }

  @Test
  void extensionSendsThroughThePlugInOfItsNotification() throws Exception {
    // Started on its default port and stopped in finally.
    ExtApiServer extApi = ExtApiServer.start(ExtApiServer.DEFAULT_PORT);
    try {
      long since = System.currentTimeMillis();
      // Two notification entries, one per plug-in, both for policy Ops.
      take("{\"type\":11,\"notification\":[{\"name\":\"slack\",\"policy\":\"Ops\"},{\"name\":\"microsoftteams\",\"policy\":\"Ops\"}]}");
      waitFor("slack message", 30000, () -> !extApi.received("POST", "/api/chat.postMessage").isEmpty());
      ExtApiServer.Received message = extApi.received("POST", "/api/chat.postMessage").get(0);
      // The channel and the rule name may come in the body or in the query parameters, so both are
      // searched together.
      String body = message.body + message.params;
      assertTrue(body.contains("C0OPS") && body.contains("Heap rule"), body);
      // Teams, on the config the start has rewritten: a card to the Ops channel only
      waitFor("teams card", 30000, () -> !extApi.received("POST", "/webhook/ops").isEmpty());
      assertTrue(extApi.received("POST", "/webhook/ops").get(0).body.contains("Heap rule"));
      assertEquals(0, extApi.received("POST", "/webhook/dev").size());
      // a rule's extension entries go out in its one notification action, which has no name
      waitForHistory(since, "Rule-based Action", "Extension", "Notification completed");
    } finally {
      extApi.stop();
    }
  }

  @Test
  void diagnosticsAreAskedOfTheDashboardServerAndItsAnswersRecorded() throws Exception {
    long since = System.currentTimeMillis();
    // Counts the requests already received, so only this test's requests are compared below.
    int before = DASHBOARD.received().size();
    String dump = "{\"execute\":1,\"interval\":1,\"timeout\":60}";
    // Four diagnostic types in one action; the thread and heap dumps share the same settings.
    take("{\"type\":5,\"threadDump\":" + dump + "}", "{\"type\":6,\"heapDump\":" + dump + "}",
        "{\"type\":9,\"jfr\":{\"sTime\":1}}", "{\"type\":7,\"tcpDump\":{\"duration\":5000,\"packetNum\":10}}");

    waitForHistory(since, "Thread Dump", "Thread dump taken 1 time(s) on T1>S1>I1");
    waitForHistory(since, "Heap Dump", "Heap dump taken 1 time(s) on T1>S1>I1");
    waitForHistory(since, "JFR", "JFR of 1s recorded on T1>S1>I1");
    waitForHistory(since, "TCP Dump", "TCP dump completed");
    // Path plus status, sorted, since the four actions can reach the dashboard in any order.
    List<String> paths = DASHBOARD.received().subList(before, DASHBOARD.received().size()).stream()
        .map(r -> r.path + " " + r.status).sorted().collect(Collectors.toList());
    assertEquals(List.of("/DashboardServer/v2/diagnosticTools/heapDump/take 200", "/DashboardServer/v2/diagnosticTools/jfr/start 200",
        "/DashboardServer/v2/diagnosticTools/tcpDump/take 200", "/DashboardServer/v2/diagnosticTools/threadDump/take 200"), paths);
  }

  @Test
  void cpuProfileJobAsksTheNdcForTheDumpAndLogsIt() throws Exception {
    // The timestamp in the dump file name is what the log later shows in month/day/year form.
    Path dumpFile = WORK.resolve("logs/TR1/partition/td/2024_01_02_03_04_05_td.txt");
    List<String> asked = new ArrayList<>();
    // A free loopback port with a backlog of 5; leaving the try closes the socket, which ends the
    // serving thread.
    try (ServerSocket ndc = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
      Files.createDirectories(WORK.resolve("ndc/conf"));
      // Writes the port into ndc.conf in the work directory, where the application looks it up.
      Files.writeString(WORK.resolve("ndc/conf/ndc.conf"), "PORT " + ndc.getLocalPort() + "\n");
      Thread serve = new Thread(() -> {
        // A test NDC: tells the agent of T1>S1>I1 and takes its thread dump into dumpFile.
        while (!ndc.isClosed()) {
          try (Socket s = ndc.accept(); OutputStream out = s.getOutputStream()) {
            // Reads one request line per connection and answers once; the connection then closes.
            String msg = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            asked.add(msg);
            String reply;
            // A request for agent info gets one row for T1|S1|I1; any other request is taken as
            // the dump request, which writes the file and replies with its path.
            if (msg.contains("get_bci_agents_info")) {
              reply = "nd_control_rep:get_bci_agents_info:1|actions^^T1|S1|I1|-|-|-|-|-|4242|Java|running|127.0.0.1|env\n";
            } else {
              Files.createDirectories(dumpFile.getParent());
              Files.writeString(dumpFile, "dump\n");
              reply = "nd_meta_data_rep:action=get_thread_dump;Status=0;" + dumpFile + ";\n";
            }
            out.write(reply.getBytes(StandardCharsets.UTF_8));
          } catch (IOException e) {
            // Once the server socket is closed, accept fails and the thread ends.
            return;
          }
        }
      });
      // A daemon thread cannot keep the JVM alive if it is still blocked in accept.
      serve.setDaemon(true);
      serve.start();

      take("{\"type\":8,\"cpuProfiling\":{\"execute\":1,\"interval\":1}}");
      Path log = WORK.resolve("logs/TR1/td/threadDumpInfo.log");
      waitFor("thread dump log", 30000, () -> Files.exists(log) && read(log).contains(dumpFile.toString()));
      assertTrue(read(log).contains("T1|S1|I1|0|"), read(log));
      assertTrue(read(log).contains("|01/02/2024 03:04:05|" + dumpFile + "|dorrerio|-|Java"), read(log));
      // The first message asks for agent info on the alert's instance with fromTD=1, and the
      // second asks for the dump itself.
      assertEquals("nd_control_req:action=get_bci_agents_info;Tier=T1;Server=S1;Instance=I1;fromTD=1", asked.get(0));
      assertTrue(asked.get(1).startsWith("nd_meta_data_req:action=get_thread_dump;Tier=T1;Server=S1;Instance=I1;"), asked.get(1));
    }
  }

  @Test
  void historyListsFiltersAndDeletesWhatRan() throws Exception {
    long since = System.currentTimeMillis();
    // Type 3 needs no settings; its history row reads Snapshot taken.
    take("{\"type\":3}");
    JsonObject taken = waitForHistory(since, "Snapshot", "Snapshot taken");

    // The list for TR 1 must hold that row before it is deleted by id.
    JsonArray all = post("/alert/history/action/all", "{\"tr\":1}").getAsJsonArray("actionsHistory");
    assertTrue(all.toString().contains("\"id\":" + taken.get("id")), all.toString());
    post("/alert/history/action/delete", "{\"actionsHistory\":[{\"id\":" + taken.get("id") + "}]}");
    assertTrue(history(since).stream().noneMatch(h -> h.get("id").equals(taken.get("id"))));
    // Deleting one row by id leaves the other row of the same run, the Going to take snapshot one.
    assertEquals(1, history(since).stream().filter(h -> h.get("msg").getAsString().equals("Going to take snapshot")).count());
  }

  @Test
  void testThreadDumpEndpointRunsItsAction() {
    // Counted first, so an unchanged count shows the dashboard was not called.
    int before = DASHBOARD.received().size();
    assertEquals("---", rest.getForObject("/test/td", String.class));
    // its made-up event has no subject, so no dump is asked for
    assertEquals(before, DASHBOARD.received().size());
  }

  // ------------------------------------------------------------------ helpers

  /**
   * Makes the action "actions test" hold these action types, then has the Alert Engine push a new
   * critical alert of its rule "Heap rule" (saved once, naming that action) on T1>S1>I1.
   */
  private void take(String... actionTypes) {
    // The id is added only once it is known, so the first call builds an add request and later
    // calls update the same action with the new types.
    String action = "{\"actions\":[{" + (actionId < 0 ? "" : "\"id\":" + actionId + ",")
        + "\"name\":\"actions test\",\"actions\":[" + String.join(",", actionTypes) + "]}],\"cctx\":{\"u\":\"test\"}}";
    JsonObject saved = post(actionId < 0 ? "/alert/action/add" : "/alert/action/update", action);
    // The status httpCode must be 200; on failure the whole reply is printed.
    assertEquals(200, saved.getAsJsonObject("status").get("httpCode").getAsInt(), saved.toString());
    // Only on the first call: keeps the new action id and saves rule 9301 through the repository,
    // naming that action; later calls reuse both.
    if (actionId < 0) {
      actionId = saved.getAsJsonArray("actions").get(0).getAsJsonObject().get("id").getAsInt();
      // Gson accepts the single quotes and unquoted names here; the rule has one severity, id 3,
      // whose condition C1 compares HeapUsed with 90.
      rules.save(new Gson().fromJson("{id:" + RULE + ",name:'Heap rule',attributes:{enable:true,message:\"Heap it's high\","
          + "metric:[{name:'HeapUsed',measure:{mg:'JVM',mgId:1,metric:'HeapUsed',metricId:1}}],severity:[{id:3,condition:'C1',"
          + "conditionList:[{id:1,name:'C1',mName:'HeapUsed',type:0,thresholdType:{operator:1,fThreshold:90}}]}],"
          + "actions:[{id:" + actionId + ",name:'actions test'}],mailIds:[],tags:[]}}", Rule.class));
    }
    // Fields in order: 1, the rule id, the next alert id, 3, the value 95.5, metric HeapUsed,
    // condition C1 and the subject tags; the push must return 1.
    assertEquals(1, ENGINE.push("1 " + RULE + " " + (++alertId) + " 3 95.5 HeapUsed C1 Tier=T1 Server=S1 Instance=I1"));
  }

  /** The mail server settings: GreenMail, with login (password stored Base64) and the SMS carriers. */
  private void mailServer(String smsCarriers) throws Exception {
    // Clears every mailbox first, so message counts in a test start from zero.
    MAIL.purgeEmailFromAllMailboxes();
    // sms takes a JSON array of carrier domains, written in as given, and an empty array sets no
    // carriers; this same pwd string reaches the scripts as an argument.
    post("/mailserver/config/update", "{\"config\":{\"host\":\"127.0.0.1\",\"port\":" + MAIL.getSmtp().getPort()
        + ",\"user\":\"alerts@localhost\",\"pwd\":\"c2VjcmV0\",\"authReq\":true,\"sms\":" + smsCarriers + "},\"cctx\":{\"u\":\"test\"}}");
  }

  private JsonObject post(String path, String json) {
    String reply = rest.postForObject(path, jsonBody(json), String.class);
    // An empty reply becomes an empty object, so a member asked of it reads as null instead of
    // failing to parse.
    return reply == null ? new JsonObject() : JsonParser.parseString(reply).getAsJsonObject();
  }

  /** Action history rows written since the time, newest first. */
  private List<JsonObject> history(long since) {
    // Filters from one ms before since to a minute ahead, so rows stamped exactly at since and
    // rows written during the wait are included.
    JsonArray rows = post("/alert/history/action/filter", "{\"st\":" + (since - 1) + ",\"et\":" + (System.currentTimeMillis() + 60000) + "}")
        .getAsJsonArray("actionsHistory");
    List<JsonObject> list = new ArrayList<>();
    rows.forEach(r -> list.add(r.getAsJsonObject()));
    return list;
  }

  private JsonObject waitForHistory(long since, String type, String msg) {
    return waitForHistory(since, "actions test", type, msg);
  }

  /**
   * found[0] lets the lambda keep a result; within a pass each matching Success row overwrites it,
   * so the last match in list order is returned.
   */
  private JsonObject waitForHistory(long since, String actionName, String type, String msg) {
    JsonObject[] found = new JsonObject[1];
    waitFor("history " + type + ": " + msg, 30000, () -> {
      for (JsonObject row : history(since))
        if (row.get("actionName").getAsString().equals(actionName) && row.get("type").getAsString().equals(type)
            && row.get("msg").getAsString().equals(msg)
            && row.get("status").getAsString().equals("Success"))
          found[0] = row;
      return found[0] != null;
    });
    return found[0];
  }

  private static String read(Path file) {
    try {
      // A missing file reads as empty, so waits on files not yet written keep polling; other I/O
      // errors end the test.
      return Files.exists(file) ? Files.readString(file) : "";
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
