/*
 * Wraps one list of SubjectMeasureCtx entries, stored and returned by reference, so later edits to
 * that list show in the request.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.List;

/** The graphs a metadata request looks among. */
public class MetricSetCtx {

  private List<SubjectMeasureCtx> indicesInfo;

  public List<SubjectMeasureCtx> getIndicesInfo() {
    return indicesInfo;
  }

  public void setIndicesInfo(List<SubjectMeasureCtx> indicesInfo) {
    this.indicesInfo = indicesInfo;
  }

  @Override
  public String toString() {
    return "MetricSetCtx [indicesInfo=" + indicesInfo + "]";
  }
}
