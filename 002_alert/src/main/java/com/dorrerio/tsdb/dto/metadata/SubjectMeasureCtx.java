package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.SubjectContext;

/**
 * A measure for a subject, as asked for in a metadata request and as matched in its reply, where
 * pMatch is the percentage by which the graph follows the baseline.
 */
public class SubjectMeasureCtx {

  private MeasureCtx measure;
  private SubjectContext subject;
  private double pMatch;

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

  public double getpMatch() {
    return pMatch;
  }

  public void setpMatch(double pMatch) {
    this.pMatch = pMatch;
  }

  @Override
  public String toString() {
    return "SubjectMeasureCtx [measure=" + measure + ", subject=" + subject + ", pMatch=" + pMatch + "]";
  }
}
