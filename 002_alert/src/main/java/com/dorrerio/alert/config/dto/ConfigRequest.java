/*
 * Carries one config request: a Cctx context, a byte operation type, client and app ids, an
 * optional Config, a response Status and a free-form update object. Fields are filled through
 * setters after the no-arg constructor.
 */
package com.dorrerio.alert.config.dto;

import com.dorrerio.common.dto.Cctx;
import com.dorrerio.common.dto.Status;

public class ConfigRequest {
  
  private Cctx cctx = null; 
  /**
   * opType is a signed byte starting at 0, so it holds only -128 to 127. ConfigResponse stores
   * opType as an int.
   */
  private byte opType = 0;
  /**
   * The client and app ids default to the string default rather than null, so an unset request
   * still carries non-null ids.
   */
  private String clientId = "default";
  private String appId = "default";
  private Config config = null;
   //this status is used to store response status
  private Status status = null;
  //this is used for update profile config and appID
  private Object update = null;
  /*********************constructor********************************/
  
  public ConfigRequest(){
    
  }
  /**********************************************************/
  
  public Cctx getCctx() {
    return cctx;
  }
  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }
  public byte getOpType() {
    return opType;
  }
  public void setOpType(byte opType) {
    this.opType = opType;
  }

  public String getClientId() {
    return clientId;
  }
  public void setClientId(String clientId) {
    this.clientId = clientId;
  }
  public String getAppId() {
    return appId;
  }
  public void setAppId(String appId) {
    this.appId = appId;
  }
  public Config getConfig() {
    return config;
  }
  public void setConfig(Config config) {
    this.config = config;
  }
  
  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * update is typed Object, so callers must cast it to whatever type they placed in it; a wrong
   * cast fails with ClassCastException at the caller.
   */
  public Object getUpdate() {
    return update;
  }
  public void setUpdate(Object update) {
    this.update = update;
  }
  /**
   * Uses string concatenation, which prints null for any unset field and calls toString on cctx,
   * config, status and update.
   */
  @Override
  public String toString() {
    return "ConfigRequest [cctx=" + cctx + ", opType=" + opType + ", clientId=" + clientId + ", appId=" + appId
        + ", config=" + config + ", status=" + status + ", update=" + update + "]";
  }

  

}
