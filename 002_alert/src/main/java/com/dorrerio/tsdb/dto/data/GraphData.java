package com.dorrerio.tsdb.dto.data;

import java.util.Arrays;

/** The samples of one graph: the average of each sample interval. */
public class GraphData {

  private double[] avg;

  public double[] getAvg() {
    return avg;
  }

  public void setAvg(double[] avg) {
    this.avg = avg;
  }

  @Override
  public String toString() {
    return "GraphData [avg=" + Arrays.toString(avg) + "]";
  }
}
