/*
 * Applies an import of tier and server names to a topology. topoImport reads the last-modified
 * properties file, parses lines of tier, server and optional display name into per-tier DTOs, then
 * loads the topology's tiers and servers into name-to-id maps. For ADD it creates each missing
 * tier and then each missing server. For DELETE it removes each listed server that exists under an
 * existing tier, then removes the tier once no remaining server maps to its id. Each change goes
 * to TopologyClientHandler as a pipe-separated line, and tierNameIdMap is refetched after every
 * tier change so later lines carry current tier ids.
 */
package com.dorrerio.topology.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import pac1.Bean.Config;
import pac1.Bean.Log;

public class ImportTierServer {
  private static String className = "ImportTierServer";
  
  /**
   * Loaded by topoImport. Its LAST_MODIFIED_DATE value is passed to the handler only when
   * USER_NAME is also present.
   */
  Properties lastModifiedProp = new Properties();
  
  ImportTierServerDTO importTierServerDTOObj = null;
  
  ArrayList<Tier> tierList = null;
  
  ArrayList<Server> serverList = null;
  
  public static final String DELETE_OPERATION = "DELETE";
  
  public static final String ADD_OPERATION = "ADD";
  
  /**
   * Maps tier name to tier id. fetchTierList clears and refills it, so after a tier is added or
   * deleted a refetch picks up the new id or drops the old one.
   */
  HashMap<String,Integer> tierNameIdMap = new HashMap<>();
  
  /**
   * Maps server name to server id. fetchServerList puts into this map and the one below without
   * clearing either, so entries build on whatever they already hold.
   */
  HashMap<String,Integer> serverNameIdMap = new HashMap<>();
  
  /**
   * Maps server name to tier id. The DELETE path removes each deleted server here, and this is
   * what isContainAnyServer checks.
   */
  HashMap<String,Integer> serverNameTierIdMap = new HashMap<>();
  
  /**
   * Maps each tier name from the import data to its servers. It is filled by importDataParser and
   * not cleared here, and as a HashMap it hands tiers to the import loop in no set order.
   */
  HashMap<String,ImportTierServerDTO> tierServerDTOMap = new HashMap<>();
  
  
  //Get tier List
  public boolean fetchTierList(TopologyUtils topoUtils, StringBuffer errMsg)
  {
    // Returns false when TopologyUtils gives null or throws. Because the map is cleared first, a
    // failed refetch inside the import loop, whose return value is ignored, leaves tierNameIdMap
    // empty.
    Log.debugLogAlways(className, "fetchTierList", "", "", "Method fetchTierList called.");
    
    try {
      tierNameIdMap.clear();
      tierList = new ArrayList<Tier>();
      tierList = topoUtils.createTierDataArrayList(errMsg);
      if(tierList == null){
        return false;
      }
      for(Tier tier : tierList) {
        tierNameIdMap.put(tier.getTierName(), tier.getTierId());
      }
      Log.debugLog(className, "fetchTierList", "", "", "Method fetchTierList called "
        + " TierNameIdMap = " + tierNameIdMap.toString());
      return true;
    } catch (Exception ex) {
      Log.stackTraceLog(className, "fetchTierList", "", "", "Exception ", ex);
      return false;
    }
    
  }
  
  //Get Server List
  public boolean fetchServerList(TopologyUtils topoUtils, StringBuffer errMsg)
  {
    Log.debugLogAlways(className, "fetchServerList", "", "", "Method called.");
    
    try {
      serverList = new ArrayList<Server>();
      serverList = topoUtils.createServerDataArrayList(errMsg);
      if(serverList == null){
        return false;
      }
      for(Server server : serverList) {
        serverNameIdMap.put(server.getServerName(), server.getServerId());
        serverNameTierIdMap.put(server.getServerName(), server.getTierId());
      }
      Log.debugLog(className, "fetchServerList", "", "", ", ServerNameIdMap = " + serverNameIdMap + ", ServerNameTierIdMap = " + serverNameTierIdMap);
      return true;
    } catch (Exception ex) {
      Log.stackTraceLog(className, "fetchServerList", "", "", "Exception ", ex);
      return false;
    }
    
  }
  
