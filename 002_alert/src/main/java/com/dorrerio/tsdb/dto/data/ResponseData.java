package com.dorrerio.tsdb.dto.data;

import java.util.List;

/** Data of a widget load reply, one entry per sample frequency. */
public class ResponseData {

  private List<FrequencyData> mFrequency;

  public List<FrequencyData> getMFrequency() {
    return mFrequency;
  }

  public void setMFrequency(List<FrequencyData> mFrequency) {
    this.mFrequency = mFrequency;
  }

  @Override
  public String toString() {
    return "ResponseData [mFrequency=" + mFrequency + "]";
  }
}
