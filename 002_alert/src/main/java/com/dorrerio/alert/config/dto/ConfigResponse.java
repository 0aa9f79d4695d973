/*
 * Holds a config reply: a Cctx context, an int operation type, the Config and a Status. Each is
 * null or 0 until set.
 */
package com.dorrerio.alert.config.dto;

import com.dorrerio.common.dto.Cctx;
import com.dorrerio.common.dto.Status;

public class ConfigResponse {
  
 private Cctx cctx = null; 
 private int opType = 0;
 private Config config = null;
 private Status status = null;

 public ConfigResponse() {
   
 }
 
 public Cctx getCctx() {
   return cctx;
 }
 public void setCctx(Cctx cctx) {
   this.cctx = cctx;
 }
 /**
  * opType is an int here but a byte in ConfigRequest. Copying a request's value over widens it
  * with its sign kept, so -1 stays -1.
  */
 public int getOpType() {
   return opType;
 }
 public void setOpType(int opType) {
   this.opType = opType;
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

 @Override
 public String toString() {
   return "ConfigResponse [cctx=" + cctx + ", opType=" + opType + ", config=" + config + ", status=" + status + "]";
 }

 
 
}
