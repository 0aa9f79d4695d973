/*
 * Maps an alert rule to documents in the MongoDB collection rules through Spring Data. It holds an
 * id, a name, creation and modification timestamps and users, a venderRule flag, a RuleAttributes
 * object and a nullable lastOperation. When it is read from JSON, Jackson ignores unknown
 * properties. Unlike the embeddable settings classes, it does not implement Serializable.
 */
package com.dorrerio.alert.rule.dto;

import javax.persistence.Column;
import javax.persistence.Id;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "rules")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rule {

  /**
   * Public constant string rules_sequence; being static, it is never written as a document field.
   */
  @Transient
  public static final String SEQUENCE_NAME = "rules_sequence";

  @Id
  private int id;

  @Column(unique = true)
  private String name;

  private long createdTs;
  private long lastModifiedTs;
  private String creator;
  private String modifiedBy;

  private boolean venderRule;
  private RuleAttributes attributes;

  /**
   * Boxed Short so it can hold null, which a plain short cannot; the getter and setter pass the
   * boxed value through unchanged.
   */
  @Column(nullable = true)
  private Short lastOperation;

  /**
   * Gives a new Rule its own fresh RuleAttributes, so getAttributes returns non-null until
   * setAttributes is given null, and sets lastOperation to 31. The timestamps stay 0, venderRule
   * stays false, and creator and modifiedBy stay null.
   */
  public Rule() {
    id = -1;
    name = "";
    attributes = new RuleAttributes();
    lastOperation = (short) 31;
  }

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

  public boolean isVenderRule() {
    return venderRule;
  }

  public void setVenderRule(boolean venderRule) {
    this.venderRule = venderRule;
  }

  public RuleAttributes getAttributes() {
    return attributes;
  }

  public void setAttributes(RuleAttributes attributes) {
    this.attributes = attributes;
  }

  public Short getLastOperation() {
    return lastOperation;
  }

  public void setLastOperation(Short lastOperation) {
    this.lastOperation = lastOperation;
  }

  /**
   * Prints creator and modifiedBy as null when unset and hands attributes to its own toString.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Rule [id=");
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
    builder.append(", venderRule=");
    builder.append(venderRule);
    builder.append(", attributes=");
    builder.append(attributes);
    builder.append(", lastOperation=");
    builder.append(lastOperation);
    builder.append("]");
    return builder.toString();
  }

}
