/*
 * Sends an alert to every receiver listed in the config's "sendAlertTo" array. For each receiver
 * it builds a DTO, adding that receiver's optional alertPolicy, and serialises the DTO with Gson
 * without HTML escaping. It then assembles a URL from protocol, host, port and an optional urlPath
 * and posts the JSON synchronously with OkHttp. sendAlert and sendAlertForMulti follow the same
 * path but map different alert types into different DTOs. Any exception inside the loop ends the
 * whole call: later receivers are not tried and null is returned.
 */
package com.dorrerio.alert.extension.api.alertsender.common;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.dorrerio.alert.extension.dto.MultiConditionAlertDTO;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientRequestHandler {
  private final static Logger logger = LogManager.getLogger(ClientRequestHandler.class);

  /**
   * This is the caller's JsonObject, held by reference and only ever read here.
   */
  private JsonObject config;
  private String FORWARD_SLASH = "/";
  private String COLON = ":";
  private int SUCCESS_CODE = 200;

  /**
   * There is no null check here. A null config only surfaces later as a NullPointerException
   * inside the send methods, where it is caught and turned into a null return.
   */
  public ClientRequestHandler(JsonObject config) {
    this.config = config;
  }

  // Object return type allows null return values.
  public Object sendAlertForMulti(MultiConditionAlert alertObj) {
    try {

      // A missing "sendAlertTo" key returns null before any request is made. If "sendAlertTo" is
      // present but is not an array, getAsJsonArray throws, which the outer catch also turns into
      // null.
      JsonElement sendToElement = config.get("sendAlertTo");
      if (sendToElement == null) {
        logger.info("Config file doesnot contains sendAlertTo field or the senders information");
        return null;
      }
      // An empty array skips the loop entirely and still returns a response with code 200, even
      // though nothing was sent.
      JsonArray arrReceiverInfo = sendToElement.getAsJsonArray();
      MultiConditionAlertDTO alertDTOObj;
      Request.Builder requestBuilder;
      Request request;
      Response response = null;

      for (JsonElement jsonElement : arrReceiverInfo) {

        // Every element must be a JSON object. A string or number here throws and aborts delivery
        // to all remaining receivers.
        JsonObject receiverInfo = jsonElement.getAsJsonObject();

        // The DTO is rebuilt for each receiver because its policy name comes from that receiver's
        // "alertPolicy".
        alertDTOObj = getAlertDataTransferObjectForMulti(receiverInfo, alertObj);
        logger.trace("alertDTOObj : {}", alertDTOObj);

        // A new OkHttpClient is made for each receiver, so each request gets its own connection
        // pool and no connection is reused across receivers or calls.
        OkHttpClient client = new OkHttpClient();
        if (client == null) {
          logger.info("HTTP client not available so continuing.");
          continue;
        }

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        logger.trace("Json obj for creating body : {}",
            new GsonBuilder().disableHtmlEscaping().create().toJson(alertDTOObj));
        RequestBody body = RequestBody.create(mediaType,
            new GsonBuilder().disableHtmlEscaping().create().toJson(alertDTOObj));

        // buildUrl returns null when protocol, host or port is missing. It returns "" when reading
        // the protocol value throws before anything has been appended, and either case skips this
        // receiver.
        String url = buildUrl(receiverInfo);
        if (url == null || url.length() == 0) {
          logger.info("Invalid receiver information so going to check for next receiver.");
          continue;
        }

        requestBuilder = createRequest(url, body);
        request = requestBuilder.build();

        logger.debug("Going to generate alert at URL : {}", url);
        // execute blocks until the response arrives. A connection or I/O failure throws here and
        // ends the loop through the outer catch.
        response = client.newCall(request).execute();

        String responseBody = response.body().string();
        // The body must parse as a JSON object. An empty body, a JSON array or plain text throws
        // and aborts the remaining receivers, while a non-2xx status on its own is only logged.
        JsonObject resObj = new JsonParser().parse(responseBody).getAsJsonObject();

        logger.info("Request reponse code : {}, resObj : {}", response.code(), resObj);
      }

      // The 200 code only means the loop finished without an exception, not that each receiver
      // accepted the alert.
      CavExtensionResponse cavResObj = new CavExtensionResponse();
      cavResObj.setResponseCode(SUCCESS_CODE);
      return cavResObj;
    } catch (Exception e) {
      logger.error("Unable to connect to server: ", e);
      return null;
    }

  }

  /**
   * Appending "" converts each numeric value to its decimal text, so a severity of 1 becomes "1".
   * If a getter returns a null wrapper object, the field becomes the text "null".
   */
  private MultiConditionAlertDTO getAlertDataTransferObjectForMulti(JsonObject receiverInfo, MultiConditionAlert alertObj) {
    MultiConditionAlertDTO alertDTOObj = new MultiConditionAlertDTO();
    
    alertDTOObj.setTrNum(alertObj.getTestRun() + "");
    alertDTOObj.setAlertMessage(alertObj.getAlertMsg());
    alertDTOObj.setAlertSeverity(alertObj.getSeverity() + "");
    alertDTOObj.setThresholdValue(alertObj.getThresholdValue() + "");
    alertDTOObj.setAlertValue(alertObj.getAlertGenValue() + "");
    alertDTOObj.setAlertValueStr(alertObj.getAlertGenValueStr());
    alertDTOObj.setPrevAlertValue(alertObj.getPrevAlertValue() + "");
    alertDTOObj.setPrevSeverity(alertObj.getPreviousSeverity() + "");
    alertDTOObj.setState(alertObj.getEventState() + "");
    alertDTOObj.setStatus(alertObj.getEventStatus() + "");
    alertDTOObj.setAlertId(alertObj.getAlertID() + "");
		
    alertDTOObj.setRuleName(alertObj.getRuleName());
    alertDTOObj.setTier(alertObj.getTier());
    alertDTOObj.setServer(alertObj.getServer());
    alertDTOObj.setInstance(alertObj.getInstance());
	alertDTOObj.setRuleDesc(alertObj.getRuleDesc());
    alertDTOObj.setAlertTime(alertObj.getAlertTime());
    alertDTOObj.setStartTime(alertObj.getStartTime());
    alertDTOObj.setEndTime(alertObj.getEndTime());
    alertDTOObj.setAlertTimeLong(alertObj.getAlertTimeLong() + "");
    alertDTOObj.setVectorName(alertObj.getVectorName());
    alertDTOObj.setThreshType(alertObj.getThreshType() + "");
    alertDTOObj.setAlertType(alertObj.getAlertType() + "");
    alertDTOObj.setEventType(alertObj.getEventType() + "");
    alertDTOObj.setMinorThreshold(alertObj.getMinorThreshHold() + "");
    alertDTOObj.setMajorThreshold(alertObj.getMajorThreshHold() + "");
    alertDTOObj.setCriticalThreshold(alertObj.getCriticalThreshHold() + "");
    alertDTOObj.setTimeWindow(alertObj.getTimeWindow() + "");
    alertDTOObj.setNumSamples(alertObj.getNumSamples() + "");
    alertDTOObj.setTimeZone(alertObj.getTimeZone());
    alertDTOObj.setTopologyName(alertObj.getTopologyName());
    
    // alertPolicy is optional for each receiver. If it is an object or an array, getAsString
    // throws, and that exception propagates to the caller's catch.
    JsonElement policyElement = receiverInfo.get("alertPolicy");
    if(policyElement != null)
      alertDTOObj.setPolicyName(policyElement.getAsString());
    
    alertDTOObj.setRecommendation(alertObj.getRecommendation());
    alertDTOObj.setConditionList(alertObj.getConditionList());
    alertDTOObj.setRuleExpression(alertObj.getRuleExpression());
    alertDTOObj.setRuleLevel(alertObj.getLevel()+ "");
    alertDTOObj.setSeverityLevel(alertObj.getSeverityLevel()+ "");
    alertDTOObj.setDerivedExpression(alertObj.getDerivedExpression());
    // The event state is sent twice, under both state and eventState.
    alertDTOObj.setEventState(alertObj.getEventState()+ "");
    
    alertDTOObj.setSourceProtocol(alertObj.getSourceProtocol());
    alertDTOObj.setSourceIP(alertObj.getSourceIP());
    alertDTOObj.setSourcePort(alertObj.getSourcePort());
    
    return alertDTOObj;
  }
  
  /**
   * Builds a POST with JSON content-type and no-cache headers. The content-type header is added on
   * top of the media type already carried by the body.
   */
  private Request.Builder createRequest(String url, RequestBody body) {
    Request.Builder requestBuilder = new Request.Builder()
        .url(url)
        .post(body)
        .addHeader("content-type", "application/json; charset=utf-8")
        .addHeader("cache-control", "no-cache");
    
    return requestBuilder;
  }

  private String buildUrl(JsonObject receiverInfo) {
    StringBuilder urlBuilder = new StringBuilder();
    try {
      JsonElement protocolElement = receiverInfo.get("protocol");
      if (protocolElement == null) {
        logger.info("protocol is not given. Please provide protocol.");
        return null;
      }
      urlBuilder.append(protocolElement.getAsString()).append("://");

      JsonElement hostElement = receiverInfo.get("host");
      if (hostElement == null) {
        logger.info("host is not given. Please provide host ip.");
        return null;
      }
      urlBuilder.append(hostElement.getAsString());

      JsonElement portElement = receiverInfo.get("port");
      if (portElement == null) {
        logger.info("port is not given. Please provide port ip.");
        return null;
      }
      // getAsString accepts the port as either a JSON number or a JSON string, so 8080 and "8080"
      // both give ":8080".
      urlBuilder.append(COLON).append(portElement.getAsString());

      JsonElement urlPathElement = receiverInfo.get("urlPath");
      // When urlPath is absent, the fixed default path is used instead of rejecting the receiver.
      if (urlPathElement == null) {
        logger.info("port is not given. Please provide port ip.");
        urlBuilder.append(FORWARD_SLASH).append("DashboardServer/web/AlertDataService/genCustomAlert");
      } else
        urlBuilder.append(FORWARD_SLASH).append(urlPathElement.getAsString());
    } catch (Exception e) {
      logger.error("Exception: ", e);
    }
    return urlBuilder.toString();

  }

  // Object return type allows null return values.
  public Object sendAlert(Alert alertObj) {
    // This follows the same per-receiver flow as sendAlertForMulti, but it builds an AlertDTO and
    // logs the body and response at debug level and the URL at info level.
    try {

      JsonElement sendToElement = config.get("sendAlertTo");
      if (sendToElement == null) {
        logger.info("Config file doesnot contains sendAlertTo field or the senders information");
        return null;
      }
      JsonArray arrReceiverInfo = sendToElement.getAsJsonArray();
      AlertDTO alertDTOObj;
      OkHttpClient client;
      MediaType mediaType;
      RequestBody body;
      Request.Builder requestBuilder;
      Request request;
      Response response = null;

      for (JsonElement jsonElement : arrReceiverInfo) {

        JsonObject receiverInfo = jsonElement.getAsJsonObject();

        // The single-alert DTO carries mail, group, graph, baseline, metadata and load fields that
        // the multi-condition DTO does not. The multi-condition DTO instead has condition lists
        // and expressions.
        alertDTOObj = getAlertDataTransferObject(receiverInfo, alertObj);
        logger.trace("alertDTOObj : {}", alertDTOObj);

        client = new OkHttpClient();
        if (client == null) {
          logger.info("HTTP client not available so continuing.");
          continue;
        }

        mediaType = MediaType.parse("application/json; charset=utf-8");
        logger.debug("Json obj for creating body : {}",
            new GsonBuilder().disableHtmlEscaping().create().toJson(alertDTOObj));
        body = RequestBody.create(mediaType,
            new GsonBuilder().disableHtmlEscaping().create().toJson(alertDTOObj));

        String url = buildUrl(receiverInfo);
        if (url == null || url.length() == 0) {
          logger.info("Invalid receiver information so going to check for next receiver.");
          continue;
        }

        requestBuilder = createRequest(url, body);
        request = requestBuilder.build();

        logger.info("Going to generate alert at URL : {}", url);
        response = client.newCall(request).execute();

        String responseBody = response.body().string();
        JsonObject resObj = new JsonParser().parse(responseBody).getAsJsonObject();

        logger.debug("Request reponse code : {}, resObj : {}", response.code(), resObj);
      }

      CavExtensionResponse cavResObj = new CavExtensionResponse();
      cavResObj.setResponseCode(SUCCESS_CODE);
      return cavResObj;
    } catch (Exception e) {
      logger.error("Unable to connect to server:", e);
      // Besides going to the logger, the stack trace is also written to standard error.
      e.printStackTrace();
      return null;
    }

  }

  /**
   * Copies the alert into an AlertDTO, turning numeric and id values into strings with + "" and
   * passing text fields through as they are.
   */
  private AlertDTO getAlertDataTransferObject(JsonObject receiverInfo, Alert alertObj) {
    AlertDTO alertDTOObj = new AlertDTO();
    
    alertDTOObj.setTrNum(alertObj.getTestRun() + "");
    alertDTOObj.setAlertMessage(alertObj.getAlertMsg());
    alertDTOObj.setMailSubject(alertObj.getAlertMailSubject());
    alertDTOObj.setMailMessage(alertObj.getAlertMailMessage());
    alertDTOObj.setAlertSeverity(alertObj.getSeverity() + "");
    alertDTOObj.setThresholdValue(alertObj.getThresholdValue() + "");
    alertDTOObj.setAlertValue(alertObj.getAlertGenValue() + "");
    alertDTOObj.setPrevAlertValue(alertObj.getPrevAlertValue() + "");
    alertDTOObj.setPrevSeverity(alertObj.getPreviousSeverity() + "");
    alertDTOObj.setCondition(alertObj.getAlertCondition() + "");
    alertDTOObj.setState(alertObj.getEventState() + "");
    alertDTOObj.setStatus(alertObj.getEventStatus() + "");
    alertDTOObj.setAlertId(alertObj.getAlertID() + "");
		
    alertDTOObj.setRuleName(alertObj.getRuleName());
    alertDTOObj.setGroupID(alertObj.getGroupId() + "");
    alertDTOObj.setGroupName(alertObj.getGroupName());
    alertDTOObj.setGraphID(alertObj.getGraphId() + "");
    alertDTOObj.setGraphName(alertObj.getGraphNames());
    alertDTOObj.setTier(alertObj.getTier());
    alertDTOObj.setServer(alertObj.getServer());
    alertDTOObj.setInstance(alertObj.getInstance());
		alertDTOObj.setRuleDesc(alertObj.getRuleDesc());
    alertDTOObj.setAlertTime(alertObj.getAlertTime());
    alertDTOObj.setStartTime(alertObj.getStartTime());
    alertDTOObj.setEndTime(alertObj.getEndTime());
    alertDTOObj.setAlertTimeLong(alertObj.getAlertTimeLong() + "");
    alertDTOObj.setVectorName(alertObj.getVectorName());
    alertDTOObj.setBaselineName(alertObj.getBaselineName());
    alertDTOObj.setThreshType(alertObj.getThreshType() + "");
    alertDTOObj.setAlertType(alertObj.getAlertType() + "");
    alertDTOObj.setEventType(alertObj.getEventType() + "");
    alertDTOObj.setGraphType(alertObj.getGraphType() + "");
    alertDTOObj.setMinorThreshold(alertObj.getMinorThreshHold() + "");
    alertDTOObj.setMajorThreshold(alertObj.getMajorThreshHold() + "");
    alertDTOObj.setCriticalThreshold(alertObj.getCriticalThreshHold() + "");
    alertDTOObj.setTimeWindow(alertObj.getTimeWindow() + "");
    alertDTOObj.setNumSamples(alertObj.getNumSamples() + "");
    alertDTOObj.setTimeZone(alertObj.getTimeZone());
    alertDTOObj.setTopologyName(alertObj.getTopologyName());
    alertDTOObj.setMetaData(alertObj.getMetaData());
    alertDTOObj.setLoadTierName(alertObj.getLoadTierName());
    alertDTOObj.setLoadAvgValue(alertObj.getLoadAvgValue() + "");
    alertDTOObj.setLoadGroupId(alertObj.getLoadGroupId() + "");
    alertDTOObj.setLoadGraphId(alertObj.getLoadGraphId() + "");
    // The policy name is read per receiver in the same way as for multi-condition alerts, and it
    // stays unset when "alertPolicy" is absent.
    JsonElement policyElement = receiverInfo.get("alertPolicy");
    if(policyElement != null)
      alertDTOObj.setPolicyName(policyElement.getAsString());
    
    alertDTOObj.setSourceProtocol(alertObj.getSourceProtocol());
    alertDTOObj.setSourceIP(alertObj.getSourceIP());
    alertDTOObj.setSourcePort(alertObj.getSourcePort());
    
    return alertDTOObj;
  }
  
}
