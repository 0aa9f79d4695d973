package com.dorrerio.alert.overlay.dto;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The overlay entries of one alert, keyed by "ruleId_activeId_tagInfo". Two instances are equal
 * when their ids are, which is how the overlay finds the group of an event.
 */
public class OverlayData {
  private String id;
  private ArrayList<OverlayDataInfo> info;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public ArrayList<OverlayDataInfo> getInfo() {
    return info;
  }

  public void setInfo(ArrayList<OverlayDataInfo> info) {
    this.info = info;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof OverlayData))
      return false;
    return Objects.equals(id, ((OverlayData) obj).id);
  }

  @Override
  public String toString() {
    return "OverlayData [id=" + id + ", info=" + info + "]";
  }
}
