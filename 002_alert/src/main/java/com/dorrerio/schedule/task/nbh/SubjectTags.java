package com.dorrerio.schedule.task.nbh;

/**
 * One subject level of a non-business-hour task: key, value ("|" between alternatives, ">"
 * between levels), the levels it belongs to (metaDataValue, such as "Tier>Server") and the match
 * mode.
 */
public class SubjectTags
{
  private String key;
  private String value;
  private String metaDataValue;
  private short mode;

  public String getKey()
  {
    return key;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getMetaDataValue()
  {
    return metaDataValue;
  }

  public void setMetaDataValue(String metaDataValue)
  {
    this.metaDataValue = metaDataValue;
  }

  public short getMode()
  {
    return mode;
  }

  public void setMode(short mode)
  {
    this.mode = mode;
  }

  @Override
  public String toString()
  {
    return "SubjectTags [key=" + key + ", value=" + value + ", metaDataValue=" + metaDataValue + ", mode=" + mode + "]";
  }
}
