/*
 * Lets a client change a Log4j logger's level at runtime with GET
 * /alert/logger?level=N&package=name. The handler checks the numeric level and maps it to a Level
 * with getLevel. updateLevel then sets that level on the LoggerConfig returned for the name in the
 * live LoggerContext and collects any error text in a StringBuffer that becomes the response. An
 * empty buffer after the update is reported as success.
 */
package com.dorrerio.alert.controller;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = { "/alert" })
public class LoggerController {

  // updateLevel reassigns this on every call to the logger of the target name, so its messages are
  // logged under the package being changed. The field is static and shared by concurrent calls.
  private static Logger logger = null;
  @GetMapping(value = { "/logger"})
  public String setAlertDebugLevel(@RequestParam(value = "level", required=true) byte level, @RequestParam(value = "package", required=true) String packages) {
    StringBuffer message = new StringBuffer();
    // Only 0 to 5 are accepted; any other value, or a null package, returns an empty string and
    // nothing changes.
    if(level < 0 || level >=6 || packages == null) {
      return message.toString();
    }

    // For example, level=4 with package=com.dorrerio.alert maps to DEBUG through getLevel, and
    // that level is applied to the matching LoggerConfig.
    updateLevel(packages, getLevel(level), message);

    if (message.length() > 0)
      return message.toString();
    else
      return message.append("Success: Log level changed Successfully.").toString();
  }

  /**
   * This method will update the log level.
   *
   * @param loggerName
   * @param level
   */
  public static void updateLevel(String loggerName, Level level, StringBuffer message) {
    try {
      logger = LogManager.getLogger(loggerName);

      LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
      Configuration config = ctx.getConfiguration();
      LoggerConfig loggerConfig = config.getLoggerConfig(loggerName);

      // getLoggerConfig falls back to the nearest configured ancestor and finally to root. A name
      // with no configuration of its own may therefore change an ancestor's level for every logger
      // under it, and when it reaches root the method returns without writing to message.
      if (loggerConfig == null || loggerConfig.getName().equals(LogManager.getRootLogger().getName()))
        return;

      Level prevLevel = loggerConfig.getLevel();
      loggerConfig.setLevel(level);

      logger.info("Log level changed for package: {}, actual logger: {} to {}", loggerConfig.getName(), prevLevel, loggerConfig.getLevel());

      // This causes all Loggers to refetch information from their LoggerConfig.
      ctx.updateLoggers();
    } catch (Exception e) {
      logger.error("Exception e: {}", e);
      // Appending the exception text makes the buffer non-empty, so the endpoint returns the error
      // instead of the success message.
      message.append("Error: ").append(e.getMessage());
    }
  }

  // 0 is the most severe level, FATAL, and 5 the most verbose, TRACE. Any other key falls back to
  // ERROR, although the endpoint already rejects keys outside 0 to 5.
  public static Level getLevel(byte key) {
    if (key == 0)
      return Level.FATAL;
    if (key == 1)
      return Level.ERROR;
    if (key == 2)
      return Level.WARN;
    if (key == 3)
      return Level.INFO;
    if (key == 4)
      return Level.DEBUG;
    if (key == 5)
      return Level.TRACE;

    return Level.ERROR;
  }
}
