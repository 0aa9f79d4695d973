package com.dorrerio.alert.extension.config.dto;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.EventUtility;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The extension helpers of the plug-ins (CavExtensionsUtility) for the Alert Manager's own events:
 * the same work and state folders, key encoding and incident severities, and the same message
 * placeholders ("$a_id", "$severity", "$r_name", ...) filled from an ActiveEvent, plus "$r_id"
 * (the rule id).
 */
public class ExtensionsUtility
{
  private static final String TIME_FORMAT = "MM/dd/yy HH:mm:ss z";

  private ExtensionsUtility()
  {
  }

  public static String getWorkPath()
  {
    return CavExtensionsUtility.getWorkPath();
  }

  /**
   * Folder where the extension sender keeps its token and incident key files.
   */
  public static String getExtensionPath()
  {
    return CavExtensionsUtility.getCavExtensionPath();
  }

  public static String getInCodedFormOfChars(String value)
  {
    return CavExtensionsUtility.getInCodedFormOfChars(value);
  }

  public static String getCharsFromIncoded(String value)
  {
    return CavExtensionsUtility.getCharsFromIncoded(value);
  }

  /**
   * The value of the incident field under key for the event's severity, from an
   * "incident_severity" list of the extension config.
   */
  public static String getIncidentSeverity(ActiveEvent event, String key, JsonArray severityList)
  {
    return CavExtensionsUtility.getIncidentSeverity(event.getSeverity(), key, severityList);
  }

  /**
   * The text with each placeholder replaced by the event's value; without an event (an extension
   * test) the text as it is. Never null.
   */
  public static String getReplacement(String text, ActiveEvent event)
  {
    return CavExtensionsUtility.replacePlaceholders(text, event == null ? new HashMap<String, String>() : getPlaceholderValues(event));
  }

  private static Map<String, String> getPlaceholderValues(ActiveEvent event)
  {
    Map<String, String> values = new HashMap<>();
    values.put("$a_id", String.valueOf(event.getActiveId()));
    values.put("$r_id", String.valueOf(event.getRuleId()));
    values.put("$a_value", getValue(event.getCurrentValue()));
    values.put("$d_a_value", event.getCurrentValue());
    values.put("$tr_num", String.valueOf(event.getTr()));
    values.put("$nd_ip", event.getSourceIP());
    values.put("$nd_port", event.getSourcePort());
    values.put("$severity", EventUtility.getSeverity(event.getSeverity()));
    values.put("$idc", CommonUtility.getControllerName());
    values.put("$server", getTagValue(event, "Server"));
    values.put("$r_name", event.getRuleName());
    values.put("$r_level", EventUtility.getRuleLevel(event.getLevel()));
    values.put("$r_msg", event.getMsg());
    values.put("$r_desc", event.getDescription());
    values.put("$r_recom", event.getRecomendation());
    values.put("$a_time", CommonUtility.convertDateTimeStampToFormattedString(event.getEt(), TIME_FORMAT, TimeZone.getDefault()));
    values.put("$at_range", CommonUtility.convertDateTimeStampToFormattedString(event.getSt(), TIME_FORMAT, TimeZone.getDefault()) + " to "
        + CommonUtility.convertDateTimeStampToFormattedString(event.getEt(), TIME_FORMAT, TimeZone.getDefault()));
    values.put("$exp", event.getConditions() == null ? "" : event.getConditions().getCondition());
    values.put("$c_info", new CommonUtility().getSatisfiedConditionInformation(event.getConditions(), event.getMetrics()));
    values.put("$indices", event.getTagInfo());
    values.put("$p_type", "NetDiagnostics");
    values.put("$a_status", EventUtility.getReason(event.getReason()));
    return values;
  }

  /** The numeric part of a current value such as "CPU Utilization:95.500", at most 3 decimals. */
  private static String getValue(String currentValue)
  {
    if (currentValue == null)
      return "";
    String value = currentValue.substring(currentValue.lastIndexOf(':') + 1).trim();
    try
    {
      return CavExtensionsUtility.convertUpto3Decimal(Double.parseDouble(value));
    }
    catch (NumberFormatException e)
    {
      return value;
    }
  }

  private static String getTagValue(ActiveEvent event, String key)
  {
    if (event.getCommonSubject() == null || event.getCommonSubject().getTags() == null)
      return null;
    for (HierarchyInfo tag : event.getCommonSubject().getTags())
    {
      if (key.equalsIgnoreCase(tag.getKey()))
        return tag.getValue();
    }
    return null;
  }
}
