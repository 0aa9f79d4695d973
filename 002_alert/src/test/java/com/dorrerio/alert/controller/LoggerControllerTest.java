/*
 * Changes log levels through the logger endpoint and watches the effect on one Log4j logger inside
 * the target package. Level 4 enables debug, an unknown level returns no body and leaves the level
 * as it was, and the finally block sets level 3 back, under which debug is off again.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;

class LoggerControllerTest extends AlertManagerTestBase {
  @Test
  void setsTheLevelOfAPackage() {
    Logger logger = LogManager.getLogger("com.dorrerio.alert.rule.service.RuleServiceImpl");
    assertFalse(logger.isDebugEnabled());
    try {
      // The package name reaches loggers below it, such as RuleServiceImpl.
      assertEquals("Success: Log level changed Successfully.", rest.getForObject("/alert/logger?level=4&package=com.dorrerio.alert.rule", String.class));
      assertTrue(logger.isDebugEnabled());
      assertNull(rest.getForObject("/alert/logger?level=9&package=com.dorrerio.alert.rule", String.class), "no such level");
      assertTrue(logger.isDebugEnabled());
    } finally {
      // Runs even on failure, so later tests do not log at debug level.
      rest.getForObject("/alert/logger?level=3&package=com.dorrerio.alert.rule", String.class);
    }
    assertFalse(logger.isDebugEnabled());
  }
}
