package com.dorrerio.alert.extension.common;

import com.dorrerio.alert.extension.common.CavExtensionConstants.MESSAGE_REPLACEMENT;
import com.dorrerio.alert.extension.common.CavExtensionConstants.SEVERITY_STRING;
import com.dorrerio.alert.extension.dto.ConditionDTO;
import com.dorrerio.alert.extension.dto.MetricInformation;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared helpers of the extension plug-ins: the work directory, the folder where the plug-ins keep
 * their state, the alert's values as message text and the placeholder replacement of configured
 * messages.
 *
 * The helpers that take plain values (replacePlaceholders, getIncidentSeverity(byte, ...), the name
 * lookups and the key encoding) hold no alert type, so a twin working on another event class can
 * build its own value map and hand on to them.
 */
public class CavExtensionsUtility
{
  private CavExtensionsUtility()
  {
  }

  /**
   * The work directory: the environment variable NS_WDIR, else the system property of that name,
   * else an empty string (paths then start at the file system root).
   */
  public static String getWorkPath()
  {
    String workPath = System.getenv("NS_WDIR");
    if (workPath == null || workPath.isEmpty())
      workPath = System.getProperty("NS_WDIR", "");
    return workPath;
  }

  /**
   * Folder where the plug-ins keep incident keys, tokens and their MapDB files:
   * {@code <work>/webapps/sys/CavExtensions}. It is created when missing, since the callers create
   * files in it directly, some of them while their class loads.
   */
  public static String getCavExtensionPath()
  {
    String path = getWorkPath() + "/webapps/sys/CavExtensions";
    new File(path).mkdirs();
    return path;
  }

  /** "Critical", "Major", "Minor" or "Normal" for severity 3 to 0, "-" for any other code. */
  public static String getSeverity(byte severity)
  {
    switch (severity)
    {
      case CavExtension.CRITICAL:
        return SEVERITY_STRING.CRITICAL;
      case CavExtension.MAJOR:
        return SEVERITY_STRING.MAJOR;
      case CavExtension.MINOR:
        return SEVERITY_STRING.MINOR;
      case CavExtension.NORMAL:
        return SEVERITY_STRING.NORMAL;
      default:
        return "-";
    }
  }

  /** "Tier" for a rule on a tier, "Individual" for a rule on each server, "-" otherwise. */
  public static String getRuleLevel(byte level)
  {
    if (level == CavExtensionConstants.RULE_LEVEL_ON_TIER)
      return "Tier";
    if (level == CavExtensionConstants.RULE_LEVEL_ON_INDIVIDUAL)
      return "Individual";
    return "-";
  }

  /** How a tier rule decides its severity from its servers. */
  public static String getTierSeverityLevelStr(byte severityLevel)
  {
    switch (severityLevel)
    {
      case CavExtensionConstants.SEVERIRTY_DECISION_ON_PERCENTAGE_OF_SERVER:
        return "Percentage of servers";
      case CavExtensionConstants.SEVERIRTY_DECISION_ON_NUMBER_OF_SERVER:
        return "Number of servers";
      case CavExtensionConstants.SEVERIRTY_DECISION_ON_AGGRIGATE_OF_SERVER:
        return "Aggregate of servers";
      case CavExtensionConstants.SEVERIRTY_DECISION_ON_INDIVIDUAL_SERVER:
        return "Individual server";
      default:
        return "-";
    }
  }

  /**
   * The name of the event's step in its life (Started, Continues, Ended, Upgraded, Downgraded,
   * Force Clear, Cleared due to rule change), read from the status code; the event type does not
   * change the text. An unknown code gives "-".
   */
  public static String getAlertStatus(byte eventType, byte eventStatus)
  {
    switch (eventStatus)
    {
      case CavExtensionConstants.Started:
        return "Started";
      case CavExtensionConstants.Continues:
        return "Continues";
      case CavExtensionConstants.Ended:
        return "Ended";
      case CavExtensionConstants.Upgraded:
        return "Upgraded";
      case CavExtensionConstants.Downgraded:
        return "Downgraded";
      case CavExtensionConstants.ForceClear:
        return "Force Clear";
      case CavExtensionConstants.ClearDueToRuleChange:
        return "Cleared due to rule change";
      default:
        return "-";
    }
  }

  /** At most three decimals, without trailing zeros: 70.0 gives "70", 2.34567 gives "2.346". */
  public static String convertUpto3Decimal(double value)
  {
    return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
  }

