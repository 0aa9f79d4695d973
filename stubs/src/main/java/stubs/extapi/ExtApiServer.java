package stubs.extapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN, not the real services: one small HTTP server on 127.0.0.1 for the remote APIs that the
 * alert extension plug-ins call, written from what the plug-ins send and read.
 * <ul>
 * <li>ServiceNow table API: POST /api/now/table/incident creates an incident (new number and
 * sys_id), PUT/PATCH/POST /api/now/table/incident/{sys_id} updates it (Basic auth needed).</li>
 * <li>ServiceNow SOAP: POST /incident.do?SOAP with an insert or update element (text/xml).</li>
 * <li>PagerDuty events v1 (POST /generic/2010-04-15/create_event.json) and v2 (POST /v2/enqueue):
 * trigger, acknowledge, resolve; answer the incident_key or dedup_key.</li>
 * <li>Slack: GET or POST /api/chat.postMessage (token, channel, text or attachments).</li>
 * <li>Microsoft Teams webhook: POST /webhook/{name} with a MessageCard.</li>
 * <li>Webex: POST /v1/access_token (refresh_token grant, answers a token and its expiry) and POST
 * /v1/messages (Bearer token needed).</li>
 * <li>Another Alert Manager: POST /DashboardServer/web/AlertDataService/genCustomAlert.</li>
 * <li>A plain REST API for config-driven extensions: POST /rest/token (client_id, client_secret),
 * POST /rest/incidents and PUT /rest/incidents/{id} (Bearer token needed).</li>
 * </ul>
 * Every request is kept; GET /_received lists them as JSON, and received() gives them in-process.
 * Start: {@code java stubs.extapi.ExtApiServer [port]} (default 8099, the port of the example
 * configs under work/webapps/sys/CavExtensionsConfig).
 */
public class ExtApiServer
{
  public static final int DEFAULT_PORT = 8099;

  /** One request as it came in, with the answer given. */
  public static final class Received
  {
    public final String method;
    public final String path;
    public final String query;
    public final Map<String, String> headers;
    /** Query and form parameters, URL-decoded. */
    public final Map<String, String> params;
    public final String body;
    public int status;
    public String answer;

    Received(String method, String path, String query, Map<String, String> headers, Map<String, String> params, String body)
    {
      this.method = method;
      this.path = path;
      this.query = query;
      this.headers = headers;
      this.params = params;
      this.body = body;
    }

    /** The body as a JSON object, or null when it is none. */
    public JsonObject json()
    {
      return parseObject(body);
    }
  }

  private static final class Answer
  {
    final int status;
    final String contentType;
    final String body;

    Answer(int status, String contentType, String body)
    {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }
  }

  private static final String JSON = "application/json";
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private final HttpServer server;
  private final List<Received> received = new ArrayList<>();
  private final Map<String, Map<String, String>> incidents = new ConcurrentHashMap<>();
  private final Map<String, String> pagerDutyEvents = new ConcurrentHashMap<>();
  private final Map<String, Long> tokens = new ConcurrentHashMap<>();
  private final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
  private volatile long tokenLifetimeSeconds = 3600;
  private int counter = 0;

