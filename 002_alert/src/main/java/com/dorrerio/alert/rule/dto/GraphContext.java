/*
 * Ties a Subject and a GraphMeasure to a glbMetricId and is stored as an @Embeddable part of its
 * owner. The subject and measure start null and glbMetricId starts at -1. toString prints both
 * objects through their own toString, or the text null when unset.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class GraphContext implements Serializable{

  /**
   * Fixed serialization version, kept stable so earlier serialized instances still deserialize.
   */
  private static final long serialVersionUID = -7043174265741215943L;
  private Subject subject;
  private GraphMeasure measure;
  private int glbMetricId;

  public GraphContext() {
    subject = null;
    measure = null;
    glbMetricId = -1;
  }

  public Subject getSubject() {
    return subject;
  }

  public void setSubject(Subject subject) {
    this.subject = subject;
  }

  public GraphMeasure getMeasure() {
    return measure;
  }

  public void setMeasure(GraphMeasure measure) {
    this.measure = measure;
  }

  public int getGlbMetricId() {
    return glbMetricId;
  }

  public void setGlbMetricId(int glbMetricId) {
    this.glbMetricId = glbMetricId;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("GraphContext [subject=");
    builder.append(subject);
    builder.append(", measure=");
    builder.append(measure);
    builder.append(", glbMetricId=");
    builder.append(glbMetricId);
    builder.append("]");
    return builder.toString();
  }
  
}
