package com.dorrerio.alert.action.dto;

import java.util.ArrayList;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A named set of action types, stored in the "action" MongoDB collection under an int id from the
 * "action_sequence" counter. The name is empty, never null, for actions built from a rule's mail
 * ids or notifications.
 */
@Document(collection = "action")
public class Action {

  @Id
  private int id = -1;
  private String name = "";
  private ArrayList<ActionType> actions = new ArrayList<>();
  private long createdTs;
  private long lastModifiedTs;
  private String creator;
  private String modifiedBy;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ArrayList<ActionType> getActions() {
    return actions;
  }

  public void setActions(ArrayList<ActionType> actions) {
    this.actions = actions;
  }

  public long getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(long createdTs) {
    this.createdTs = createdTs;
  }

  public long getLastModifiedTs() {
    return lastModifiedTs;
  }

  public void setLastModifiedTs(long lastModifiedTs) {
    this.lastModifiedTs = lastModifiedTs;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  @Override
  public String toString() {
    return "Action [id=" + id + ", name=" + name + ", actions=" + actions + ", createdTs=" + createdTs + ", lastModifiedTs="
        + lastModifiedTs + ", creator=" + creator + ", modifiedBy=" + modifiedBy + "]";
  }
}