  /**
   * The conditions of a rule as one line, each as its name followed by its metric group and graph
   * when they are known, e.g. "CPU high [System Stats > CPU Utilization] on Tier1>Server1; ...".
   * The expression that joins the conditions is shown apart by the callers. An empty list gives
   * "-".
   */
  public static String getConditionStringForCiscoSparkMsg(ArrayList<ConditionDTO> conditionList, String ruleExpression)
  {
    if (conditionList == null || conditionList.isEmpty())
      return "-";
    StringBuilder conditions = new StringBuilder();
    for (ConditionDTO condition : conditionList)
    {
      if (conditions.length() > 0)
        conditions.append("; ");
      conditions.append(condition.getName());
      String group = getMetricName(condition.getGroupInfo());
      String graph = getMetricName(condition.getGraphInfo());
      if (group != null || graph != null)
      {
        conditions.append(" [").append(group == null ? "-" : group);
        if (graph != null)
          conditions.append(" > ").append(graph);
        conditions.append("]");
      }
      if (condition.getVectorName() != null)
        conditions.append(" on ").append(condition.getVectorName());
    }
    return conditions.toString();
  }

  private static String getMetricName(MetricInformation metric)
  {
    if (metric == null || metric.getName() == null || metric.getName().equals("-"))
      return null;
    return metric.getName();
  }

  /**
   * Encodes a name for use inside a stored key or a URL: letters, digits and "-._~" stay, every
   * other character becomes %XX of its UTF-8 bytes. "sys_id" stays "sys_id"; "a b" gives "a%20b".
   */
  public static String getInCodedFormOfChars(String value)
  {
    if (value == null)
      return null;
    StringBuilder encoded = new StringBuilder();
    for (byte b : value.getBytes(StandardCharsets.UTF_8))
    {
      char c = (char) (b & 0xFF);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~')
        encoded.append(c);
      else
        encoded.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
    }
    return encoded.toString();
  }