  private ExtApiServer(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  /** Starts the server on 127.0.0.1; port 0 takes a free port. */
  public static ExtApiServer start(int port) throws IOException
  {
    ExtApiServer extApi = new ExtApiServer(port);
    extApi.server.start();
    return extApi;
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  /** Lifetime in seconds of the tokens given from now on. */
  public void setTokenLifetime(long seconds)
  {
    tokenLifetimeSeconds = seconds;
  }

  public List<Received> received()
  {
    synchronized (received)
    {
      return new ArrayList<>(received);
    }
  }

  /** The requests of a method whose path starts with the prefix. */
  public List<Received> received(String method, String pathPrefix)
  {
    List<Received> matching = new ArrayList<>();
    for (Received request : received())
      if (request.method.equals(method) && request.path.startsWith(pathPrefix))
        matching.add(request);
    return matching;
  }

  /** A ServiceNow incident's fields by sys_id, or null. */
  public Map<String, String> incident(String sysId)
  {
    return incidents.get(sysId);
  }

  /** The state of a PagerDuty incident key: triggered, acknowledged or resolved; null if unknown. */
  public String pagerDutyState(String key)
  {
    return pagerDutyEvents.get(key);
  }

  /** A record of the plain REST API by id, or null. */
  public Map<String, String> record(String id)
  {
    return records.get(id);
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> headers = new LinkedHashMap<>();
    exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(",", values)));
    Map<String, String> params = new LinkedHashMap<>();
    decodeForm(query, params);
    if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded"))
      decodeForm(body, params);

    Answer answer;
    Received request = new Received(method, path, query, headers, params, body);
    try
    {
      answer = answer(request);
    }
    catch (RuntimeException e)
    {
      answer = json(500, error("stand-in failure: " + e));
    }
    if (!path.equals("/_received"))
    {
      request.status = answer.status;
      request.answer = answer.body;
      synchronized (received)
      {
        received.add(request);
      }
    }

    byte[] bytes = answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
    if (answer.contentType != null)
      exchange.getResponseHeaders().set("Content-Type", answer.contentType + "; charset=utf-8");
    if (method.equals("HEAD") || bytes.length == 0)
      exchange.sendResponseHeaders(answer.status, -1);
    else
    {
      exchange.sendResponseHeaders(answer.status, bytes.length);
      try (OutputStream out = exchange.getResponseBody())
      {
        out.write(bytes);
      }
    }
    exchange.close();
  }

  private Answer answer(Received request)
  {
    String path = request.path;
    if (request.method.equals("HEAD"))
      return new Answer(200, null, null);
    if (path.equals("/_received") && request.method.equals("GET"))
      return new Answer(200, JSON, GSON.toJson(received()));
    if (path.startsWith("/api/now/table/incident"))
      return serviceNowTable(request, path.substring("/api/now/table/incident".length()));
    if (path.equals("/incident.do"))
      return serviceNowSoap(request);
    if (path.equals("/generic/2010-04-15/create_event.json") && request.method.equals("POST"))
      return pagerDuty(request, false);
    if (path.equals("/v2/enqueue") && request.method.equals("POST"))
      return pagerDuty(request, true);
    if (path.equals("/api/chat.postMessage"))
      return slack(request);
    if (path.startsWith("/webhook/") && request.method.equals("POST"))
      return teams(request);
    if (path.equals("/v1/access_token") && request.method.equals("POST"))
      return webexToken(request);
    if (path.equals("/v1/messages") && request.method.equals("POST"))
      return webexMessage(request);
    if (path.equals("/DashboardServer/web/AlertDataService/genCustomAlert") && request.method.equals("POST"))
      return customAlert(request);
    if (path.equals("/rest/token") && request.method.equals("POST"))
      return restToken(request);
    if (path.startsWith("/rest/incidents"))
      return restRecord(request, path.substring("/rest/incidents".length()));
    return json(404, error("no such resource: " + request.method + " " + path));
  }

  // ServiceNow

  private Answer serviceNowTable(Received request, String rest)
  {
    if (!basicUser(request))
      return json(401, error("User Not Authenticated"));
    JsonObject body = parseObject(request.body);
    if (rest.isEmpty() || rest.equals("/"))
    {
      if (!request.method.equals("POST") || body == null)
        return json(400, error("a POST with a JSON object creates an incident"));
      return json(201, result(createIncident(fields(body))));
    }
    Map<String, String> incident = incidents.get(rest.substring(1));
    if (incident == null)
      return json(404, error("No Record found"));
    if (request.method.equals("GET"))
      return json(200, result(incident));
    if (body == null)
      return json(400, error("an update needs a JSON object"));
    incident.putAll(fields(body));
    return json(200, result(incident));
  }

