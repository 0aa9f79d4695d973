/*
 * Embeddable holder of an on/off switch and two lists of extension name strings; both lists are
 * created empty.
 */
package com.dorrerio.alert.config.dto;

import java.util.ArrayList;

import javax.persistence.Embeddable;

@Embeddable
public class ExtensionConfig {
  private boolean onExt = false;//is extention is on
  private ArrayList<String> extNames = new ArrayList<String>();//extention name
  private ArrayList<String> sExtNames = new ArrayList<String>();//selected extention name

  public boolean isOnExt() {
    return onExt;
  }

  public void setOnExt(boolean onExt) {
    this.onExt = onExt;
  }

  /**
   * Returns the stored list itself, so callers edit it in place. A setter can swap in another list
   * or null, after which toString prints null for it.
   */
  public ArrayList<String> getExtNames() {
    return extNames;
  }

  public void setExtNames(ArrayList<String> extNames) {
    this.extNames = extNames;
  }

  /**
   * Nothing here keeps sExtNames a subset of extNames or free of duplicates; both are plain lists.
   */
  public ArrayList<String> getsExtNames() {
    return sExtNames;
  }

  public void setsExtNames(ArrayList<String> sExtNames) {
    this.sExtNames = sExtNames;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ExtensionConfig [onExt=");
    builder.append(onExt);
    builder.append(", extNames=");
    builder.append(extNames);
    builder.append(", sExtNames=");
    builder.append(sExtNames);
    builder.append("]");
    return builder.toString();
  }

  

  
}