  /**
   * Reverse of getInCodedFormOfChars: every %XX becomes its byte, read as UTF-8, e.g. "%22abc%22"
   * gives "\"abc\"". Other characters, '+' included, stay as they are, and so does a '%' that is
   * not followed by two hex digits.
   */
  public static String getCharsFromIncoded(String value)
  {
    if (value == null)
      return null;
    ByteArrayOutputStream decoded = new ByteArrayOutputStream();
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < bytes.length; i++)
    {
      if (bytes[i] == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0)
      {
        decoded.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
        i += 2;
      }
      else
        decoded.write(bytes[i]);
    }
    return new String(decoded.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * Replaces each placeholder of CavExtensionConstants.MESSAGE_REPLACEMENT ("$a_id", "$severity",
   * "$r_name", ...) in the text by the alert's value. "$a_id" alone gives the bare alert ID, which
   * is the prefix under which the plug-ins store and read their keys.
   */
  public static String getReplacement(String text, MultiConditionAlert alertObj)
  {
    return replacePlaceholders(text, getPlaceholderValues(alertObj));
  }

  /**
   * Replaces every placeholder of the map found in the text by its value, longest placeholder first
   * so that "$server_ip" is not read as "$server" followed by "_ip". A null value counts as an empty
   * text; a "$word" the map does not hold stays as it is. A null text gives an empty text.
   */
  public static String replacePlaceholders(String text, Map<String, String> values)
  {
    if (text == null)
      return "";
    if (text.indexOf('$') < 0)
      return text;
    List<String> placeholders = new ArrayList<>(values.keySet());
    placeholders.sort(Comparator.comparingInt(String::length).reversed());
    String result = text;
    for (String placeholder : placeholders)
    {
      if (result.contains(placeholder))
      {
        String value = values.get(placeholder);
        result = result.replace(placeholder, value == null ? "" : value);
      }
    }
    return result;
  }

  private static Map<String, String> getPlaceholderValues(MultiConditionAlert alert)
  {
    Map<String, String> values = new HashMap<>();
    values.put(MESSAGE_REPLACEMENT.ALERT_ID, String.valueOf(alert.getAlertID()));
    values.put(MESSAGE_REPLACEMENT.ALERT_VALUE, convertUpto3Decimal(alert.getAlertGenValue()));
    values.put(MESSAGE_REPLACEMENT.ALERT_DETAILED_VALUE, alert.getAlertGenValueStr());
    values.put(MESSAGE_REPLACEMENT.TEST_RUN_NUMBER, String.valueOf(alert.getTestRun()));
    values.put(MESSAGE_REPLACEMENT.ALERT_TYPE, alert.getAlertType() == CavExtensionConstants.CAPACITY_ALERT ? "Capacity"
        : alert.getAlertType() == CavExtensionConstants.BEHAVIORAL_ALERT ? "Behavior" : "All");
    values.put(MESSAGE_REPLACEMENT.ND_MACHINE_IP, alert.getSourceIP());
    values.put(MESSAGE_REPLACEMENT.ND_MACHINE_PORT, alert.getSourcePort());
    values.put(MESSAGE_REPLACEMENT.POLICY_NAME, alert.getPolicyName());
    values.put(MESSAGE_REPLACEMENT.ALERT_SEVERITY, getSeverity(alert.getSeverity()));
    values.put(MESSAGE_REPLACEMENT.RULE_TIME_WINDOW, String.valueOf(alert.getTimeWindow()));
    values.put(MESSAGE_REPLACEMENT.IDC, alert.getIdcName());
    values.put(MESSAGE_REPLACEMENT.SERVER, alert.getServer());
    values.put(MESSAGE_REPLACEMENT.SERVER_IP, alert.getServerIP());
    values.put(MESSAGE_REPLACEMENT.RULE_NAME, alert.getRuleName());
    values.put(MESSAGE_REPLACEMENT.RULE_LEVEL, getRuleLevel(alert.getLevel()));
    values.put(MESSAGE_REPLACEMENT.RULE_MESSAGE, alert.getAlertMsg());
    values.put(MESSAGE_REPLACEMENT.RULE_DESCRIPTION, alert.getRuleDesc());
    values.put(MESSAGE_REPLACEMENT.RULE_RECOMMENDATION, alert.getRecommendation());
    values.put(MESSAGE_REPLACEMENT.ALERT_TIME, alert.getAlertTime());
    values.put(MESSAGE_REPLACEMENT.ALERT_TIME_RANGE, alert.getStartTime() + " to " + alert.getEndTime());
    values.put(MESSAGE_REPLACEMENT.THRESHOLD_TYPE, getThresholdTypeName(alert.getThreshType()));
    values.put(MESSAGE_REPLACEMENT.EXPRESSION, alert.getRuleExpression());
    values.put(MESSAGE_REPLACEMENT.CONDITION_INFO, alert.getConditionInfo() != null ? alert.getConditionInfo()
        : getConditionStringForCiscoSparkMsg(alert.getConditionList(), alert.getRuleExpression()));
    values.put(MESSAGE_REPLACEMENT.SEVERITY_LEVEL, getTierSeverityLevelStr(alert.getSeverityLevel()));
    values.put(MESSAGE_REPLACEMENT.CRITICAL_THRESHOLD, convertUpto3Decimal(alert.getCriticalThreshHold()));
    values.put(MESSAGE_REPLACEMENT.MAJOR_THRESHOLD, convertUpto3Decimal(alert.getMajorThreshHold()));
    values.put(MESSAGE_REPLACEMENT.MINOR_THRESHOLD, convertUpto3Decimal(alert.getMinorThreshHold()));
    values.put(MESSAGE_REPLACEMENT.INDICES, alert.getVectorName());
    values.put(MESSAGE_REPLACEMENT.PRODUCT_TYPE, "NetDiagnostics");
    values.put(MESSAGE_REPLACEMENT.ALERT_STATUS, getAlertStatus(alert.getEventType(), alert.getEventStatus()));
    return values;
  }

  private static String getThresholdTypeName(byte threshType)
  {
    switch (threshType)
    {
      case CavExtensionConstants.MOVING_AVERAGE_THRESH_TYPE:
        return "Moving window on every sample";
      case CavExtensionConstants.FIXED_TIME_THRESH_TYPE:
        return "Moving window after a gap";
      case CavExtensionConstants.MOVING_AVERAGE_ADVANCE_THRESH_TYPE:
        return "Moving window individually";
      default:
        return "-";
    }
  }

  /**
   * The value a configured incident field takes for the alert's severity, from an
   * "incident_severity" list such as [{"severity":"Critical","urgency":"1"},
   * {"severity":"Major","urgency":"2"}].
   */
  public static String getIncidentSeverity(MultiConditionAlert alertObj, String key, JsonArray severityList)
  {
    return getIncidentSeverity(alertObj.getSeverity(), key, severityList);
  }

  /**
   * The entry whose "severity" names the given severity (in any letter case, or as its number)
   * gives its value under the key. Without such an entry or key the severity's own name is used.
   */
  public static String getIncidentSeverity(byte severity, String key, JsonArray severityList)
  {
    String severityName = getSeverity(severity);
    if (severityList != null)
    {
      for (JsonElement element : severityList)
      {
        if (!element.isJsonObject())
          continue;
        JsonObject entry = element.getAsJsonObject();
        JsonElement entrySeverity = entry.get("severity");
        if (entrySeverity == null || !entrySeverity.isJsonPrimitive())
          continue;
        String name = entrySeverity.getAsString();
        if ((name.equalsIgnoreCase(severityName) || name.equals(String.valueOf(severity))) && entry.get(key) != null
            && entry.get(key).isJsonPrimitive())
          return entry.get(key).getAsString();
      }
    }
    return severityName;
  }
}
