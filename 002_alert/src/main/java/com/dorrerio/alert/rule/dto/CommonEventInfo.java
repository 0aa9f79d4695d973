package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * A named reference by id: an action applied by a rule, a rule tag, or a condition named by the
 * Alert Engine in an alert.
 */
@Embeddable
public class CommonEventInfo implements Serializable {
  private static final long serialVersionUID = 6170851523866398547L;
  private int id;
  private String name;
  private byte type;

  public CommonEventInfo() {
    id = -1;
    name = "";
    type = 0;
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

  public byte getType() {
    return type;
  }

  public void setType(byte type) {
    this.type = type;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CommonEventInfo [id=");
    builder.append(id);
    builder.append(", name=");
    builder.append(name);
    builder.append(", type=");
    builder.append(type);
    builder.append("]");
    return builder.toString();
  }
}
