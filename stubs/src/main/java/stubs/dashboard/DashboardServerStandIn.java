/*
 * Each HTTP exchange enters handle, which reads the whole body, lets route choose a handler by
 * method and path, and turns any exception from that handler into a 500 status answer. Handlers
 * build their Answer through status, json or report; the status and report replies carry a status
 * object with httpCode, code and msg, while the topology attributes come back as a bare JSON
 * array. handle then prints the answer, appends it to received and sends it, using length -1 when
 * the body is empty. topology() and samples() reread their files inside each handler, so nothing
 * is cached between requests. Diagnostic callbacks run later on the two-thread callbacks pool, and
 * stop() drops any that have not started.
 */
package stubs.dashboard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * STAND-IN, not the real DashboardServer: a small HTTP server on 127.0.0.1 for the REST API
 * (/DashboardServer/v2/...) that the Alert Manager's actions call, written from what they send
 * and read.
 * <ul>
 * <li>POST diagnosticTools/threadDump/take, heapDump/take, jfr/start: finds the tier, server and
 * instance of the request (subject tags, or tier/serverN/instance) in the topology, answers
 * {status:{code,msg}} (404 when the instance is not there), and, when the request carries a
 * callback url, posts {alertId, status "Success", msg} to it once the dumps are done: after
 * (count - 1) x interval ms, or after the JFR duration ("30s", "5m", "1h"). The dumps themselves
 * are not taken: that is the agents' work on the monitored machines.</li>
 * <li>POST diagnosticTools/tcpDump/take: the same check for tier and server, answer only.</li>
 * <li>POST webreport/report/generateChart: draws PNG charts (java.awt, headless) of the graphs in
 * metric.selMtrData[].gCtx over preset.duration with the alert window shaded, into
 * $NS_WDIR/webapps/common/unifiedConfig/alert/charts as netstorm_&lt;rsName&gt;.png (one chart) or
 * netstorm_&lt;rsName&gt;_&lt;graph&gt;_&lt;set&gt;_&lt;chartType&gt;.png (reportAlertDto.seperateGraphForAlert).</li>
 * <li>POST webreport/report/generateReport: writes the report of those graphs (samples, min, avg,
 * max; a chart when metric.inChart) to $NS_WDIR/logs/TR&lt;tr&gt;/reports/htmlReports/&lt;rName&gt;/index.html,
 * or wordReports/&lt;rName&gt;/&lt;rName&gt;.rtf for report type 1. GET /logs/... serves these files,
 * which is where the mail's report link points.</li>
 * <li>POST web/dashboard/widget/load: the samples held for each tsdbCtx.dataCtx.gCtx, as
 * grpData.mFrequency[0].data[i].avg.</li>
 * <li>POST web/dashboard/metaData: the held graphs of metricSetToLookup.indicesInfo (a tag value
 * "All" matches any value), each with pMatch, its correlation in percent with
 * patternMatch.baseLineData (negated with flag 0x0008); those under pThreshold are left out.</li>
 * <li>GET monitor/topology/getAttributes/Tiers, Tiers/{tierId}/Servers,
 * Tiers/{tierId}/Servers/{serverId}/Instances: JSON arrays of tiers, servers and instances with
 * the field names of the topology beans; POST monitor/topology/getServers {tier, tr}:
 * {status, data:[{sName, uiDName, serverIP, ...}]} of that tier's servers.</li>
 * </ul>
 * The topology is the directory $NS_WDIR/topology/&lt;name&gt; (Tier.conf, Server.conf,
 * Instance.conf, pipe-separated as the topology store writes them) or a JSON file
 * {tiers:[...], servers:[...], instances:[...]} with the beans' field names. The samples are a JSON
 * file [{mg, metric, subject:"T1&gt;S1&gt;I1", values:[...]}], spread over whatever duration is asked.
 * Both are read again at every request. Every request is kept (received()) and logged on one line.
 *
 * Start: java -cp stubs/target/classes:&lt;gson jar&gt; [-DNS_WDIR=work] stubs.dashboard.DashboardServerStandIn
 *        [port, default 8011] [topology name or .json file] [samples .json file]
 */
public class DashboardServerStandIn
{
  public static final String BASE = "/DashboardServer/v2/";
  public static final int DEFAULT_PORT = 8011;

  static
  {
    System.setProperty("java.awt.headless", "true");
  }

  /** One request as it came in, with the answer given. */
  public static final class Received
  {
    public final String method;
    public final String path;
    public final String body;
    public final int status;
    public final String answer;

    Received(String method, String path, String body, int status, String answer)
    {
      this.method = method;
      this.path = path;
      this.body = body;
      this.status = status;
      this.answer = answer;
    }

    /** The body as a JSON object, or null when it is none. */
    public JsonObject json()
    {
      try
      {
        return JsonParser.parseString(body).getAsJsonObject();
      }
      catch (RuntimeException e)
      {
        return null;
      }
    }
  }

