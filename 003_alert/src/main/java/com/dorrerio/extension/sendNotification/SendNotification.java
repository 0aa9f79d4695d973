package com.dorrerio.extension.sendNotification;

import com.dorrerio.alert.extension.api.GenExtensionExecutor;
import com.dorrerio.alert.extension.api.alertsender.OtherCavServerExtExecutor;
import com.dorrerio.alert.extension.api.pagerduty.PagerdutyExtensionExecutor;
import com.dorrerio.alert.extension.api.servicenow.ServicenowExtensionExecutor;
import com.dorrerio.alert.extension.api.slack.SlackExtensionExecutor;
import com.dorrerio.alert.extension.api.teams.TeamsExtensionExecutor;
import com.dorrerio.alert.extension.common.CavExtension;
import com.dorrerio.alert.extension.common.CavExtensionConstants;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.ConditionDTO;
import com.dorrerio.alert.extension.dto.MetricInformation;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.dorrerio.alert.extension.interfaces.AlertExtensionInterface;
import com.dorrerio.alert.extention.api.ciscospark.CiscoSparkExtentionExecutor;
import com.dorrerio.extension.client.dto.NotificationConfig;
import com.dorrerio.extension.enums.ExtensionEventID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands one event of the Alert Manager to the extension plug-ins.
 *
 * The data map carries the event as the extension action resolves it, each value as text: severity
 * (Critical, Major, Minor, Normal), rule_name, subject (the indices), event_time, conditions,
 * rule_msg, rule_desc, exp, event_time_range ("start to end"), status (Started, Continues, Ended,
 * ...), value, timezone, alert_id, nd_ip and rule_id; tags (a map) is optional. The event is built
 * into a MultiConditionAlert once per notification, and each NotificationConfig creates the plug-in
 * it names (see NotificationConfig) and runs it on that alert.
 */
public class SendNotification
{
  private static final Logger logger = LogManager.getLogger(SendNotification.class);

  private SendNotification()
  {
  }

  /**
   * Runs every notification in turn; one that fails is logged and answered with code 500, and the
   * others still run.
   *
   * @return the responses of all plug-ins in order (a plug-in that answers nothing adds none)
   */
  public static List<CavExtensionResponse> sendNotification(Map<String, Object> data, int eventId, String uniqueId, List<NotificationConfig> notifications)
  {
    List<CavExtensionResponse> responses = new ArrayList<>();
    if (eventId != ExtensionEventID.ALERT.getEventId())
    {
      logger.error("Unknown extension event id {} for {}, nothing sent", eventId, uniqueId);
      return responses;
    }
    if (data == null || notifications == null || notifications.isEmpty())
    {
      logger.debug("No notification to send for {}", uniqueId);
      return responses;
    }

    for (NotificationConfig notification : notifications)
    {
      String name = notification == null ? null : notification.getName();
      try
      {
        if (name == null || name.trim().isEmpty())
          throw new IllegalArgumentException("notification without an extension name: " + notification);
        MultiConditionAlert alert = buildAlert(data, uniqueId, notification);
        logger.debug("Sending {} to extension {}", uniqueId, name);
        addResponses(responses, createPlugin(name.trim()).processMultiCondition(alert));
      }
      catch (Exception e)
      {
        logger.error("Extension {} failed for {}", name, uniqueId, e);
        CavExtensionResponse failed = new CavExtensionResponse();
        failed.setResponseCode(500);
        failed.setErrorMessage(new StringBuffer("Extension " + name + " failed: " + e));
        responses.add(failed);
      }
    }
    return responses;
  }

  /** The plug-in for an extension folder name; a name that is no built-in plug-in is config-driven. */
  private static AlertExtensionInterface createPlugin(String name)
  {
    switch (name.toLowerCase())
    {
      case "servicenow":
        return new ServicenowExtensionExecutor();
      case "pagerduty":
        return new PagerdutyExtensionExecutor();
      case "slack":
        return new SlackExtensionExecutor();
      case "microsoftteams":
        return new TeamsExtensionExecutor();
      case "ciscospark":
        return new CiscoSparkExtentionExecutor();
      case "alertsender":
        return new OtherCavServerExtExecutor();
      default:
        return new GenExtensionExecutor();
    }
  }

  private static void addResponses(List<CavExtensionResponse> responses, Object result)
  {
    if (result instanceof CavExtensionResponse)
      responses.add((CavExtensionResponse) result);
    else if (result instanceof List)
    {
      for (Object item : (List<?>) result)
        if (item instanceof CavExtensionResponse)
          responses.add((CavExtensionResponse) item);
    }
  }

