package com.dorrerio.alert.overlay.dto;

import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.common.dto.Cctx;

import java.util.List;

/**
 * Filter of the alert overlay drawn on a graph: test run (0 or below for all), time window
 * (endTime 0 leaves it open), event types, the metrics (measure and/or subjects) the alerts must
 * concern, and the largest number of history rows to read.
 */
public class OverlayRequest {
  private Cctx cctx = null;
  private int tr = -1;
  private long startTime = 0;
  private long endTime = 0;
  private int maxLimit = 1000;
  private List<String> eventType = null;
  private List<Metric> metrics = null;

  public Cctx getCctx() {
    return cctx;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public int getMaxLimit() {
    return maxLimit;
  }

  public void setMaxLimit(int maxLimit) {
    this.maxLimit = maxLimit;
  }

  public List<String> getEventType() {
    return eventType;
  }

  public void setEventType(List<String> eventType) {
    this.eventType = eventType;
  }

  public List<Metric> getMetrics() {
    return metrics;
  }

  public void setMetrics(List<Metric> metrics) {
    this.metrics = metrics;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("OverlayRequest [cctx=");
    builder.append(cctx);
    builder.append(", tr=");
    builder.append(tr);
    builder.append(", startTime=");
    builder.append(startTime);
    builder.append(", endTime=");
    builder.append(endTime);
    builder.append(", maxLimit=");
    builder.append(maxLimit);
    builder.append(", eventType=");
    builder.append(eventType);
    builder.append(", metrics=");
    builder.append(metrics);
    builder.append("]");
    return builder.toString();
  }
}