  private static final class Answer
  {
    final int code;
    final String type;
    final byte[] body;

    Answer(int code, String type, byte[] body)
    {
      this.code = code;
      this.type = type;
      this.body = body;
    }
  }

  /** One graph: its label and the samples held for it. */
  private static final class Graph
  {
    final String label;
    final double[] values;

    Graph(String label, double[] values)
    {
      this.label = label;
      this.values = values;
    }
  }

  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  private static final String[] TIER_FIELDS = {"tierName", "tierId", "tierDescription", "tierDepth"};
  private static final String[] SERVER_FIELDS = {"serverName", "serverDisplayName", "serverId", "tierId", "useCmon", "sshEnable",
      "username", "password", "javaHome", "cavMonHome", "isAgentless", "machineType", "autoScale", "discoveryTime", "lastConTime",
      "disConTime", "inactive"};
  private static final String[] INSTANCE_FIELDS = {"instanceName", "instanceDisplayName", "instanceDescription", "instanceType",
      "instanceId", "serverId", "tierId", "userName", "password", "appName", "bciPort", "jmxPort", "javaVersion", "jvmType",
      "searchPattern", "gcFileName", "discoveryTime", "lastConTime", "lastDisConTime", "inactive", "instUsedBy"};
  private static final List<String> NUMBERS = List.of("tierId", "tierDepth", "serverId", "autoScale", "lastConTime", "disConTime",
      "inactive", "instanceType", "instanceId", "bciPort", "jmxPort", "lastDisConTime");
  private static final Color[] COLORS = {new Color(0x1f77b4), new Color(0xff7f0e), new Color(0x2ca02c), new Color(0xd62728),
      new Color(0x9467bd), new Color(0x8c564b)};

  private final HttpServer server;
  private final File workDir;
  private final String topology;
  private final File samples;
  private final List<Received> received = new CopyOnWriteArrayList<>();
  private final ScheduledExecutorService callbacks = Executors.newScheduledThreadPool(2, r -> {
    Thread t = new Thread(r, "dashboard-callback");
    t.setDaemon(true);
    return t;
  });

