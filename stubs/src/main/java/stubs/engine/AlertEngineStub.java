/*
 * Stand-in for the Alert Engine, the per test run (TR) server that the Alert Manager connects to.
 * It evaluates no rules: it listens on one port per TR, decodes the Alert Manager's config (opcode
 * 1/2), maintenance (11-13), rule (31-35), event init (35) and clear (36) requests, logs one line for
 * each and acks it; it keeps each alert subscription (opcode 20) open and pushes on it the alerts a
 * user types, one per line, on stdin or on the control port:
 *
 *   tr ruleId alertId severity value [metric [condition ...]] [tagKey=tagValue ...]
 *
 * Severity 0 ends the alert. Without a metric or condition, the rule's first metric and the
 * conditions of that severity are sent, as the Alert Manager last sent the rule. Start:
 *   java -cp stubs/target/stubs-1.0.0.jar stubs.engine.AlertEngineStub 1:7001,2:7002 [controlPort]
 * Tests use it in-process: new AlertEngineStub(ports), received(), awaitSubscriber(), push(), close().
 */
package stubs.engine;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class AlertEngineStub implements Closeable {
  private final Map<String, ServerSocket> servers = new LinkedHashMap<>();
  private final Map<String, Set<Socket>> subscribers = new ConcurrentHashMap<>();
  private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
  private final List<String> received = new CopyOnWriteArrayList<>();
  /** Open alerts by "tr/ruleId/alertId": start time and severity. */
  private final Map<String, long[]> alerts = new ConcurrentHashMap<>();
  /** Rules by "tr/ruleId", as the Alert Manager last sent them. */
  private final Map<String, Frames.Rule> rules = new ConcurrentHashMap<>();
  private ServerSocket control;
  /** The accept threads: a listening port is only free again once its thread has left accept(). */
  private final List<Thread> acceptors = new CopyOnWriteArrayList<>();

  /**
   * Listens on 127.0.0.1 at each TR's port (0 picks a free one, see {@link #port}).
   */
  public AlertEngineStub(Map<String, Integer> ports) throws IOException {
    for (Map.Entry<String, Integer> e : ports.entrySet()) {
      ServerSocket server = new ServerSocket(e.getValue(), 50, InetAddress.getLoopbackAddress());
      servers.put(e.getKey(), server);
      subscribers.put(e.getKey(), ConcurrentHashMap.newKeySet());
      acceptors.add(daemon("AlertEngine-" + e.getKey(), () -> accept(server, s -> serve(e.getKey(), s))));
    }
  }

  public int port(String tr) {
    return servers.get(tr).getLocalPort();
  }

  /** The requests decoded so far, one line each: "TR tr: ...". */
  public List<String> received() {
    return Collections.unmodifiableList(received);
  }

  public boolean awaitSubscriber(String tr, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (subscribers.get(tr).isEmpty()) {
      if (System.currentTimeMillis() > end)
        return false;
      Thread.sleep(10);
    }
    return true;
  }

  /**
   * Pushes one alert line to the TR's subscriptions.
   *
   * @return the number of subscriptions it was written to
   */
  public int push(String line) {
    String[] t = line.trim().split("\\s+");
    if (t.length < 5)
      throw new IllegalArgumentException("expected: tr ruleId alertId severity value [metric [condition ...]] [key=value ...]");
    Set<Socket> subs = subscribers.get(t[0]);
    if (subs == null)
      throw new IllegalArgumentException("no engine for TR " + t[0]);
    Frames.Alert a = new Frames.Alert();
    a.tr = Integer.parseInt(t[0]);
    a.ruleId = Integer.parseInt(t[1]);
    a.alertId = Integer.parseInt(t[2]);
    a.severity = Byte.parseByte(t[3]);
    a.value = t[4];
    for (int i = 5; i < t.length; i++) {
      int eq = t[i].indexOf('=');
      if (eq > 0)
        a.tags.add(new String[] {t[i].substring(0, eq), t[i].substring(eq + 1)});
      else if (a.metric == null)
        a.metric = t[i];
      else
        a.conditions.add(t[i]);
    }
    Frames.Rule rule = rules.get(t[0] + "/" + a.ruleId);
    if (rule != null && a.metric == null && !rule.metrics.isEmpty())
      a.metric = rule.metrics.get(0);
    if (rule != null && a.conditions.isEmpty())
      a.conditions.addAll(rule.conditions.getOrDefault(a.severity, List.of()));
    a.et = System.currentTimeMillis();
    String key = t[0] + "/" + a.ruleId + "/" + a.alertId;
    long[] old = alerts.get(key);
    a.st = old == null ? a.et : old[0];
    a.prevSeverity = old == null ? 0 : (byte) old[1];
    // reason as the Alert Manager reads it: 1 started, 2 continuous, 3 upgraded, 4 downgraded, 5 ended
    a.reason = (byte) (a.severity == 0 ? 5 : old == null ? 1 : a.severity == a.prevSeverity ? 2 : a.severity > a.prevSeverity ? 3 : 4);
    if (a.severity == 0)
      alerts.remove(key);
    else
      alerts.put(key, new long[] {a.st, a.severity});
    byte[] frame = Frames.event(a);
    int sent = 0;
    for (Socket s : subs) {
      try {
        send(s, frame);
        sent++;
      } catch (IOException e) {
        subs.remove(s);
      }
    }
    log(t[0], "pushed alert rule=" + a.ruleId + " id=" + a.alertId + " severity=" + a.severity + " prevSeverity="
        + a.prevSeverity + " value=" + a.value + " to " + sent + " subscription(s)");
    return sent;
  }

  /** Reads push lines from a TCP port on 127.0.0.1, answering "ok n" or "error: ..." to each. */
  public void startControl(int port) throws IOException {
    control = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    acceptors.add(daemon("AlertEngine-control", () -> accept(control, s -> {
      try (s) {
        readLines(s.getInputStream(), new PrintWriter(s.getOutputStream(), true));
      } catch (IOException e) {
        // connection gone
      }
    })));
  }

  @Override
  public void close() throws IOException {
    if (control != null)
      control.close();
    for (ServerSocket server : servers.values())
      server.close();
    for (Socket s : connections)
      s.close();
    for (Thread t : acceptors) {
      try {
        t.join(5000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private static void accept(ServerSocket server, Consumer<Socket> handler) {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        daemon("AlertEngine-" + s.getRemoteSocketAddress(), () -> handler.accept(s));
      } catch (IOException e) {
        // closed
      }
    }
  }

  private void serve(String tr, Socket s) {
    connections.add(s);
    try (s) {
      DataInputStream in = new DataInputStream(s.getInputStream());
      while (true) {
        byte[] size = new byte[4];
        in.readFully(size);
        int length = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] frame = new byte[length + 4];
        System.arraycopy(size, 0, frame, 0, 4);
        in.readFully(frame, 4, length);
        long start = System.currentTimeMillis();
        ByteBuffer bb = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        bb.position(4);
        short opcode = bb.getShort();
        bb.position(26);
        if (opcode == Frames.ASYNC) {
          subscribers.get(tr).add(s);
          log(tr, "alert subscription from " + s.getRemoteSocketAddress());
          continue;
        }
        byte[] reply;
        try {
          String[] ack = decode(tr, opcode, bb);
          if (bb.hasRemaining())
            throw new IllegalArgumentException(bb.remaining() + " bytes left after decoding");
          log(tr, ack[1]);
          reply = Frames.ack(opcode, (int) (System.currentTimeMillis() - start), ack[0], ack[1]);
        } catch (RuntimeException e) {
          log(tr, "error in request with opcode " + opcode + ": " + e);
          reply = Frames.error(1, "Invalid request", "opcode " + opcode + ": " + e);
        }
        send(s, reply);
      }
    } catch (EOFException e) {
      // the Alert Manager closed the connection
    } catch (IOException e) {
      if (!s.isClosed())
        log(tr, "connection from " + s.getRemoteSocketAddress() + " broken: " + e.getMessage());
    } finally {
      connections.remove(s);
      subscribers.get(tr).remove(s);
    }
  }

  /** @return the ack message and the decoded request */
  private String[] decode(String tr, short opcode, ByteBuffer bb) {
    switch (opcode) {
      case 1:
      case 2:
        return new String[] {"Global configuration applied", Frames.config(bb)};
      case 11:
      case 12:
      case 13:
        return new String[] {"Maintenance applied", Frames.maintenance(bb)};
      case 31:
      case 32:
      case 33:
      case 34:
        return rule(tr, opcode, bb);
      case 35:
        if (Frames.isRuleDelete(bb))
          return rule(tr, opcode, bb);
        List<Frames.Alert> active = new ArrayList<>();
        String init = Frames.eventInit(bb, active);
        for (Frames.Alert a : active)
          alerts.put(tr + "/" + a.ruleId + "/" + a.alertId, new long[] {a.st, a.severity});
        return new String[] {"Active alerts restored", init};
      case 36:
        List<long[]> cleared = new ArrayList<>();
        String clear = Frames.clear(bb, cleared);
        for (long[] c : cleared)
          alerts.remove(tr + "/" + c[0] + "/" + c[1]);
        return new String[] {"Alerts cleared", clear};
      default:
        throw new IllegalArgumentException("unknown opcode");
    }
  }

  private String[] rule(String tr, short opcode, ByteBuffer bb) {
    List<Frames.Rule> decoded = new ArrayList<>();
    String line = Frames.rule(opcode, bb, decoded);
    for (Frames.Rule r : decoded) {
      if (opcode == 35)
        rules.remove(tr + "/" + r.id);
      else
        rules.put(tr + "/" + r.id, r);
    }
    return new String[] {"Rules applied", line};
  }

  private static void send(Socket s, byte[] frame) throws IOException {
    OutputStream out = s.getOutputStream();
    synchronized (s) {
      out.write(frame);
      out.flush();
    }
  }

  private void log(String tr, String line) {
    received.add("TR " + tr + ": " + line);
    System.out.println("[AlertEngine TR " + tr + "] " + line);
  }

  private void readLines(InputStream in, PrintWriter answer) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    for (String line; (line = reader.readLine()) != null;) {
      if (line.isBlank())
        continue;
      try {
        answer.println("ok " + push(line));
      } catch (RuntimeException e) {
        answer.println("error: " + e.getMessage());
      }
    }
  }

  private static Thread daemon(String name, Runnable r) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
    return t;
  }

  /** Args: tr:port[,tr:port...] [controlPort] */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: AlertEngineStub tr:port[,tr:port...] [controlPort]");
      System.exit(2);
    }
    Map<String, Integer> ports = new LinkedHashMap<>();
    for (String trPort : args[0].split(",")) {
      String[] p = trPort.split(":");
      ports.put(p[0].trim(), Integer.parseInt(p[1].trim()));
    }
    AlertEngineStub engine = new AlertEngineStub(ports);
    if (args.length > 1)
      engine.startControl(Integer.parseInt(args[1]));
    System.out.println("[AlertEngine] listening on 127.0.0.1 " + ports + (args.length > 1 ? ", control port " + args[1] : ""));
    engine.readLines(System.in, new PrintWriter(System.out, true));
    Thread.currentThread().join();
  }
}
