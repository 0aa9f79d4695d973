package com.dorrerio.topology.bean;

import com.mongodb.MongoTimeoutException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import pac1.Bean.Config;
import pac1.Bean.Log;
import pac1.Bean.rptUtilsBean;

/**
 * Builds the tier, server and instance maps of one topology, read either from the conf files under
 * the work path's topology directory or from Mongo. It also lists and copies topology directories.
 * One object can be reused for several topologies: each parse overwrites topologyName, sourceLevel,
 * the lists and tierMap.
 */
public class TopologyFileParser implements Serializable
{
  private static final long serialVersionUID = 5573196326257451905L;
  /**
   * This hashmap contains Tier Objects
   */
  private LinkedHashMap<Integer, Tier> tierMap = new LinkedHashMap<Integer, Tier>();

  private String className = "TopologyFileParser";
  /**
   * Fixed when the object is built. Every topology path and the copy guard are resolved against
   * it.
   */
  private String topologyDirPath = Config.getWorkPath() + "/topology";   // Topology Dir path
  private String topologyNameDirPath = "";  // Each Topology Dir path
  private String tierFilePath = "";
  private String serverFilePath = "";
  private String instanceFilePath = "";
  private String topologyName = "";
  ArrayList<Tier> arrTierList = new ArrayList<Tier>();
  ArrayList<Server> arrServerList = new ArrayList<Server>();
  ArrayList<Instance> arrInstanceList = new ArrayList<Instance>();
  ArrayList<DBInstance> arrDBInstanceList = new ArrayList<DBInstance>();
  TopologyUtils topoUtils = new TopologyUtils();   // Create object of Topology Utils
  ArrayList<Integer> arrTierId = new ArrayList<Integer>();  // Create object of ArrayList for Tier Id
  ArrayList<String> arrTierIdServerId = new ArrayList<String>();  // Create object of ArrayList for Tier Id+ServerId

  private int debugLevel = 0;   // default debug level is 0

  /*
   * Source of the topology data
   * 0 means read from the topology conf files
   * otherwise read from Mongo
  */
  private int sourceLevel = 0;

  /**
   * Create object of Topology File Parser class. This method is constructor of Topology File Parser Class.
   * @param debugLevel={level of debugging}
   * @return    This method does not return any thing.    
   */
  public TopologyFileParser(int debugLevel)
  {
    this.debugLevel = debugLevel;  //set debug level
  }

  /** 
   * Get Tier HashMap
   * @return    This method returns Tier HashMap.
   */
  public LinkedHashMap<Integer, Tier> getTierHashMap()
  {
    return tierMap;

  }

  /**
   * This method is used to initialize topologyNameDirPath.
   * @return    This method does not return any thing
    */
  public void init()
  {
    if (debugLevel > 0)
      Log.debugLogAlways(className, "init", "", "", "Method Started for topology" + topologyName);

    // These paths depend on topologyName, so this must run after the name is set. For topology
    // "T1" the tier file is <work path>/topology/T1/Tier.conf.
    topologyNameDirPath = topologyDirPath + "/" + topologyName;
    tierFilePath = topologyNameDirPath + "/Tier.conf";
    serverFilePath = topologyNameDirPath + "/Server.conf";
    instanceFilePath = topologyNameDirPath + "/Instance.conf";

    if (debugLevel > 0)
      Log.debugLogAlways(className, "init", "", "", "topologyNameDirPath" + topologyNameDirPath);

  }

