/*
 * Sends alert text as markdown messages to recipients listed in the configuration and manages the
 * bearer token those requests need. getAccessToken reads cached token properties through
 * FileProperties, requests a new token when the cached one has expired, stores it and returns the
 * stored value. Both send methods split the config "messageTo" value into recipient kinds and walk
 * the config array for each kind, keeping entries whose policy matches the alert. They POST one
 * message per kept entry and collect selected fields of each successful reply. The returned status
 * code or error reflects only the last request made.
 */
package com.dorrerio.alert.extention.api.ciscospark.common;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CiscoClientRequestHandler {

    private final static Logger logger = LogManager.getLogger(CiscoClientRequestHandler.class);
    public final static String FORWARD_SLASH = "/";

    private JsonObject config;

    /**
     * Both 200 and 201 count as success, both for the summary code and for deciding whether a
     * reply body is parsed.
     */
    private static final int SUCCESS_STATUS_CODE = 200;
    private static final int CONNECTION_STABLISHED_STATUS_CODE = 201;
    /**
     * These strings serve twice: as recipient-kind names in the config's "messageTo" list, and as
     * the JSON field that carries the entry's "id" in the message body.
     */
    private static final String ROOM_ID = "roomId";
    private static final String PERSON_ID = "toPersonId";
    private static final String PERSON_EMAIL = "toPersonEmail";

    public CiscoClientRequestHandler(JsonObject config) {

        this.config = config;
    }
    
    /**
     * Expects config to hold "messageTo" and, for each kind listed there, an array of objects with
     * an "id" and an optional "policy". Returns a CavExtensionResponse, or null when any exception
     * occurs (for example a missing config key).
     */
    public Object sendMessageToSparkForMulti(MultiConditionAlert alertObj, String accessToken) {
    	
    	String messageText; 
        Response response = null;
        
        logger.info("Going to send alert message.");
        
        try {

            //create message body for sending message on Cisco server
            messageText = CiscoRequestBodyBuilder.createMessageBodyForMulti(alertObj);
            logger.trace("messageText: {}", messageText);
            
            String sendTo = config.get("messageTo").getAsString();
            // The value is split on commas without trimming, so each piece must match a config key
            // exactly. A kind with no matching key makes config.get return null, which throws and
            // leads to the null return.
            String[] arrSendTo = sendTo.split(",");
            ArrayList<String> arrResponseData = new ArrayList();
            

    		for(int i=0; i< arrSendTo.length; i++) {
    			
    			JsonArray arrSenders = config.get(arrSendTo[i]).getAsJsonArray();
    			logger.debug("sendTo: {}, arrSenders: {}", arrSendTo[i], arrSenders.size());
    			
    			for (JsonElement jsonElement : arrSenders) {
    				
    				JsonObject sendersList = jsonElement.getAsJsonObject();
    				logger.info("config pol: {}, polName: {}", sendersList.get("policy"), alertObj.getPolicyName());
    				// An entry without "policy" receives every alert; otherwise the policy must
    				// equal the alert's policy name exactly, and a null policy name never matches.
    				if(sendersList.get("policy") == null || sendersList.get("policy").getAsString().equals(alertObj.getPolicyName())) {
    	            
						OkHttpClient client = new OkHttpClient();
						MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

						
						HashMap<String, Object> bodyData = new HashMap();

						bodyData.put("markdown", messageText);
						// A kind that is none of the three constants still gets a request, but its
						// body carries only the markdown text.
						if(arrSendTo[i].equals(ROOM_ID)) {

							bodyData.put("roomId", sendersList.get("id").getAsString()); 

						}else if(arrSendTo[i].equals(PERSON_ID)) {

							bodyData.put("toPersonId", sendersList.get("id").getAsString()); 

						}else if(arrSendTo[i].equals(PERSON_EMAIL)) {

							bodyData.put("toPersonEmail", sendersList.get("id").getAsString()); 
						}

						logger.debug("bodyData : {}", bodyData);

						RequestBody body = RequestBody.create(mediaType, new GsonBuilder().create().toJson(bodyData));
						// The token is added per message as a bearer authorization header on the
						// builder returned by createRequest.
						Request request = createRequest("messages", body).addHeader("authorization", "Bearer " + accessToken).build();

						// response is overwritten for every matching entry, so after the loops it
						// holds only the last reply.
						response = client.newCall(request).execute();
						
						// The reply body is read here before close, because a closed response
						// cannot be read.
						createExtensionResWithResponseDataForMulti(alertObj, response, arrResponseData);
						response.close();
    				}	
    			}
    		}

            CavExtensionResponse cavResObj = new CavExtensionResponse();
            // response is still null only when no entry matched and no request was sent; the
            // summary then has neither a code nor an error.
            if (response == null) {

            	logger.info("No recipient matched the alert policy.");

            } else if ((response.code() == SUCCESS_STATUS_CODE) || (response.code() == CONNECTION_STABLISHED_STATUS_CODE)) {

            	cavResObj.setResponseCode(response.code());
    			
            } else {

            	// response.message() is the HTTP reason phrase of the last reply, not the reply
            	// body.
            	cavResObj.setErrorMessage(new StringBuffer(response.message()));
            }

            // One string per successful send; failed sends add nothing, so with three matches and
            // one failure the list holds two entries.
            cavResObj.setResponse(arrResponseData);

            return cavResObj;

        } catch (Exception e) {

            logger.error("Unable to connect to server:", e);
        }

        return null;
    }
    
    /**
     * Parses the body only for a 200 or 201 reply and copies whichever of the listed fields are
     * present. Any parse error is logged and swallowed, so one bad reply does not stop the
     * remaining sends.
     */
    private void createExtensionResWithResponseDataForMulti(MultiConditionAlert alertObj, Response response, ArrayList<String> arrResponseData) {
    	
    	try {
    		
    		String responseBody = "";
    		
    		if ((response.code() == SUCCESS_STATUS_CODE) || (response.code() == CONNECTION_STABLISHED_STATUS_CODE)) {

                responseBody = response.body().string();
                JsonObject resObj = new JsonParser().parse(responseBody).getAsJsonObject();
                HashMap<String, String> res = new HashMap();

                if(resObj.get("id") != null) {

                    res.put("id", resObj.get("id").getAsString());
                }

                if(resObj.get("roomId") != null) {

                    res.put("roomId", resObj.get("roomId").getAsString());
                }

                if(resObj.get("toPersonEmail") != null) {

                    res.put("toPersonEmail", resObj.get("toPersonEmail").getAsString());
                }

                if(resObj.get("personId") != null) {

                    res.put("personId", resObj.get("personId").getAsString());
                }

                if(resObj.get("personEmail") != null) {

                    res.put("personEmail", resObj.get("personEmail").getAsString());
                }

                if(resObj.get("text") != null) {

                    res.put("text", resObj.get("text").getAsString());
                }

                if(resObj.get("created") != null) {

                    res.put("created", resObj.get("created").getAsString());
                }

                logger.debug("res : {}", res);
                
                // Stores the map's toString form, e.g. "{id=..., text=...}", whose key order a
                // HashMap does not fix.
                arrResponseData.add(res.toString());
    		}

    	} catch(Exception e) {
    		
            logger.error("Unable update response data in DB and create CavExtensionResponse:", e);
    	}
    }

    /**
     * @returns (@String) accessToken
     */
    public String getAccessToken() {

        logger.debug("Going to get auth_token from cisco spark");

        String accessToken = null;

        try {
            // Both values come from the token properties that FileProperties stored after the
            // previous fetch.
            String tmpExpiryTime = FileProperties.getInstance().getAccessProperty("expires_in");
            String tmpResponseTime = FileProperties.getInstance().getAccessProperty("response_time");
            
            // Missing values default to "0", which the check below treats as having no cached
            // token.
            if(tmpExpiryTime==null){tmpExpiryTime = "0";}
            
            if(tmpResponseTime==null){tmpResponseTime = "0";}
            
            long responseTime = Long.parseLong(tmpResponseTime);
            long expiryTime = Long.parseLong(tmpExpiryTime);

            long totalTimeLapse = (System.currentTimeMillis() - responseTime);
            
            // With no recorded response time the subtraction would give the whole epoch time, so
            // the lapse is cleared; the second condition below then forces a fetch only if
            // expires_in is also 0.
            if(responseTime == 0) {
            	
            	totalTimeLapse = 0;
            }
            
            logger.info("tmpExpiryTime:{}, tmpResponseTime:{}, totalTimeLapse:{}", tmpExpiryTime, tmpResponseTime, totalTimeLapse);
            
            // expires_in is in seconds and the lapse in milliseconds. Example: response_time 1000,
            // expires_in 5 and now 7000 give a lapse of 6000 ms. Since 6000 > 5000, a new token is
            // fetched. With both values missing or 0, a token is always fetched.
            if((totalTimeLapse > expiryTime * 1000) || (responseTime == 0 && expiryTime == 0)) {
                //fetch Access Token
                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

                //creates body
                String bodyContent = CiscoRequestBodyBuilder.createAccessTokenBody(config);
                
                logger.debug("Access token request body created");

                RequestBody body = RequestBody.create(mediaType, bodyContent);
                Request request = createRequest("access_token", body).build();
                // A blocking call; the HTTP status is not checked, and only the presence of
                // access_token in the JSON body decides what happens next.
                Response response = client.newCall(request).execute();

                String responseBody = response.body().string();
                logger.debug("Access token response received");

                JsonObject authResponse = new JsonParser().parse(responseBody).getAsJsonObject();

                if (authResponse != null) {

                    // An error reply without access_token leaves the stored properties as they
                    // were, so an older token may still be returned below.
                    if (authResponse.get("access_token") == null) {
                        logger.info("unable to get auth_token");

                    } else {

                        //write auth_token in file and fetch the value
                        FileProperties.getInstance().appendAlertInFile(authResponse);
                    }
                }
            }
            
            // Read from FileProperties whether or not a fetch happened, so the result is whatever
            // was last stored. An exception anywhere above skips this read and returns null.
            accessToken = FileProperties.getInstance().getAccessProperty("access_token");

        } catch (Exception ex) {

            logger.error("unable to get auth_token", ex);
        }

        logger.debug("accessToken available : {}", accessToken != null);
        return accessToken;
    }

    /**
     * The builder is returned before build() so that callers can add headers, as the message
     * senders do with authorization.
     */
    private Request.Builder createRequest(String requestType, RequestBody body) {
        return new Request.Builder()
                .url(buildUrl(requestType))
                .post(body)
                .addHeader("content-type", "application/json; charset=utf-8")
                .addHeader("cache-control", "no-cache");
    }

    /**
     * Joins the config's protocol, hostName and apiVersion, then the optional path segment, in
     * that order. If a key is missing the exception is logged only at trace level and the partly
     * built string is returned.
     */
    private String buildUrl(String additionalUrl) {

        StringBuilder urlBuilder = new StringBuilder();

        try {

            urlBuilder.append(config.get("protocol").getAsString()).append("://");  //protocol value
            urlBuilder.append(FORWARD_SLASH).append(config.get("hostName").getAsString());  //hostname value
            urlBuilder.append(FORWARD_SLASH).append(config.get("apiVersion").getAsString());  //version value

            if (additionalUrl != null) {
                urlBuilder.append(FORWARD_SLASH).append(additionalUrl);
            }

        } catch (Exception e) {

            logger.trace("Exception:", e);
        }

        return urlBuilder.toString();
    }
    
    /**
     * Single-alert counterpart of sendMessageToSparkForMulti with the same config rules, recipient
     * filtering and summary. The only differences are that it builds the text with
     * createMessageBody and does not log the policy comparison.
     */
    public Object sendMessageToSpark(Alert alertObj, String accessToken) {

        String messageText; 
        Response response = null;
        
        logger.info("Going to send alert message.");
        
        try {

            //create message body for sending message on Cisco server
            messageText = CiscoRequestBodyBuilder.createMessageBody(alertObj);
            logger.debug("messageText : {}", messageText);
            
            String sendTo = config.get("messageTo").getAsString();
            String[] arrSendTo = sendTo.split(",");
            
            ArrayList<String> arrResponseData = new ArrayList();
    		for(int i=0; i< arrSendTo.length; i++) {
    			
    			JsonArray arrSenders = config.get(arrSendTo[i]).getAsJsonArray();
    			logger.debug("sendTo: {}, arrSenders: {}", arrSendTo[i], arrSenders.size());
    			
    			for (JsonElement jsonElement : arrSenders) {
    				
    				JsonObject sendersList = jsonElement.getAsJsonObject();

    				if(sendersList.get("policy") == null || sendersList.get("policy").getAsString().equals(alertObj.getPolicyName())) {
    	            
						OkHttpClient client = new OkHttpClient();
						MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

						
						HashMap<String, Object> bodyData = new HashMap();

						bodyData.put("markdown", messageText);
						if(arrSendTo[i].equals(ROOM_ID)) {

							bodyData.put("roomId", sendersList.get("id").getAsString()); 

						}else if(arrSendTo[i].equals(PERSON_ID)) {

							bodyData.put("toPersonId", sendersList.get("id").getAsString()); 

						}else if(arrSendTo[i].equals(PERSON_EMAIL)) {

							bodyData.put("toPersonEmail", sendersList.get("id").getAsString()); 
						}

						logger.debug("bodyData: {}", bodyData);

						RequestBody body = RequestBody.create(mediaType, new GsonBuilder().create().toJson(bodyData));
						Request request = createRequest("messages", body).addHeader("authorization", "Bearer " + accessToken).build();

						response = client.newCall(request).execute();
						
						createExtensionResWithResponseData(alertObj, response, arrResponseData);
						response.close();
    				}	
    			}
    		}

            CavExtensionResponse cavResObj = new CavExtensionResponse();
            if (response == null) {

            	logger.info("No recipient matched the alert policy.");

            } else if ((response.code() == SUCCESS_STATUS_CODE) || (response.code() == CONNECTION_STABLISHED_STATUS_CODE)) {

            	cavResObj.setResponseCode(response.code());
    			
            } else {

            	cavResObj.setErrorMessage(new StringBuffer(response.message()));
            }

            cavResObj.setResponse(arrResponseData);

            return cavResObj;

        } catch (Exception e) {

            logger.error("Unable to connect to server:", e);
        }

        return null;
    }
    
    /**
     * Same extraction as the multi-condition variant: only 200 or 201 replies are parsed, absent
     * fields are skipped and exceptions are logged without stopping the caller's loop.
     */
    private void createExtensionResWithResponseData(Alert alertObj, Response response, ArrayList<String> arrResponseData) {
    	
    	try {
    		
    		String responseBody = "";
    		
    		if ((response.code() == SUCCESS_STATUS_CODE) || (response.code() == CONNECTION_STABLISHED_STATUS_CODE)) {

                responseBody = response.body().string();
                JsonObject resObj = new JsonParser().parse(responseBody).getAsJsonObject();
                HashMap<String, String> res = new HashMap();

                if(resObj.get("id") != null) {

                    res.put("id", resObj.get("id").getAsString());
                }

                if(resObj.get("roomId") != null) {

                    res.put("roomId", resObj.get("roomId").getAsString());
                }

                if(resObj.get("toPersonEmail") != null) {

                    res.put("toPersonEmail", resObj.get("toPersonEmail").getAsString());
                }

                if(resObj.get("personId") != null) {

                    res.put("personId", resObj.get("personId").getAsString());
                }

                if(resObj.get("personEmail") != null) {

                    res.put("personEmail", resObj.get("personEmail").getAsString());
                }

                if(resObj.get("text") != null) {

                    res.put("text", resObj.get("text").getAsString());
                }

                if(resObj.get("created") != null) {

                    res.put("created", resObj.get("created").getAsString());
                }

                logger.debug("res : {}", res);
                
                arrResponseData.add(res.toString());
    		}

    	} catch(Exception e) {
    		
            logger.error("Unable update response data in DB and create CavExtensionResponse:", e);
    	}
    }
}
