/*
 * Sends alert payloads to the PagerDuty HTTP API with a JAX-RS client and keeps the
 * alert-to-incident mapping up to date. Each public method first builds a request body through
 * RequestBodyBuilder, picking the v1 or v2 format by apiVersion. It then calls setupClient, which
 * fills the client and webtarget fields from the config. Finally a process method posts the body,
 * turns the reply into a CavExtensionResponse and closes the client. Because setupClient and the
 * process methods share those two fields, one instance serves one request at a time. On a 200, 201
 * or 202 reply, the returned key is saved for the alert ID in FileSystemDatabase or
 * FileProperties.
 */
package com.dorrerio.alert.extension.api.pagerduty.common;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.CavExtensionResponse;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles all the client requests
 * FORWARD_SLASH: character'/'
 * config: object that contains reference to parameter coming from config file
 * webtarget: builds the complete url and handles request
 * SUCCESS_STATUS_CODE: success status code
 * CONNECTION_STABLISHED_STATUS_CODE: when connection has been established
 */

public class ClientRequestHandler
{
  private static final Logger logger = LogManager.getLogger(ClientRequestHandler.class);

  public static final String FORWARD_SLASH = "/";
  /**
   * The config holds protocol, hostName, urlPath, authKey and apiVersion. The client and target
   * fields below are set by setupClient and closed after each post.
   */
  private JsonObject config;
  private WebTarget webtarget;
  private Client client;
  /**
   * 200 and 201 replies carry the key under "incident_key", while 202 replies carry it under
   * "dedup_key".
   */
  private static final int SUCCESS_STATUS_CODE = 200;
  private static final int CONNECTION_STABLISHED_STATUS_CODE = 201;
  private static final int SUCCESS_STATUS_CODE_V2 = 202;
  
  public ClientRequestHandler(JsonObject config)
  {
    this.config = config;
  }

  public Object postMultiConditionAlert(MultiConditionAlert alertObj,boolean isLogToDB)
  {
    try 
    {
      logger.debug("Posting multi condition alert");
      Object requestBody = new Object();
      
      // 1 or "1" takes the v1 builder, any other version the v2 builder. A missing apiVersion
      // throws here and the method returns null.
      if(config.get("apiVersion").getAsString().equals("1"))
        requestBody = RequestBodyBuilder.createAddUpdateRequestBodyMulti(alertObj, config, null);
      else
        requestBody = RequestBodyBuilder.createAddUpdateMultiRequestBodyForV2(alertObj, config, null);
      // This must run after the body is built and before the post, because processRequestForMulti
      // uses the webtarget it creates.
      setupClient();
      logger.debug("requestBody : {}",requestBody);
      return processRequestForMulti(alertObj, requestBody,isLogToDB);     
    } catch (Exception e)
    {
      logger.error("Unable to connect to server:", e);
      return null;
    }
  }


  /**
   * Same as posting, but the stored incident key goes into the body so the existing incident is
   * updated.
   */
  public Object updateMultiConditionAlert(MultiConditionAlert alertObj, String incident_key,boolean isLogToDB)
  {
    try
    {
      Object requestBody = new Object();
      
      if(config.get("apiVersion").getAsString().equals("1"))
        requestBody = RequestBodyBuilder.createAddUpdateRequestBodyMulti(alertObj, config, incident_key);
      else
        requestBody = RequestBodyBuilder.createAddUpdateMultiRequestBodyForV2(alertObj, config, incident_key);
      setupClient();
      logger.debug("requestBody : {}",requestBody);
      return processRequestForMulti(alertObj, requestBody,isLogToDB);
    } catch (Exception e)
    {
      logger.error("Unable to connect to server:", e);
      return null;
    }
  }