  /**
   * Splits the text into lines and keeps those with a non-empty tier and server. For example,
   * "web,s1,Server One" adds s1, shown as "Server One", under tier web, while "web,s1" uses s1 as
   * its display name. Fields are not trimmed, a repeated server within a tier is ignored, and
   * lines under two characters or without a comma are skipped. Returns false only if an exception
   * is thrown.
   */
  private boolean importDataParser(String importDataStr)
  {
    boolean status = true;
    Log.debugLog(className, "importDataParser", "", "", "Method called.");
    try {
      ArrayList<String> tierList = new ArrayList<String>();
      String[] lineArr = importDataStr.trim().split("\n");
      for(String dataStr : lineArr) {
        if(dataStr.length() < 2)
          continue;
        if(dataStr.contains(",")) {
          String[] separtedLine = dataStr.trim().split(",");
          // split drops trailing empty fields, so a line like "web," yields one element and is
          // skipped.
          if(separtedLine.length > 1 && !separtedLine[0].equals("") && !separtedLine[1].equals("")) {
            String tierName = separtedLine[0];
            // The first line seen for a tier creates its DTO, and later lines for that tier add to
            // it.
            if(!tierList.contains(tierName)) {
                importTierServerDTOObj = new ImportTierServerDTO();
                tierList.add(tierName);
                tierServerDTOMap.put(tierName, importTierServerDTOObj);
            }
            if(!tierServerDTOMap.get(tierName).getServerNameList().contains(separtedLine[1])) {
              // A third field, when present, is the display name, and any fields after it are
              // ignored.
              if(separtedLine.length < 3)
                tierServerDTOMap.get(tierName).addServerToList(separtedLine[1], separtedLine[1]);
              else
                tierServerDTOMap.get(tierName).addServerToList(separtedLine[1], separtedLine[2]);
            }
        }
        }else {
            Log.debugLogAlways(className, "importDataParser", "", "", "File is not containing comma separated line" + dataStr + " hence skipping.");
        }
      }
    } catch (Exception ex) {
      Log.stackTraceLog(className, "importDataParser", "", "", "Exception ", ex);
      status = false;
    }
    return status;
  }
  
  //Topology import
  public void topoImport(String importData, String operationType, String topologyName, int topologyId, int topologyType)
  {
    Log.debugLog(className, "topoImport", "", "", "Method called, operationType = " + operationType + ", topologyName = " + topologyName + ",topologyId= " + topologyId);
    try {
        String LAST_MODIFIED_FILE = Config.getWorkPath() + "/topology/" + ".lastModified.properties";
        String lastModifiedUserName = "";
        StringBuffer errMsg = new StringBuffer();
      TopologyClientHandler handler = new TopologyClientHandler();
      TopologyUtils topoUtils = new TopologyUtils(topologyName, topologyType);
      File file = new File(LAST_MODIFIED_FILE);
      if(!file.exists()) { 
        Log.errorLog(className, "topoImport", "", "", "Either " +  Config.getWorkPath() + "/topology/" + ".lastModified.properties not exists or LAST_MODIFIED_DATE field is not there in file. Hence retruning ");
        return;
      } else {
        FileInputStream fileInput = new FileInputStream(file);
        lastModifiedProp.load(fileInput);
        fileInput.close();
        // The date is forwarded only when both keys exist; otherwise the handler runs without it.
        if(lastModifiedProp.getProperty("USER_NAME") != null && lastModifiedProp.getProperty("LAST_MODIFIED_DATE") != null) 
          handler.setLastModifiedDate(lastModifiedProp.getProperty("LAST_MODIFIED_DATE"));
      }
      boolean status = importDataParser(importData);
      if(!status) {
        Log.errorLog(className, "topoImport", "", "", "Unable to parse the given cvs file");
        return;
      }
      
      status = fetchTierList(topoUtils, errMsg);
      //If tier List is not present
      if(!status) {
        Log.errorLog(className, "topoImport", "", "", "Unable to fetch Tier List from topology" + errMsg);
        return;
      }
      
      status = fetchServerList(topoUtils, errMsg);
      //If server List is not present
      if(!status) {
        Log.errorLog(className, "topoImport", "", "", "Unable to fetch Server List from topology" + errMsg);
        return;
      }
      String dataLineToAdd = null;
      for (Map.Entry<String,ImportTierServerDTO> entry : tierServerDTOMap.entrySet()) {
        if(operationType.equals(DELETE_OPERATION) && tierNameIdMap.get(entry.getKey()) == null)
          continue;
        for(int i = 0; i < entry.getValue().getServerNameList().size(); i++) { 
          if(operationType.equals(DELETE_OPERATION)) 
          {
            // Tiers not in the topology were skipped above, so tierNameIdMap.get is not null here.
            // Servers not in the topology are skipped.
            if(serverNameIdMap.get(entry.getValue().getServerNameList().get(i)) == null)
              continue;
            dataLineToAdd = addDataLineForServer(entry.getValue().getServerNameList().get(i), entry.getValue().getServerDisplayNameList().get(i), tierNameIdMap.get(entry.getKey()), operationType);
            handler.addOrUpdateOrDeleteServer(dataLineToAdd, operationType, topologyName, topologyId);
            // Removing the server here lets isContainAnyServer see whether its tier is now empty.
            serverNameTierIdMap.remove(entry.getValue().getServerNameList().get(i));
          } else if(operationType.equals(ADD_OPERATION)) 
          {
            // This runs inside the server loop. The first server of a new tier adds the tier and
            // refetches, so tierNameIdMap holds the new id for that server and later ones skip
            // this block.
            if((tierNameIdMap.get(entry.getKey())) == null)
            {
              //Add tier first
              dataLineToAdd = addDataLineForTier(entry.getKey(), operationType);
              handler.addOrUpdateOrDeleteTier(dataLineToAdd, operationType, topologyName, topologyId);
              fetchTierList(topoUtils, errMsg);
            } 
            // A server already in the topology under this name is left alone, whatever tier it
            // belongs to.
            if((serverNameIdMap.get(entry.getValue().getServerNameList().get(i))) == null)
            {
              dataLineToAdd = addDataLineForServer(entry.getValue().getServerNameList().get(i), entry.getValue().getServerDisplayNameList().get(i), tierNameIdMap.get(entry.getKey()), operationType);
              handler.addOrUpdateOrDeleteServer(dataLineToAdd, operationType, topologyName, topologyId);
            }
          }
        }
        // isContainAnyServer returns true only when no server left in serverNameTierIdMap has this
        // tier id, so servers of the tier that were not listed keep it alive.
        if(operationType.equals(DELETE_OPERATION) && isContainAnyServer(tierNameIdMap.get(entry.getKey())))
        {
          dataLineToAdd = addDataLineForTier(entry.getKey(), operationType);
          handler.addOrUpdateOrDeleteTier(dataLineToAdd, operationType, topologyName, topologyId);
          fetchTierList(topoUtils, errMsg);
        }
      }
      
    } catch (IOException ex) {
      Log.stackTraceLog(className, "topoImport", "", "", "IOException ", ex);
    }catch (Exception ex) {
      Log.stackTraceLog(className, "topoImport", "", "", "Exception ", ex);
    } 
  }
  