  /**
   * Get Instance Hashmap
   * @return    This method returns Instance HashMap
    */
  public LinkedHashMap<Integer, Instance> getInstanceHashMap(int tierId, int serverId, StringBuffer errMsg)
  {
    // Filters the parsed instances down to one server of one tier, keyed by instance id in list
    // order. Returns null, with an error log, only when no instances were parsed at all; otherwise
    // the map may be empty. When two instances share an id, the first one in the list is kept.
    LinkedHashMap<Integer, Instance> map = new LinkedHashMap<Integer, Instance>();
    
    if (debugLevel > 0)
      Log.debugLogAlways(className, "getInstanceHashMap", "", "", "Method Started for topology "+topologyName);

    if (arrInstanceList.size() == 0)
    {
      Log.errorLog(className, "getInstanceHashMap", "", "", "Instance list is empty for topology "+topologyName);
      return null;
    }

    for (int i = 0; i < arrInstanceList.size(); i++)
    {
      Instance instanceObj = arrInstanceList.get(i);
      if (!map.containsKey(instanceObj.getInstanceId()))
      {
        if (instanceObj.getTierId() == tierId && instanceObj.getServerId() == serverId)
        {
          map.put(instanceObj.getInstanceId(), instanceObj);
          if (debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceHashMap", "", "", "Value added in Instance HashMap" + instanceObj.getInstanceId());
        }
      }
    }

    return map;
  }

  /**
   * Get DBInstance Hashmap
   * @return    This method returns DBInstance HashMap
  */
  public LinkedHashMap<Integer, DBInstance> getDBInstanceHashMap(int tierId, int serverId, StringBuffer errMsg)
  {
    // Filters like the instance version, but an empty or null list gives an empty map rather than
    // null, and the error is logged only when debugging.
    LinkedHashMap<Integer, DBInstance> map = new LinkedHashMap<Integer, DBInstance>();

    if (debugLevel > 0)
      Log.debugLogAlways(className, "getDBInstanceHashMap", "", "", "Method Started for topology "+topologyName);

    if (arrDBInstanceList == null || arrDBInstanceList.size() == 0)
    {
      if (debugLevel > 0)
        Log.errorLog(className, "getDBInstanceHashMap", "", "", "DBInstance list is empty for topology "+topologyName);

      return map;
    }

    for (int i = 0; i < arrDBInstanceList.size(); i++)
    {
      DBInstance dbinstanceObj = arrDBInstanceList.get(i);
      if (!map.containsKey(dbinstanceObj.getInstanceId()))
      {
        if (dbinstanceObj.getTierId() == tierId && dbinstanceObj.getServerId() == serverId)
        {
          map.put(dbinstanceObj.getInstanceId(), dbinstanceObj);
          if (debugLevel > 0)
            Log.debugLogAlways(className, "getDBInstanceHashMap", "", "", "Value added in Instance HashMap" + dbinstanceObj.getInstanceId());
        }
      }
    }

    return map;
  }

  // This method builds the server map of the given tier
  public LinkedHashMap<Integer, Server> getServerHashMap(int tierId, StringBuffer errMsg)
  {
    // Collects the servers of one tier, keyed by server id, and attaches each server's instance
    // and DB instance maps to the Server object itself. Returns null when no servers were parsed.
    // A duplicate server id keeps the first entry.
    LinkedHashMap<Integer, Server> map = new LinkedHashMap<Integer, Server>();
    
    if (debugLevel > 0)
      Log.debugLogAlways(className, "getServerHashMap", "", "", "Method Started for topology" + topologyName);

    if (arrServerList.size() == 0)
    {
      Log.errorLog(className, "getServerHashMap", "", "", "Server list is empty for topology" + topologyName);
      return null;
    }

    for (int i = 0; i < arrServerList.size(); i++)
    {
      Server serverObj = arrServerList.get(i);
      if (!map.containsKey(serverObj.getServerId()))
      {
        if (serverObj.getTierId() == tierId)
        {
		  LinkedHashMap<Integer, Instance> serverInstances = null;
		  LinkedHashMap<Integer, DBInstance> serverDBInstances = null;

		  serverInstances = getInstanceHashMap(serverObj.getTierId(), serverObj.getServerId(), errMsg);
		  serverDBInstances = getDBInstanceHashMap(serverObj.getTierId(), serverObj.getServerId(), errMsg);

		  // A null result leaves the server's existing instance map in place instead of clearing
		  // it.
		  if (serverInstances != null)
		    serverObj.setInstanceMap(serverInstances);

		  if (serverDBInstances != null)
		    serverObj.setDBInstanceMap(serverDBInstances);

          map.put(serverObj.getServerId(), serverObj);

          if (debugLevel > 0)
            Log.debugLogAlways(className, "getServerHashMap", "", "", "Value added in server hashMap" + serverObj.getServerId());
        }
      }
    }

    return map;
  }

  // This method populates the tier map
  public boolean getTierMap(StringBuffer errMsg)
  {
    // Fills a new tierMap in tier list order, so no tier of an earlier parse stays in it. Returns
    // false only when the tier list is empty, and then leaves tierMap empty.
    if (debugLevel > 0)
      Log.debugLogAlways(className, "getTierMap", "", "", "Method Started for topology" + topologyName);

    tierMap = new LinkedHashMap<Integer, Tier>();

    if (arrTierList.size() == 0)
    {
      Log.errorLog(className, "getTierMap", "", "", "Tier list is empty for topology" + topologyName);
      return false;
    }

    for (int i = 0; i < arrTierList.size(); i++)
    {
      Tier tierObj = arrTierList.get(i);

      // A repeated id keeps the tier listed first.
      if (!tierMap.containsKey(tierObj.getTierId()))
      {
        LinkedHashMap<Integer, Server> serversMap = getServerHashMap(tierObj.getTierId(), errMsg);
        // When no servers were parsed, the tier keeps whatever server map it already had.
        if (serversMap != null)
          tierObj.setServerMap(serversMap);

        if (debugLevel > 0)
          Log.debugLogAlways(className, "getTierMap", "", "", "Put value in tier map" + tierObj.getTierId());

        tierMap.put(tierObj.getTierId(), tierObj);
      }
    }

    return true;
  }

  /**
    * Validate Files Exist or not.
    * @param errMsg Error Message that to be returned to servlet end point.
    * @return    Returns false if any topology conf file does not exist otherwise returns true.
    */
  private boolean validateFiles(StringBuffer errMsg)
  {
    // Checks only that the three conf files exist, in the order tier, server, instance. It stops
    // at the first missing one, so errMsg names a single file.
    if (debugLevel > 0)
      Log.debugLogAlways(className, "validateFiles", "", "", "Method Started");

    File tierFile = new File(tierFilePath);
    //check if file does not exist
    if (!tierFile.exists())
    {
      Log.errorLog(className, "validateFiles", "", "", "Tier.conf does not exist for topology "+topologyName);
      errMsg.append("Tier.conf does not exist for topology "+topologyName);

      return false;
    }

    File serverFile = new File(serverFilePath);
    //check if file does not exist
    if (!serverFile.exists())
    {
      Log.errorLog(className, "validateFiles", "", "", "Server.conf does not exist for topology "+topologyName);
      errMsg.append("Server.conf does not exist for topology "+topologyName);

      return false;
    }

    File instanceFile = new File(instanceFilePath);
    //check if file does not exist
    if (!instanceFile.exists())
    {
      Log.errorLog(className, "validateFiles", "", "", "Instance.conf does not exist for topology "+topologyName);
      errMsg.append("Instance.conf does not exist for topology "+topologyName);

      return false;
    }

    return true;

  }

  /**
  * Create array list for topology information.
  * @param errMsg Error Message that to be returned to servlet end point.
  */
  private void createArrayListsForTopologyInformation(StringBuffer errMsg)throws MongoTimeoutException
  {
    // Replaces the lists from the selected source. A Mongo timeout is rethrown so callers can tell
    // it apart. Any other exception is logged and leaves all lists empty.
    if (debugLevel > 0)
      Log.debugLogAlways(className, "createArrayListsForTopologyInformation", "", "", "Method Started for topology = "+topologyName);

    TopologyUtils topologyUtils = new TopologyUtils(topologyName, debugLevel);
    try
    {
      if (sourceLevel == 0)
      {
        this.arrTierList = topologyUtils.createTierDataArrayList(errMsg);
        this.arrServerList = topologyUtils.createServerDataArrayList(errMsg);
        this.arrInstanceList = topologyUtils.createInstanceDataArrayList(errMsg);
        this.arrDBInstanceList = topologyUtils.createDBInstanceDataArrayList(errMsg);
      }
      else
      {
        // DB instances are not read from Mongo, so the DB instance list is emptied on this path.
        this.arrDBInstanceList = new ArrayList<DBInstance>();
        this.arrTierList = topologyUtils.createTierDataArrayListFromMongo(errMsg, null);
        this.arrServerList = topologyUtils.createServerDataArrayListFromMongo(errMsg, null);
        this.arrInstanceList = topologyUtils.createInstanceDataArrayListFromMongo(errMsg);
      }

      // The id property file is initialised and written only when reading from conf files.
      if (sourceLevel == 0)
      {
        topologyUtils.initIdPropertyFile();
        topologyUtils.storePropertiesIntoFile();
      }
    }
    catch (MongoTimeoutException mongoTimeOut)
    {
      Log.errorLog(className, "createArrayListsForTopologyInformation", "", "", "Error in getting data for tier, server & instance from MONGO" + mongoTimeOut);
      throw(mongoTimeOut);
    }
    catch (Exception e)
    {
      Log.errorLog(className, "createArrayListsForTopologyInformation", "", "", "Exception in getting data for tier, server & instance" + e);
      this.arrTierList = new ArrayList<Tier>();
      this.arrServerList = new ArrayList<Server>();
      this.arrInstanceList = new ArrayList<Instance>();
      this.arrDBInstanceList = new ArrayList<DBInstance>();
    }

  }

  /**
   * Create array list for delete Topology
   * @param errMsg Error Message that to be returned to servlet end point.
   */
  public void createArrayListsForDelete(TopologyDTO topologyDTO, StringBuffer errMsg, TopologyUtils topologyUtils)
  {
    // Always reads conf files through the caller's TopologyUtils, whatever sourceLevel is. It
    // hands tierMap to the DTO even when building the map failed.
    if (debugLevel > 0)
      Log.debugLogAlways(className, "createArrayListsForDelete", "", "", "Method Started for topology = "+topologyName);

    this.arrTierList = topologyUtils.createTierDataArrayList(errMsg);
    this.arrServerList = topologyUtils.createServerDataArrayList(errMsg);
    this.arrInstanceList = topologyUtils.createInstanceDataArrayList(errMsg);
    this.arrDBInstanceList = topologyUtils.createDBInstanceDataArrayList(errMsg);

    if (!getTierMap(errMsg))
    {
      Log.errorLog(className, "getTopologyInformation", "", "", "Processing of topology failed for topology" + topologyName);
    }

    topologyDTO.setTierHashMap(tierMap);  //put Tier HashMap in topologyDTO

  }

  /**
   * Get list of Topology Names
   * @param list flag true if only topologies having a Tier Map are listed
   * @return  list list of topology that exist in the diectory
  */
  protected ArrayList<String> getListOfTopologyDirs(boolean list) throws Exception
  {
    // Returns null when the base directory is missing or has no entries. Otherwise it returns a
    // possibly empty list of visible subdirectory names, in listFiles order. With list set, every
    // directory is fully parsed on this object, overwriting its current topology state, and a
    // Mongo timeout from that parse ends the listing.
    if (debugLevel > 0)
      Log.debugLogAlways(className, "getListOfTopologyDirs", "", "", "Method Started for topology = "+topologyName);

    File directory = new File(topologyDirPath);
    ArrayList<String> listTopologyNames = new ArrayList<String>();

    if (!directory.exists())
    {
      Log.errorLog(className, "getListOfTopologyDirs", "", "", "Topology directory does not exist = " + topologyDirPath);
      return null;
    }

    //get list of all entries under the topology directory
    File filePath[] = directory.listFiles();

    if (filePath != null && filePath.length > 0)
    {
      for (int i = 0; i < filePath.length; i++)
      {
        File eachDir = filePath[i];

        //get topology directory names
        if (eachDir.isDirectory() && !eachDir.isHidden())
        {
          if (list) //get list of topology if only they have Tier Map
          {
            TopologyDTO topologyDTO = new TopologyDTO();
            topologyDTO.setTopologyName(eachDir.getName());
            topologyDTO = getTopologyInformation(topologyDTO);
            if (topologyDTO.getTierHashMap() != null && !topologyDTO.getTierHashMap().isEmpty())
            {
              listTopologyNames.add(eachDir.getName());
            }
          }
          else
            listTopologyNames.add(eachDir.getName());
        }
      }

      if (debugLevel > 0)
        Log.debugLogAlways(className, "getListOfTopologyDirs", "", "", "List of topology :" + listTopologyNames);

      return listTopologyNames;  //return list of topologies created
    }
    else
    {
      Log.errorLog(className, "getListOfTopologyDirs", "", "", "No topology directories found in main topology directory = " + topologyDirPath);
      return null;
    }

  }  // end method getListOfTopologyDirs

  /**
   * Copy an existing topology to new topology
   * @param topologyDTO TopologyDTO
   * @param newTopologyName New topology name
   * @param errMsg Error Message that to be returned to servlet end point.
   */
  public void copyTopology(TopologyDTO topologyDTO, String newTopologyName, StringBuffer errMsg)
  {
    if (debugLevel > 0)
      Log.debugLogAlways(className, "copyTopology", "", "", "Method called, with parameters : TopologyDTO ="+topologyDTO+", Destination Topology Name ="+newTopologyName+",errMsg ="+errMsg);

    try
    {
      // Both names are joined to the base path as given; the canonical-path check below is what
      // keeps them inside it.
      String destTopologyDirPath = topologyDirPath + "/" + newTopologyName;  //create destination topology dir path
      File newCreatedTopologyDirectory = new File(destTopologyDirPath);  //destination topology dir
      // The source name comes from the DTO, not from the topologyName field, which this local
      // hides.
      String topologyName = topologyDTO.getTopologyName();  //get topology name
      String sourceTopologyDirPath = topologyDirPath + "/" + topologyName;  //create source topology dir path

      if (debugLevel > 0)
        Log.debugLogAlways(className, "copyTopology", "", "", "Copy Topology path :"+destTopologyDirPath+", Source Topology Name= "+topologyName+", TopologyDirPath="+sourceTopologyDirPath);

      //check that source and destination topology stay inside the topology directory
      if (!isInsideTopologyDir(newCreatedTopologyDirectory) || !isInsideTopologyDir(new File(sourceTopologyDirPath)))
      {
        // Reached for an empty new name, which resolves to the base directory itself, or for a
        // name such as "../x" that leaves it. Nothing has been created yet at this point.
        Log.errorLog(className, "copyTopology", "", "", "Unable to copy topology as topology name is not valid");
        errMsg.append("topology name is not valid");
        return;
      }

      //check if destination topology already exists
      if (newCreatedTopologyDirectory.exists())
      {
        Log.errorLog(className, "copyTopology", "", "", "Unable to copy topology as destination Topology is already exists");
        errMsg.append("destination Topology is already exists");
        return;
      }

      //create new directory
      newCreatedTopologyDirectory.mkdir();
      // The new directory gets a fixed owner, group and mode 775 before any file is copied into
      // it.
      rptUtilsBean.changeFilePerm(newCreatedTopologyDirectory.getAbsolutePath(), "netstorm", "netstorm", "775");

      File sourceTopology = new File(sourceTopologyDirPath);
      File listFiles[] = sourceTopology.listFiles();

      // Each entry is copied as one file. A failure on one entry is appended to errMsg, and the
      // loop goes on with the next.
      for (int i = 0; i < listFiles.length; i++)
      {
        File sourceFile = listFiles[i];

        if (debugLevel > 0)
          Log.debugLogAlways(className, "copyTopology", "", "", "Source File ="+sourceFile+", destTopologyDirPath="+destTopologyDirPath+"errMsg ="+errMsg);

        //copy source file content to new topology
        copyFileContentToNewTopology(sourceFile, newCreatedTopologyDirectory, errMsg);
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "copyFileContentToNewTopology", "", "", "Exception in ", e);
      errMsg.append("Exception in copying topology due to"+e);
    }

  }

  /**
   * Compares canonical paths, so '.', '..' and symbolic links are resolved first. The trailing
   * separator rejects the base directory itself and any sibling sharing its prefix: with base
   * /w/topology, /w/topology/T1 passes but /w/topologyX does not.
   */
  private boolean isInsideTopologyDir(File file) throws IOException
  {
    String basePath = new File(topologyDirPath).getCanonicalPath();
    return file.getCanonicalPath().startsWith(basePath + File.separator);
  }

  /**
   * Copy a topology file into the new topology directory
   * @param sourceFile File of the source topology to copy
   * @param destTopologyDirPath Directory of the new topology
   * @param errMsg Error Message that to be returned to servlet end point.
   */
  private void copyFileContentToNewTopology(File sourceFile, File destTopologyDirPath, StringBuffer errMsg)
  {
    // Copies one file byte for byte in 1024-byte chunks. If the destination file cannot be
    // created, nothing is copied and errMsg is left unchanged.
    if (debugLevel > 0)
      Log.debugLogAlways(className, "copyFileContentToNewTopology", "", "", "Method called, SourceFile ="+sourceFile+",destTopologyDirPath="+destTopologyDirPath+"errMsg ="+errMsg);

    FileInputStream sourceInputStream = null;
    FileOutputStream outputStream = null;
    try
    {
      sourceInputStream = new FileInputStream(sourceFile);
      File newTopologyFile = new File(destTopologyDirPath + "/" + sourceFile.getName());

      // Create destination file and change its permission
      boolean isCreated = TopologyUtils.createFileAndChangePermission(newTopologyFile);

      if (isCreated)
      {
        outputStream = new FileOutputStream(newTopologyFile);
        byte[] buffer = new byte[1024];
        int length;

        //copying the contents from input stream to
        //output stream using read and write methods
        while ((length = sourceInputStream.read(buffer)) != -1)
        {
          // Writes only the bytes this read returned, which can be fewer than the buffer size.
          outputStream.write(buffer, 0, length);
        }

        sourceInputStream.close();
        outputStream.close();
      }
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "copyFileContentToNewTopology", "", "", "Exception in ", e);
      errMsg.append("Error in copying file content for file" + sourceFile + "due to Exception: " + e);
    }
    finally
    {
      try { if (sourceInputStream != null) sourceInputStream.close(); } catch (IOException ie) { }
      try { if (outputStream != null) outputStream.close(); } catch (IOException ie) { }
    }
  }

