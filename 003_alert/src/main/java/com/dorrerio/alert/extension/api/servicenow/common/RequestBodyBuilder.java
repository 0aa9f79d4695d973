/*
 * Builds the request bodies that create or update a ServiceNow incident from an alert, as a SOAP
 * envelope string or as a JSON payload. The four public entry points read the config's "version"
 * and choose SOAP for Calgary or Dublin, with case ignored, and JSON for any other value. The
 * single-alert and multi-condition variants repeat the same logic for the two alert types. Create
 * bodies and non-closing update bodies fill the same core fields: impact, urgency and priority are
 * looked up from the config's "attrMapping" by alert severity, and state comes from severity
 * alone. Each "additionalFields" pair is then appended, while closing updates send only resolution
 * fields.
 */
package com.dorrerio.alert.extension.api.servicenow.common;

import com.dorrerio.alert.extension.api.servicenow.common.ServicenowConstraints.IMPACT;
import com.dorrerio.alert.extension.api.servicenow.common.ServicenowConstraints.PRIORITY;
import com.dorrerio.alert.extension.api.servicenow.common.ServicenowConstraints.STATE;
import com.dorrerio.alert.extension.api.servicenow.common.ServicenowConstraints.URGENCY;
import com.dorrerio.alert.extension.api.servicenow.common.ServicenowConstraints.VERSION_NAMES;
import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestBodyBuilder {
  private static final Logger logger = LogManager.getLogger(RequestBodyBuilder.class);

  private static final String SPACE = " ";

  /**
   * For a multi-condition alert create, returns SOAP XML for Calgary or Dublin, or null if SOAP
   * building failed; otherwise it returns a Gson JSON string. The config must hold "version",
   * because Gson's get returns null for a missing key and getAsString would then throw.
   */
  public static Object createAddRequestBodyForMulti(MultiConditionAlert alertObj, JsonObject config) {
    if(VERSION_NAMES.CALGARY.equalsIgnoreCase(config.get("version").getAsString()) || VERSION_NAMES.DUBLIN.equalsIgnoreCase(config.get("version").getAsString()))
      return convertIntoSOAPStringForMulti(alertObj, config);
    else
      return convertIntoJsonStringForMulti(alertObj, config);
  }

  /**
   * The SOAP update identifies the record by putting incidentSysId into the body as sys_id, while
   * the JSON update body carries no record identifier at all.
   */
  public static Object createUpdateRequestBodyForMulti(MultiConditionAlert alertObj, JsonObject config, String incidentNumber, String incidentSysId) {
    if(VERSION_NAMES.CALGARY.equalsIgnoreCase(config.get("version").getAsString()) || VERSION_NAMES.DUBLIN.equalsIgnoreCase(config.get("version").getAsString()))
      return convertIntoUpdateSOAPStringForMulti(alertObj, config, incidentNumber, incidentSysId);
    else
      return convertIntoUpdateJsonStringForMulti(alertObj, config, incidentNumber);
  }

  /**
   * Builds a SOAP "insert" message: namespaces on the envelope, one "insert" element in the body,
   * the six standard fields, then the configured extra fields, serialized to a string.
   */
  private static String convertIntoSOAPStringForMulti(MultiConditionAlert alertObj, JsonObject config) {
    try {
      MessageFactory messageFactory = MessageFactory.newInstance();
      SOAPMessage soapMessage = messageFactory.createMessage();
      SOAPPart soapPart = soapMessage.getSOAPPart();
      SOAPEnvelope soapEnvelope = soapPart.getEnvelope();

      soapEnvelope.addNamespaceDeclaration("tns", "http://www.service-now.com/incident");
      soapEnvelope.addNamespaceDeclaration("m", "http://www.service-now.com");
      soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
      soapEnvelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");

      SOAPBody soapBody = soapEnvelope.getBody();
      // The empty prefix with a namespace URI puts "insert" in the service-now.com namespace as a
      // default namespace rather than under the "m" prefix declared above.
      SOAPElement soapElement = soapBody.addChildElement("insert", "", "http://www.service-now.com");

      // Each value passes through addParameters, which drops null or empty values, so an alert
      // without a message produces no comments element instead of an empty one.
      addParameters("short_description", getShortDescriptionForMulti(alertObj), soapElement);
      addParameters("comments", alertObj.getAlertMsg(), soapElement);
      addParameters("impact", getImpact(config, alertObj.getSeverity()), soapElement);
      addParameters("priority", getPriority(config, alertObj.getSeverity()), soapElement);
      addParameters("state", getState(alertObj.getSeverity()), soapElement);
      addParameters("urgency", getUrgency(config, alertObj.getSeverity()), soapElement);

      // The config must contain an "additionalFields" array whose entries each have "name" and
      // "value". Because they are added after the standard fields, a name such as "state" yields a
      // second element of that name rather than replacing the first.
      JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
      for (JsonElement jsonElement : arrFields) {
        JsonObject element = jsonElement.getAsJsonObject();
        addParameters(element.get("name").getAsString(), element.get("value").getAsString(), soapElement);
      }
      // The whole envelope is written to memory and decoded as UTF-8 so the caller gets the full
      // XML text.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      soapMessage.writeTo(out);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (SOAPException e) {
      logger.error("Unable to convert the Alert to SOAP Message: ", e);
    } catch (IOException e) {
      logger.error("Unable to convert the Alert to SOAP Message: ", e);
    }
    return null;
  }

  private static String convertIntoUpdateSOAPStringForMulti(MultiConditionAlert alertObj, JsonObject config, String incidentNumber, String incidentSysId) {
    try {
      MessageFactory messageFactory = MessageFactory.newInstance();
      SOAPMessage soapMessage = messageFactory.createMessage();
      SOAPPart soapPart = soapMessage.getSOAPPart();

      SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
      soapEnvelope.addNamespaceDeclaration("tns", "http://www.service-now.com/incident");
      soapEnvelope.addNamespaceDeclaration("m", "http://www.service-now.com");
      soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
      soapEnvelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");

      SOAPBody soapBody = soapEnvelope.getBody();
      // Update messages use an "update" element in place of "insert"; otherwise the envelope
      // matches the create message.
      SOAPElement soapElement = soapBody.addChildElement("update", "", "http://www.service-now.com");

      // event state 2: the alert was closed, so the incident gets resolved
      if (alertObj.getEventState() == 2) {
        // Passing null makes addParameters skip these names entirely, so a closing update holds
        // only sys_id, state, close_code and close_notes.
        addParameters("impact", null, soapElement);
        addParameters("priority", null, soapElement);
        addParameters("short_description", null, soapElement);
        addParameters("sys_id", incidentSysId, soapElement);
        // State is still derived from severity, so it is RESOLVED (4) only when the closing
        // alert's severity is 0; any other severity sends NEW (1).
        addParameters("state", getState(alertObj.getSeverity()), soapElement);
        addParameters("close_code", "Closed/Resolved by Caller", soapElement);
        // A closing update requires "closeNoteText" in the config; if that key is missing,
        // getAsString on null throws instead of the SOAP error being logged.
        addParameters("close_notes", config.get("closeNoteText").getAsString(), soapElement);
      } else {
        // sys_id is added first so the record being changed is named before the field values.
        addParameters("sys_id", incidentSysId, soapElement);
        addParameters("short_description", getShortDescriptionForMulti(alertObj), soapElement);
        addParameters("comments", alertObj.getAlertMsg(), soapElement);
        addParameters("impact", getImpact(config, alertObj.getSeverity()), soapElement);
        addParameters("priority", getPriority(config, alertObj.getSeverity()), soapElement);
        addParameters("state", getState(alertObj.getSeverity()), soapElement);
        addParameters("urgency", getUrgency(config, alertObj.getSeverity()), soapElement);

        JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
        for (JsonElement jsonElement : arrFields) {
          JsonObject element = jsonElement.getAsJsonObject();
          addParameters(element.get("name").getAsString(), element.get("value").getAsString(), soapElement);
        }
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      soapMessage.writeTo(out);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (SOAPException e) {
      logger.error("Unable to convert the Alert to SOAP Message:", e);
    } catch (IOException e) {
      logger.error("Unable to convert the Alert to SOAP Message:", e);
    }
    return null;
  }

  /**
   * Collects the fields in a HashMap, so their order in the JSON output is not fixed. Extra fields
   * are put last and overwrite any standard key with the same name, for example a configured
   * "priority" replacing the looked-up number.
   */
  private static Object convertIntoJsonStringForMulti(MultiConditionAlert alertObj, JsonObject config) {
    Map<String, Object> body = new HashMap<>();

    body.put("short_description",getShortDescriptionForMulti(alertObj));
    body.put("comments",alertObj.getAlertMsg());
    body.put("impact", getImpact(config, alertObj.getSeverity()));
    body.put("priority", getPriority(config, alertObj.getSeverity()));
    body.put("state", getState(alertObj.getSeverity()));
    body.put("urgency", getUrgency(config, alertObj.getSeverity()));

    JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
    for (JsonElement jsonElement : arrFields) {
      JsonObject element = jsonElement.getAsJsonObject();
      body.put(element.get("name").getAsString(), element.get("value").getAsString());
    }
    // The default Gson instance leaves out entries whose value is null, so a null alert message
    // removes "comments" from the output.
    return new GsonBuilder().create().toJson(body);
  }

  private static Object convertIntoUpdateJsonStringForMulti(MultiConditionAlert alertObj, JsonObject config, String incidentNumber) {
    Map<String, Object> body = new HashMap<>();

    // The nulls put here are dropped by the default Gson serializer, so for event state 2 the JSON
    // holds only state, close_code and close_notes.
    if (alertObj.getEventState() == 2) {
      body.put("impact",null);
      body.put("priority", null);
      body.put("short_description",null);
      body.put("state", getState(alertObj.getSeverity()));
      body.put("close_code","Closed/Resolved by Caller");
      body.put("close_notes",config.get("closeNoteText").getAsString());

    } else {
      body.put("short_description", getShortDescriptionForMulti(alertObj));
      body.put("comments", alertObj.getAlertMsg());
      body.put("impact", getImpact(config, alertObj.getSeverity()));
      body.put("priority", getPriority(config, alertObj.getSeverity()));
      body.put("state", getState(alertObj.getSeverity()));
      body.put("urgency", getUrgency(config, alertObj.getSeverity()));

      JsonArray arrFields = config.get("additionalFields").getAsJsonArray();

      for (JsonElement jsonElement : arrFields) {
        JsonObject element = jsonElement.getAsJsonObject();
        body.put(element.get("name").getAsString(), element.get("value").getAsString());
      }
    }

    return new GsonBuilder().create().toJson(body);

  }

  /**
   * Example: rule "Disk Full" on vector "node-7" gives "Rule 'Disk Full' for 'node-7' is
   * violated"; a null rule or vector name is appended as the text "null".
   */
  private static String getShortDescriptionForMulti(MultiConditionAlert alertObj) {
    StringBuilder sb = new StringBuilder("Rule");
    sb.append(SPACE).append("'").append(alertObj.getRuleName()).append("'").append(SPACE).append("for").append(SPACE).append("'").append(alertObj.getVectorName()).append("'")
        .append(SPACE).append("is").append(SPACE).append("violated");
    return sb.toString();
  }

  /**
   * Same version dispatch as the multi-condition create, for a plain Alert. The JSON branch
   * returns a Map rather than a string, which is why the return type is Object.
   */
  public static Object createAddRequestBody(Alert alertObj, JsonObject config) {
    if(VERSION_NAMES.CALGARY.equalsIgnoreCase(config.get("version").getAsString()) || VERSION_NAMES.DUBLIN.equalsIgnoreCase(config.get("version").getAsString()))
      return convertIntoSOAPString(alertObj, config);
    else
      return convertIntoJsonString(alertObj, config);
  }

  /**
   * Same version dispatch as the multi-condition update, for a plain Alert; the JSON branch again
   * returns a Map.
   */
  public static Object createUpdateRequestBody(Alert alertObj, JsonObject config, String incidentNumber, String incidentSysId) {
    if(VERSION_NAMES.CALGARY.equalsIgnoreCase(config.get("version").getAsString()) || VERSION_NAMES.DUBLIN.equalsIgnoreCase(config.get("version").getAsString()))
      return convertIntoUpdateSOAPString(alertObj, config, incidentNumber, incidentSysId);
    else
      return convertIntoUpdateJsonString(alertObj, config, incidentNumber);
  }

  /**
   * Same steps as convertIntoSOAPStringForMulti, with the short description built from an Alert.
   */
  private static String convertIntoSOAPString(Alert alertObj, JsonObject config) {
    try {
      MessageFactory messageFactory = MessageFactory.newInstance();
      SOAPMessage soapMessage = messageFactory.createMessage();
      SOAPPart soapPart = soapMessage.getSOAPPart();
      SOAPEnvelope soapEnvelope = soapPart.getEnvelope();

      soapEnvelope.addNamespaceDeclaration("tns", "http://www.service-now.com/incident");
      soapEnvelope.addNamespaceDeclaration("m", "http://www.service-now.com");
      soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
      soapEnvelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");

      SOAPBody soapBody = soapEnvelope.getBody();
      SOAPElement soapElement = soapBody.addChildElement("insert", "", "http://www.service-now.com");

      addParameters("short_description", getShortDescription(alertObj), soapElement);
      addParameters("comments",alertObj.getAlertMsg(), soapElement);
      addParameters("impact", getImpact(config, alertObj.getSeverity()), soapElement);
      addParameters("priority", getPriority(config, alertObj.getSeverity()), soapElement);
      addParameters("state", getState(alertObj.getSeverity()), soapElement);
      addParameters("urgency", getUrgency(config, alertObj.getSeverity()), soapElement);

      JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
      for (JsonElement jsonElement : arrFields) {
        JsonObject element = jsonElement.getAsJsonObject();
        addParameters(element.get("name").getAsString(), element.get("value").getAsString(), soapElement);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      soapMessage.writeTo(out);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (SOAPException e) {
      logger.error("Unable to convert the Alert to SOAP Message:", e);
    } catch (IOException e) {
      logger.error("Unable to convert the Alert to SOAP Message:", e);
    }
    return null;
  }

  /**
   * Same steps as convertIntoUpdateSOAPStringForMulti. Event state 2 sends only the closing
   * fields; any other state resends every field plus the extra fields.
   */
  private static String convertIntoUpdateSOAPString(Alert alertObj, JsonObject config, String incidentNumber, String incidentSysId) {
    try {
      MessageFactory messageFactory = MessageFactory.newInstance();
      SOAPMessage soapMessage = messageFactory.createMessage();
      SOAPPart soapPart = soapMessage.getSOAPPart();
      SOAPEnvelope soapEnvelope = soapPart.getEnvelope();

      soapEnvelope.addNamespaceDeclaration("tns", "http://www.service-now.com/incident");
      soapEnvelope.addNamespaceDeclaration("m", "http://www.service-now.com");
      soapEnvelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
      soapEnvelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");

      SOAPBody soapBody = soapEnvelope.getBody();
      SOAPElement soapElement = soapBody.addChildElement("update", "", "http://www.service-now.com");

      // Closing branch, with the same behaviour as the multi-condition version: the null fields
      // are skipped, and "closeNoteText" must exist in the config.
      if (alertObj.getEventState() == 2) {
        addParameters("impact",null,soapElement);
        addParameters("priority", null, soapElement);
        addParameters("short_description",null,soapElement);
        addParameters("sys_id", incidentSysId, soapElement);
        addParameters("state", getState(alertObj.getSeverity()), soapElement);
        addParameters("close_code","Closed/Resolved by Caller",soapElement);
        addParameters("close_notes",config.get("closeNoteText").getAsString(),soapElement);

      } else {
        addParameters("sys_id", incidentSysId, soapElement);
        addParameters("short_description", getShortDescription(alertObj), soapElement);
        addParameters("comments", alertObj.getAlertMsg(), soapElement);
        addParameters("impact", getImpact(config, alertObj.getSeverity()), soapElement);
        addParameters("priority", getPriority(config, alertObj.getSeverity()), soapElement);
        addParameters("state", getState(alertObj.getSeverity()), soapElement);
        addParameters("urgency", getUrgency(config, alertObj.getSeverity()), soapElement);

        JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
        for (JsonElement jsonElement : arrFields) {
          JsonObject element = jsonElement.getAsJsonObject();
          addParameters(element.get("name").getAsString(), element.get("value").getAsString(), soapElement);
        }
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      soapMessage.writeTo(out);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } catch (SOAPException e) {
      logger.error("Unable to convert the Alert to SOAP Message:", e);
    } catch (IOException e) {
      logger.error("Unable to convert the Alert to SOAP Message:", e);
    }
    return null;
  }

  /**
   * Builds the same key set as the multi-condition JSON create but returns the map itself, not
   * serialized, so it keeps null values such as a missing alert message.
   */
  private static Map<String, Object> convertIntoJsonString(Alert alertObj, JsonObject config) {
    Map<String, Object> body = new HashMap<>();

    body.put("short_description", getShortDescription(alertObj));
    body.put("comments", alertObj.getAlertMsg());
    body.put("impact", getImpact(config, alertObj.getSeverity()));
    body.put("priority", getPriority(config, alertObj.getSeverity()));
    body.put("state", getState(alertObj.getSeverity()));
    body.put("urgency", getUrgency(config, alertObj.getSeverity()));

    JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
    for (JsonElement jsonElement : arrFields) {
      JsonObject element = jsonElement.getAsJsonObject();
      body.put(element.get("name").getAsString(), element.get("value").getAsString());
    }
    return body;
  }

  /**
   * Returns the unserialized map. For event state 2 it keeps explicit null entries for impact,
   * priority and short_description beside the closing fields.
   */
  private static Object convertIntoUpdateJsonString(Alert alertObj, JsonObject config, String incidentNumber) {
    Map<String, Object> body = new HashMap<>();

    if (alertObj.getEventState() == 2) {
      body.put("impact",null);
      body.put("priority", null);
      body.put("short_description",null);
      body.put("state", getState(alertObj.getSeverity()));
      body.put("close_code","Closed/Resolved by Caller");
      body.put("close_notes",config.get("closeNoteText").getAsString());
    } else {
      body.put("short_description", getShortDescription(alertObj));
      body.put("comments", alertObj.getAlertMsg());
      body.put("impact", getImpact(config, alertObj.getSeverity()));
      body.put("priority", getPriority(config, alertObj.getSeverity()));
      body.put("state", getState(alertObj.getSeverity()));
      body.put("urgency", getUrgency(config, alertObj.getSeverity()));

      JsonArray arrFields = config.get("additionalFields").getAsJsonArray();
      for (JsonElement jsonElement : arrFields) {
        JsonObject element = jsonElement.getAsJsonObject();
        body.put(element.get("name").getAsString(), element.get("value").getAsString());
      }
    }
    return body;
  }

  /**
   * Uses the same text format as getShortDescriptionForMulti, reading rule and vector names from
   * an Alert.
   */
  private static String getShortDescription(Alert alertObj) {
    StringBuilder sb = new StringBuilder("Rule");
    sb.append(SPACE).append("'").append(alertObj.getRuleName()).append("'").append(SPACE).append("for").append(SPACE).append("'").append(alertObj.getVectorName()).append("'")
        .append(SPACE).append("is").append(SPACE).append("violated");
    return sb.toString();
  }

  /**
   * Adds one child element per field. Values are converted with toString, so the int codes become
   * text such as "4", and each element is typed xsd:string. Null or empty values add nothing. A
   * SOAPException is logged and swallowed, so the message is still produced without that field.
   */
  private static void addParameters(String name, Object valueObj, SOAPElement element) {
    try {
      String value = valueObj == null ? null : valueObj.toString();
      if (value != null && value.length() > 0) {
        SOAPElement status = element.addChildElement(name);
        status.addAttribute(new QName("xsi:type"), "xsd:string");
        status.addTextNode(value);
      }
    } catch (SOAPException e) {
      logger.error("Unable to add {}", name, e);
    }
  }

  /**
   * Maps alert severity (3, 2, 1) to the config labels "critical", "major" and "minor". The first
   * "attrMapping" entry with the matching label decides the result. Example: severity 2 with an
   * entry {severity "Major", impact "Medium"} lowercases to a match and returns MEDIUM (2).
   */
  private static int getImpact(JsonObject config, byte severity) {
    //HIGH = 1, MEDIUM = 2, LOW = 3
    JsonArray arrimpact = config.get("attrMapping").getAsJsonArray();

    // A mapping with entries is used exclusively; the fixed fallback below applies only when the
    // array is empty.
    if (arrimpact != null && arrimpact.size() > 0) {
      for (JsonElement jsonElement : arrimpact) {
        JsonObject impactObj = jsonElement.getAsJsonObject();
        // Every entry is read, even ones that do not match, so each must have "severity" and
        // "impact" strings. Lowercasing makes the labels case-insensitive.
        String configseverity = impactObj.get("severity").getAsString().toLowerCase();
        String impact = impactObj.get("impact").getAsString().toLowerCase();

        // severity: 3 critical, 2 major, 1 minor
        if ((severity == 3 && configseverity.equals("critical"))
            || (severity == 2 && configseverity.equals("major"))
            || (severity == 1 && configseverity.equals("minor"))) {
          // Any impact text other than "high" or "medium", including typos, gives LOW.
          if (impact.equals("high"))
            return IMPACT.HIGH;
          else if (impact.equals("medium"))
            return IMPACT.MEDIUM;
          else
            return IMPACT.LOW;
        }
      }
    } else {
      // Fallback with no mapping: severity 3 gives HIGH (1) and 2 gives MEDIUM (2), while 1, 0 and
      // other values reach LOW (3) below.
      if (severity == 3) {
        return IMPACT.HIGH;
      } else if (severity == 2) {
        return IMPACT.MEDIUM;
      }
    }

    // Also reached when a mapping exists but no entry matches, such as severity 0, which has no
    // label, or no "minor" entry for severity 1.
    return IMPACT.LOW;
  }

  /**
   * Same lookup as getImpact, but reads each entry's "urgency", which must therefore be present in
   * every mapping entry. Example: severity 3 with {severity "critical", urgency "low"} returns LOW
   * (3).
   */
  private static int getUrgency(JsonObject config, byte severity) {
    //HIGH = 1; MEDIUM = 2; LOW = 3;
    JsonArray arrimpact = config.get("attrMapping").getAsJsonArray();

    if (arrimpact != null && arrimpact.size() > 0) {
      for (JsonElement jsonElement : arrimpact) {
        JsonObject impactObj = jsonElement.getAsJsonObject();
        String configseverity = impactObj.get("severity").getAsString().toLowerCase();
        String urgency = impactObj.get("urgency").getAsString().toLowerCase();

        if ((severity == 3 && configseverity.equals("critical"))
            || (severity == 2 && configseverity.equals("major"))
            || (severity == 1 && configseverity.equals("minor"))) {
          if (urgency.equals("high"))
            return URGENCY.HIGH;
          else if (urgency.equals("medium"))
            return URGENCY.MEDIUM;
          else
            return URGENCY.LOW;
        }
      }

    } else {
      // Fallback without a mapping: severity 3 gives HIGH (1), 2 gives MEDIUM (2), and anything
      // else falls to LOW (3).
      if (severity == 3) {
        return URGENCY.HIGH;
      } else if (severity == 2) {
        return URGENCY.MEDIUM;
      }
    }
    return URGENCY.LOW;
  }

  /**
   * Same matching rule as getImpact, reading "priority" on a five-level scale. Example: severity 1
   * with {severity "minor", priority "planning"} returns PLANNING (5).
   */
  private static int getPriority(JsonObject config, byte severity) {
    //CRITICAL = 1, HIGH = 2, MODRATE = 3, LOW = 4, PLANNING = 5
    JsonArray arrimpact = config.get("attrMapping").getAsJsonArray();

    if (arrimpact != null && arrimpact.size() > 0) {
      for (JsonElement jsonElement : arrimpact) {
        JsonObject impactObj = jsonElement.getAsJsonObject();
        String configseverity = impactObj.get("severity").getAsString().toLowerCase();
        String priority = impactObj.get("priority").getAsString().toLowerCase();

        if ((severity == 3 && configseverity.equals("critical"))
            || (severity == 2 && configseverity.equals("major"))
            || (severity == 1 && configseverity.equals("minor"))) {
          // The text is compared to "modrate" exactly as spelled. Any label outside the four
          // checked here, including "moderate", gives PLANNING (5).
          if (priority.equals("critical"))
            return PRIORITY.CRITICAL;
          else if (priority.equals("high"))
            return PRIORITY.HIGH;
          else if (priority.equals("modrate"))
            return PRIORITY.MODRATE;
          else if (priority.equals("low"))
            return PRIORITY.LOW;
          else
            return PRIORITY.PLANNING;
        }
      }
    } else {
      // Fallback without a mapping: severity 3 gives CRITICAL (1) and 2 gives HIGH (2).
      if (severity == 3) {
        return PRIORITY.CRITICAL;
      } else if (severity == 2) {
        return PRIORITY.HIGH;
      }
    }

    // Other severities, and mappings with no matching entry, give LOW (4), not PLANNING.
    return PRIORITY.LOW;
  }

  /**
   * Severity 0 gives RESOLVED (4) and every other severity gives NEW (1); the other STATE codes
   * are never produced here.
   */
  private static int getState(byte severity) {
    // severity 0 means the alert cleared
    if (severity == 0)
      return STATE.RESOLVED;
    else
      return STATE.NEW;
  }
}
