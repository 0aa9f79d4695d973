package com.dorrerio.schedule.task.alert.maintenance;

/**
 * One level of a maintenance subject, such as key "Tier" with value "DB"; mode tells the engine
 * how to match the value.
 */
public class Tag
{
  private String key;
  private String value;
  private byte mode;

  public String getKey()
  {
    return key;
  }

  public String getValue()
  {
    return value;
  }

  public byte getMode()
  {
    return mode;
  }

  @Override
  public String toString()
  {
    return "Tag [key=" + key + ", value=" + value + ", mode=" + mode + "]";
  }
}
