package com.dorrerio.alert.extension.api;

import com.dorrerio.alert.extension.api.dto.RequestConfigParamDTO;
import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProperties
{
  private static final Logger logger = LogManager.getLogger(FileProperties.class);
  
  private String logFilePath = null;
  private Properties properties = null;

  /**
   * Each thread gets its own instance, so the loaded properties and file path of one thread are
   * never seen by another. Every public method reloads the file before using it.
   */
  private static ThreadLocal<FileProperties> fileProperties = new ThreadLocal<FileProperties>()
  {
    protected FileProperties initialValue()
    {
      return new FileProperties();
    }
  };
  
  private FileProperties()
  {
    
  }
  
  public static FileProperties getInstance()
  {
    return fileProperties.get();
  }
  
  /**
   * The entries of tokenRes are handled in iteration order. tokenExpiredIn must come before
   * tokenExpiryUnit, and that before tokenExpiryTime; otherwise the unit scales a zero time or the
   * stored expiry is not yet converted. Without tokenExpiryUnit the time stays in its configured
   * unit.
   */
  public void appendAlertInFile(String tokenFileName, JsonObject authResponse, JsonObject tokenRes)
  {
    try
    {
      loadProperties(tokenFileName);
      
      long time = 0;
      String systemTime = "";
      String value = null;
      String expires_in = "";
      String access_token = "";
      
      for (Map.Entry<String, JsonElement> dataEntry : tokenRes.entrySet())
      {
        if(dataEntry.getKey().equals("accessTokenName"))
        {
          access_token = dataEntry.getValue().getAsString();
          value =  getTokenDataFromMap(authResponse, dataEntry.getValue().getAsString());//the configured key name is looked up in authResponse to get the token
          properties.setProperty(access_token, value);
        }
        else if(dataEntry.getKey().equals("tokenExpiredIn"))
        {
          expires_in = dataEntry.getValue().getAsString();
          if(dataEntry.getValue().getAsJsonPrimitive().isString())//a string is the key name under which authResponse holds the expiry
          {
            value = getTokenDataFromMap(authResponse, dataEntry.getValue().getAsString());
            if(value != null)
            {
              time = Long.parseLong(value);
            }
          }
          else
          {
            time = Long.parseLong(dataEntry.getValue().getAsString());//a number is the expiry itself
          }
        }
        else if(dataEntry.getKey().equals("tokenExpiredRespnseTime"))
        {
          systemTime = dataEntry.getValue().getAsString();
        }
        else if(dataEntry.getKey().equals("tokenExpiryUnit"))
        {
          if(dataEntry.getValue().getAsInt() == 1)//1 represents second(sec)
          {
            // For example, 3600 seconds becomes 3600000 ms.
            time = (time * 1000);//converting time to millisecond
          }
          else if(dataEntry.getValue().getAsInt() == 2)//2 represents minute(min)
          {
            time = ((time * 60) * 1000);//converting time to millisecond
          }
          else if(dataEntry.getValue().getAsInt() == 3)//3 represents hour(hr)
          {
            time = (((time * 60) * 60) * 1000);//converting time to millisecond
          }
          else if(dataEntry.getValue().getAsInt() == 4)//4 represents a day(day)
          {
            time = ((((time * 24) * 60) * 60) * 1000);//converting time to millisecond
          }
          else if(dataEntry.getValue().getAsInt() == 5)//5 represents year(yr)
          {
            // A year is taken as 365 days.
            time = (((((time * 365) * 24) * 60) * 60) * 1000);//converting time to millisecond
          }
        }
        else if(dataEntry.getKey().equals("tokenExpiryTime"))
        {
          if(dataEntry.getValue().getAsInt() == 0)//0 stores the expiry relative to the current time
          {
            properties.setProperty(expires_in, (time - System.currentTimeMillis()) + "");
          }
          else//otherwise the converted expiry is stored as it is
          {
            properties.setProperty(expires_in, time + "");
          }
        }
      }
      // This is written after the loop so that the key name from tokenExpiredRespnseTime is
      // already known.
      properties.setProperty(systemTime, System.currentTimeMillis() + "");//current time stored so that the token expiry can be checked later
      // The whole file is rewritten from the loaded properties, so keys that are not overwritten
      // here are kept.
      FileOutputStream out = new FileOutputStream(logFilePath);
      properties.store(out, "Properties");
      out.close();
    }
    catch(Exception e)
    {
      logger.error("Exception in writing in file : {}", logFilePath, e);
    }
  }
  
  /**
   * This Method is used to get token immediate after a key , for example - token can be found through key - "accessToken" or "result.access_token"
   *
   * @param authResponse
   * @param tokenKey
   * @return
   */
  public String getTokenDataFromMap(JsonObject authResponse, String tokenKey)
  {
    String value = null;
    for (Map.Entry<String, JsonElement> jsonObjEntry : authResponse.entrySet())
    {
      String key = jsonObjEntry.getKey();

      if (jsonObjEntry.getValue() instanceof JsonArray)
      {
        value = getTokenDataFromList((JsonArray) jsonObjEntry.getValue(), tokenKey);
      }
      else if (jsonObjEntry.getValue() instanceof JsonObject)
      {
        value = getTokenDataFromMap((JsonObject) jsonObjEntry.getValue(), tokenKey);
      }

      if(value == null && key.equals(tokenKey))//nothing found in nested values, so the matching key's own value is taken
      {
        return jsonObjEntry.getValue().getAsString();
      }

      // The first value found ends the search, so later entries never replace it.
      if (value != null)
      {
        break;
      }
    }

    return value;
  }
  
  
  /**
   * This Method is used to get details of token from JsonArray object
   *
   * @param array
   * @param tokenKey
   * @return
   */
  public String getTokenDataFromList(JsonArray array, String tokenKey)
  {
    String data = null;

    // Only the first element is searched, because the loop always breaks after one pass. An empty
    // array gives null.
    for (int i = 0; i < array.size(); i++)
    {
      Object value = array.get(i);
      if (value instanceof JsonArray)
      {
        data = getTokenDataFromList((JsonArray) value, tokenKey);
      }
      else if (value instanceof JsonObject)
      {
        data = getTokenDataFromMap((JsonObject) value, tokenKey);
      }

      break;
    }

    return data;
  }
  
  
  /**
   * The Properties object is cleared first, so keys from a file loaded earlier by this thread do
   * not carry over. Failures are only logged, which can leave the properties empty.
   */
  public void loadProperties(String fileName)
  {
    try
    {
      if(properties == null)
      {
        properties = new Properties();
      }
      else
      {
        properties.clear();
      }
      
      logFilePath = CavExtensionsUtility.getCavExtensionPath() + "/" + fileName;
      File f = new File(logFilePath);
      // A missing file is created empty so that the first load still succeeds.
      if(!f.exists())
      {
        f.createNewFile();
      }
      
      FileInputStream in = new FileInputStream(logFilePath);
      properties.load(in);
      logger.debug("After loading of file {}, and property file is : {}", logFilePath, properties);
      in.close();
    }
    catch (Exception e)
    {
      logger.error("Exception in loading :", e);
    }
  }
  
  /**
   * This Method is used to read read access property from properties file
   *
   * @param fileName
   * @param key
   * @return
   */
  public String getAccessProperty(String fileName, String key)
  {
    try
    {
      loadProperties(fileName);
      return properties.getProperty(key);
    }
    catch (Exception e)
    {
      logger.error("Exception in loading :", e);
    }
    
    return null;
  }
  
  /**
   * This Method is Used to append alert id and incident key data in Properties.
   *
   * @param reqParamDTO
   * @param appUsedFor
   * @param varUsedFor
   * @param alertObj
   * @param fileName
   * @param responseBodyObj
   * @param serverRes
   */
  public void appendAlertIdAndIncedentKeyInFile(RequestConfigParamDTO reqParamDTO, byte appUsedFor, byte varUsedFor, MultiConditionAlert alertObj, String fileName, JsonObject responseBodyObj, JsonObject serverRes)
  {
    try
    {
      loadProperties(fileName);
      String key = null;
      Object value = null;
      
      for (Map.Entry<String, JsonElement> dataEntry : serverRes.entrySet())
      { 
        key = dataEntry.getKey();
        value = getTokenDataFromMap(responseBodyObj, dataEntry.getValue().getAsString());//value of the configured key taken from the response body of the alert api
        
        //Example - "uniqueId": "((response.data.alert_id))". A field that is not found is skipped.
        if (value != null)
          properties.setProperty((CavExtensionsUtility.getReplacement(key, alertObj)) + "&&" + CavExtensionsUtility.getInCodedFormOfChars(dataEntry.getValue().getAsString()), (String) value);
      }
      
      // -1 means the value is not set, so no entry is written for it.
      if(appUsedFor != -1)
      {
        properties.setProperty((CavExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + reqParamDTO.getId() + "&&" + "AppUsedFor", appUsedFor + "");
      }
      
      if(varUsedFor != -1)
      {
        properties.setProperty((CavExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + reqParamDTO.getId() + "&&" + "VarUsedFor", varUsedFor + "");
      }
      
      FileOutputStream out = new FileOutputStream(logFilePath);
      properties.store(out, "Properties");
      out.close();
    }
    catch (Exception e)
    {
      logger.error("Exception in writing in file: {}", logFilePath, e);
    }
  }
  
  /**
   * Same AppUsedFor and VarUsedFor entries as above, without any values from a response body.
   */
  public void addAndUpdatePropertiFiles(RequestConfigParamDTO reqParamDTO, byte appUsedFor, byte varUsedFor, MultiConditionAlert alertObj, String fileName)
  {
    try
    {
      loadProperties(fileName);
      
      if (appUsedFor != -1)
      {
        properties.setProperty((CavExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + reqParamDTO.getId() + "&&" + "AppUsedFor", appUsedFor + "");
      }
      
      if (varUsedFor != -1)
      {
        properties.setProperty((CavExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + reqParamDTO.getId() + "&&" + "VarUsedFor", varUsedFor + "");
      }
      
      FileOutputStream out = new FileOutputStream(logFilePath);
      properties.store(out, "Properties");
      out.close();
    }
    catch (Exception e)
    {
      logger.error("Exception in writing in file: {}", logFilePath, e);
    }
  }
}
