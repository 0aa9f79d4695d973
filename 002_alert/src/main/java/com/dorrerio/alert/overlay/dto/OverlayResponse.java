/*
 * Holds the overlay result: a list of OverlayData groups, one list entry per alert group, left
 * null until setData is called.
 */
package com.dorrerio.alert.overlay.dto;

import java.util.ArrayList;

public class OverlayResponse {
  private ArrayList<OverlayData> data = null;

  public ArrayList<OverlayData> getData() {
    return data;
  }

  public void setData(ArrayList<OverlayData> data) {
    this.data = data;
  }

  @Override
  public String toString() {
    return "OverlayResponse [data=" + data + "]";
  }
}
