package com.dorrerio.common.dto;

/** A test run (TR) that started (running = 1) or stopped (running = 0). */
public class TRInfo {

  private String tr = null;
  private int running = -1;

  public String getTr() {
    return tr;
  }

  public void setTr(String tr) {
    this.tr = tr;
  }

  public int getRunning() {
    return running;
  }

  public void setRunning(int running) {
    this.running = running;
  }
}
