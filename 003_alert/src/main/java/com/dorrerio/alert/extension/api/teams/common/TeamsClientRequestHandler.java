/*
 * Posts an alert as JSON to each configured sender whose policy matches the alert's policy name,
 * then folds the outcome into one CavExtensionResponse. The config's "sendMessageTo" value names
 * another key that holds an array of sender objects, each with "policy" and "id".
 * sendMessageToTeams drives the flow: createPostRequest builds the request and body, buildUrl
 * turns the sender's id into the URL, and createExtensionResWithResponseData adds each reply's
 * summary to a shared list.
 */
package com.dorrerio.alert.extension.api.teams.common;

import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamsClientRequestHandler {

    private static final Logger logger = LogManager.getLogger(TeamsClientRequestHandler.class);
    private JsonObject config;
    /**
     * Both 200 and 201 count as success, both when recording data and when setting the response
     * code.
     */
    private static final int SUCCESS_STATUS_CODE = 200, CONNECTION_STABLISHED_STATUS_CODE = 201;

    public TeamsClientRequestHandler(JsonObject config) {
        this.config = config;
    }

    public Object sendMessageToTeams(MultiConditionAlert alertObj) {
        try {
            String sendTo = config.get("sendMessageTo").getAsString();
            // For example
            // {"sendMessageTo":"channels","channels":[{"policy":"P1","id":"host/hook"}]}; a
            // missing key throws here, and the outer catch returns null.
            JsonArray arrSenders = config.get(sendTo).getAsJsonArray();
            ArrayList<String> arrResponseData = new ArrayList<>();
            // Holds only the latest matched reply, so after the loop it is null when no sender
            // matched and otherwise reflects the last call.
            Response response = null;
            
            logger.debug("Going to send alert to microsoft Teams sendTo = " + sendTo + ", arrSenders = " + arrSenders.size());
            
            for (JsonElement senderObj : arrSenders) {
                OkHttpClient client = new OkHttpClient();
                JsonObject senders = senderObj.getAsJsonObject();
                logger.debug("config policy: {}, alert policy: {}", senders.get("policy"), alertObj.getPolicyName());
                // Senders without a "policy" field are skipped, and matching is exact and
                // case-sensitive.
                if (senders.get("policy") != null && senders.get("policy").getAsString().equals(alertObj.getPolicyName())) {
                    Request request = null;
                    request = createPostRequest(alertObj, senders).build();
                    response = client.newCall(request).execute();
                    try {
                        createExtensionResWithResponseData(alertObj, response, arrResponseData);
                    } finally {
                        response.close();
                    }
                }
            }

            if (response == null) {
                logger.warn("No configured sender matches alert policy: {}", alertObj.getPolicyName());
                return null;
            }
            CavExtensionResponse cavResObj = new CavExtensionResponse();
            // Only the last reply decides this. A status other than 200 or 201 yields its reason
            // phrase as the error message and leaves the response code unset, while
            // arrResponseData may still hold entries from earlier successful senders.
            if (response.code() != SUCCESS_STATUS_CODE && response.code() != CONNECTION_STABLISHED_STATUS_CODE) {
                cavResObj.setErrorMessage(new StringBuffer(response.message()));
            }
            else
                cavResObj.setResponseCode(response.code());
            cavResObj.setResponse(arrResponseData);
            return cavResObj;
        } catch (Exception e) {
            logger.error("Unable to connect to server.", e);
            return null;
        }
    }

    private void createExtensionResWithResponseData(MultiConditionAlert alertObj, Response response, ArrayList<String> arrResponseData) {
        try {
            logger.trace("res: {}", response);
            // Failed calls add nothing, so the list holds one "{message=..., policy=...}" string
            // per successful sender, with key order as HashMap's toString gives it; errors are
            // logged, not rethrown.
            if (response.code() == SUCCESS_STATUS_CODE || response.code() == CONNECTION_STABLISHED_STATUS_CODE) {
                HashMap<String, String> res = new HashMap<>();
                if (response.message() != null) {
                    res.put("message", response.message());
                }
                res.put("policy", alertObj.getPolicyName());
                logger.trace("res: {}", res);
                arrResponseData.add(res.toString());
            }
        } catch (Exception e) {
            logger.error("Unable update response data in DB and create CavExtensionResponse.", e);
        }
    }

    private Request.Builder createPostRequest(MultiConditionAlert alertObj, JsonObject senders) {
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, TeamsRequestBodyBuilder.createTextMessage(alertObj));
        return new Request.Builder()
                .url(buildUrl(senders))
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache");
    }
    
    private String buildUrl(JsonObject senders) {
        StringBuilder urlBuilder = new StringBuilder();
        try {
            String protocol = config.get("protocol").getAsString();
            if (!protocol.equals("")) {
                urlBuilder.append(protocol).append("://");
            }
            urlBuilder.append(senders.get("id").getAsString());
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
        return urlBuilder.toString();
    }
}
