/*
 * Holds one report set's settings as a mutable bean with a getter and setter per field and no
 * checks between them. Each field keeps its declared default until its setter replaces it. The
 * setters store the given array or object reference itself, so a caller that later changes it also
 * changes what this object returns. toString renders the two int arrays element by element through
 * Arrays.toString.
 */
package com.dorrerio.alert.report.dto;

import com.dorrerio.tsdb.dto.data.GraphContext;

import java.util.Arrays;

public class ReportSetInfoDTO {
  
  private String rsName = null;
  private int dt = 0;
  private int ct = 0;
  /**
   * Starts as an empty array rather than null, so toString prints [] until a setter replaces it.
   */
  private int [] fType = new int[0];
  /**
   * Unlike fType this starts null, and Arrays.toString then yields the text null.
   */
  private int [] pct = null;
  /**
   * The only field with a negative default; it stays -1 until setBasedOn is called.
   */
  private int basedOn = -1;
  private boolean sl = false;
  /**
   * Kept as text rather than an int, with the default text 10.
   */
  private String tb = "10";
  private ThresholdDTO threshold = null;
  private boolean cpi = false;
  private String indices = null;
  private GraphContext[] gCtx = null;
  
  public String getRsName() {
    return rsName;
  }
  
  public void setRsName(String rsName) {
    this.rsName = rsName;
  }
  
  public int getDt() {
    return dt;
  }
  
  public void setDt(int dt) {
    this.dt = dt;
  }
  
  public int getCt() {
    return ct;
  }
  
  public void setCt(int ct) {
    this.ct = ct;
  }
  
  public int[] getfType() {
    return fType;
  }
  
  public void setfType(int[] fType) {
    this.fType = fType;
  }
  
  public int[] getPct() {
    return pct;
  }
  
  public void setPct(int[] pct) {
    this.pct = pct;
  }
  
  public int getBasedOn() {
    return basedOn;
  }
  
  public void setBasedOn(int basedOn) {
    this.basedOn = basedOn;
  }
  
  public boolean isSl() {
    return sl;
  }
  
  public void setSl(boolean sl) {
    this.sl = sl;
  }
  
  public String getTb() {
    return tb;
  }
  
  public void setTb(String tb) {
    this.tb = tb;
  }
  
  public ThresholdDTO getThreshold() {
    return threshold;
  }
  
  public void setThreshold(ThresholdDTO threshold) {
    this.threshold = threshold;
  }
  
  public boolean isCpi() {
    return cpi;
  }
  
  public void setCpi(boolean cpi) {
    this.cpi = cpi;
  }
  
  public String getIndices() {
    return indices;
  }
  
  public void setIndices(String indices) {
    this.indices = indices;
  }
  
  public GraphContext[] getgCtx() {
    return gCtx;
  }

  public void setgCtx(GraphContext[] gCtx) {
    this.gCtx = gCtx;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ReportSetInfoDTO [rsName=");
    builder.append(rsName);
    builder.append(", dt=");
    builder.append(dt);
    builder.append(", ct=");
    builder.append(ct);
    builder.append(", fType=");
    builder.append(Arrays.toString(fType));
    builder.append(", pct=");
    builder.append(Arrays.toString(pct));
    builder.append(", basedOn=");
    builder.append(basedOn);
    builder.append(", sl=");
    builder.append(sl);
    builder.append(", tb=");
    builder.append(tb);
    builder.append(", threshold=");
    builder.append(threshold);
    builder.append(", cpi=");
    builder.append(cpi);
    builder.append(", indices=");
    builder.append(indices);
    builder.append("]");
    return builder.toString();
  }
}
