/*
 * A mutable maintenance record mapped to one MongoDB document, carrying a name, audit fields and
 * its attributes. Its fields start at defaults and are not validated, so the code that stores it
 * decides when id, the timestamps and the creator fields get real values.
 */
package com.dorrerio.alert.maintenance.dto;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A maintenance stored in the MongoDB "maintenance" collection through the REST API. Its id comes
 * from the "maintenance_sequence" counter; -1 marks one not stored yet.
 */
@Document(collection = "maintenance")
public class Maintenance {
  /**
   * This field is mapped to the document's _id. An int id is not generated by the store, so saving
   * while it is still -1 writes a document keyed -1. The id must therefore be taken from the
   * sequence before the first save.
   */
  @Id
  private int id = -1;
  private String name = "";
  /**
   * The timestamps are 0, and creator and modifiedBy are null, until they are set.
   */
  private long createdTs;
  private long lastModifiedTs;
  private String creator;
  private String modifiedBy;
  /**
   * This starts as an empty instance, so getAttributes returns non-null unless setAttributes(null)
   * is called.
   */
  private MaintenanceAttributes attributes = new MaintenanceAttributes();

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

  public MaintenanceAttributes getAttributes() {
    return attributes;
  }

  public void setAttributes(MaintenanceAttributes attributes) {
    this.attributes = attributes;
  }

  @Override
  public String toString() {
    // attributes prints through its own toString.
    StringBuilder builder = new StringBuilder();
    builder.append("Maintenance [id=");
    builder.append(id);
    builder.append(", name=");
    builder.append(name);
    builder.append(", createdTs=");
    builder.append(createdTs);
    builder.append(", lastModifiedTs=");
    builder.append(lastModifiedTs);
    builder.append(", creator=");
    builder.append(creator);
    builder.append(", modifiedBy=");
    builder.append(modifiedBy);
    builder.append(", attributes=");
    builder.append(attributes);
    builder.append("]");
    return builder.toString();
  }
}