  /**
   * Main entry for one topology. The name and source level must be taken from the DTO first,
   * because init, the loaders and the log messages read them.
   */
  protected TopologyDTO getTopologyInformation(TopologyDTO topologyDTO) throws MongoTimeoutException
  {
    try
    {
      this.topologyName = topologyDTO.getTopologyName(); //get topology name
      sourceLevel = topologyDTO.getSourceLevel(); //get source level
      boolean vaildateStatus;

      if (debugLevel > 0)
        Log.debugLogAlways(className, "getTopologyInformation", "", "", "Method Started for topology"+topologyName);

      StringBuffer errMsg = new StringBuffer();

      // For conf files only, the paths are rebuilt and the files checked. A failed check is only
      // logged; parsing goes on, and its messages reach the DTO through errMsg.
      if (sourceLevel == 0) //read from topology conf files
      {
        init();
        vaildateStatus = validateFiles(errMsg);
        if (!vaildateStatus)
          Log.errorLog(className, "getTopologyInformation", "", "", "Validation failed for topology "+topologyName);
      }

      createArrayListsForTopologyInformation(errMsg); //populate arraylist for Tier,Server and Instances
       
      if (!getTierMap(errMsg))
      {
        Log.errorLog(className, "getTopologyInformation", "", "", "Processing of topology failed for topology" + topologyName);
      }

      topologyDTO.setTierHashMap(tierMap);
      logOfTierHashMap();

      topologyDTO.setErrMsg(errMsg); //set the messages occurred while process topology
    }
    catch (MongoTimeoutException mongoTimeOutExcep)
    {
      Log.errorLog(className, "getTopologyInformation", "", "", "MongoTimeoutException=" + mongoTimeOutExcep);
      throw mongoTimeOutExcep;
    }
    catch (Exception exc)
    {
      // Other exceptions are only logged, and the DTO is returned without errMsg set on it.
      Log.errorLog(className, "getTopologyInformation", "", "", "Exception=" + exc);
    }
    return topologyDTO;

  }

