/*
 * Holds one overlay point for an alert event, and its equality, hashing and ordering all depend
 * only on the st field.
 */
package com.dorrerio.alert.overlay.dto;

import java.util.Comparator;

/**
 * Implements Comparator on itself, so any instance can serve as a comparator that orders other
 * instances by st; the instance's own fields play no part.
 */
public class OverlayDataInfo implements Comparator<OverlayDataInfo>
{
  private long st;
  private String name;
  private String sev;
  private String prevSev;
  private String state;
  private long sequenceId;
  /**
   * Stays "Default" until setTagInfo is called, and passing null replaces it.
   */
  private String tagInfo = "Default";
  private String alertValue;
  private long alertTimeStamp;

  
  public String getAlertValue() {
    return alertValue;
  }

  public String getTagInfo()
  {
    return tagInfo;
  }

  public void setTagInfo(String tagInfo)
  {
    this.tagInfo = tagInfo;
  }

  public void setAlertValue(String alertValue) {
    this.alertValue = alertValue;
  }

  public long getAlertTimeStamp() {
    return alertTimeStamp;
  }

  public void setAlertTimeStamp(long alertTimeStamp) {
    this.alertTimeStamp = alertTimeStamp;
  }

  public OverlayDataInfo()
  {
    super();
  }
 
  public long getSequenceId()
  {
    return sequenceId;
  }

  public void setSequenceId(long sequenceId)
  {
    this.sequenceId = sequenceId;
  }

  public long getSt()
  {
    return st;
  }
 
  public void setSt(long st)
  {
    this.st = st;
  }
 
  public String getName()
  {
    return name;
  }
 
  public void setName(String name)
  {
    this.name = name;
  }
 
  public String getSev()
  {
    return sev;
  }
 
  public void setSev(String sev)
  {
    this.sev = sev;
  }
 
  public String getPrevSev()
  {
    return prevSev;
  }
 
  public void setPrevSev(String prevSev)
  {
    this.prevSev = prevSev;
  }
 
  public String getState()
  {
    return state;
  }
 
  public void setState(String state)
  {
    this.state = state;
  }
 
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("OverlayDataInfo [st=");
    builder.append(st);
    builder.append(", name=");
    builder.append(name);
    builder.append(", sev=");
    builder.append(sev);
    builder.append(", prevSev=");
    builder.append(prevSev);
    builder.append(", state=");
    builder.append(state);
    builder.append(", sequenceId=");
    builder.append(sequenceId);
    builder.append(", tagInfo=");
    builder.append(tagInfo);
    builder.append(", alertValue=");
    builder.append(alertValue);
    builder.append(", alertTimeStamp=");
    builder.append(alertTimeStamp);
    builder.append("]");
    return builder.toString();
  }
 
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Folds the 64-bit st into an int by XORing its halves; st = 5 gives 31 * 1 + 5 = 36. Only st
    // is hashed, matching equals.
    result = prime * result + (int) (st ^ (st >>> 32));
    return result;
  }
 

 
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    OverlayDataInfo other = (OverlayDataInfo) obj;
    // Two instances with the same st are equal even if name, severity or sequence id differ, so a
    // HashSet keeps only one of them.
    if (st != other.st)
      return false;
    return true;
  }

@Override
public int compare(OverlayDataInfo o1, OverlayDataInfo o2)
{
  // Explicit comparisons avoid the overflow that subtracting two longs and casting to int could
  // cause; equal st gives 0, consistent with equals.
  if(o1.st > o2.st)
    return 1;
  else if(o1.st < o2.st)
    return -1;
  else
    return 0;
} 
}
