/*
 * Holds each field of a metadata request as the caller sets it and reads it back unchanged;
 * nothing here checks that opType, patternMatch and flags agree. The nested objects and the flags
 * array are kept by reference, so the request reflects later changes made to them. toString chains
 * the nested objects' own toString output.
 */
package com.dorrerio.tsdb.dto.metadata;

import com.dorrerio.tsdb.dto.common.Duration;

import java.util.Arrays;

/**
 * Metadata request to the dashboard: with opType 8 and a pattern, find the graphs of
 * metricSetToLookup that follow the baseline of grpBy in the duration; flag 0x0008 asks for the
 * inverse pattern.
 */
public class MetaDataRequestDTO {

  /**
   * Left at 0 until set; no value is rejected here.
   */
  private short opType;
  /**
   * Starts at -1, not 0, and keeps that value until setTr is called.
   */
  private int tr = -1;
  private String etag;
  private String clientId;
  private String appId;
  private Duration duration;
  private SubjectMeasureCtx grpBy;
  private MetricSetCtx metricSetToLookup;
  private PatternMatchCtx patternMatch;
  /**
   * Null until set, and toString then prints "null" for it.
   */
  private int[] flags;

  public short getOpType() {
    return opType;
  }

  public void setOpType(short opType) {
    this.opType = opType;
  }

  public int getTr() {
    return tr;
  }

  public void setTr(int tr) {
    this.tr = tr;
  }

  public String getEtag() {
    return etag;
  }

  public void setEtag(String etag) {
    this.etag = etag;
  }

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public Duration getDuration() {
    return duration;
  }

  public void setDuration(Duration duration) {
    this.duration = duration;
  }

  public SubjectMeasureCtx getGrpBy() {
    return grpBy;
  }

  public void setGrpBy(SubjectMeasureCtx grpBy) {
    this.grpBy = grpBy;
  }

  public MetricSetCtx getMetricSetToLookup() {
    return metricSetToLookup;
  }

  public void setMetricSetToLookup(MetricSetCtx metricSetToLookup) {
    this.metricSetToLookup = metricSetToLookup;
  }

  public PatternMatchCtx getPatternMatch() {
    return patternMatch;
  }

  public void setPatternMatch(PatternMatchCtx patternMatch) {
    this.patternMatch = patternMatch;
  }

  public int[] getFlags() {
    return flags;
  }

  public void setFlags(int[] flags) {
    this.flags = flags;
  }

  @Override
  public String toString() {
    // Only flags needs Arrays.toString, as the one array field; duration, grpBy, metricSetToLookup
    // and patternMatch print through their own toString, or as "null" when unset.
    return "MetaDataRequestDTO [opType=" + opType + ", tr=" + tr + ", etag=" + etag + ", clientId=" + clientId + ", appId=" + appId
        + ", duration=" + duration + ", grpBy=" + grpBy + ", metricSetToLookup=" + metricSetToLookup + ", patternMatch=" + patternMatch
        + ", flags=" + Arrays.toString(flags) + "]";
  }
}
