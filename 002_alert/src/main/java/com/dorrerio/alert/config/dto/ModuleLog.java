package com.dorrerio.alert.config.dto;

/**
 * Log level of one module (logger package) in the global configuration, coded as for
 * /alert/logger: 0 fatal, 1 error, 2 warn, 3 info, 4 debug, 5 trace.
 */
public class ModuleLog
{
  private String module;
  private byte level = 1;

  public String getModule()
  {
    return module;
  }

  public void setModule(String module)
  {
    this.module = module;
  }

  public byte getLevel()
  {
    return level;
  }

  public void setLevel(byte level)
  {
    this.level = level;
  }

  @Override
  public String toString()
  {
    return "ModuleLog [module=" + module + ", level=" + level + "]";
  }
}