  private DashboardServerStandIn(int port, File workDir, String topology, File samples) throws IOException
  {
    this.workDir = workDir;
    this.topology = topology;
    this.samples = samples;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  /**
   * Starts the server on 127.0.0.1; port 0 takes a free port. topology is a name under
   * workDir/topology or a .json file, samples a .json file; both may be null.
   */
  public static DashboardServerStandIn start(int port, File workDir, String topology, File samples) throws IOException
  {
    DashboardServerStandIn standIn = new DashboardServerStandIn(port, workDir, topology, samples);
    standIn.server.start();
    return standIn;
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
    callbacks.shutdownNow();
  }

  /** Every request received, in order. */
  public List<Received> received()
  {
    return received;
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Answer answer;
    try
    {
      answer = route(method, path, body);
    }
    catch (Exception e)
    {
      answer = status(500, "DashboardServer stand-in could not answer: " + e);
    }
    String text = answer.type.startsWith("application/json") ? new String(answer.body, StandardCharsets.UTF_8) : answer.body.length + " bytes";
    received.add(new Received(method, path, body, answer.code, text));
    System.out.println("DashboardServer stand-in: " + method + " " + path + " -> " + answer.code + " " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
    exchange.getResponseHeaders().set("Content-Type", answer.type);
    exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(answer.body);
    }
  }

  private Answer route(String method, String path, String body) throws IOException
  {
    if ("GET".equals(method) && path.startsWith("/logs/"))
      return file(path.substring("/logs/".length()));
    if (!path.startsWith(BASE))
      return status(404, "No API " + path);
    String api = path.substring(BASE.length());
    if ("GET".equals(method) && api.startsWith("monitor/topology/getAttributes/"))
      return attributes(api.substring("monitor/topology/getAttributes/".length()).split("/"));
    if (!"POST".equals(method))
      return status(405, method + " is not served for " + path);
    JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    switch (api)
    {
    case "diagnosticTools/threadDump/take":
      return diagnostic("Thread dump", req);
    case "diagnosticTools/heapDump/take":
      return diagnostic("Heap dump", req);
    case "diagnosticTools/jfr/start":
      return diagnostic("JFR", req);
    case "diagnosticTools/tcpDump/take":
      return tcpDump(req);
    case "webreport/report/generateChart":
      return generateChart(req);
    case "webreport/report/generateReport":
      return generateReport(req);
    case "web/dashboard/widget/load":
      return widgetLoad(req);
    case "web/dashboard/metaData":
      return metaData(req);
    case "monitor/topology/getServers":
      return servers(req);
    default:
      return status(404, "No API " + path);
    }
  }

  // ------------------------------------------------------------------ diagnostic tools

  private Answer diagnostic(String kind, JsonObject req) throws IOException
  {
    String[] target = target(req);
    if (target[0] == null || target[1] == null || target[2] == null)
      return status(400, kind + ": the request names no tier, server and instance");
    String where = target[0] + ">" + target[1] + ">" + target[2];
    JsonObject[] topo = topology();
    if (topo != null)
    {
      JsonObject srv = find(topo[1], "tierName", target[0], "serverDisplayName", target[1]);
      if (srv == null || find(topo[2], "tierId", str(srv, "tierId"), "serverId", str(srv, "serverId"), "instanceName", target[2]) == null)
        return status(404, kind + ": instance " + where + " is not in topology " + topology);
    }

    long delay;
    String done;
    if ("JFR".equals(kind))
    {
      delay = seconds(str(req, "duration")) * 1000;
      done = "JFR of " + str(req, "duration") + " recorded on " + where + (str(req, "fileName") != null ? " to " + str(req, "fileName") : "");
    }
    else
    {
      long count = Math.max(1, num(req, "count", 1));
      delay = (count - 1) * num(req, "interval", 0);
      done = kind + " taken " + count + " time(s) on " + where;
    }
    String url = str(req, "url");
    if (url != null && !url.isEmpty())
    {
      long alertId = num(req, "alertId", -1);
      callbacks.schedule(() -> postBack(url, alertId, done), delay, TimeUnit.MILLISECONDS);
    }
    return status(200, kind + " of " + where + " started for TR " + str(req, "tr"));
  }

  /** Posts the result of a diagnostic to the url its request carried, as DiagnosticResponse. */
  private void postBack(String url, long alertId, String msg)
  {
    JsonObject result = new JsonObject();
    result.addProperty("alertId", alertId);
    result.addProperty("status", "Success");
    result.addProperty("msg", msg);
    try
    {
      HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
      con.setConnectTimeout(10000);
      con.setReadTimeout(10000);
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = con.getOutputStream())
      {
        out.write(GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
      }
      System.out.println("DashboardServer stand-in: callback " + url + " " + result + " -> " + con.getResponseCode());
      con.disconnect();
    }
    catch (IOException e)
    {
      System.out.println("DashboardServer stand-in: callback " + url + " failed: " + e);
    }
  }

  private Answer tcpDump(JsonObject req) throws IOException
  {
    String[] target = target(req);
    if (target[0] == null || target[1] == null)
      return status(400, "TCP dump: the request names no tier and server");
    JsonObject[] topo = topology();
    if (topo != null && find(topo[1], "tierName", target[0], "serverDisplayName", target[1]) == null)
      return status(404, "TCP dump: server " + target[0] + ">" + target[1] + " is not in topology " + topology);
    return status(200, "TCP dump of " + target[0] + ">" + target[1] + " port " + num(req, "port", 0) + " started for TR " + str(req, "tr")
        + ": at most " + num(req, "numPackets", 0) + " packets, " + num(req, "maxDuration", 0) + " " + str(req, "timeUnit") + ", "
        + num(req, "memorySize", 0) + " " + str(req, "sizeUnit"));
  }

  /** Tier, server and instance of a request: from subject tags (the instance is every tag after Server), or named fields. */
  private static String[] target(JsonObject req)
  {
    JsonObject subject = obj(req, "subject");
    if (subject == null || !subject.has("tags"))
      return new String[] {str(req, "tier"), str(req, "serverN"), str(req, "instance")};
    String tier = null, srv = null, instance = null;
    for (JsonElement e : subject.getAsJsonArray("tags"))
    {
      JsonObject tag = e.getAsJsonObject();
      if (srv != null)
        instance = instance == null ? str(tag, "value") : instance + ">" + str(tag, "value");
      else if ("Tier".equals(str(tag, "key")))
        tier = str(tag, "value");
      else if ("Server".equals(str(tag, "key")))
        srv = str(tag, "value");
    }
    return new String[] {tier, srv, instance};
  }

  private static long seconds(String duration)
  {
    if (duration == null || duration.isEmpty())
      return 0;
    char unit = duration.charAt(duration.length() - 1);
    long n = Long.parseLong(Character.isDigit(unit) ? duration : duration.substring(0, duration.length() - 1));
    return unit == 'h' ? n * 3600 : unit == 'm' ? n * 60 : n;
  }

  // ------------------------------------------------------------------ topology

  private Answer attributes(String[] parts) throws IOException
  {
    JsonObject[] topo = topology();
    if (topo == null)
      return status(404, "No topology given to the DashboardServer stand-in");
    JsonArray list;
    if (parts.length == 1 && "Tiers".equals(parts[0]))
      list = topo[0].getAsJsonArray("list");
    else if (parts.length == 3 && "Tiers".equals(parts[0]) && "Servers".equals(parts[2]))
      list = filter(topo[1], "tierId", parts[1]);
    else if (parts.length == 5 && "Tiers".equals(parts[0]) && "Servers".equals(parts[2]) && "Instances".equals(parts[4]))
      list = filter(filter(topo[2], "tierId", parts[1]), "serverId", parts[3]);
    else
      return status(404, "No topology attribute " + String.join("/", parts));
    return json(200, list);
  }

  private Answer servers(JsonObject req) throws IOException
  {
    JsonObject[] topo = topology();
    JsonObject reply = new JsonObject();
    JsonArray data = new JsonArray();
    if (topo != null)
    {
      for (JsonElement e : filter(topo[1], "tierName", str(req, "tier")))
      {
        JsonObject s = e.getAsJsonObject();
        JsonObject dto = new JsonObject();
        dto.addProperty("sName", str(s, "serverDisplayName"));
        dto.addProperty("uiDName", str(s, "serverDisplayName"));
        dto.addProperty("serverIP", str(s, "serverName"));
        dto.addProperty("cavMonHome", str(s, "cavMonHome"));
        dto.addProperty("machineType", str(s, "machineType"));
        data.add(dto);
      }
    }
    reply.addProperty("status", data.size() > 0);
    reply.add("data", data);
    return json(200, reply);
  }

  /**
   * Tiers, servers and instances, each as {list:[...]}; servers carry tierName, instances tierName
   * and serverName. Null when no topology was given.
   */
  private JsonObject[] topology() throws IOException
  {
    if (topology == null)
      return null;
    JsonArray tiers, servers, instances;
    if (topology.endsWith(".json"))
    {
      JsonObject all = JsonParser.parseString(Files.readString(new File(topology).toPath())).getAsJsonObject();
      tiers = arrayOrEmpty(all, "tiers");
      servers = arrayOrEmpty(all, "servers");
      instances = arrayOrEmpty(all, "instances");
    }
    else
    {
      File dir = new File(workDir, "topology/" + topology);
      tiers = readConf(new File(dir, "Tier.conf"), TIER_FIELDS);
      servers = readConf(new File(dir, "Server.conf"), SERVER_FIELDS);
      instances = readConf(new File(dir, "Instance.conf"), INSTANCE_FIELDS);
    }
    for (JsonElement e : servers)
    {
      JsonObject s = e.getAsJsonObject();
      JsonObject tier = find(list(tiers), "tierId", str(s, "tierId"));
      if (tier != null)
        s.addProperty("tierName", str(tier, "tierName"));
    }
    for (JsonElement e : instances)
    {
      JsonObject i = e.getAsJsonObject();
      JsonObject srv = find(list(servers), "tierId", str(i, "tierId"), "serverId", str(i, "serverId"));
      if (srv != null)
      {
        i.addProperty("tierName", str(srv, "tierName"));
        i.addProperty("serverName", str(srv, "serverName"));
      }
    }
    return new JsonObject[] {list(tiers), list(servers), list(instances)};
  }

  /** The lines of a conf file (no comments) as objects with the given field names. */
  private static JsonArray readConf(File file, String[] fields) throws IOException
  {
    JsonArray list = new JsonArray();
    for (String line : Files.readAllLines(file.toPath()))
    {
      if (line.trim().isEmpty() || line.startsWith("#"))
        continue;
      String[] values = line.split("\\|");
      JsonObject o = new JsonObject();
      for (int i = 0; i < fields.length && i < values.length; i++)
      {
        if (!NUMBERS.contains(fields[i]))
          o.addProperty(fields[i], values[i]);
        else if (values[i].matches("-?\\d+"))
          o.addProperty(fields[i], Long.parseLong(values[i]));
      }
      list.add(o);
    }
    return list;
  }

  private static JsonObject list(JsonArray array)
  {
    JsonObject o = new JsonObject();
    o.add("list", array);
    return o;
  }

  private static JsonArray filter(JsonObject holder, String key, String value)
  {
    return filter(holder.getAsJsonArray("list"), key, value);
  }

  private static JsonArray filter(JsonArray array, String key, String value)
  {
    JsonArray out = new JsonArray();
    for (JsonElement e : array)
      if (value != null && value.equals(str(e.getAsJsonObject(), key)))
        out.add(e);
    return out;
  }

  /** The first object of the holder's list whose fields have the given values (key, value, ...). */
  private static JsonObject find(JsonObject holder, String... keyValues)
  {
    JsonArray found = holder.getAsJsonArray("list");
    for (int i = 0; i < keyValues.length; i += 2)
      found = filter(found, keyValues[i], keyValues[i + 1]);
    return found.size() == 0 ? null : found.get(0).getAsJsonObject();
  }

  // ------------------------------------------------------------------ samples, metadata, widget data

  /** The held samples by "mg|metric|subject". */
  private Map<String, double[]> samples() throws IOException
  {
    Map<String, double[]> held = new LinkedHashMap<>();
    if (samples == null)
      return held;
    for (JsonElement e : JsonParser.parseString(Files.readString(samples.toPath())).getAsJsonArray())
    {
      JsonObject s = e.getAsJsonObject();
      held.put(str(s, "mg") + "|" + str(s, "metric") + "|" + str(s, "subject"), GSON.fromJson(s.get("values"), double[].class));
    }
    return held;
  }

  private static String metric(JsonObject measure)
  {
    if (measure == null)
      return null;
    if (str(measure, "metric") != null)
      return str(measure, "metric");
    JsonArray metrics = measure.has("metrics") && measure.get("metrics").isJsonArray() ? measure.getAsJsonArray("metrics") : null;
    return metrics == null || metrics.size() == 0 ? null : metrics.get(0).getAsString();
  }

  private static String subjectPath(JsonObject subject)
  {
    List<String> values = new ArrayList<>();
    if (subject != null && subject.has("tags"))
      for (JsonElement t : subject.getAsJsonArray("tags"))
        values.add(str(t.getAsJsonObject(), "value"));
    return String.join(">", values);
  }

  /** The graph of a graph context: label "subject (mg - metric)" and the samples held for it. */
  private static Graph graph(JsonObject gCtx, Map<String, double[]> held)
  {
    JsonObject measure = obj(gCtx, "measure");
    String mg = measure == null ? null : str(measure, "mg");
    String subject = subjectPath(obj(gCtx, "subject"));
    double[] values = held.get(mg + "|" + metric(measure) + "|" + subject);
    return new Graph(subject + " (" + mg + " - " + metric(measure) + ")", values == null ? new double[0] : values);
  }

  private Answer widgetLoad(JsonObject req) throws IOException
  {
    JsonObject dataCtx = obj(obj(req, "tsdbCtx"), "dataCtx");
    JsonArray gCtx = dataCtx == null ? null : arrayOrEmpty(dataCtx, "gCtx");
    if (gCtx == null || gCtx.size() == 0)
      return status(400, "No graph context in tsdbCtx.dataCtx.gCtx");
    Map<String, double[]> held = samples();
    JsonArray data = new JsonArray();
    for (JsonElement g : gCtx)
    {
      JsonObject graphData = new JsonObject();
      graphData.add("avg", GSON.toJsonTree(g.isJsonObject() ? graph(g.getAsJsonObject(), held).values : new double[0]));
      data.add(graphData);
    }
    JsonObject frequency = new JsonObject();
    frequency.add("data", data);
    JsonArray mFrequency = new JsonArray();
    mFrequency.add(frequency);
    JsonObject grpData = new JsonObject();
    grpData.add("mFrequency", mFrequency);
    JsonObject reply = statusObject(200, data.size() + " graph(s) loaded");
    reply.add("grpData", grpData);
    return json(200, reply);
  }

  private Answer metaData(JsonObject req) throws IOException
  {
    JsonObject grpBy = obj(req, "grpBy");
    String baseKey = grpBy == null ? null : str(obj(grpBy, "measure"), "mg") + "|" + metric(obj(grpBy, "measure")) + "|" + subjectPath(obj(grpBy, "subject"));
    JsonObject pattern = obj(req, "patternMatch");
    double[] baseline = pattern == null || !pattern.has("baseLineData") || pattern.get("baseLineData").isJsonNull() ? null
        : GSON.fromJson(pattern.get("baseLineData"), double[].class);
    long threshold = pattern == null ? 0 : num(pattern, "pThreshold", 0);
    JsonArray flags = arrayOrEmpty(req, "flags");
    boolean inverse = flags.size() > 0 && (flags.get(0).getAsInt() & 0x0008) != 0;
    JsonObject lookup = obj(req, "metricSetToLookup");

    Map<String, double[]> held = samples();
    List<JsonObject> groups = new ArrayList<>();
    List<String> seen = new ArrayList<>();
    for (JsonElement e : lookup == null ? new JsonArray() : arrayOrEmpty(lookup, "indicesInfo"))
    {
      JsonObject measure = obj(e.getAsJsonObject(), "measure");
      JsonArray tags = arrayOrEmpty(obj(e.getAsJsonObject(), "subject"), "tags");
      String prefix = str(measure, "mg") + "|" + metric(measure) + "|";
      for (Map.Entry<String, double[]> s : held.entrySet())
      {
        if (!s.getKey().startsWith(prefix) || s.getKey().equals(baseKey) || seen.contains(s.getKey()))
          continue;
        String[] values = s.getKey().substring(prefix.length()).split(">");
        if (values.length != tags.size() || !matches(tags, values))
          continue;
        double pMatch = 0;
        if (pattern != null)
        {
          pMatch = Math.round((inverse ? -1 : 1) * 100 * correlation(baseline, s.getValue()));
          if (pMatch < threshold)
            continue;
        }
        seen.add(s.getKey());
        groups.add(group(measure, tags, values, pMatch));
      }
    }
    groups.sort((a, b) -> Double.compare(b.getAsJsonArray("mdata").get(0).getAsJsonObject().get("pMatch").getAsDouble(),
        a.getAsJsonArray("mdata").get(0).getAsJsonObject().get("pMatch").getAsDouble()));
    JsonObject reply = statusObject(200, groups.size() + " graph(s) found");
    reply.add("grpMetaData", GSON.toJsonTree(groups));
    return json(200, reply);
  }

  private static boolean matches(JsonArray tags, String[] values)
  {
    for (int k = 0; k < values.length; k++)
    {
      String wanted = str(tags.get(k).getAsJsonObject(), "value");
      if (!"All".equals(wanted) && !values[k].equals(wanted))
        return false;
    }
    return true;
  }

  private static JsonObject group(JsonObject measure, JsonArray tags, String[] values, double pMatch)
  {
    JsonArray subjectTags = new JsonArray();
    for (int k = 0; k < values.length; k++)
    {
      JsonObject tag = new JsonObject();
      tag.addProperty("key", str(tags.get(k).getAsJsonObject(), "key"));
      tag.addProperty("value", values[k]);
      tag.addProperty("mode", 0);
      subjectTags.add(tag);
    }
    JsonObject subject = new JsonObject();
    subject.add("tags", subjectTags);
    JsonObject m = measure.deepCopy();
    m.addProperty("metric", metric(measure));
    JsonObject mdata = new JsonObject();
    mdata.add("measure", m);
    mdata.add("subject", subject);
    mdata.addProperty("pMatch", pMatch);
    JsonArray list = new JsonArray();
    list.add(mdata);
    JsonObject group = new JsonObject();
    group.addProperty("title", String.join(">", values) + " (" + str(measure, "mg") + " - " + metric(measure) + ")");
    group.add("mdata", list);
    return group;
  }

  /** Pearson correlation over the common length, 0 when it can't be told. */
  static double correlation(double[] a, double[] b)
  {
    int n = a == null || b == null ? 0 : Math.min(a.length, b.length);
    if (n < 2)
      return 0;
    double ma = 0, mb = 0;
    for (int i = 0; i < n; i++)
    {
      ma += a[i] / n;
      mb += b[i] / n;
    }
    double cov = 0, va = 0, vb = 0;
    for (int i = 0; i < n; i++)
    {
      cov += (a[i] - ma) * (b[i] - mb);
      va += (a[i] - ma) * (a[i] - ma);
      vb += (b[i] - mb) * (b[i] - mb);
    }
    return va == 0 || vb == 0 ? 0 : cov / Math.sqrt(va * vb);
  }

  // ------------------------------------------------------------------ reports and charts

  private Answer generateChart(JsonObject req) throws IOException
  {
    JsonObject basic = obj(req, "basic");
    JsonArray sets = arrayOrEmpty(obj(req, "metric"), "selMtrData");
    if (sets.size() == 0)
      return report(req, 400, "No graphs to chart: metric.selMtrData is empty", null);
    JsonObject alert = obj(req, "reportAlertDto");
    int type = (int) (alert == null ? 0 : num(alert, "chartType", 0));
    boolean separate = alert != null && alert.has("seperateGraphForAlert") && alert.get("seperateGraphForAlert").getAsBoolean();
    Map<String, double[]> held = samples();
    File dir = new File(workDir, "webapps/common/unifiedConfig/alert/charts");
    Files.createDirectories(dir.toPath());
    int made = 0;
    for (int s = 0; s < sets.size(); s++)
    {
      JsonObject set = sets.get(s).getAsJsonObject();
      String name = safe(str(set, "rsName") != null ? str(set, "rsName") : str(basic, "rName"));
      JsonArray gCtx = arrayOrEmpty(set, "gCtx");
      List<Graph> all = new ArrayList<>();
      for (int i = 0; i < gCtx.size(); i++)
      {
        if (!gCtx.get(i).isJsonObject())
          continue;
        Graph graph = graph(gCtx.get(i).getAsJsonObject(), held);
        all.add(graph);
        if (separate)
        {
          drawChart(new File(dir, "netstorm_" + name + "_" + i + "_" + s + "_" + type + ".png"), graph.label, List.of(graph), req, type);
          made++;
        }
      }
      if (!separate && !all.isEmpty())
      {
        drawChart(new File(dir, "netstorm_" + name + ".png"), name, all, req, type);
        made++;
      }
    }
    if (made == 0)
      return report(req, 400, "No graphs to chart: metric.selMtrData[].gCtx is empty", null);
    return report(req, 200, made + " chart(s) written to " + dir, dir.getPath());
  }

  private Answer generateReport(JsonObject req) throws IOException
  {
    JsonObject basic = obj(req, "basic");
    JsonObject metric = obj(req, "metric");
    String name = safe(str(basic, "rName"));
    if (name == null)
      return report(req, 400, "The report has no name (basic.rName)", null);
    long tr = num(basic, "tr", -1);
    boolean word = num(basic, "rType", -1) == 1;
    File dir = new File(workDir, "logs/TR" + tr + "/reports/" + (word ? "wordReports/" : "htmlReports/") + name);
    File file = new File(dir, word ? name + ".rtf" : "index.html");
    Files.createDirectories(dir.toPath());

    Map<String, double[]> held = samples();
    List<Graph> graphs = new ArrayList<>();
    for (JsonElement set : arrayOrEmpty(metric, "selMtrData"))
      for (JsonElement g : arrayOrEmpty(set.getAsJsonObject(), "gCtx"))
        if (g.isJsonObject())
          graphs.add(graph(g.getAsJsonObject(), held));
    JsonObject duration = obj(obj(req, "preset"), "duration");
    String period = "TR " + tr + ", " + time(num(duration, "st", 0)) + " to " + time(num(duration, "et", 0));
    String template = str(metric, "tName") != null ? "Favourite or template: " + str(metric, "tName") : null;

    StringBuilder out = new StringBuilder();
    if (word)
    {
      out.append("{\\rtf1\\ansi\\deff0 {\\b ").append(rtf(name)).append("}\\par ").append(rtf(period)).append("\\par ");
      if (template != null)
        out.append(rtf(template)).append("\\par ");
      out.append("Graph\\tab Samples\\tab Min\\tab Avg\\tab Max\\par ");
      for (Graph g : graphs)
        out.append(rtf(g.label)).append("\\tab ").append(String.join("\\tab ", stats(g.values))).append("\\par ");
      out.append("}");
    }
    else
    {
      out.append("<html><head><meta charset=\"UTF-8\"><title>").append(html(name)).append("</title></head><body><h1>")
          .append(html(name)).append("</h1><p>").append(html(period)).append("</p>");
      if (template != null)
        out.append("<p>").append(html(template)).append("</p>");
      out.append("<table border=\"1\"><tr><th>Graph</th><th>Samples</th><th>Min</th><th>Avg</th><th>Max</th></tr>");
      for (Graph g : graphs)
        out.append("<tr><td>").append(html(g.label)).append("</td><td>").append(String.join("</td><td>", stats(g.values))).append("</td></tr>");
      out.append("</table>");
      if (!graphs.isEmpty() && (metric == null || !metric.has("inChart") || metric.get("inChart").getAsBoolean()))
      {
        drawChart(new File(dir, "chart.png"), name, graphs, req, 0);
        out.append("<p><img src=\"chart.png\" alt=\"chart\"></p>");
      }
      out.append("</body></html>");
    }
    Files.writeString(file.toPath(), out.toString());
    return report(req, 200, "Report " + name + " written to " + file, file.getPath());
  }

  private static String[] stats(double[] v)
  {
    if (v.length == 0)
      return new String[] {"0", "-", "-", "-"};
    double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
    for (double d : v)
    {
      min = Math.min(min, d);
      max = Math.max(max, d);
      sum += d;
    }
    return new String[] {String.valueOf(v.length), fmt(min), fmt(sum / v.length), fmt(max)};
  }

  /** The answer of a report or chart, in the shape of ReportGenerationResponseDTO. */
  private static Answer report(JsonObject req, int code, String msg, String path)
  {
    JsonObject basic = obj(req, "basic");
    JsonObject reply = statusObject(code, msg);
    reply.add("cctx", req.get("cctx"));
    reply.addProperty("rName", str(basic, "rName"));
    reply.addProperty("rType", num(basic, "rType", -1));
    reply.addProperty("tr", num(basic, "tr", -1));
    reply.addProperty("reportGenStatus", code == 200);
    reply.addProperty("reportGenTime", System.currentTimeMillis());
    reply.addProperty("rptPath", path);
    return json(code, reply);
  }

  /** Draws the graphs over the request's preset.duration, with the alert window of reportAlertDto shaded. */
  private static void drawChart(File file, String title, List<Graph> graphs, JsonObject req, int chartType) throws IOException
  {
    JsonObject duration = obj(obj(req, "preset"), "duration");
    JsonObject alert = obj(req, "reportAlertDto");
    long st = num(duration, "st", 0), et = num(duration, "et", 0);
    long alertSt = num(alert, "alertSt", 0), alertEt = num(alert, "alertEt", 0);
    int w = 640, left = 60, top = 30, ph = 220, pw = w - left - 20, h = top + ph + 40 + 16 * graphs.size();
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, w, h);

    double min = 0, max = 0;
    boolean any = false;
    for (Graph graph : graphs)
      for (double v : graph.values)
      {
        min = Math.min(min, v);
        max = Math.max(max, v);
        any = true;
      }
    if (max == min)
      max = min + 1;
    int base = top + ph;
    if (et > st && alertSt > 0)
    {
      int x1 = left + (int) (pw * (Math.max(alertSt, st) - st) / (et - st));
      int x2 = left + (int) (pw * (Math.min(alertEt > 0 ? alertEt : et, et) - st) / (et - st));
      g.setColor(new Color(255, 220, 220));
      g.fillRect(x1, top, Math.max(1, x2 - x1), ph);
    }
    g.setColor(Color.BLACK);
    g.drawString(title, left, top - 10);
    g.drawLine(left, top, left, base);
    g.drawLine(left, base, left + pw, base);
    g.drawString(fmt(max), 5, top + 10);
    g.drawString(fmt(min), 5, base);
    g.drawString(time(st), left, base + 15);
    g.drawString(time(et), left + pw - g.getFontMetrics().stringWidth(time(et)), base + 15);
    if (!any)
      g.drawString("No samples held for " + (graphs.size() == 1 ? "this graph" : "these graphs"), left + pw / 2 - 90, top + ph / 2);

    for (int k = 0; k < graphs.size(); k++)
    {
      double[] v = graphs.get(k).values;
      Color color = COLORS[k % COLORS.length];
      g.setColor(color);
      int n = v.length;
      int[] xs = new int[n + 2], ys = new int[n + 2];
      for (int i = 0; i < n; i++)
      {
        xs[i] = left + (n == 1 ? pw / 2 : (int) ((long) pw * i / (n - 1)));
        ys[i] = base - (int) (ph * (v[i] - min) / (max - min));
      }
      if (chartType == 1)
      {
        int bar = Math.max(1, pw / Math.max(1, n * graphs.size()));
        for (int i = 0; i < n; i++)
          g.fillRect(left + (int) ((long) pw * i / n) + k * bar, ys[i], Math.max(1, bar - 1), base - ys[i]);
      }
      else if (chartType == 2 && n > 0)
      {
        xs[n] = xs[n - 1];
        ys[n] = base;
        xs[n + 1] = xs[0];
        ys[n + 1] = base;
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g.fillPolygon(new Polygon(xs, ys, n + 2));
        g.setComposite(AlphaComposite.SrcOver);
      }
      else
      {
        g.setStroke(new BasicStroke(2));
        g.drawPolyline(xs, ys, n);
      }
      g.fillRect(left, base + 26 + 16 * k, 10, 10);
      g.setColor(Color.BLACK);
      g.drawString(graphs.get(k).label, left + 16, base + 36 + 16 * k);
    }
    g.dispose();
    ImageIO.write(image, "png", file);
  }