  // method to check log of all values in tier hashmap
  public void logOfTierHashMap()
  {
    // Logs tier, server and instance ids at debug level. Null server or instance maps are logged
    // as errors at any debug level.
    if (debugLevel > 0)
    {
      Log.debugLogAlways(className, "logOfTierHashMap", "", "", "Method Started");
    }

    if (tierMap != null)
    {
      for (Map.Entry<Integer, Tier> entry : tierMap.entrySet())
      {
        Tier tierObj = entry.getValue();

        if (debugLevel > 0)
        {
          Log.debugLogAlways(className, "", "", "", "tier id" + tierObj.getTierId());
        }

        LinkedHashMap<Integer, Server> serverMap = tierObj.getServerMap();

        if (serverMap != null)
        {
          for (Map.Entry<Integer, Server> serverEntry : serverMap.entrySet())
          {
            Server serverObj = serverEntry.getValue();

            if (debugLevel > 0)
            {
              Log.debugLogAlways(className, "", "", "", "**********server id" + serverObj.getServerId());
            }

            LinkedHashMap<Integer, Instance> instanceMap = serverObj.getInstanceMap();

            if (instanceMap != null)
            {
              for (Map.Entry<Integer, Instance> instanceEntry : instanceMap.entrySet())
              {
                Instance instanceObj = instanceEntry.getValue();

                if (debugLevel > 0)
                {
                  Log.debugLogAlways(className, "", "", "", "********************instance id" + instanceObj.getInstanceId());
                }

              }
            }
            else
            {
              Log.errorLog(className, "", "", "", "Instance map null");
            }
          }

        }
        else
        {
          Log.errorLog(className, "", "", "", "Server map null");
        }

      }
    }
    else
    {
      Log.errorLog(className, "", "", "", "Tier map null");
    }
  }

