/*
 * Lazily builds and holds shared lookup tables: two maps from alert field to OID, each read once
 * from its own mapping file under the work path, and one ExternalActiveEventMapping instance. All
 * of this state is static, so every caller sees the same objects.
 */
package com.dorrerio.alert.common;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ManagerCache {

  private static final Logger log = LogManager.getLogger(ManagerCache.class);
  private static final byte ALERT_FIELD_IDX = 0;
  private static final byte ALERT_MIB_FIELD_OID_IDX = 2;

  private static LinkedHashMap<String, String> oidMap = null;
  private static LinkedHashMap<String, String> ruleLevelOidMap = null;
  private static ExternalActiveEventMapping externalActiveEventMapping = null;
  

  /**
   * Creates the mapping on the first call and returns that same instance afterwards.
   */
  public static ExternalActiveEventMapping getExternalActiveEventMapping() {
    if (externalActiveEventMapping == null) {
      externalActiveEventMapping = new ExternalActiveEventMapping();
    }

    return externalActiveEventMapping;
  }

  /**
   * Synchronized so the file is read once. If loading yields nothing, the empty map is still kept
   * and the file is not read again.
   */
  public static synchronized LinkedHashMap<String, String> getOidMap() {
    if (oidMap == null) {
      oidMap = new LinkedHashMap<>();
      String filePath = CommonUtility.getWorkPath() + "/webapps/sys/" + ".snmpMIBMapping.conf";
      loadOIDfromSNMPMIBMappingFile(oidMap, filePath);
    }
    return oidMap;
  }

  /**
   * Same one-time lazy load as getOidMap, but from a separate file into its own map.
   */
  public static synchronized LinkedHashMap<String, String> getRuleLevelOidMap() {
    if (ruleLevelOidMap == null) {
      ruleLevelOidMap = new LinkedHashMap<>();
      String filePath = CommonUtility.getWorkPath() + "/webapps/sys/" + ".snmpMcMIBMapping.conf";
      loadOIDfromSNMPMIBMappingFile(ruleLevelOidMap, filePath);
    }
    return ruleLevelOidMap;
  }

  /**
   * Method used to read the file first line by line and split each line to get the oid object into hashmap.
   * 
   * @param map
   * @param filePath
   */
  private static void loadOIDfromSNMPMIBMappingFile(LinkedHashMap<String, String> map, String filePath) {
    log.debug("Method called. filePath : {}", filePath);

    Vector<String> snmpFieldLists = CommonUtility.readFileInVector(filePath);
    log.debug("snmpFieldLists : {}", snmpFieldLists);

    if (snmpFieldLists == null) {
      log.error("snmpFieldLists is comming null so returning ....");
      return;
    }

    // A line is used only if it starts with "alert_" and its split on "|" gives exactly three
    // parts. Part 0 becomes the key and part 2 the value, both trimmed, so parts "alert_x ", " t
    // ", " v" store alert_x -> v. A repeated key takes the later value but keeps its first
    // position in the insertion-ordered map.
    for (Object object : snmpFieldLists) {
      String line = (String) object;
      // This conditions is added to check that we are only reading alert_ related info
      if (!line.startsWith("alert_"))
        continue;

      String[] mibObjectLists = CommonUtility.split(line, "|");
      if (mibObjectLists.length != 3)
        continue;

      map.put(mibObjectLists[ALERT_FIELD_IDX].trim(), mibObjectLists[ALERT_MIB_FIELD_OID_IDX].trim());
    }
    log.trace("map : {}", map);
  }

}
