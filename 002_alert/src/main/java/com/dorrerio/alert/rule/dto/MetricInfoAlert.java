/*
 * Serializable holder that pairs a metric's condition-facing name with its GraphMeasure.
 * RuleRequestHandler writes the name, then the measure's group, metric and type strings with their
 * ids.
 */
package com.dorrerio.alert.rule.dto;

import java.io.Serializable;

/**
 * A metric a rule watches: the name its conditions use (condition.mName) and the graph it stands
 * for.
 */
public class MetricInfoAlert implements Serializable {
  private static final long serialVersionUID = 1093362170581786433L;
  private String name;
  private GraphMeasure measure;

  public MetricInfoAlert() {
    name = "";
    // When measure is still null here, the encoder writes the values of a new GraphMeasure instead
    // of failing.
    measure = null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public GraphMeasure getMeasure() {
    return measure;
  }

  public void setMeasure(GraphMeasure measure) {
    this.measure = measure;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MetricInfoAlert [name=");
    builder.append(name);
    builder.append(", measure=");
    builder.append(measure);
    builder.append("]");
    return builder.toString();
  }
}
