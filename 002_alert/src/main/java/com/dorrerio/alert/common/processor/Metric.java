package com.dorrerio.alert.common.processor;

import com.dorrerio.alert.rule.dto.GraphMeasure;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;

import java.io.Serializable;
import java.util.List;

/**
 * A metric of an alert as the Alert Engine reports it: the name the rule's conditions use, the
 * subjects it was sampled on with their values, the value of the first subject, the graph it
 * stands for (taken from the rule) and its group tags. Alerts keep their metrics in a serialized
 * column, so every part is Serializable.
 */
public class Metric implements Serializable {
  private static final long serialVersionUID = -3571178823453167064L;
  private String name;
  private List<Subject> subject;
  private double value;
  private GraphMeasure measure;
  private List<List<HierarchyInfo>> gTags;

  public Metric() {
    name = "";
    subject = null;
    value = 0.0;
    measure = null;
    gTags = null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<Subject> getSubject() {
    return subject;
  }

  public void setSubject(List<Subject> subject) {
    this.subject = subject;
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public GraphMeasure getMeasure() {
    return measure;
  }

  public void setMeasure(GraphMeasure measure) {
    this.measure = measure;
  }

  public List<List<HierarchyInfo>> getgTags() {
    return gTags;
  }

  public void setgTags(List<List<HierarchyInfo>> gTags) {
    this.gTags = gTags;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Metric [name=");
    builder.append(name);
    builder.append(", subject=");
    builder.append(subject);
    builder.append(", value=");
    builder.append(value);
    builder.append(", measure=");
    builder.append(measure);
    builder.append(", gTags=");
    builder.append(gTags);
    builder.append("]");
    return builder.toString();
  }
}