  private static MultiConditionAlert buildAlert(Map<String, Object> data, String uniqueId, NotificationConfig notification)
  {
    MultiConditionAlert alert = new MultiConditionAlert();
    alert.setAlertID(getAlertId(text(data, "alert_id"), uniqueId));
    alert.setRuleId((int) parseLong(text(data, "rule_id"), -1));
    alert.setRuleName(text(data, "rule_name"));
    if (text(data, "rule_msg") != null)
      alert.setAlertMsg(text(data, "rule_msg"));
    alert.setRuleDesc(text(data, "rule_desc"));
    alert.setRuleExpression(text(data, "exp"));
    alert.setConditionInfo(text(data, "conditions"));
    alert.setVectorName(text(data, "subject"));
    alert.setAlertTime(text(data, "event_time"));
    alert.setAlertTimeLong(System.currentTimeMillis());
    if (text(data, "timezone") != null)
      alert.setTimeZone(text(data, "timezone"));

    String range = text(data, "event_time_range");
    if (range != null)
    {
      int to = range.indexOf(" to ");
      alert.setStartTime(to < 0 ? range : range.substring(0, to));
      alert.setEndTime(to < 0 ? null : range.substring(to + 4));
    }

    String value = text(data, "value");
    alert.setAlertGenValueStr(value == null ? "-" : value);
    alert.setAlertGenValue(parseDouble(value, -1));

    alert.setSourceProtocol(System.getProperty("tomcat.client.protocol"));
    alert.setSourceIP(text(data, "nd_ip") != null ? text(data, "nd_ip") : System.getProperty("tomcat.client.host"));
    alert.setSourcePort(System.getProperty("tomcat.client.port"));

    if (data.get("tags") instanceof Map)
    {
      for (Map.Entry<?, ?> tag : ((Map<?, ?>) data.get("tags")).entrySet())
      {
        String tagName = String.valueOf(tag.getKey());
        if (tagName.equalsIgnoreCase("tier"))
          alert.setTier(String.valueOf(tag.getValue()));
        else if (tagName.equalsIgnoreCase("server"))
          alert.setServer(String.valueOf(tag.getValue()));
        else if (tagName.equalsIgnoreCase("instance"))
          alert.setInstance(String.valueOf(tag.getValue()));
      }
    }

    // The event carries its conditions as one text: it stands as the single condition.
    ConditionDTO condition = new ConditionDTO();
    condition.setName(text(data, "conditions") == null ? "-" : text(data, "conditions"));
    MetricInformation unknownMetric = new MetricInformation();
    unknownMetric.setName("-");
    condition.setGroupInfo(unknownMetric);
    condition.setGraphInfo(unknownMetric);
    ArrayList<ConditionDTO> conditionList = new ArrayList<>();
    conditionList.add(condition);
    alert.setConditionList(conditionList);

    byte severity = getSeverityCode(text(data, "severity"));
    String status = text(data, "status");
    alert.setEventStatus(getStatusCode(status));
    if (isEnded(status))
    {
      // An ended event clears the incident: the plug-ins resolve on severity Normal and state
      // resolved.
      alert.setPreviousSeverity(severity);
      alert.setSeverity(CavExtension.NORMAL);
      alert.setEventState(CavExtension.RESOLVED_STATE);
    }
    else
    {
      alert.setSeverity(severity);
      alert.setEventState(severity == CavExtension.NORMAL ? CavExtension.RESOLVED_STATE : CavExtension.OPENED_STATE);
    }

    alert.setPolicyName(notification.getPolicy());
    alert.setExtensionName(notification.getName().trim());
    return alert;
  }

  private static String text(Map<String, Object> data, String key)
  {
    Object value = data.get(key);
    return value == null ? null : value.toString();
  }

  /** The numeric alert ID, else the active ID that starts the unique ID "activeId_ruleId". */
  private static long getAlertId(String alertId, String uniqueId)
  {
    long id = parseLong(alertId, -1);
    if (id == -1 && uniqueId != null)
      id = parseLong(uniqueId.split("_")[0], -1);
    if (id == -1 && uniqueId != null)
      id = uniqueId.hashCode() & 0x7fffffffL;
    return id;
  }

  private static byte getSeverityCode(String severity)
  {
    for (byte code = CavExtension.NORMAL; code <= CavExtension.CRITICAL; code++)
      if (CavExtensionsUtility.getSeverity(code).equalsIgnoreCase(severity) || String.valueOf(code).equals(severity))
        return code;
    return CavExtension.NORMAL;
  }

  private static byte getStatusCode(String status)
  {
    for (byte code = CavExtensionConstants.Started; code <= CavExtensionConstants.ClearDueToRuleChange; code++)
      if (CavExtensionsUtility.getAlertStatus((byte) 0, code).equalsIgnoreCase(status))
        return code;
    return isEnded(status) ? CavExtensionConstants.Ended : CavExtensionConstants.Started;
  }

  /** Ended, force clear or any clear, in the wording of either status list. */
  private static boolean isEnded(String status)
  {
    if (status == null)
      return false;
    String lower = status.toLowerCase();
    return lower.startsWith("end") || lower.contains("clear");
  }

  private static long parseLong(String value, long otherwise)
  {
    try
    {
      return value == null ? otherwise : Long.parseLong(value.trim());
    }
    catch (NumberFormatException e)
    {
      return otherwise;
    }
  }

  private static double parseDouble(String value, double otherwise)
  {
    try
    {
      return value == null ? otherwise : Double.parseDouble(value.trim());
    }
    catch (NumberFormatException e)
    {
      return otherwise;
    }
  }
}
