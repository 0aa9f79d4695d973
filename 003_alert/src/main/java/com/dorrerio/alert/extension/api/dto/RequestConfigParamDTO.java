/*
 * Holds one connection's request parts as plain mutable fields: a numeric id and name, four string
 * maps for headers, body fields, query parameters and path variables, a custom message format map
 * and a policy name. Each field starts at 0 or null and the setters do no checks, so a caller
 * reading any map must handle null. toString gives a one-line dump for logging.
 */
package com.dorrerio.alert.extension.api.dto;

import java.util.HashMap;

/**
 * This class contains information about path variable, query parameter,header, body and custom message format
 * id: connection id
 * name: connection name
 * policyName: Policy Name
 */
public class RequestConfigParamDTO
{
  private int id = 0;
  private String name = null;
  /**
   * Each map pairs a parameter name with a string value. The setters store the caller's map
   * itself, so later changes to that map show through this object.
   */
  private HashMap<String,String> hmHeader = null;
  private HashMap<String,String> hmBody = null;
  private HashMap<String,String> hmQuery = null;
  private HashMap<String,String> hmPathVariable = null;

  /**
   * Like the four maps above, this stays null until a setter is called.
   */
  private HashMap<String, String> customMsgFormat = null;
  private String policyName = null;

  public int getId()
  {
    return id;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
  
  public HashMap<String, String> getHmHeader()
  {
    return hmHeader;
  }

  public void setHmHeader(HashMap<String, String> hmHeader)
  {
    this.hmHeader = hmHeader;
  }

  public HashMap<String, String> getHmBody()
  {
    return hmBody;
  }

  public void setHmBody(HashMap<String, String> hmBody)
  {
    this.hmBody = hmBody;
  }

  public HashMap<String, String> getHmQuery()
  {
    return hmQuery;
  }

  public void setHmQuery(HashMap<String, String> hmQuery)
  {
    this.hmQuery = hmQuery;
  }

  public HashMap<String, String> getHmPathVariable()
  {
    return hmPathVariable;
  }

  public void setHmPathVariable(HashMap<String, String> hmPathVariable)
  {
    this.hmPathVariable = hmPathVariable;
  }

  public HashMap<String, String> getCustomMsgFormat()
  {
    return customMsgFormat;
  }

  public void setCustomMsgFormat(HashMap<String, String> customMsgFormat)
  {
    this.customMsgFormat = customMsgFormat;
  }

  public String getPolicyName()
  {
    return policyName;
  }

  public void setPolicyName(String policyName)
  {
    this.policyName = policyName;
  }

  @Override
  public String toString()
  {
    // Prints every field in declaration order, with unset maps and strings shown as "null".
    StringBuilder builder = new StringBuilder();
    builder.append("ConfigRequestParamDTO [id=");
    builder.append(id);
    builder.append(", name=");
    builder.append(name);
    builder.append(", hmHeader=");
    builder.append(hmHeader);
    builder.append(", hmBody=");
    builder.append(hmBody);
    builder.append(", hmQuery=");
    builder.append(hmQuery);
    builder.append(", hmPathVariable=");
    builder.append(hmPathVariable);
    builder.append(", customMsgFormat=");
    builder.append(customMsgFormat);
    builder.append(", policyName=");
    builder.append(policyName);
    builder.append("]");
    return builder.toString();
  }
}
