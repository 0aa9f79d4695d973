package com.dorrerio.common.pool.socket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Where the Alert Engine of each test run (TR) listens. The values are settings, read from a
 * system property first and else from application.properties on the class path:
 * <ul>
 * <li>alert.engine.ports: TR to port list, e.g. {@code 1:7001,2:7002}</li>
 * <li>alert.engine.host: host of every engine, default 127.0.0.1</li>
 * <li>alert.engine.timeout: connect and reply timeout in ms, default 10000</li>
 * </ul>
 */
public class SocketConfiguration {
  private static final Logger log = LogManager.getLogger(SocketConfiguration.class);

  /** Failed connects of the event listeners in a row. */
  public static int retryCount = 0;

  private static Properties appProperties;

  private static synchronized String getSetting(String key, String defaultValue) {
    String value = System.getProperty(key);
    if (value != null)
      return value;
    if (appProperties == null) {
      appProperties = new Properties();
      try (InputStream in = SocketConfiguration.class.getResourceAsStream("/application.properties")) {
        if (in != null)
          appProperties.load(in);
      } catch (IOException e) {
        log.error("Not able to read application.properties", e);
      }
    }
    return appProperties.getProperty(key, defaultValue);
  }

  /**
   * @return TR to engine port, in the order of the setting
   */
  public static Map<String, Integer> getPort() {
    Map<String, Integer> ports = new LinkedHashMap<>();
    for (String trPort : getSetting("alert.engine.ports", "").split(",")) {
      String[] pair = trPort.trim().split(":");
      if (pair.length == 2)
        ports.put(pair[0].trim(), Integer.parseInt(pair[1].trim()));
      else if (!trPort.isBlank())
        log.error("Invalid entry '{}' in alert.engine.ports, expected tr:port", trPort);
    }
    return ports;
  }

  public static String getHost() {
    return getSetting("alert.engine.host", "127.0.0.1");
  }

  public static int getTimeoutInMS() {
    return Integer.parseInt(getSetting("alert.engine.timeout", "10000"));
  }

  /**
   * @return the configured TRs whose engine accepts a connection now
   */
  public static ArrayList<String> getRunningTrList() {
    ArrayList<String> running = new ArrayList<>();
    for (String tr : getPort().keySet()) {
      if (SocketUtils.getTRStatus(tr).equals("Active"))
        running.add(tr);
    }
    return running;
  }
}
