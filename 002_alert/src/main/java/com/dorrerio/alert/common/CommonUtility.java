package com.dorrerio.alert.common;

import com.dorrerio.alert.RestClient;
import com.dorrerio.alert.action.dto.Action;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.db.monitor.NonBusinessHourMonitor;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventConditions;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.maintenance.dto.Maintenance;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.GraphMeasure;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.MetricInfoAlert;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleAttributes;
import com.dorrerio.alert.rule.dto.Severity;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.rule.dto.ThresholdType;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.context.ApplicationContext;

import pac1.Bean.ExecutionDateTime;

/**
 * Helpers shared by the whole Alert Manager: the work directory, JSON mapping, time, the request
 * thread pool, the text of subjects, conditions and mail subjects, the links to the dashboard
 * server (NDE), the history rows written for rules, configuration, maintenances, actions and
 * events, and the wire opcodes of the Alert Engine requests.
 *
 * The dashboard server is reached at the system properties tomcat.client.protocol, .host and
 * .port; links put in mails use the public base URL (DNS) when one is set.
 */
public class CommonUtility {
  private static final Logger log = LogManager.getLogger(CommonUtility.class);

  /** Public base URL of the dashboard server, read by setDNS; null until known. */
  public static String DNS_ip_port = null;
  public static String tomcat_protocol = System.getProperty("tomcat.client.protocol", "http");
  public static String tomcat_actual_ip = System.getProperty("tomcat.client.host", "127.0.0.1");
  public static String tomcat_port = System.getProperty("tomcat.client.port", "80");

  /** History reasons of configuration changes, see EventUtility.getReason. */
  private static final byte REASON_ACTION_CHANGE = 15;
  private static final byte REASON_MAINTENANCE_CHANGE = 16;
  private static final byte REASON_CONFIG_CHANGE = 17;

  private static ExecutorService executor = null;
  private static final AtomicLong lastInfoAlertId = new AtomicLong();

  // ---------------------------------------------------------------- environment and time

  /**
   * The work directory, as every part reads it (pac1.Bean.Config.getWorkPath): the environment
   * variable NS_WDIR, else the system property NS_WDIR, else an empty string.
   */
  public static String getWorkPath() {
    return pac1.Bean.Config.getWorkPath();
  }

  /**
   * The controller this manager belongs to, which is the name of its work directory; "NA" when no
   * work directory is set.
   */
  public static String getControllerName() {
    String name = new File(getWorkPath()).getName();
    return name.isEmpty() ? "NA" : name;
  }

  public static long currentUTCTimeStamp() {
    return System.currentTimeMillis();
  }

  /**
   * The time formatted with the pattern in the zone (the default zone when null).
   */
  public static String convertDateTimeStampToFormattedString(long timeStamp, String format, TimeZone timeZone) {
    return ExecutionDateTime.convertDateTimeStampToFormattedString(timeStamp, format, timeZone);
  }

  /**
   * The pool that runs REST calls and diagnostic uploads. It grows with the load and lets idle
   * threads go.
   */
  public static synchronized ExecutorService getExecutorServiceInstance() {
    if (executor == null)
      executor = Executors.newCachedThreadPool();
    return executor;
  }

  /**
   * Reads the public base URL of the dashboard server (config_db SystemInfo baseUrl) into
   * DNS_ip_port. It stays null while the application context or MongoDB can't be reached.
   */
  public static void setDNS() {
    DNS_ip_port = new CommonUtility().getBaseURLFromMongo();
    log.debug("DNS - {}", DNS_ip_port);
  }

  // ---------------------------------------------------------------- wire helpers

  /**
   * The wire opcode of an Alert Engine request: the request's op type itself (config 1/2,
   * maintenance 11/12/13, rules 31 to 35, event init 35, force clear 36).
   */
  public static byte getOpcode(byte opType) {
    return opType;
  }

  /**
   * value (0 or 1) placed at bit position bit, e.g. (2, 1) gives 4.
   */
  public static int setBinaryBit(int bit, int value) {
    return (value & 1) << bit;
  }

  /**
   * Splits on the literal separator (no regular expression), e.g. "a|b|c" on "|".
   */
  public static String[] split(String text, String separator) {
    return text.split(Pattern.quote(separator));
  }

  // ---------------------------------------------------------------- files and JSON

