/*
 * Pairs a MeasureCtx with a SubjectContext, both kept by reference and neither required; toString
 * nests the two objects' own output, so one log line shows the whole graph.
 */
package com.dorrerio.tsdb.dto.data;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

/** One graph: a measure for a subject. */
public class GraphContext {

  private MeasureCtx measure;
  private SubjectContext subject;

  public MeasureCtx getMeasure() {
    return measure;
  }

  public void setMeasure(MeasureCtx measure) {
    this.measure = measure;
  }

  public SubjectContext getSubject() {
    return subject;
  }

  public void setSubject(SubjectContext subject) {
    this.subject = subject;
  }

  @Override
  public String toString() {
    return "GraphContext [measure=" + measure + ", subject=" + subject + "]";
  }
}