  /**
   * The post goes to the webtarget prepared by setupClient. If that left the field unset, for
   * example when authKey is missing, the call throws and null is returned.
   */
  private Object processRequestForMulti(MultiConditionAlert alertObj, Object requestBody, boolean isLogToDB)
  {
    try
    {
      Response response = webtarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, MediaType.APPLICATION_JSON));
      logger.info("Status code : {}", response);
      CavExtensionResponse cavResObj = updateResponseDataForMulti(alertObj,response,isLogToDB);
      response.close();
      logger.debug("Dorrerio Response Object : {}",cavResObj);
      return cavResObj;
    } catch (Exception e)
    {
      logger.error("Unable to process post request to sever:",e);
      return null;
    } finally
    {
      // The client is closed even when the post fails, so a later request on this instance needs
      // setupClient to run again.
      if(client != null)
        client.close();
    }
  }


  private CavExtensionResponse updateResponseDataForMulti(MultiConditionAlert alertObj, Response response,boolean isLogToDB)
  {
    CavExtensionResponse cavResObj = new CavExtensionResponse();
    
    try
    {
      cavResObj.setResponseCode(response.getStatus());
      // Only these three codes count as success. Any other status, for example 400, skips the key
      // store and records the status text as the error message.
      if(response.getStatus() == SUCCESS_STATUS_CODE_V2 || response.getStatus() == SUCCESS_STATUS_CODE || response.getStatus() == CONNECTION_STABLISHED_STATUS_CODE)
      {
        Map resObj = response.readEntity(Map.class);
        logger.debug("resObj : {}",resObj);
        String incidentKey = null;
        if(response.getStatus() == SUCCESS_STATUS_CODE_V2)// in this case we will get key "dedup_key"
        {
          incidentKey = (String) resObj.get("dedup_key");
        }else
          incidentKey = (String) resObj.get("incident_key");
        cavResObj.setResponse(resObj);
        logger.info("Alert ID : {}, incident_key : {}",alertObj.getAlertID(),incidentKey);
        // Storing the key under the alert ID is what makes the executor's next lookup choose the
        // update path for this alert.
        if(isLogToDB)
          FileSystemDatabase.INSTANCE.addRecordInDB(alertObj.getAlertID(),incidentKey);
        else
          FileProperties.getInstance().appendAlertInFile(alertObj.getAlertID(), incidentKey);
        logger.info("Going to put key : {}, value : {}",alertObj.getAlertID(),incidentKey);
      }
      else
      {
        cavResObj.setErrorMessage(new StringBuffer(response.getStatusInfo().toString()));
      }
    } catch (Exception e)
    {
      logger.error("Unable update response data in DB and create CavExtensionResponse: ",e);
    }
    return cavResObj;
  }

  
  private void setupClient()
  {
    try
    {
    
    String targetUrl = buildUrl();
    logger.info("target url : {}",targetUrl);
    JsonElement authElement = config.get("authKey");
    // With no authKey, nothing is created and the method just returns. The later post then fails
    // on the unset target.
    if(authElement == null)
    {
      logger.info("authKey is not given. Please Provide authKey.");
      return;
    }

    String authKey = authElement.getAsString();
    logger.info("authKey : {}", "****");
    JsonElement apiVersionElement = config.get("apiVersion");
    String apiVersion = null;
    // A missing apiVersion falls back to "1" here.
    if(apiVersionElement == null)
      apiVersion = "1";
    else
      apiVersion = apiVersionElement.getAsString();
    client = ClientBuilder.newClient();
    // The filter adds an Authorization header of the form "Token token=<authKey>" and a JSON
    // Accept header to each request made through this client.
    webtarget = client.register(new ClientRequestFilter()
    {

      public void filter(ClientRequestContext requestContext) throws IOException
      {
        
        requestContext.getHeaders().add("Authorization", "Token token=" + authKey);
        requestContext.getHeaders().add("Accept", MediaType.APPLICATION_JSON);
      }
    }).target(targetUrl);
    
    webtarget.request().accept("application/vnd.pagerduty+json;version=" + apiVersion);
    
    logger.debug("requestBuilder : {}", webtarget.request().head().getHeaders());

    }catch (Exception e)
    {
      logger.error("Exception: ",e);
    }
  
  }


  private String buildUrl()
  {
    StringBuilder urlBuilder = new StringBuilder();
    try
    {
      urlBuilder.append(config.get("protocol").getAsString()).append("://");
      urlBuilder.append(config.get("hostName").getAsString());
      urlBuilder.append(FORWARD_SLASH).append(config.get("urlPath").getAsString());
    }
    catch (Exception e)
    {
      logger.error("Exception:",e);
    }
    
    return urlBuilder.toString();
  }


  /**
   * Single-alert counterpart of postMultiConditionAlert, using the same version switch and call
   * order.
   */
  public Object postAlert(Alert alertObj,boolean isLogToDB)
  {
    try
    {
      Object requestBody = new Object();
      if(config.get("apiVersion").getAsString().equals("1"))
        requestBody = RequestBodyBuilder.createAddUpdateRequestBody(alertObj, config,null);
      else
        requestBody = RequestBodyBuilder.createAddUpdateRequestBodyForV2(alertObj, config, null);
      setupClient();
      logger.debug("requestBody : {}", requestBody);
      return processRequest(alertObj, requestBody,isLogToDB);
    }catch (Exception e)
    {
      logger.error("Unable to connect to server: ",e);
      return null; 
    }
  }

  public Object updateAlert(Alert alertObj, String incident_key,boolean isLogToDB)
  {
    try
    {
      Object requestBody = new Object();
      if(config.get("apiVersion").getAsString().equals("1"))
        requestBody = RequestBodyBuilder.createAddUpdateRequestBody(alertObj, config,incident_key);
      else
        requestBody = RequestBodyBuilder.createAddUpdateRequestBodyForV2(alertObj, config,incident_key);
      setupClient();
      logger.debug("requestBody : {}", requestBody);
      return processRequest(alertObj,requestBody,isLogToDB);
    }catch (Exception e)
    {
      logger.error("Unable to connect to server: ", e);
      return null;
    }
  }

  /**
   * Same post, close and error handling as processRequestForMulti, but here the log shows only the
   * numeric status.
   */
  private Object processRequest(Alert alertObj, Object requestBody, boolean isLogToDB)
  {
    try
    {
      Response response = webtarget.request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, MediaType.APPLICATION_JSON));
      logger.info("Status code : {}",response.getStatus());
      CavExtensionResponse cavResObj = updateResponseData(alertObj,response,isLogToDB);
      response.close();
      logger.trace("Dorrerio Response Object : {}",cavResObj);
      return cavResObj;
    } catch (Exception e)
    {
      logger.error("Unable to process post request to sever:",e);
      return null;
    } finally
    {
      if(client != null)
        client.close();
    }
  }  
  
  /**
   * Mirrors updateResponseDataForMulti for single alerts, including the 202 rule for "dedup_key".
   */
  private CavExtensionResponse updateResponseData(Alert alertObj, Response response,boolean isLogToDB)
  {
    CavExtensionResponse cavResObj = new CavExtensionResponse();
    try
    {
      cavResObj.setResponseCode(response.getStatus());
      if(response.getStatus() == SUCCESS_STATUS_CODE_V2 || response.getStatus() == SUCCESS_STATUS_CODE || response.getStatus() == CONNECTION_STABLISHED_STATUS_CODE)
      {
        Map resObj = response.readEntity(Map.class);
        logger.debug("resObj : {}",resObj);
        String incidentKey = null;
        if(response.getStatus() == SUCCESS_STATUS_CODE_V2)// in this case we will get key "dedup_key"
        {
          incidentKey = (String) resObj.get("dedup_key");
        }else
          incidentKey = (String) resObj.get("incident_key");
        cavResObj.setResponse(resObj);
        logger.info("Alert ID : {}, incident_key : {}",alertObj.getAlertID(),incidentKey);
        if(isLogToDB)
          FileSystemDatabase.INSTANCE.addRecordInDB(alertObj.getAlertID(),incidentKey);
        else
          FileProperties.getInstance().appendAlertInFile(alertObj.getAlertID(), incidentKey);
        logger.info("Going to put key : {}, value : {}",alertObj.getAlertID(),incidentKey);
      }
      else
      {
        cavResObj.setErrorMessage(new StringBuffer(response.getStatusInfo().toString()));
      }
    } catch (Exception e)
    {
      logger.error("Unable update response data in DB and create CavExtensionResponse: ",e);
    }
    return cavResObj;
  }
}
