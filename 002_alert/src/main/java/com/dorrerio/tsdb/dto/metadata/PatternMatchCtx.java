/*
 * Keeps the baseline samples by reference and the threshold as a byte, which holds -128 to 127 and
 * so covers any percentage from 0 to 100; nothing here checks that range.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.Arrays;

/** Pattern search: the baseline samples and the least match percentage a graph needs. */
public class PatternMatchCtx {

  private double[] baseLineData;
  private byte pThreshold;

  public double[] getBaseLineData() {
    return baseLineData;
  }

  public void setBaseLineData(double[] baseLineData) {
    this.baseLineData = baseLineData;
  }

  public byte getpThreshold() {
    return pThreshold;
  }

  public void setpThreshold(byte pThreshold) {
    this.pThreshold = pThreshold;
  }

  @Override
  public String toString() {
    return "PatternMatchCtx [baseLineData=" + Arrays.toString(baseLineData) + ", pThreshold=" + pThreshold + "]";
  }
}
