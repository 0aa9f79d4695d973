package com.dorrerio.alert.extension.api.dto;

import java.util.ArrayList;
import java.util.Map;

/**
 *
 * This class contains information about AppConfig that are present in the config file.
 * protocol: http/https
 * hostName: APi end point
 * hostPort: port where the host is listening
 * newLineTag: String that is to be added in place of '\n'
 * apiVersion: api version
 * msgContentType: which format of data to be send in API json/text(0/1)
 * appConfig: contains data about token and url path
 * defaultTextMsgFormat: contains default format for text api
 * defaultJsonMsgFormat: contains default format for json api
 */
public class RequestConfigDTO
{
  private String protocol = "";
  /**
   * hostPort is kept as text and is never checked here to be numeric.
   */
  private String hostName = "";
  private String hostPort = "";
  private String apiVersion = "";
  /**
   * Default replacement for '\n' per the class comment, e.g. "a\nb" would read "a, b" when no tag
   * is configured.
   */
  private String newLineTag = ", ";
  /**
   * Per the class comment, 0 selects JSON and 1 text; no other value is rejected here.
   */
  private byte msgContentType = 0;

  /**
   * Stays null until setAppConfig is called, so readers must check for null before iterating.
   */
  private ArrayList<RequestConfigParamDTO> appConfig = null;

  private String defaultTextMsgFormat = null;
  private Map<String,Object> defaultJsonMsgFormat = null;

  public String getProtocol()
  {
    return protocol;
  }

  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public String getHostPort()
  {
    return hostPort;
  }

  public void setHostPort(String hostPort)
  {
    this.hostPort = hostPort;
  }

  public String getApiVersion()
  {
    return apiVersion;
  }

  public void setApiVersion(String apiVersion)
  {
    this.apiVersion = apiVersion;
  }

  public String getNewLineTag()
  {
    return newLineTag;
  }

  public void setNewLineTag(String newLineTag)
  {
    this.newLineTag = newLineTag;
  }

  public ArrayList<RequestConfigParamDTO> getAppConfig()
  {
    return appConfig;
  }

  /**
   * Keeps the caller's list itself, not a copy, so later changes to that list show through this
   * object.
   */
  public void setAppConfig(ArrayList<RequestConfigParamDTO> appConfig)
  {
    this.appConfig = appConfig;
  }

  public String getDefaultTextMsgFormat()
  {
    return defaultTextMsgFormat;
  }

  public void setDefaultTextMsgFormat(String defaultTextMsgFormat)
  {
    this.defaultTextMsgFormat = defaultTextMsgFormat;
  }

  public Map<String, Object> getDefaultJsonMsgFormat()
  {
    return defaultJsonMsgFormat;
  }

  public void setDefaultJsonMsgFormat(Map<String, Object> defaultJsonMsgFormat)
  {
    this.defaultJsonMsgFormat = defaultJsonMsgFormat;
  }

  public byte getMsgContentType()
  {
    return msgContentType;
  }

  public void setMsgContentType(byte msgContentType)
  {
    this.msgContentType = msgContentType;
  }

  /**
   * hostPort and newLineTag are left out, so those two never appear in log output.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("RequestConfigDTO [protocol=");
    builder.append(protocol);
    builder.append(", hostName=");
    builder.append(hostName);
    builder.append(", apiVersion=");
    builder.append(apiVersion);
    builder.append(", msgContentType=");
    builder.append(msgContentType);
    builder.append(", appConfig=");
    builder.append(appConfig);
    builder.append(", defaultTextMsgFormat=");
    builder.append(defaultTextMsgFormat);
    builder.append(", defaultJsonMsgFormat=");
    builder.append(defaultJsonMsgFormat);
    builder.append("]");
    return builder.toString();
  }
}