  private Answer serviceNowSoap(Received request)
  {
    if (!basicUser(request))
      return new Answer(401, "text/xml", soapFault("User Not Authenticated"));
    if (!request.method.equals("POST") || !request.headers.getOrDefault("content-type", "").contains("xml"))
      return new Answer(415, "text/xml", soapFault("a SOAP call is a POST of text/xml"));
    Element operation;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
      Element body = firstChild(envelope.getDocumentElement(), "Body");
      operation = body == null ? null : firstChild(body, null);
    }
    catch (Exception e)
    {
      return new Answer(400, "text/xml", soapFault("not a SOAP envelope: " + e.getMessage()));
    }
    if (operation == null)
      return new Answer(400, "text/xml", soapFault("empty SOAP body"));
    Map<String, String> fields = new LinkedHashMap<>();
    for (Node child = operation.getFirstChild(); child != null; child = child.getNextSibling())
      if (child instanceof Element)
        fields.put(child.getLocalName(), child.getTextContent());

    Map<String, String> incident;
    if (operation.getLocalName().equals("insert"))
      incident = createIncident(fields);
    else if (operation.getLocalName().equals("update"))
    {
      incident = incidents.get(fields.getOrDefault("sys_id", ""));
      if (incident == null)
        return new Answer(500, "text/xml", soapFault("No Record found for sys_id " + fields.get("sys_id")));
      incident.putAll(fields);
    }
    else
      return new Answer(500, "text/xml", soapFault("unknown operation " + operation.getLocalName()));
    String name = operation.getLocalName() + "Response";
    return new Answer(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
        + "<" + name + " xmlns=\"http://www.service-now.com/incident\"><sys_id>" + incident.get("sys_id") + "</sys_id><number>"
        + incident.get("number") + "</number></" + name + "></SOAP-ENV:Body></SOAP-ENV:Envelope>");
  }

  private synchronized Map<String, String> createIncident(Map<String, String> fields)
  {
    Map<String, String> incident = new LinkedHashMap<>(fields);
    incident.put("number", String.format("INC%07d", 10000 + ++counter));
    incident.put("sys_id", UUID.randomUUID().toString().replace("-", ""));
    incident.putIfAbsent("state", "1");
    incidents.put(incident.get("sys_id"), incident);
    return incident;
  }

  private static boolean basicUser(Received request)
  {
    String auth = request.headers.getOrDefault("authorization", "");
    if (!auth.startsWith("Basic "))
      return false;
    try
    {
      String user = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
      return user.indexOf(':') > 0;
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }

  // PagerDuty

  private Answer pagerDuty(Received request, boolean v2)
  {
    JsonObject event = parseObject(request.body);
    List<String> errors = new ArrayList<>();
    if (event == null)
      return json(400, invalidEvent(List.of("Event object is not JSON")));
    String action = text(event, v2 ? "event_action" : "event_type");
    String keyName = v2 ? "dedup_key" : "incident_key";
    if (text(event, v2 ? "routing_key" : "service_key") == null)
      errors.add((v2 ? "'routing_key'" : "'service_key'") + " is missing");
    if (action == null || !List.of("trigger", "acknowledge", "resolve").contains(action))
      errors.add("'" + (v2 ? "event_action" : "event_type") + "' must be trigger, acknowledge or resolve");
    if (!"trigger".equals(action) && text(event, keyName) == null)
      errors.add("'" + keyName + "' is needed to " + action);
    if ("trigger".equals(action))
    {
      if (v2)
      {
        JsonObject payload = event.has("payload") && event.get("payload").isJsonObject() ? event.getAsJsonObject("payload") : null;
        if (payload == null || text(payload, "summary") == null || text(payload, "source") == null)
          errors.add("'payload' with summary and source is needed to trigger");
        else if (!List.of("critical", "error", "warning", "info").contains(String.valueOf(text(payload, "severity"))))
          errors.add("'payload.severity' must be critical, error, warning or info");
      }
      else if (text(event, "description") == null)
        errors.add("'description' is needed to trigger");
    }
    if (!errors.isEmpty())
      return json(400, invalidEvent(errors));

    String key = text(event, keyName);
    if (key == null)
      key = UUID.randomUUID().toString().replace("-", "");
    pagerDutyEvents.put(key, action.equals("trigger") ? "triggered" : action.equals("resolve") ? "resolved" : "acknowledged");
    JsonObject answer = new JsonObject();
    answer.addProperty("status", "success");
    answer.addProperty("message", "Event processed");
    answer.addProperty(keyName, key);
    return json(v2 ? 202 : 200, answer);
  }

  private static JsonObject invalidEvent(List<String> errors)
  {
    JsonObject answer = new JsonObject();
    answer.addProperty("status", "invalid event");
    answer.addProperty("message", "Event object is invalid");
    answer.add("errors", GSON.toJsonTree(errors));
    return answer;
  }

  // Slack

  private Answer slack(Received request)
  {
    JsonObject answer = new JsonObject();
    String text = request.params.get("text");
    String attachments = request.params.get("attachments");
    String error = null;
    // Any non-empty token is accepted here. Slack checks the token itself and answers ok false
    // with invalid_auth for a token it does not know.
    if (request.params.getOrDefault("token", "").isEmpty())
      error = "not_authed";
    else if (request.params.getOrDefault("channel", "").isEmpty())
      error = "channel_not_found";
    else if ((text == null || text.isEmpty()) && attachments == null)
      error = "no_text";
    else if (attachments != null)
    {
      try
      {
        JsonArray parsed = JsonParser.parseString(attachments).getAsJsonArray();
        text = parsed.size() > 0 && parsed.get(0).getAsJsonObject().has("pretext")
            ? parsed.get(0).getAsJsonObject().get("pretext").getAsString() : "";
      }
      catch (RuntimeException e)
      {
        error = "invalid_attachments";
      }
    }
    answer.addProperty("ok", error == null);
    if (error != null)
    {
      answer.addProperty("error", error);
      return json(200, answer);
    }
    answer.addProperty("channel", request.params.get("channel"));
    answer.addProperty("ts", (System.currentTimeMillis() / 1000) + "." + String.format("%06d", nextCount()));
    answer.addProperty("message", text);
    return json(200, answer);
  }

  // Microsoft Teams

  private Answer teams(Received request)
  {
    JsonObject card = parseObject(request.body);
    if (card == null || !"MessageCard".equals(text(card, "@type")) || (!card.has("sections") && text(card, "text") == null))
      return new Answer(400, "text/plain", "Summary or Text is required.");
    return new Answer(200, "text/plain", "1");
  }

  // Webex

  private Answer webexToken(Received request)
  {
    Map<String, String> params = formOrJson(request);
    // A new access token is issued for any client_id, client_secret and refresh_token that are
    // present, whatever their values. Webex checks them and refuses unknown clients or refresh
    // tokens.
    if (!"refresh_token".equals(params.get("grant_type")) || params.get("client_id") == null || params.get("client_secret") == null
        || params.get("refresh_token") == null)
      return json(400, message("grant_type refresh_token with client_id, client_secret and refresh_token is needed"));
    JsonObject answer = new JsonObject();
    answer.addProperty("access_token", giveToken());
    answer.addProperty("expires_in", tokenLifetimeSeconds);
    answer.addProperty("refresh_token", params.get("refresh_token"));
    answer.addProperty("refresh_token_expires_in", 7776000);
    return json(200, answer);
  }

  private Answer webexMessage(Received request)
  {
    if (!bearerValid(request))
      return json(401, message("The request requires a valid access token set in the Authorization request header."));
    JsonObject message = parseObject(request.body);
    String to = null;
    for (String field : new String[] {"roomId", "toPersonId", "toPersonEmail"})
      if (message != null && text(message, field) != null)
        to = field;
    if (message == null || to == null || (text(message, "markdown") == null && text(message, "text") == null))
      return json(400, message("a message needs markdown or text and roomId, toPersonId or toPersonEmail"));
    JsonObject answer = new JsonObject();
    answer.addProperty("id", "msg-" + nextCount());
    answer.addProperty(to, text(message, to));
    String markdown = text(message, "markdown");
    if (markdown != null)
      answer.addProperty("markdown", markdown);
    answer.addProperty("text", markdown != null ? markdown.replaceAll("<[^>]*>", "") : text(message, "text"));
    answer.addProperty("created", Instant.now().toString());
    return json(200, answer);
  }

  // Another Alert Manager

  private Answer customAlert(Received request)
  {
    JsonObject alert = parseObject(request.body);
    JsonObject answer = new JsonObject();
    if (alert == null)
    {
      answer.addProperty("status", "failure");
      answer.addProperty("message", "the alert must be a JSON object");
      return json(400, answer);
    }
    answer.addProperty("status", "success");
    answer.addProperty("id", nextCount());
    return json(200, answer);
  }

  // Plain REST API

  private Answer restToken(Received request)
  {
    Map<String, String> params = formOrJson(request);
    if (params.get("client_id") == null || params.get("client_secret") == null)
      return json(401, error("client_id and client_secret are needed"));
    JsonObject answer = new JsonObject();
    answer.addProperty("access_token", giveToken());
    answer.addProperty("token_type", "Bearer");
    answer.addProperty("expires_in", tokenLifetimeSeconds);
    return json(200, answer);
  }

  private Answer restRecord(Received request, String rest)
  {
    if (!bearerValid(request))
      return json(401, error("a valid Bearer token is needed"));
    Map<String, String> fields = formOrJson(request);
    if (rest.isEmpty() || rest.equals("/"))
    {
      if (!request.method.equals("POST"))
        return json(405, error("POST creates a record"));
      Map<String, String> record = new LinkedHashMap<>(fields);
      record.put("id", String.format("REC%05d", nextCount()));
      records.put(record.get("id"), record);
      return json(201, result(record));
    }
    Map<String, String> record = records.get(rest.substring(1));
    if (record == null)
      return json(404, error("No Record found"));
    if (request.method.equals("PUT") || request.method.equals("PATCH"))
      record.putAll(fields);
    return json(200, result(record));
  }

  // Tokens

  private String giveToken()
  {
    String token = UUID.randomUUID().toString().replace("-", "");
    tokens.put(token, System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
    return token;
  }

  private boolean bearerValid(Received request)
  {
    String auth = request.headers.getOrDefault("authorization", "");
    if (!auth.regionMatches(true, 0, "Bearer ", 0, 7))
      return false;
    Long expiry = tokens.get(auth.substring(7).trim());
    return expiry != null && expiry > System.currentTimeMillis();
  }

  // Helpers

  private synchronized int nextCount()
  {
    return ++counter;
  }

  private static Map<String, String> formOrJson(Received request)
  {
    JsonObject body = parseObject(request.body);
    return body != null ? fields(body) : request.params;
  }

  private static void decodeForm(String form, Map<String, String> into)
  {
    if (form == null || form.isEmpty())
      return;
    for (String pair : form.split("&"))
    {
      if (pair.isEmpty())
        continue;
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
  }

  private static JsonObject parseObject(String text)
  {
    try
    {
      JsonElement parsed = JsonParser.parseString(text);
      return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  /** Top-level members as text; objects and arrays as their JSON. */
  private static Map<String, String> fields(JsonObject object)
  {
    Map<String, String> fields = new LinkedHashMap<>();
    for (Map.Entry<String, JsonElement> member : object.entrySet())
      if (!member.getValue().isJsonNull())
        fields.put(member.getKey(), member.getValue().isJsonPrimitive() ? member.getValue().getAsString() : member.getValue().toString());
    return fields;
  }

  private static String text(JsonObject object, String member)
  {
    JsonElement value = object.get(member);
    return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
  }

  private static Element firstChild(Element parent, String localName)
  {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      if (child instanceof Element && (localName == null || localName.equals(child.getLocalName())))
        return (Element) child;
    return null;
  }

  private static JsonObject result(Map<String, String> fields)
  {
    JsonObject answer = new JsonObject();
    answer.add("result", GSON.toJsonTree(fields));
    return answer;
  }

  private static JsonObject error(String message)
  {
    JsonObject answer = new JsonObject();
    answer.add("error", message(message));
    return answer;
  }

  private static JsonObject message(String message)
  {
    JsonObject answer = new JsonObject();
    answer.addProperty("message", message);
    return answer;
  }

  private static String soapFault(String message)
  {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
        + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + message.replace("<", "&lt;")
        + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
  }

  private static Answer json(int status, JsonObject body)
  {
    return new Answer(status, JSON, GSON.toJson(body));
  }

  public static void main(String[] args) throws IOException
  {
    ExtApiServer extApi = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    System.out.println("Extension APIs stand-in on http://127.0.0.1:" + extApi.getPort() + " (GET /_received lists what came in)");
  }
}