  /**
   * The lines of the file, or null when it can't be read.
   */
  public static Vector<String> readFileInVector(String filePath) {
    try (BufferedReader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8)) {
      Vector<String> lines = new Vector<String>();
      String line;
      while ((line = reader.readLine()) != null)
        lines.add(line);
      return lines;
    } catch (IOException e) {
      log.error("Unable to read file {} - {}", filePath, e.getMessage());
      return null;
    }
  }

  private static ObjectMapper getObjectMapper() {
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    return mapper;
  }

  /**
   * The JSON file mapped onto obj's class, or null when it can't be read or mapped.
   */
  @SuppressWarnings("unchecked")
  public static <T> T readJsonFileAndMapToClass(T obj, String filePath) {
    try {
      return getObjectMapper().readValue(new File(filePath), (Class<T>) obj.getClass());
    } catch (Exception e) {
      log.error("Unable to map file {} to {} - {}", filePath, obj.getClass().getSimpleName(), e.getMessage());
      return null;
    }
  }

  /**
   * Writes obj's members that are not null as indented JSON into the file's JSON object, keeping
   * the file's other members.
   */
  public static void writeDataByExcludingFieldsWithNullValue(Object obj, String filePath) {
    try {
      ObjectMapper mapper = getObjectMapper();
      mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
      ObjectNode file = (ObjectNode) mapper.readTree(new File(filePath));
      file.putAll((ObjectNode) mapper.valueToTree(obj));
      mapper.writerWithDefaultPrettyPrinter().writeValue(new File(filePath), file);
    } catch (Exception e) {
      log.error("Unable to write {} - {}", filePath, e.getMessage());
    }
  }

  /**
   * obj as JSON (null members left out), or null when it can't be written.
   */
  public static String convertTOJSON(Object obj) {
    try {
      return new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create().toJson(obj);
    } catch (Exception e) {
      log.error("Unable to convert {} to JSON - {}", obj == null ? null : obj.getClass().getSimpleName(), e.getMessage());
      return null;
    }
  }

  /**
   * The JSON text mapped onto obj's class (unknown members skipped), or null when the text is not
   * JSON of that shape.
   */
  @SuppressWarnings("unchecked")
  public <T> T mapJSONToObject(T obj, String json) {
    if (json == null)
      return null;
    try {
      return getObjectMapper().readValue(json, (Class<T>) obj.getClass());
    } catch (Exception e) {
      log.debug("Text is not a {} - {}", obj.getClass().getSimpleName(), e.getMessage());
      return null;
    }
  }

  // ---------------------------------------------------------------- REST calls to the dashboard server

  /**
   * URL of a dashboard server API: .../DashboardServer/v2/module/service/path.
   */
  public String createApiLinkToConnectNDE(String module, String service, String path) {
    return tomcat_protocol + "://" + tomcat_actual_ip + ":" + tomcat_port + "/DashboardServer/v2/" + module + "/" + service
        + "/" + path;
  }

  /**
   * The path on the dashboard server host, e.g. "/netvision/rest/..." gives
   * "http://host:port/netvision/rest/...".
   */
  public String getBaseURL(String path) {
    return tomcat_protocol + "://" + tomcat_actual_ip + ":" + tomcat_port + path;
  }

  /**
   * The public base URL kept in config_db SystemInfo, or null.
   */
  public String getBaseURLFromMongo() {
    try {
      ApplicationContext context = CommonThreadUtility.getAppContext();
      if (context == null)
        return null;
      return context.getBean(NonBusinessHourMonitor.class).getBaseUrl();
    } catch (Exception e) {
      log.error("Unable to read the base URL - {}", e.getMessage());
      return null;
    }
  }

  /**
   * Posts obj as JSON to the URL on the request pool; task[index] gives the reply text.
   */
  public void createThreadForAnyRequest(Object obj, String url, FutureTask[] task, int index) {
    createThreadForAnyRequest(obj, url, task, index, (byte) 1);
  }

  /**
   * Calls the URL on the request pool, with GET (restCall 0) or POST (1) of obj as JSON; a String
   * is sent as it is. task[index] gives the reply text.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void createThreadForAnyRequest(Object obj, String url, FutureTask[] task, int index, byte restCall) {
    String body = obj == null ? null : obj instanceof String ? (String) obj : convertTOJSON(obj);
    log.debug("Request to {} with body {}", url, body);
    task[index] = new FutureTask(new RestClient(url, restCall, body));
    getExecutorServiceInstance().submit(task[index]);
  }

  /**
   * Clears an alert that another server forwarded here on that server, by posting the cleared
   * event to its custom alert API (the one the forwarding extension uses). True when the source
   * accepted it.
   */
  public static boolean forceClearOnSource(ActiveEvent event) {
    if (event.getSourceIP() == null || event.getSourceIP().isEmpty())
      return false;
    String protocol = event.getSourceProtocol() == null || event.getSourceProtocol().isEmpty() ? tomcat_protocol
        : event.getSourceProtocol();
    String url = protocol + "://" + event.getSourceIP() + ":" + event.getSourcePort()
        + "/DashboardServer/web/AlertDataService/genCustomAlert";
    Map<String, Object> request = new LinkedHashMap<String, Object>();
    event.setPrevSeverity(event.getSeverity());
    event.setSeverity((byte) 0);
    event.setReason((byte) 9);
    request.put("events", Collections.singletonList(event));
    try {
      RestClient client = new RestClient(url, (byte) 1, convertTOJSON(request));
      client.post();
      return client.getStatus() != null && client.getStatus().is2xxSuccessful();
    } catch (Exception e) {
      log.error("Unable to clear alert {} on source {} - {}", event.getActiveId(), url, e.getMessage());
      return false;
    }
  }

  // ---------------------------------------------------------------- subjects and tags

  /**
   * The tag values joined by "&gt;", e.g. "AppTier&gt;Server1&gt;Instance1"; "Default" with no
   * tags.
   */
  public static String getTagInfo(List<HierarchyInfo> tags) {
    if (tags == null || tags.isEmpty())
      return "Default";
    StringBuilder tagInfo = new StringBuilder();
    for (HierarchyInfo tag : tags) {
      if (tagInfo.length() > 0)
        tagInfo.append(">");
      tagInfo.append(tag.getValue());
    }
    return tagInfo.toString();
  }

  /**
   * The subject as its tag values joined by "&gt;".
   */
  public static String getSubject(Subject subject) {
    return subject == null ? "" : getTagInfo(subject.getTags());
  }

  /**
   * The subject of a graph as its tag values joined by "&gt;", e.g. "AppTier&gt;Server1".
   */
  public static String getSubjectContext(SubjectContext subject) {
    StringBuilder text = new StringBuilder();
    if (subject != null && subject.getTags() != null) {
      for (SubjectTags tag : subject.getTags()) {
        if (text.length() > 0)
          text.append(">");
        text.append(tag.getValue());
      }
    }
    return text.toString();
  }

  /**
   * The subject of an alert's metric as the subject of a graph request.
   */
  public static SubjectContext createSubjectCTX(Subject subject) {
    List<SubjectTags> tags = new ArrayList<SubjectTags>();
    if (subject != null && subject.getTags() != null) {
      for (HierarchyInfo info : subject.getTags()) {
        SubjectTags tag = new SubjectTags();
        tag.setKey(info.getKey());
        tag.setValue(info.getValue());
        tag.setMode(info.getMode());
        tags.add(tag);
      }
    }
    SubjectContext context = new SubjectContext();
    context.setTags(tags);
    return context;
  }

  /**
   * A graph request subject with the same tags as the given one (a subject found by a metadata
   * search), sharing no tag object with it.
   */
  public static SubjectContext createSubjectCTX(SubjectContext subject) {
    List<SubjectTags> tags = new ArrayList<SubjectTags>();
    if (subject != null && subject.getTags() != null) {
      for (SubjectTags found : subject.getTags()) {
        SubjectTags tag = new SubjectTags();
        tag.setKey(found.getKey());
        tag.setValue(found.getValue());
        tag.setMode(found.getMode());
        tags.add(tag);
      }
    }
    SubjectContext context = new SubjectContext();
    context.setTags(tags);
    return context;
  }

  /**
   * The graph of an alert's metric as the measure of a graph request: its group, group type and
   * the one graph, shown on its own.
   */
  public static MeasureCtx createMeasureCTX(Metric metric) {
    GraphMeasure measure = metric.getMeasure() == null ? new GraphMeasure() : metric.getMeasure();
    MeasureCtx context = new MeasureCtx();
    context.setMg(measure.getMg());
    context.setMgId(measure.getMgId());
    context.setMgType(measure.getMgType());
    context.setMgTypeId(measure.getMgTypeId());
    context.setMetric(measure.getMetric());
    context.setMetrics(new String[] { measure.getMetric() });
    context.setMetricIds(new int[] { measure.getMetricId() });
    context.setShowTogether((short) 0);
    return context;
  }

  /**
   * The group tags of the metrics and then the rule tags, as key to value; later entries of the
   * same key win. Never null.
   */
  public static Map<String, String> getTagsMap(List<Metric> metrics, List<HierarchyInfo> ruleTags) {
    Map<String, String> tags = new LinkedHashMap<String, String>();
    if (metrics != null) {
      for (Metric metric : metrics) {
        if (metric.getgTags() == null)
          continue;
        for (List<HierarchyInfo> gTags : metric.getgTags()) {
          if (gTags == null)
            continue;
          for (HierarchyInfo tag : gTags)
            tags.put(tag.getKey(), tag.getValue());
        }
      }
    }
    if (ruleTags != null) {
      for (HierarchyInfo tag : ruleTags)
        tags.put(tag.getKey(), tag.getValue());
    }
    return tags;
  }

  /**
   * The subject an alert is about. A rule on each server (level 0) alerts on the subject of its
   * first metric; a group rule alerts on the levels that all subjects of all its metrics share,
   * e.g. Tier=A for A&gt;S1 and A&gt;S2. The Default tier when the metrics carry no subject.
   */
  public static Subject getCommonLevelSubject(List<Metric> metrics, Rule rule) {
    List<List<HierarchyInfo>> allTags = new ArrayList<List<HierarchyInfo>>();
    if (metrics != null) {
      for (Metric metric : metrics) {
        if (metric.getSubject() == null)
          continue;
        for (Subject subject : metric.getSubject()) {
          if (subject.getTags() != null)
            allTags.add(subject.getTags());
        }
      }
    }
    Subject common = new Subject();
    ArrayList<HierarchyInfo> tags = new ArrayList<HierarchyInfo>();
    if (allTags.isEmpty()) {
      HierarchyInfo tier = new HierarchyInfo();
      tier.setKey("Tier");
      tier.setValue("Default");
      tags.add(tier);
    } else if (rule == null || rule.getAttributes() == null || rule.getAttributes().getLevel() != 1) {
      tags.addAll(allTags.get(0));
    } else {
      List<HierarchyInfo> first = allTags.get(0);
      for (int level = 0; level < first.size(); level++) {
        HierarchyInfo tag = first.get(level);
        boolean shared = true;
        for (List<HierarchyInfo> other : allTags) {
          if (other.size() <= level || !other.get(level).getKey().equals(tag.getKey())
              || !other.get(level).getValue().equals(tag.getValue())) {
            shared = false;
            break;
          }
        }
        if (!shared)
          break;
        tags.add(tag);
      }
    }
    common.setTags(tags);
    return common;
  }

  // ---------------------------------------------------------------- events

  /**
   * Gives an event that the Alert Engine did not number (information and custom events) an
   * active id of its own: the current time in milliseconds, or one more than the last id given.
   */
  public static void setAlertIdForInfoEvent(ActiveEvent event) {
    long now = System.currentTimeMillis();
    event.setActiveId(lastInfoAlertId.updateAndGet(last -> Math.max(last + 1, now)));
  }

  /**
   * Fills what a custom (REST) event leaves out: rule -2, which marks custom events, the type and
   * state from the severity as for engine alerts, the event type, the Default tier as subject,
   * its tag info, and empty metrics, conditions and texts.
   */
  public static void setDefaultValueForCustomEvent(ActiveEvent event) {
    event.setRuleId(-2);
    if (event.getRuleName() == null || event.getRuleName().isEmpty())
      event.setRuleName("Custom Alert");
    event.setType(event.getSeverity() == 4 ? (byte) 0 : (byte) 1);
    event.setState(event.getSeverity() == 0 ? (byte) 5 : (byte) 1);
    if (event.getEventType() == null || event.getEventType().isEmpty() || event.getEventType().equals("Started"))
      event.setEventType("Custom Event");
    if (event.getCommonSubject() == null || event.getCommonSubject().getTags() == null
        || event.getCommonSubject().getTags().isEmpty())
      event.setCommonSubject(getCommonLevelSubject(null, null));
    event.setTagInfo(getTagInfo(event.getCommonSubject().getTags()));
    if (event.getMetrics() == null)
      event.setMetrics(new ArrayList<Metric>());
    if (event.getConditions() == null)
      event.setConditions(new EventConditions());
    if (event.getDescription() == null)
      event.setDescription("");
    if (event.getRecomendation() == null)
      event.setRecomendation("");
  }

  /**
   * The event of the highest severity: critical, major, minor, no data, info, normal; the first of
   * equal ones.
   */
  public static ActiveEvent getHighestSeverityAlerts(List<ActiveEvent> events) {
    ActiveEvent highest = null;
    for (ActiveEvent event : events) {
      if (highest == null || severityRank(event.getSeverity()) > severityRank(highest.getSeverity()))
        highest = event;
    }
    return highest;
  }

  private static int severityRank(byte severity) {
    switch (severity) {
    case 3:
      return 5;
    case 2:
      return 4;
    case 1:
      return 3;
    case 5:
      return 2;
    case 4:
      return 1;
    default:
      return 0;
    }
  }

  /**
   * The status shown for an event, from its reason (Started, Continuous, Ended, ...).
   */
  public static String getStatusOfEvent(byte reason) {
    return EventUtility.getReason(reason);
  }

  /**
   * The style class of the mail template for the severity.
   */
  public static String getAlertSeverityStyleClass(byte severity) {
    switch (severity) {
    case 3:
      return "critical";
    case 2:
      return "major";
    case 1:
      return "minor";
    case 4:
      return "info";
    case 5:
      return "nodata";
    default:
      return "normal";
    }
  }

  /**
   * Appends the event's severity and the expression of the conditions it met, e.g.
   * "Critical : C1 &amp;&amp; C2".
   */
  public static void createConditionExpration(ActiveEvent event, StringBuilder expression) {
    expression.append(EventUtility.getSeverity(event.getSeverity()));
    if (event.getConditions() != null && event.getConditions().getCondition() != null
        && !event.getConditions().getCondition().isEmpty())
      expression.append(" : ").append(event.getConditions().getCondition());
  }

  /**
   * Labels the current value the Alert Engine sends with the graph of its metric: "A:95.5" gives
   * "CPU Utilization:95.5" when the rule's metric A is that graph. A bare value is labelled with
   * the metric of the first condition of the severity. Anything not found is left as it is.
   */
  public static String updateMetricNameBasedOnCondition(byte severity, RuleAttributes attributes, String currentValue) {
    if (currentValue == null || attributes == null)
      return currentValue;
    int colon = currentValue.lastIndexOf(':');
    String name = null;
    String value = currentValue;
    if (colon >= 0) {
      name = currentValue.substring(0, colon);
      value = currentValue.substring(colon + 1);
    } else if (attributes.getSeverity() != null) {
      for (Severity ruleSeverity : attributes.getSeverity()) {
        if (ruleSeverity.getId() == severity && ruleSeverity.getConditionList() != null
            && !ruleSeverity.getConditionList().isEmpty()) {
          name = ruleSeverity.getConditionList().get(0).getmName();
          break;
        }
      }
    }
    if (name == null || attributes.getMetric() == null)
      return currentValue;
    for (MetricInfoAlert metric : attributes.getMetric()) {
      if (name.equals(metric.getName()) && metric.getMeasure() != null && metric.getMeasure().getMetric() != null
          && !metric.getMeasure().getMetric().isEmpty())
        return metric.getMeasure().getMetric() + ":" + value;
    }
    return currentValue;
  }

  // ---------------------------------------------------------------- condition texts

  /**
   * Appends one condition as text: its name, the graph of its metric and what it checks, e.g.
   * "C1: CPU Utilization (System Stats) Greater Than 80".
   */
  public void createConditionInfo(Condition condition, StringBuilder info, Metric metric) {
    info.append(condition.getName()).append(": ");
    GraphMeasure measure = metric == null ? null : metric.getMeasure();
    if (measure != null && measure.getMetric() != null && !measure.getMetric().isEmpty()) {
      info.append(measure.getMetric());
      if (measure.getMg() != null && !measure.getMg().isEmpty())
        info.append(" (").append(measure.getMg()).append(")");
    } else {
      info.append(condition.getmName());
    }
    ThresholdType threshold = condition.getThresholdType();
    if (condition.getType() == 0 && threshold != null) {
      String operator = getThresholdOperator(threshold.getOperator());
      info.append(" ").append(operator);
      if (threshold.getOperator() != 5)
        info.append(" ").append(formatNumber(threshold.getfThreshold()));
    } else {
      info.append(" ").append(getConditionTypeName(condition.getType()));
      if (condition.getChangeType() != null)
        info.append(" ").append(getBaselineOperator(condition.getChangeType().getOperator())).append(" ")
            .append(formatNumber(condition.getChangeType().getfThreshold()));
    }
    if (metric != null && metric.getValue() != -1)
      info.append(" [value ").append(formatNumber(metric.getValue())).append("]");
  }

  /**
   * The conditions an alert met, each as createConditionInfo gives it with the alert's metric of
   * the condition, joined by "; "; "-" when there are none.
   */
  public String getSatisfiedConditionInformation(EventConditions conditions, List<Metric> metrics) {
    if (conditions == null || conditions.getConditionList() == null || conditions.getConditionList().isEmpty())
      return "-";
    StringBuilder info = new StringBuilder();
    for (Condition condition : conditions.getConditionList()) {
      if (info.length() > 0)
        info.append("; ");
      createConditionInfo(condition, info, findMetric(metrics, condition.getmName()));
    }
    return info.toString();
  }

  private static Metric findMetric(List<Metric> metrics, String name) {
    if (metrics == null || name == null)
      return null;
    for (Metric metric : metrics) {
      if (name.equals(metric.getName()))
        return metric;
    }
    return null;
  }

  /** Comparison of a threshold condition: 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 ==, 5 no data. */
  private static String getThresholdOperator(byte operator) {
    switch (operator) {
    case 0:
      return "Less Than";
    case 1:
      return "Greater Than";
    case 2:
      return "Less Than Equal";
    case 3:
      return "Greater Than Equal";
    case 4:
      return "Equal To";
    case 5:
      return "No Data Available";
    default:
      return "-";
    }
  }

  private static String getBaselineOperator(byte operator) {
    switch (operator) {
    case 0:
      return "% increase from baseline";
    case 1:
      return "% decrease from baseline";
    case 2:
      return "% change(+/-) from baseline";
    case 3:
      return "absolute increase from baseline";
    case 4:
      return "absolute decrease from baseline";
    case 5:
      return "absolute change(+/-) from baseline";
    default:
      return "change from baseline";
    }
  }

  private static String getConditionTypeName(byte type) {
    switch (type) {
    case 0:
      return "Threshold";
    case 1:
      return "Change";
    case 2:
      return "Anomaly";
    case 3:
      return "Outliers";
    case 4:
      return "Forecast";
    default:
      return "-";
    }
  }

  private static String formatNumber(double value) {
    if (value == Math.rint(value) && !Double.isInfinite(value))
      return String.valueOf((long) value);
    return String.valueOf(value);
  }

  /**
   * The part of the text the pattern selects: its first group when it has one, else the whole
   * match; the text itself when the pattern does not match or is not valid.
   */
  public String getSubStringByPattern(String text, String pattern) {
    if (text == null || pattern == null || pattern.isEmpty())
      return text;
    try {
      Matcher matcher = Pattern.compile(pattern).matcher(text);
      if (!matcher.find())
        return text;
      return matcher.groupCount() > 0 && matcher.group(1) != null ? matcher.group(1) : matcher.group();
    } catch (PatternSyntaxException e) {
      log.error("Invalid indices pattern {} - {}", pattern, e.getMessage());
      return text;
    }
  }

  // ---------------------------------------------------------------- mail texts and links

  /**
   * The mail subject for the event: the action's subject, or the default one, with its special
   * words replaced (see replaceSpecialText). conditionInfo receives the conditions the event met.
   */
  public String createSubjectOfMail(ActiveEvent event, ActionType action, String subject, StringBuilder conditionInfo) {
    if (subject == null || subject.trim().isEmpty())
      subject = "$SEVERITY : Alert for one of the severely affected Subject '$SUBJECT'";
    if (conditionInfo.length() == 0)
      conditionInfo.append(getSatisfiedConditionInformation(event.getConditions(), event.getMetrics()));
    return replaceSpecialText(subject, event, conditionInfo, action);
  }

  /**
   * Replaces in the text $SEVERITY, $SUBJECT (the event's tag info), $RULE_NAME, $VALUE (current
   * value), $CONDITION (the conditions met) and $DASHBOARD_LINK (a link to the event's graphs when
   * the action enables links, else nothing).
   */
  public String replaceSpecialText(String text, ActiveEvent event, StringBuilder conditionInfo, ActionType action) {
    if (text == null)
      return "";
    String result = text.replace("$SEVERITY", EventUtility.getSeverity(event.getSeverity()))
        .replace("$SUBJECT", String.valueOf(event.getTagInfo()))
        .replace("$RULE_NAME", String.valueOf(event.getRuleName()))
        .replace("$VALUE", event.getCurrentValue() == null ? "-" : event.getCurrentValue())
        .replace("$CONDITION", conditionInfo == null ? "" : conditionInfo.toString());
    if (result.contains("$DASHBOARD_LINK")) {
      String link = "";
      if (action != null && action.isDashboardLink()) {
        String url = getDashboardlink(event, action, true);
        link = "<a href=\"" + url + "\" style=\"color: #fff\">" + url + "</a>";
      }
      result = result.replace("$DASHBOARD_LINK", link);
    }
    return result;
  }

  /**
   * Link to the dashboard graphs of the event's metrics over the action's graph time (minutes)
   * before the event. A rule-level link covers all subjects of the rule; otherwise the link is
   * limited to the event's subject. A single-widget action shows only the first graph.
   */
  public static String getDashboardlink(ActiveEvent event, ActionType action, boolean isRuleLevel) {
    StringBuilder link = new StringBuilder();
    if (DNS_ip_port == null || DNS_ip_port.isEmpty())
      setDNS();
    if (DNS_ip_port != null && !DNS_ip_port.isEmpty())
      link.append(DNS_ip_port);
    else
      link.append(tomcat_protocol).append("://").append(tomcat_actual_ip).append(":").append(tomcat_port);
    long graphTime = (action == null ? 10 : action.getDashboardGT()) * 60L * 1000L;
    link.append("/UnifiedDashboard/share.html?open=dashboard&testRun=").append(event.getTr()).append("&startTime=")
        .append(event.getEt() - graphTime).append("&endTime=").append(event.getEt());
    StringBuilder graphs = new StringBuilder();
    if (event.getMetrics() != null) {
      for (Metric metric : event.getMetrics()) {
        if (metric.getMeasure() == null)
          continue;
        if (graphs.length() > 0)
          graphs.append(",");
        graphs.append(metric.getMeasure().getMgId()).append(".").append(metric.getMeasure().getMetricId());
        if (action != null && action.isSingleWidget())
          break;
      }
    }
    if (graphs.length() > 0)
      link.append("&graphs=").append(graphs);
    if (!isRuleLevel)
      link.append("&subject=").append(encode(event.getTagInfo()));
    return link.toString();
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
    } catch (IOException e) {
      return value;
    }
  }

  /**
   * The mail server password as stored: Base64 of the plain text. A value that is not Base64 is
   * taken as the plain text.
   */
  public static String decodedPassPhase(String password) {
    if (password == null)
      return null;
    try {
      return new String(Base64.getDecoder().decode(password.trim()), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return password;
    }
  }

  /**
   * Name of an action type for the action history; an extension is named by itself.
   */
  public static String getActionInString(byte type, String extensionName) {
    switch (type) {
    case 1:
      return "Email";
    case 2:
      return "SMS";
    case 3:
      return "Snapshot";
    case 4:
      return "SNMP Trap";
    case 5:
      return "Thread Dump";
    case 6:
      return "Heap Dump";
    case 7:
      return "TCP Dump";
    case 8:
      return "CPU Profiling";
    case 9:
      return "JFR";
    case 10:
      return "Run Script";
    case 11:
      return extensionName == null || extensionName.isEmpty() ? "Extension" : "Extension(" + extensionName + ")";
    default:
      return "-";
    }
  }

  // ---------------------------------------------------------------- history rows

  /**
   * The history row of an event: the event's own values.
   */
  public static EventHistory getEventHistoryfromEvents(ActiveEvent event) {
    EventHistory history = new EventHistory();
    history.setId(event.getId());
    history.setActiveId(event.getActiveId());
    history.setTr(event.getTr());
    history.setRuleId(event.getRuleId());
    history.setType(event.getType());
    history.setLevel(event.getLevel());
    history.setConditionType(event.getConditionType());
    history.setRuleName(event.getRuleName());
    history.setMsg(event.getMsg());
    history.setDescription(event.getDescription());
    history.setRecomendation(event.getRecomendation());
    history.setAck(event.isAck());
    history.setSt(event.getSt());
    history.setEt(event.getEt());
    history.setUst(event.getUst());
    history.setSeverity(event.getSeverity());
    history.setPrevSeverity(event.getPrevSeverity());
    history.setCurrentValue(event.getCurrentValue());
    history.setPrevValue(event.getPrevValue());
    history.setState(event.getState());
    history.setReason(event.getReason());
    history.setSourceProtocol(event.getSourceProtocol());
    history.setSourceIP(event.getSourceIP());
    history.setSourcePort(event.getSourcePort());
    history.setrTags(event.getrTags());
    history.setTagInfo(event.getTagInfo());
    history.setCommonSubject(event.getCommonSubject());
    history.setMetrics(event.getMetrics());
    history.setConditions(event.getConditions());
    history.setEventType(event.getEventType());
    return history;
  }

  /**
   * The history row of a rule change: an information row on the rule, at the rule's last
   * modification. Its reason tells the change as for the alerts it clears (update 7, disable 8,
   * delete 6); adding or enabling is a plain information (5).
   */
  public static EventHistory getEventHistoryfromRule(Rule rule, String message) {
    byte reason = 5;
    Short operation = rule.getLastOperation();
    if (operation != null) {
      if (operation == 32)
        reason = 7;
      else if (operation == 34)
        reason = 8;
      else if (operation == 35)
        reason = 6;
    }
    EventHistory history = getInfoHistory(rule.getName(), message, rule.getLastModifiedTs(), reason, (byte) 0);
    history.setRuleId(rule.getId());
    if (rule.getAttributes() != null) {
      history.setLevel(rule.getAttributes().getLevel());
      history.setConditionType(rule.getAttributes().getConditionType());
    }
    return history;
  }

  /**
   * The history row of a change of the global configuration (reason 17).
   */
  public static EventHistory getEventHistoryfromConfig(Config config, String message) {
    return getInfoHistory(config.getId(), message, config.getLastModifiedTs(), REASON_CONFIG_CHANGE, (byte) 2);
  }

  /**
   * The history row of a maintenance change (reason 16), on the maintenance's subject.
   */
  public static EventHistory getEventHistoryfromMaintenance(Maintenance maintenance, String message) {
    EventHistory history = getInfoHistory(maintenance.getName(), message, maintenance.getLastModifiedTs(),
        REASON_MAINTENANCE_CHANGE, (byte) 3);
    if (maintenance.getAttributes() != null && maintenance.getAttributes().getSubject() != null) {
      history.setCommonSubject(maintenance.getAttributes().getSubject());
      history.setTagInfo(getTagInfo(maintenance.getAttributes().getSubject().getTags()));
    }
    return history;
  }

  /**
   * The history row of an action change (reason 15).
   */
  public static EventHistory getEventHistoryfromAction(Action action, String message) {
    return getInfoHistory(action.getName(), message, action.getLastModifiedTs(), REASON_ACTION_CHANGE, (byte) 0);
  }

  /**
   * An information row (severity 4, state 2) on no test run (-1), at the given time (now when 0),
   * under the Default tier, as the information events of EventProcessor are.
   */
  private static EventHistory getInfoHistory(String name, String message, long time, byte reason, byte type) {
    if (time <= 0)
      time = currentUTCTimeStamp();
    ActiveEvent info = new ActiveEvent();
    setAlertIdForInfoEvent(info);
    EventHistory history = new EventHistory();
    history.setActiveId(info.getActiveId());
    history.setTr(-1);
    history.setType(type);
    history.setRuleName(name == null ? "NA" : name);
    history.setMsg(message);
    history.setSt(time);
    history.setEt(time);
    history.setUst(time);
    history.setSeverity((byte) 4);
    history.setState((byte) 2);
    history.setReason(reason);
    history.setEventType("System Event");
    history.setCommonSubject(getCommonLevelSubject(null, null));
    history.setMetrics(new ArrayList<Metric>());
    return history;
  }
}
