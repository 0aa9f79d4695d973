package com.dorrerio.commons.agent.api;

/**
 * Logger of the agent's shared library: component and API name, then the message.
 */
public interface Logger
{
  void info(String component, String api, String message);

  void debug(String component, String api, String message);

  void logAlways(String component, String api, String message);

  void warn(String component, String api, String message);

  void warn(String component, String api, String message, Throwable t);

  void error(String component, String api, String message);

  void error(String component, String api, String message, Throwable t);

  void trace(String component, String api, String message);
}