  protected ArrayList<String> getListofTopologyDirsFromDB(boolean listLocal) throws MongoTimeoutException
  {
    ArrayList<String> listOfTopoDir = new ArrayList();
    
    try
    {
      if (debugLevel > 0)
        Log.debugLogAlways(className, "getListofTopologyDirsFromDB", "", "", "Method Started to get topolist for topology = "+topologyName);

      ArrayList<String> topoArr = topoUtils.getTopologyNameList();

      if (debugLevel > 0)
        Log.debugLogAlways(className, "getListofTopologyDirsFromDB", "", "", "topoArr = " + topoArr);

      // Each name is parsed on this object and added whether or not parsing produced any tiers. A
      // Mongo timeout aborts the whole listing; other exceptions return the names collected so
      // far.
      for (int i = 0; i < topoArr.size(); i++)
      {
        String eachtopology = topoArr.get(i);
        TopologyDTO topologyDTO = new TopologyDTO();
        topologyDTO.setTopologyName(eachtopology);
        topologyDTO = getTopologyInformation(topologyDTO);
        listOfTopoDir.add(eachtopology);
      }
    }
    catch(MongoTimeoutException mongoTimeOut)
    {
      Log.errorLog(className, "getListofTopologyDirsFromDB", "", "", "Error in getting List of Topology due to MongoTimeoutException=" + mongoTimeOut);
      throw mongoTimeOut;
    }
    catch(Exception e)
    {
      Log.errorLog(className, "getListofTopologyDirsFromDB", "", "", "Error in getting List of Topology.Exception =  " + e);
    }
    
    return listOfTopoDir;
  }

}