  // ------------------------------------------------------------------ files under $NS_WDIR/logs

  private Answer file(String relative) throws IOException
  {
    File logs = new File(workDir, "logs").getCanonicalFile();
    File file = new File(logs, relative).getCanonicalFile();
    if (!file.toPath().startsWith(logs.toPath()) || !file.isFile())
      return status(404, "No file /logs/" + relative);
    String name = file.getName();
    String type = name.endsWith(".html") ? "text/html" : name.endsWith(".png") ? "image/png" : name.endsWith(".rtf") ? "application/rtf"
        : "application/octet-stream";
    return new Answer(200, type, Files.readAllBytes(file.toPath()));
  }

  // ------------------------------------------------------------------ helpers

  private static JsonObject statusObject(int code, String msg)
  {
    JsonObject status = new JsonObject();
    status.addProperty("httpCode", code);
    status.addProperty("code", code);
    status.addProperty("msg", msg);
    JsonObject reply = new JsonObject();
    reply.add("status", status);
    return reply;
  }

  private static Answer status(int code, String msg)
  {
    return json(code, statusObject(code, msg));
  }

  private static Answer json(int code, JsonElement body)
  {
    return new Answer(code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
  }

  private static JsonObject obj(JsonObject o, String key)
  {
    return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
  }

  private static JsonArray arrayOrEmpty(JsonObject o, String key)
  {
    return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
  }

  private static String str(JsonObject o, String key)
  {
    return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }

  private static long num(JsonObject o, String key, long dflt)
  {
    try
    {
      return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : dflt;
    }
    catch (RuntimeException e)
    {
      return dflt;
    }
  }

  /** A name made safe for a file name: every character but letters, digits, '.', '-' and '_' becomes '_'. */
  private static String safe(String name)
  {
    return name == null ? null : name.replaceAll("[^A-Za-z0-9._-]", "_");
  }

  private static String fmt(double v)
  {
    return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
  }

  private static String time(long ms)
  {
    return new SimpleDateFormat("MM/dd HH:mm:ss").format(new Date(ms));
  }

  private static String html(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private static String rtf(String s)
  {
    return s.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}");
  }

  public static void main(String[] args) throws IOException
  {
    String work = System.getProperty("NS_WDIR", System.getenv("NS_WDIR") != null ? System.getenv("NS_WDIR") : "work");
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    String topology = args.length > 1 ? args[1] : null;
    File samples = args.length > 2 ? new File(args[2]) : null;
    DashboardServerStandIn standIn = start(port, new File(work), topology, samples);
    System.out.println("DashboardServer stand-in on http://127.0.0.1:" + standIn.getPort() + BASE + ", work directory " + work
        + ", topology " + topology + ", samples " + samples);
  }
}
