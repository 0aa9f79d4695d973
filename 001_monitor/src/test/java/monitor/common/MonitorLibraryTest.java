/*
 * One static setup fixes the home directory and prepares its logs and bin directories and the
 * events logger configuration. Each test then builds its own CmonConfig through config, drives one
 * library class and checks what lands in files under home or on standard output. Tests share files
 * in home, so expectations look at line endings, substrings and sizes rather than whole file
 * contents.
 */
package monitor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent-side library: log files with rotation and retention, trace lines, error rate limiting,
 * the events log and the /proc sampler. All use one cmon home (CmonConfig keeps the first one).
 */
class MonitorLibraryTest
{
  static Path home;

  @BeforeAll
  static void cmonHome() throws Exception
  {
    // Set only when absent, so a home given on the command line wins. The home used afterwards is
    // whatever CmonConfig reports.
    if(System.getProperty("CAV_MON_HOME") == null)
      System.setProperty("CAV_MON_HOME", Paths.get("target/cmon-home").toAbsolutePath().toString());
    home = Paths.get(CmonConfig.getCmonWorkPath());
    Files.createDirectories(home.resolve("logs"));
    Files.createDirectories(home.resolve("bin"));
    Files.copy(Paths.get("cmon/bin/gke_events_logger_config.xml"), home.resolve("bin/gke_events_logger_config.xml"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  static CmonConfig config(String... keyValues)
  {
    CmonConfig config = new CmonConfig();
    // Arguments are read as key, value pairs: config("a", "1", "b", "2") adds a=1 and b=2. An odd
    // count fails on the missing last value.
    for(int i = 0; i < keyValues.length; i += 2)
      config.addConfigParam(keyValues[i], keyValues[i + 1]);
    return config;
  }

  @Test
  void cmonLogWritesLinesAndRotates() throws Exception
  {
    CmonConfig config = config("logFilePath", "logs", "maxLogSize", "1");
    CmonLog log = new CmonLog("libDebug.log", "libError.log", config);
    Path debug = home.resolve("logs/libDebug.log");
    Path error = home.resolve("logs/libError.log");
    // Deleted so the existence check below sees only this test's output.
    Files.deleteIfExists(debug);

    log.debugLog("Comp", "api", "st", "rec", "hidden");
    assertFalse(Files.exists(debug), "debug lines need debugFlag on or a debug level");
    // Set after the log was built, yet the next line is written, so the log consults its config on
    // each call.
    config.addConfigParam("debugFlag", "on");
    log.info("Comp", "api", "shown");
    assertTrue(Files.readString(debug).endsWith("|NA|Comp|api|NA|NA|shown\n"));

    log.error("Comp", "api", "failed", new IllegalStateException("boom"));
    log.error("Comp", "api", "failed", new AssertionError("not met"));
    String errors = Files.readString(error);
    assertTrue(errors.contains("|Comp|api|NA|NA|failed|Following is the stack trace:") && errors.contains("IllegalStateException: boom"), errors);
    assertTrue(errors.contains("AssertionError: not met"), errors);

    String line = "x".repeat(10 * 1024);
    // 110 lines of 10,240 characters come to 1,126,400 bytes, more than the 1,048,576 bytes
    // checked below. That forces at least one rotation to .prev and leaves the current file under
    // that size.
    for(int i = 0; i < 110; i++)
      log.errorLog("Comp", "api", "", "", line);
    assertTrue(Files.size(home.resolve("logs/libError.log.prev")) > 1024 * 1024);
    assertTrue(Files.size(error) < 1024 * 1024);
  }

  @Test
  void clearLogsDeletesOnlyExpiredFiles() throws Exception
  {
    Path dir = Files.createDirectories(home.resolve("clear/sub"));
    // Two days plus 5 s is past the one-day retention used below. convTimeToStr turns 172,805 s
    // into "2 days 00:00:05", and the check stops at "00:00:0" to allow a few more seconds before
    // the delete.
    long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L - 5000;
    Path old = Files.writeString(dir.resolve("old.log"), "old");
    // Files with the agent's own log name or the events log prefix are expected to survive even
    // when as old as old.log.
    Path reserved = Files.writeString(dir.resolve("CavMonAgentDebug.log"), "kept");
    Path events = Files.writeString(dir.resolve("GKE_event_log.1"), "kept");
    Path recent = Files.writeString(dir.resolve("recent.log"), "new");
    for(Path p : new Path[] { old, reserved, events })
      p.toFile().setLastModified(twoDaysAgo);

    CmonTraceLog trace = new CmonTraceLog(config("logDestinationMode", "LogFile"));
    CmonLog log = new CmonLog("libDebug.log", "libError.log", config("logFilePath", "logs"));
    // 86,400,000 ms is one day, reported as "1 days 00:00:00" because convTimeToStr adds a days
    // part for a single day too.
    assertTrue(log.clearLogs(86400000L, home.resolve("clear").toFile(), trace));

    assertFalse(Files.exists(old));
    assertTrue(Files.exists(reserved) && Files.exists(events) && Files.exists(recent));
    String traceLines = Files.readString(home.resolve("logs/CavMonAgentTrace.log"));
    assertTrue(traceLines.contains("|NA|NA|-1|Log file = old.log is deleted, because last modification elapsed time is \"2 days 00:00:0"), traceLines);
    assertTrue(traceLines.contains("log retention period is \"1 days 00:00:00\""), traceLines);
  }

  @Test
  void repeatedErrorsAreRateLimitedPerKey()
  {
    CmonLog log = new CmonLog("libDebug.log", "libError.log", config("logFilePath", "logs"));
    log.setErrorDumpTime(1);
    // The first sighting of a key asks for the full exception, and a repeat within the dump time
    // asks only for the message. Keys are tracked separately, a null key gets the exception, and
    // "ERROR" gets only the message even on first use.
    assertEquals(CmonLog.PRINT_EXCEPTION, log.addUpdateErrorTime("db down"));
    assertEquals(CmonLog.PRINT_ERROR_MESSAGE, log.addUpdateErrorTime("db down"));
    assertEquals(CmonLog.PRINT_EXCEPTION, log.addUpdateErrorTime("disk full"));
    assertEquals(CmonLog.PRINT_EXCEPTION, log.addUpdateErrorTime(null));
    assertEquals(CmonLog.PRINT_ERROR_MESSAGE, log.addUpdateErrorTime("ERROR"));

    // With no wait and a cleared map, a key seen before counts as new again.
    log.setErrorWait(0);
    log.clearErrorMap();
    assertEquals(CmonLog.PRINT_EXCEPTION, log.addUpdateErrorTime("db down"));
  }

  @Test
  void eventsLoggerWritesEventsLog() throws Exception
  {
    CmonLog log = new CmonLog("libDebug.log", "libError.log", config("logFilePath", "logs"));
    EventsLogger events = new EventsLogger(new CmonConfig(), log);
    events.log(Level.INFO, "pod web-1 scheduled", null);
    // The event's fields are expected joined by commas on a TRACE line.
    events.logKubernetesEvent(new String[] { "Normal", "Pulled", "web-1" });

    String lines = Files.readString(home.resolve("events/GKE_event_log"));
    assertTrue(lines.contains("|INFO|pod web-1 scheduled") && lines.contains("|TRACE|Normal,Pulled,web-1"), lines);
  }

  @Test
  void fileDataExtractorSamplesProcOfPid() throws Exception
  {
    // utime only grows, so a value sampled during main must lie between readings taken before and
    // after it.
    long before = utime();
    // Standard output is swapped to capture what main prints, then restored in finally so later
    // output still reaches the console even if main throws.
    PrintStream stdout = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try
    {
      FileDataExtractor.main(new String[] { "-p", String.valueOf(ProcessHandle.current().pid()), "-s", "true", "-c", "1" });
    }
    finally
    {
      System.setOut(stdout);
    }
    long after = utime();
    String out = buffer.toString();

    assertTrue(out.contains("TotalSamples=11,"), out);
    Matcher utime = Pattern.compile("utime = (\\S+)").matcher(out);
    assertTrue(utime.find(), out);
    double sampled = Double.parseDouble(utime.group(1));
    assertTrue(before <= sampled && sampled <= after, before + " <= " + sampled + " <= " + after);
    Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+)").matcher(Files.readString(Paths.get("/proc/meminfo")));
    Matcher sampledMemTotal = Pattern.compile("MemTotal = (\\S+)").matcher(out);
    assertTrue(memTotal.find() && sampledMemTotal.find(), out);
    // The sampled MemTotal must equal the one read directly from /proc/meminfo.
    assertEquals(Double.parseDouble(memTotal.group(1)), Double.parseDouble(sampledMemTotal.group(1)));
  }

  // utime, field 14 of /proc/self/stat: the 12th word after the command name's ')'
  static long utime() throws Exception
  {
    // The parenthesised command name may itself hold spaces or ')', so parsing starts after the
    // last ')'. The +2 skips it and the following space, leaving field 3 at index 0.
    String stat = Files.readString(new File("/proc/self/stat").toPath());
    return Long.parseLong(stat.substring(stat.lastIndexOf(')') + 2).split(" ")[11]);
  }
}
