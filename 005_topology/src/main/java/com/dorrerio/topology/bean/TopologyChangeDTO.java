package com.dorrerio.topology.bean;

import java.io.Serializable;

/**
 * One topology change: operationType (ADD to REMOVE_CHILDREN) applied at operationLevel
 * (TOPOLOGY_LEVEL to INSTANCE_LEVEL).
 */
public class TopologyChangeDTO implements Serializable
{
  /**
   * Keep this value fixed so serialized instances stay readable. Serialization fails if
   * topologyEntityObject holds a non-Serializable object.
   */
  private static final long serialVersionUID = -5094349565712487427L;
  
  /**
   * Type and level codes both run 0 to 3. The field a value sits in decides its meaning, so never
   * compare a level against a type constant.
   */
  public static final byte ADD                         = 0;
  public static final byte MODIFY                      = 1;
  public static final byte DELETE                      = 2;
  public static final byte REMOVE_CHILDREN             = 3;
  
  public static final byte TOPOLOGY_LEVEL              = 0;
  public static final byte TIER_LEVEL                  = 1;
  public static final byte SERVER_LEVEL                = 2;
  public static final byte INSTANCE_LEVEL              = 3;
  
  private String topologyName = "";
  /**
   * With no setter called, the change reads as ADD at TOPOLOGY_LEVEL, because both codes are 0.
   */
  private byte operationLevel = 0;
  private byte operationType = 0;
  private Object topologyEntityObject = null;
  /**
   * getErrMsg returns this same buffer, so appending to the result changes this object.
   */
  private StringBuffer errMsg = new StringBuffer();
  /**
   * -1 marks an id that has not been set. Real ids are expected to be 0 or more.
   */
  private int tierId = -1;
  private int serverId = -1;
  private int instanceId = -1;
  /**
   * Starts true; a false value comes only from setStatus.
   */
  private boolean status = true;
  
  
  
  /**
   * @return the tierId
   */
  public int getTierId()
  {
    return tierId;
  }
  /**
   * @param tierId the tierId to set
   */
  public void setTierId(int tierId)
  {
    this.tierId = tierId;
  }
  /**
   * @return the serverId
   */
  public int getServerId()
  {
    return serverId;
  }
  /**
   * @param serverId the serverId to set
   */
  public void setServerId(int serverId)
  {
    this.serverId = serverId;
  }
  /**
   * @return the instanceId
   */
  public int getInstanceId()
  {
    return instanceId;
  }
  /**
   * @param instanceId the instanceId to set
   */
  public void setInstanceId(int instanceId)
  {
    this.instanceId = instanceId;
  }
  /**
   * @return the topologyName
   */
  public String getTopologyName()
  {
    return topologyName;
  }
  /**
   * @param topologyName the name to set
   */
  public void setTopologyName(String topologyName)
  {
    this.topologyName = topologyName;
  }
  /**
   * @return the topologyEntityObject
   */
  public Object getTopologyEntityObject()
  {
    return topologyEntityObject;
  }
  /**
   * @param topologyEntityObject the topologyEntityObject to set
   */
  public void setTopologyEntityObject(Object topologyEntityObject)
  {
    this.topologyEntityObject = topologyEntityObject;
  }
  /**
   * @return the errMsg
   */
  public StringBuffer getErrMsg()
  {
    return errMsg;
  }
  /**
   * @param errMsg the errMsg to set
   */
  public void setErrMsg(StringBuffer errMsg)
  {
    this.errMsg = errMsg;
  }
  /**
   * @return the status
   */
  public boolean isStatus()
  {
    return status;
  }
  /**
   * @param status the status to set
   */
  public void setStatus(boolean status)
  {
    this.status = status;
  }
  
  /**
   * @return the operationLevel
   */
  public byte getOperationLevel()
  {
    return operationLevel;
  }
  
  /**
   * @param operationLevel the operationLevel to set
   */
  public void setOperationLevel(byte operationLevel)
  {
    this.operationLevel = operationLevel;
  }
  
  /**
   * @return the operationType
   */
  public byte getOperationType()
  {
    return operationType;
  }
  
  /**
   * @param operationType the operationType to set
   */
  public void setOperationType(byte operationType)
  {
    this.operationType = operationType;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "TopologyChangeDTO [topologyName=" + topologyName + ", operationLevel=" + operationLevel + ", operationType=" + operationType + ", topologyEntityObject=" + topologyEntityObject + ", errMsg=" + errMsg
        + ", tierId=" + tierId + ", serverId=" + serverId + ", instanceId=" + instanceId + ", status=" + status + "]";
  }
}
