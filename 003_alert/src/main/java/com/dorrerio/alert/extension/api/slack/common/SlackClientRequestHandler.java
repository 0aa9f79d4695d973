/*
 * Posts an alert to Slack through chat.postMessage once for each configured sender whose policy
 * equals the alert's policy name. The config key sendMessageTo names another key that holds the
 * sender array, and msgBodyType chooses the request form. Type 0 sends a GET with the token,
 * channel and text in the query, and any other type POSTs URL-encoded attachments. Each successful
 * response body is reduced to a summary string, but only the last request's status decides the
 * returned code or error message.
 */
package com.dorrerio.alert.extension.api.slack.common;

import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SlackClientRequestHandler
{
  private static final Logger logger = LogManager.getLogger(SlackClientRequestHandler.class);
  
  /**
   * Keys read from it are sendMessageTo, the array that key names, msgBodyType, protocol and
   * hostName; a missing key throws an exception and makes sendMessageToSlick return null.
   */
  private JsonObject config;  
  private static final int SUCCESS_STATUS_CODE = 200;
  /**
   * 201 counts as success alongside 200 in both the response summary and the final status.
   */
  private static final int CONNECTION_STABLISHED_STATUS_CODE = 201;
  
  /**
   * A channel parameter is added only when sendMessageTo has one of these two values; any other
   * value sends the token alone.
   */
  private static final String CHANNEL_ID = "channelsId";
  private static final String PERSON_ID = "personId";
  
  /**
   * Any msgBodyType other than this value selects the POST form with attachments.
   */
  private static final byte FORMAT_TYPE_PLAIN_TEXT = 0;

  public SlackClientRequestHandler(JsonObject config)
  {
    this.config = config;
  }

  public Object sendMessageToSlick(MultiConditionAlert alertObj, String accessToken)
  {
    logger.info("Going to send alert message.");
    
    try
    {
      // creating message text content.
      String messageText = SlackRequestBodyBuilder.createTextMessage(alertObj);
      logger.trace("messageText : {}", messageText);
      //Find type of sendTo. based on this type. Sender information will be obtained.
      String sendTo = config.get("sendMessageTo").getAsString();
      // The value of sendMessageTo is itself a key. For example, sendMessageTo "channelsId" reads
      // config["channelsId"], an array of objects that each hold a policy and an id.
      JsonArray arrSenders = config.get(sendTo).getAsJsonArray();
      ArrayList<String> arrResponseData = new ArrayList<String>();
      Response response = null;
      logger.debug("sendTo : {}, arrSenders : {}", sendTo, arrSenders.size());
      for(JsonElement senderObj : arrSenders)
      {
        // Create api request using okhttp.
        OkHttpClient client = new OkHttpClient();
        // A fresh builder for each sender keeps one sender's channel parameter from carrying over
        // to the next.
        StringBuilder tokenAndChannel = new StringBuilder();
        tokenAndChannel.append("token=").append(accessToken);
        JsonObject sendersList = senderObj.getAsJsonObject();
        logger.info("config policy : {}, alert policy : {}", sendersList.get("policy"), alertObj.getPolicyName());
        // Senders without a policy are skipped, and the comparison is case-sensitive; a null alert
        // policy matches no sender.
        if(sendersList.get("policy") != null && sendersList.get("policy").getAsString().equals(alertObj.getPolicyName()))
        {
          if(sendTo.equals(CHANNEL_ID) || sendTo.equals(PERSON_ID))
            tokenAndChannel.append("&").append("channel=").append(sendersList.get("id").getAsString());
          byte formatType = config.get("msgBodyType").getAsByte();
          logger.info("formatType:{}", formatType);
          Request request = null;
          // The text from createTextMessage is appended to the URL verbatim by buildUrl, so it
          // must already be query-ready.
          if(formatType == FORMAT_TYPE_PLAIN_TEXT)
            request = createGetRequest("chat.postMessage", tokenAndChannel.toString(), messageText).build();
          else
            request = createPostRequest(alertObj, "chat.postMessage", tokenAndChannel.toString(), formatType).build();
          // The call is synchronous; createExtensionResWithResponseData reads the body before the
          // response is closed on the next lines.
          response = client.newCall(request).execute();
          createExtensionResWithResponseData(alertObj, response, arrResponseData);
          response.close();
        }
      }
      // Only the last executed response sets the code or error message. Earlier results appear
      // only in arrResponseData. If no sender matched, response is null and this method returns null.
      if(response == null)
      {
        logger.warn("No configured sender matches alert policy: {}", alertObj.getPolicyName());
        return null;
      }
      CavExtensionResponse cavResObj = new CavExtensionResponse();
      // A status other than 200 or 201 leaves the response code unset and records the HTTP reason
      // phrase as the error.
      if((response.code() == SUCCESS_STATUS_CODE) || (response.code() == CONNECTION_STABLISHED_STATUS_CODE))
        cavResObj.setResponseCode(response.code());
      else
        cavResObj.setErrorMessage(new StringBuffer(response.message()));
      cavResObj.setResponse(arrResponseData);
      return cavResObj;
    }
    catch(Exception e)
    {
      // Any failure, such as a missing config key, an invalid URL or a network error, returns null
      // and discards summaries already collected.
      logger.error("Unable to connect to server:", e);
      return null;
    }
  }
  
  private void createExtensionResWithResponseData(MultiConditionAlert alertObj, Response response, ArrayList<String> arrResponseData)
  {
    try
    {
      logger.trace("res : {}", response);
      // Responses that are not successful add nothing to the list.
      if((response.code() == SUCCESS_STATUS_CODE) || (response.code() == CONNECTION_STABLISHED_STATUS_CODE))
      {
        String responseBody=response.body().string();        
        // The body must be a JSON object; otherwise the exception is logged and this response adds
        // no entry.
        JsonObject resObj = new JsonParser().parse(responseBody).getAsJsonObject();
        HashMap<String,String> res = new HashMap<>();
        if(resObj.get("channel") != null)
        {
          res.put("channel",resObj.get("channel").getAsString());
        }
        if(resObj.get("ts") != null)
        {
          res.put("ts",resObj.get("ts").getAsString());
        }
        if(resObj.get("message") != null)
        {
          // A message given as an object is kept as its JSON text. The entry has HashMap's
          // toString form, such as {channel=C1, ts=1.2}, with no fixed key order.
          res.put("message",resObj.get("message").isJsonPrimitive() ? resObj.get("message").getAsString() : resObj.get("message").toString());
        }
        logger.trace("res : {}",res);
        arrResponseData.add(res.toString());
      }
    }
    catch(Exception e)
    {
      logger.error("Unable update response data in DB and create CavExtensionResponse:", e); 
    }
  }

  /**
   * requestType is the token and channel query; the content-type header is sent even though a GET
   * carries no body.
   */
  private Request.Builder createGetRequest(String methodName, String requestType, String messageText) 
  {
    return new Request.Builder()
        .url(buildUrl(methodName, requestType, messageText))
        .get()
        .addHeader("content-type", "application/x-www-form-urlencoded")
        .addHeader("cache-control", "no-cache");
  }

  /**
   * The attachment string is URL-encoded as UTF-8 so that characters like & or = in it do not
   * split the form field.
   */
  private Request.Builder createPostRequest(MultiConditionAlert alertObj, String methodName, String requestType, byte formatType) 
  {
    
    // generating appropriate media type
    MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
    
    // creating attachment body content, URL-encoded as the form media type needs
    RequestBody body = RequestBody.create(mediaType, "attachments="+URLEncoder.encode(SlackRequestBodyBuilder.createAttachmentString(alertObj, formatType), StandardCharsets.UTF_8));
    
    return new Request.Builder()
        .url(buildUrl(methodName, requestType, null))
        .post(body)
        .addHeader("content-type", "application/x-www-form-urlencoded")
        .addHeader("cache-control", "no-cache");
  }
  
  private String buildUrl(String methodName, String additionalUrl, String messageText) 
  {
    StringBuilder urlBuilder = new StringBuilder();
    try
    {
      urlBuilder.append(config.get("protocol").getAsString()).append("://");
      urlBuilder.append(config.get("hostName").getAsString());
      if(additionalUrl != null)
        urlBuilder.append("?").append(additionalUrl);
      // The text is joined with &, so it relies on additionalUrl already having started the query.
      if(messageText != null)
        urlBuilder.append("&").append(messageText);
    }
    catch(Exception e)
    {
      // A missing config key leaves a partial URL, which Request.Builder.url then rejects, and
      // sendMessageToSlick returns null.
      logger.error("Exception:", e);
    }
    logger.debug("colpleteURL built for method : {}", methodName);
    return urlBuilder.toString();
  }
}
