/*
 * Holds one serializable flag saying whether an entity is opened; Gson maps it to the JSON key
 * "opened", and it is false by default.
 */
package com.dorrerio.topology.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityState implements Serializable
{
  private static final long serialVersionUID = 1603854676110440616L;
  @SerializedName("opened")
  private boolean isStateOpened = false;
  
  public boolean isStateOpened() {
    return isStateOpened;
  }
  public void setStateOpened(boolean isStateOpened) {
    this.isStateOpened = isStateOpened;
  }
}
