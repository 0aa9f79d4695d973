/*
 * Holds the outcome of one topology operation for Gson. Gson writes each field under the key named
 * in its SerializedName annotation rather than under its Java name, so renaming a field leaves the
 * JSON unchanged, but editing an annotation changes it. Tier and server status are kept as raw
 * JsonObject trees whose contents the caller builds.
 */
package com.dorrerio.topology.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/*
 * Status details of a topology operation, serialized with Gson
 */
public class TopologyStatus
{
    @SerializedName("Operation")
    private String operationName = null;

    @SerializedName("Status")
    private String status = null;

    @SerializedName("Cause")
    private String cause = null;

    /**
     * The JSON key is TimeStamp, and the value is a string in whatever form the caller sets.
     */
    @SerializedName("TimeStamp")
    private String LastModificationDate = null;

    @SerializedName("User")
    private String loginUser = null;

    @SerializedName("TopologyStatus")
    private String topoStatus = null; 

    /**
     * Nested JSON with no fixed shape here; while it is null, a default Gson instance leaves the
     * key out.
     */
    @SerializedName("TierStatus")
    private JsonObject tierStatus = null; 

    @SerializedName("ServerStatus")
    private JsonObject ServerStatus = null;

    public String getOperationName()
    {
      return operationName;
    }

    public void setOperationName(String operationName)
    {
      this.operationName = operationName;
    }

    public String getStatus()
    {
      return status;
    }

    public void setStatus(String status)
    {
      this.status = status;
    }
    
    public String getCause()
    {
      return cause;
    }

    public void setCause(String cause)
    {
      this.cause = cause;
    }

    public String getLastModificationDate()
    {
      return LastModificationDate;
    }

    public void setLastModificationDate(String lastModificationDate)
    {
      LastModificationDate = lastModificationDate;
    }

    public String getLoginUser()
    {
      return loginUser;
    }

    public void setLoginUser(String loginUser)
    {
      this.loginUser = loginUser;
    }

    public String getTopoStatus()
    {
      return topoStatus;
    }

    public void setTopoStatus(String topoStatus)
    {
      this.topoStatus = topoStatus;
    }

    public JsonObject getTierStatus()
    {
      return tierStatus;
    }

    public void setTierStatus(JsonObject tierStatus)
    {
      this.tierStatus = tierStatus;
    }

    public JsonObject getServerStatus()
    {
      return ServerStatus;
    }

    public void setServerStatus(JsonObject serverStatus)
    {
      ServerStatus = serverStatus;
    }
}