  /**
   * For ADD of tier web this gives "web|-1|NA|0|NA"; for DELETE the second field is the topology's
   * id for the tier.
   */
  public String addDataLineForTier(String tierName, String operationType)
  {
    String dataLine = null;
    
    if(operationType.equals(DELETE_OPERATION))
      dataLine = tierName + "|" + tierNameIdMap.get(tierName) + "|NA|0|NA";
    else
      dataLine = tierName + "|" + -1 + "|NA|0|NA";
    return dataLine;
  }
  
  /**
   * Fields are name, display name, server id (-1 for ADD, the topology's id for DELETE), tier id,
   * then fixed values. Any other operation is logged and yields null. tierId is a primitive, so
   * callers must resolve a non-null id from tierNameIdMap.
   */
  public String addDataLineForServer(String serverName, String severDisplayName, int tierId, String operationType)
  {
     String dataLine = null;
    
    if(operationType.equals(DELETE_OPERATION)) { 
      dataLine = serverName + "|" + severDisplayName + "|" + serverNameIdMap.get(serverName) + "|" + tierId + "|1|Y|NA|NA|/home/appuser/apps/jdk1.8.0_121|/home/appuser/monitors|N|Linux|2|0|0|0|1";
    }else if(operationType.equals(ADD_OPERATION)) {
      dataLine = serverName + "|" + severDisplayName + "|" + -1 + "|" + tierId + "|1|Y|NA|NA|/home/appuser/apps/jdk1.8.0_121|/home/appuser/monitors|N|Linux|2|0|0|0|1";
    } else {
      Log.debugLogAlways(className, "addDataLineForServer", "", "", "Operation " + operationType + " is invalid for import feature (Only ADD/DELETE is supported).");
    }
    return dataLine;
  }
  
  /**
   * Returns false as soon as one server maps to tierId, and true when none does.
   */
  private boolean isContainAnyServer(int tierId) 
  {
    for (Map.Entry<String,Integer> entry : serverNameTierIdMap.entrySet()) {
      if(entry.getValue()== tierId)
        return false;
    }
    return true;
  }
}
