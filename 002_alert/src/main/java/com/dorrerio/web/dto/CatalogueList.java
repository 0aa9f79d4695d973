package com.dorrerio.web.dto;

/**
 * A saved catalogue of graphs (a JSON file): for each target the metric group, the metric and the
 * subjects. A vector name holds the subject levels in sMeta ("Tier>Server") and the values in
 * sName ("T1>S1", several separated by commas in mode 1); mode 2 means all values.
 */
public class CatalogueList {

  private TargetData[] targetData = new TargetData[0];

  public TargetData[] getTargetData() {
    return targetData;
  }

  public void setTargetData(TargetData[] targetData) {
    this.targetData = targetData;
  }

  /** One graph of the catalogue. */
  public static class TargetData {

    private String mg;
    private int mgId = -1;
    private String name;
    private int metricId = -1;
    private VectorName vectorName;

    public String getMg() {
      return mg;
    }

    public void setMg(String mg) {
      this.mg = mg;
    }

    public int getMgId() {
      return mgId;
    }

    public void setMgId(int mgId) {
      this.mgId = mgId;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public int getMetricId() {
      return metricId;
    }

    public void setMetricId(int metricId) {
      this.metricId = metricId;
    }

    public VectorName getVectorName() {
      return vectorName;
    }

    public void setVectorName(VectorName vectorName) {
      this.vectorName = vectorName;
    }
  }

  /** The subjects of a catalogue graph. */
  public static class VectorName {

    private int mode;
    private String sMeta;
    private String sName;

    public int getMode() {
      return mode;
    }

    public void setMode(int mode) {
      this.mode = mode;
    }

    public String getsMeta() {
      return sMeta;
    }

    public void setsMeta(String sMeta) {
      this.sMeta = sMeta;
    }

    public String getsName() {
      return sName;
    }

    public void setsName(String sName) {
      this.sName = sName;
    }
  }
}
