/*
 * Keeps an in-memory link in both directions between alerts from an external source and the
 * destination alerts made for them. fillAlertMappingInfo records each pair in both maps, and
 * getDestAlertID turns a source key and source alert ID into the destination ID. removeMapEntry
 * and updateMapOnForceClear drop a pair, starting from its destination ID. Each per-source inner
 * HashMap is written here only while holding a lock on that inner map.
 */
package com.dorrerio.alert.common;

import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalActiveEventMapping {

  private static final Logger logger = LogManager.getLogger(ExternalActiveEventMapping.class);

  /**
   * Maps the source key "ip:port" to an inner map from source active ID to destination alert ID,
   * e.g. "hostA:9000" -> {17 -> 402}.
   */
  private ConcurrentHashMap<String, HashMap<Long, Long>> sourceDetailsMap = new ConcurrentHashMap<>();
  /**
   * Maps the destination alert ID to the source event; removal reads the event back to rebuild the
   * source key and active ID.
   */
  private ConcurrentHashMap<Long, ActiveEvent> destDetailsMap = new ConcurrentHashMap<>();

  public ConcurrentHashMap<String, HashMap<Long, Long>> getSourceDetailsMap() {
    return sourceDetailsMap;
  }

  public ConcurrentHashMap<Long, ActiveEvent> getDestDetailsMap() {
    return destDetailsMap;
  }

  public void fillAlertMappingInfo(long destAlertID, ActiveEvent eventsWrapper) {

    String sourceIPInfo = getSourceMapKey(eventsWrapper.getSourceIP(), eventsWrapper.getSourcePort());

    // computeIfAbsent registers the inner map atomically, so concurrent fills for one source share
    // a single instance.
    HashMap<Long, Long> sourceInnerMap = this.sourceDetailsMap.computeIfAbsent(sourceIPInfo, k -> new HashMap<>());
    if (sourceInnerMap == null) {// Creating new map
      sourceInnerMap = new HashMap<>();
    }
    long sourceAlertID = eventsWrapper.getActiveId();
    
    logger.trace("Before sourceDetailsMap size : {}, sourceInnerMap size : {}, destDetailsMap size : {}", sourceDetailsMap.size(), sourceInnerMap.size(), destDetailsMap.size());
    // The inner HashMap is not thread-safe, hence the lock; a repeated source active ID overwrites
    // its earlier destination ID.
    synchronized (sourceInnerMap) {
      sourceInnerMap.put(sourceAlertID, destAlertID);
    }
    // The inner map is already registered by computeIfAbsent, so this stores the same instance
    // again.
    this.sourceDetailsMap.put(sourceIPInfo, sourceInnerMap);
    // A repeated destination ID replaces the stored event, and the source entry made for the old
    // event stays in place.
    this.destDetailsMap.put(destAlertID, eventsWrapper);
    logger.trace("After sourceDetailsMap size : {}, sourceInnerMap size : {}, destDetailsMap size : {}", sourceDetailsMap.size(), sourceInnerMap.size(), destDetailsMap.size());
    
  }

  public long getDestAlertID(String sourceMapKey, long sourceAlertID) {

    long destAlertID = -1;
    logger.debug("sourceDetailsMap : {}, sourceMapKey : {}, sourceAlertID : {}", sourceDetailsMap,  sourceMapKey, sourceAlertID);
    HashMap<Long, Long> innerMap = sourceDetailsMap.get(sourceMapKey);

    // A missing source key and a missing active ID both give -1, which callers must read as no
    // mapping; the key has to be built with getSourceMapKey to match.
    if (innerMap == null || (innerMap.get(sourceAlertID)) == null) { // Handling to check for destination Map entry
      logger.error("innerMap is null so returning -1 alertID..");
      return destAlertID;// No alert mapping found
    } else {
      destAlertID = innerMap.get(sourceAlertID).longValue();
    }
    return destAlertID;
  }

  public void removeMapEntry(long destAlertID) {

    ActiveEvent eventsWrapper = destDetailsMap.get(destAlertID);
    if(eventsWrapper != null) {
      long sourceAlertID = eventsWrapper.getActiveId();
      String sourceKey = getSourceMapKey(eventsWrapper.getSourceIP(), eventsWrapper.getSourcePort());
      HashMap<Long, Long> innerMap = sourceDetailsMap.get(sourceKey);
      logger.debug("Before destDetailsMap size : {}", destDetailsMap.size());
      // Only the active ID entry is removed, so an emptied inner map stays under its source key.
      if (innerMap != null)
        synchronized (innerMap) {
          innerMap.remove(sourceAlertID);
        }
      
      destDetailsMap.remove(destAlertID);
    }
    
    logger.debug("After destDetailsMap size : {}", destDetailsMap.size());
  }

  public void updateMapOnForceClear(long destAlertID) {
    ActiveEvent eventsWrapper;

    logger.debug("*******destDetailsMap : {}", destDetailsMap);

    if (destDetailsMap == null) {
      logger.error("External destination map is null");
    } else if (destDetailsMap.size() == 0) {
      logger.error("External destination map is blank");
    } else {
      eventsWrapper = destDetailsMap.get(destAlertID);
      if (eventsWrapper == null) {
        logger.error("customAlertDTO in destination map is null means not able to clear destination to source alert so returning");
        return;
      }
      // The pair is dropped only if CommonUtility.forceClearOnSource accepts the event; otherwise
      // both entries remain.
      if (CommonUtility.forceClearOnSource(eventsWrapper)) {
        removeMapEntry(destAlertID);
      }
    }
  }
  
  /**
   * For example, "hostA" and "9000" give "hostA:9000"; a null part becomes the text "null".
   */
  public String getSourceMapKey(String ip, String port) {
    return ip + ":" + port;
  }
}
