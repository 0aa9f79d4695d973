package com.dorrerio.commons.monitors.jmxmon.monitors;

/**
 * Logger the JMX monitors write their MBean lines through.
 */
public interface MonitorLogger
{
  void logMbeanTrace(String component, String api, String message);

  void logMbeanDebug(String component, String api, String message);

  void logMbeanError(String component, String api, String message);

  void logMbeanError(String component, String api, String message, Throwable t);
}
