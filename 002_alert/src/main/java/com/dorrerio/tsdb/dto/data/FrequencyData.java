package com.dorrerio.tsdb.dto.data;

import java.util.List;

/** The graphs of one sample frequency, in the order of the requested graph contexts. */
public class FrequencyData {

  private List<GraphData> data;

  public List<GraphData> getData() {
    return data;
  }

  public void setData(List<GraphData> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return "FrequencyData [data=" + data + "]";
  }
}
