package com.dorrerio.cavmon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.cmon.CmonAgent;

/**
 * The jobs of nsu_server_admin: AdminServerExecutor.main, run in a JVM of its own (it ends with
 * System.exit), against the cmon agent stand-in started here, with a work directory holding the
 * stand-in tools.
 */
class NsuServerAdminTest
{
  @TempDir
  static Path tmp;
  static Path work;
  static Path cmonHome;
  static CmonAgent agent;

  @BeforeAll
  static void startAgent() throws IOException
  {
    work = tmp.resolve("work");
    Files.createDirectories(work.resolve("bin"));
    for(String tool : Arrays.asList("nsi_agent_connection_settings", "nsu_cmon_upgrade"))
      Files.copy(Paths.get("../stubs/bin", tool), work.resolve("bin").resolve(tool), StandardCopyOption.COPY_ATTRIBUTES);
    cmonHome = tmp.resolve("cmon");
    agent = new CmonAgent(0, cmonHome).start();
  }

  @AfterAll
  static void stopAgent() throws IOException
  {
    agent.close();
  }

  static class Run
  {
    int rc;
    String out;
  }

  static Run run(String... args) throws Exception
  {
    return runWith(null, args);
  }

  static Run runWith(String javaOptions, String... args) throws Exception
  {
    List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), AdminServerExecutor.class.getName(), "-P", String.valueOf(agent.getPort())));
    cmd.addAll(Arrays.asList(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().put("NS_WDIR", work.toString());
    if(javaOptions != null)
      pb.environment().put("JAVA_TOOL_OPTIONS", javaOptions);
    Process process = pb.start();
    Run run = new Run();
    run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    run.rc = process.waitFor();
    return run;
  }

  static Path file(String name, String content) throws IOException
  {
    Path file = tmp.resolve(name);
    Files.createDirectories(file.getParent());
    Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  static long agentFiles(String prefix)
  {
    return Arrays.stream(new File(cmonHome.resolve("tmp").toString()).list()).filter(name -> name.startsWith(prefix)).count();
  }

  static void assertOk(Run run, String... expected)
  {
    assertEquals(0, run.rc, run.out);
    for(String text : expected)
      assertTrue(run.out.contains(text), "missing '" + text + "' in:\n" + run.out);
  }

  static void assertFails(Run run, String expected)
  {
    assertNotEquals(0, run.rc, run.out);
    assertTrue(run.out.contains(expected), "missing '" + expected + "' in:\n" + run.out);
  }

  /** A port of this machine where nothing listens. */
  static int freePort() throws IOException
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }

  @Test
  void runsCommandsOnEachServer() throws Exception
  {
    Run run = run("-s", "127.0.0.1,localhost", "-c", "echo hello:world");
    assertOk(run, "Connecting to server 127.0.0.1 ...", "Connecting to server localhost ...");
    assertEquals(2, run.out.split("hello:world", -1).length - 1, run.out);

    assertFails(run("-s", "127.0.0.1", "-c", "echo partial; exit 3"), "is not executed succesfully");

    // through the NDC relay (-H/-N), with a tier (-x)
    assertOk(run("-s", "server1", "-H", "127.0.0.1", "-N", String.valueOf(agent.getPort()), "-x", "tierA", "-c", "echo via ndc"), "via ndc");

    Path marker = tmp.resolve("bg_done");
    assertOk(run("-s", "127.0.0.1", "-b", "-c", "sleep 0.3; touch " + marker), "Command started in background");
    for(int i = 0; i < 50 && !Files.exists(marker); i++)
      Thread.sleep(100);
    assertTrue(Files.exists(marker));
  }

  @Test
  void uploadsFileAndDirectory() throws Exception
  {
    Path single = file("up/report.txt", "report line\n");
    file("up/conf/a.conf", "a=1\n");
    file("up/conf/sub/b.conf", "b=2\n");
    Path dest = tmp.resolve("uploaded");

    assertOk(run("-s", "127.0.0.1", "-F", single.toString(), "-D", dest.toString()), "uploaded successfully");
    assertEquals("report line\n", Files.readString(dest.resolve("report.txt")));

    assertOk(run("-s", "127.0.0.1", "-F", tmp.resolve("up/conf").toString(), "-D", dest.toString()), "uploaded successfully");
    assertEquals("a=1\n", Files.readString(dest.resolve("conf/a.conf")));
    assertEquals("b=2\n", Files.readString(dest.resolve("conf/sub/b.conf")));
    assertFalse(Files.exists(tmp.resolve("up/conf.zip")));
    assertFalse(Files.exists(dest.resolve("conf.zip")));
  }

  @Test
  void downloadsFile() throws Exception
  {
    Path remote = file("remote/heap.hprof", "dump bytes \u0000\u00ff");
    Path dir = Files.createDirectories(tmp.resolve("downloads"));

    assertOk(run("-s", "127.0.0.1", "-G", remote.toString(), "-f", dir.toString()), "downloaded successfully");
    assertTrue(Arrays.equals(Files.readAllBytes(remote), Files.readAllBytes(dir.resolve("heap.hprof"))));

    assertFails(run("-s", "127.0.0.1", "-G", remote.toString(), "-f", dir.toString()), "already exist on given path");
    assertFails(run("-s", "127.0.0.1", "-G", remote.toString(), "-f", dir.resolve("heap.hprof").toString()), "already exist on given path");
    assertOk(run("-s", "127.0.0.1", "-G", remote.toString(), "-f", dir.toString(), "-R"), "downloaded successfully");
    assertFails(run("-s", "127.0.0.1", "-G", tmp.resolve("remote/none").toString(), "-f", dir.toString()), "not downloaded successfully");
  }

  @Test
  void runsCommandIntoDownloadedFile() throws Exception
  {
    Path out = tmp.resolve("cmd_output.txt");
    assertOk(run("-s", "127.0.0.1", "-U", "echo data:123", "-w", out.toString()), "COMMAND_FILE downloaded successfully");
    assertEquals("data:123\n", Files.readString(out));
    assertEquals(0, agentFiles("cmd_"), "the agent's output file is removed");
  }

  @Test
  void showsCmonState() throws Exception
  {
    assertOk(run("-s", "127.0.0.1", "-S"), "cmon is running. Pid = " + ProcessHandle.current().pid());
    assertOk(run("-s", "127.0.0.1", "-j"), "Java heap of cmon");
    assertOk(run("-s", "127.0.0.1", "-I"), "CMON_HOME=" + cmonHome, "JAVA_HOME=");
  }

  @Test
  void setsMonitorDebugLevel() throws Exception
  {
    assertOk(run("-s", "127.0.0.1", "-O", "jmxmon", "-L", "3"), "Debug level has been updated to 3 for monitor jmxmon");
    assertOk(run("-s", "127.0.0.1", "-V"), "Showing all running monitors", "jmxmon (debug level 3)");
    assertOk(run("-s", "127.0.0.1", "-m"), "jmxmon (debug level 3)");
  }

  @Test
  void checksPort() throws Exception
  {
    int closedPort = freePort();
    assertOk(run("-s", "127.0.0.1", "-C", "127.0.0.1:" + agent.getPort()), "is reachable");
    assertFails(run("-s", "127.0.0.1", "-C", "127.0.0.1:" + closedPort), "is not reachable");
    assertFails(run("-s", "127.0.0.1", "-C", "127.0.0.1:70000"), "Invalid Port Range");
  }

  @Test
  void loadsMBeans() throws Exception
  {
    // this JVM's MBeans on a JMX port of its own
    int port = freePort();
    LocateRegistry.createRegistry(port);
    JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(
        new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), null, ManagementFactory.getPlatformMBeanServer());
    jmx.start();
    try
    {
      Path dest = tmp.resolve("mbeans.txt");
      assertOk(run("-s", "127.0.0.1", "-E", "127.0.0.1:" + port, "-f", dest.toString()), "MBeans loaded successfully");
      assertTrue(Files.readString(dest).contains("java.lang:type=Runtime"));
      assertEquals(0, agentFiles("mbeans_"), "the agent's file is removed");
      assertFails(run("-s", "127.0.0.1", "-E", "127.0.0.1:" + freePort()), "Unable to load Mbeans");
    }
    finally
    {
      jmx.stop();
    }
  }

  @Test
  void upgradesAndRestartsCmon() throws Exception
  {
    file("pkg/version", "cmon 9.9.9\n");
    Path tar = tmp.resolve("cmon_9.9.9.tar");
    assertEquals(0, new ProcessBuilder("tar", "-cf", tar.toString(), "-C", tmp.resolve("pkg").toString(), "version").start().waitFor());

    assertFails(runWith("-Duser.name=nobody", "-s", "127.0.0.1", "-p", tar.toString()), "must be run as 'root' or 'admin' user only");
    assertOk(run("-l", "1", "-s", "127.0.0.1", "-p", tar.toString()), "cmon upgraded successfully");
    assertOk(run("-s", "127.0.0.1", "-v"), "Version: cmon 9.9.9");
    assertFails(run("-l", "1", "-s", "127.0.0.1", "-p", tmp.resolve("pkg/version").toString()), "Invalid package");

    assertOk(run("-l", "1", "-s", "127.0.0.1", "-r"), "cmon is running", "cmon restarted successfully on server ('127.0.0.1')");
  }

  @Test
  void dumpsProcessAndRunsMonitorOnce() throws Exception
  {
    long pid = ProcessHandle.current().pid();
    Path dest = file("dumps/thread.dmp", "");
    // -C before -a must not count as a second -a
    assertOk(run("-s", "127.0.0.1", "-C", "127.0.0.1:1", "-a", "thread:" + pid + ":" + dest), "SUCCESS : Dump file downloaded successfully");
    assertTrue(Files.readString(dest).startsWith("Dump of process " + pid));
    assertFails(run("-s", "127.0.0.1", "-a", "heap:999999999:" + dest), "PID doesn't exist");

    assertOk(run("-s", "127.0.0.1", "-M", "echo:monitor sample 42"), "monitor sample 42");
    assertNotEquals(0, run("-s", "127.0.0.1", "-M", "no_such_monitor:-i 10").rc);
    // an error after more output than one read: all of it is printed
    Run failed = run("-s", "127.0.0.1", "-M", "bash:-c 'seq 1 20000; exit 3'");
    assertFails(failed, "19999\n20000\n");
  }

  @Test
  void runsOnAllServersOfTopology() throws Exception
  {
    file("work/topology/T1/Server.conf", "127.0.0.1|Srv1|0|0|1|0|NA|NA|NA|NA|0|LinuxEx\n# retired|Old\nlocalhost|Srv2|1|0|1|0|NA|NA|NA|NA|0|LinuxEx\n");
    Run run = run("-t", "T1", "-S");
    assertOk(run, "Connecting to server 127.0.0.1 ...", "Connecting to server localhost ...");
    assertEquals(2, run.out.split("cmon is running", -1).length - 1, run.out);

    assertFails(run("-t", "NoSuchTopology", "-S"), "Unable to read servers of topology (NoSuchTopology)");
  }

  @Test
  void printsUsageOnMistakes() throws Exception
  {
    Run run = run("-s", "127.0.0.1", "-@");
    assertTrue(run.out.contains("Invalid option @ option.") && run.out.contains("Usage:"), run.out);
    run = run("-S");
    assertTrue(run.out.contains("Mandatory Option <-t| --toplogy> or <-s |--server >") && run.out.contains("Usage:"), run.out);
    assertFalse(run.out.contains("Connecting to server"), run.out);
  }
}
