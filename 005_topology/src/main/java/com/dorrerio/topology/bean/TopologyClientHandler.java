/*
 * Serves a topology GUI: it builds the tree of topologies, tiers, servers and instances as JSON,
 * and applies add, update, delete, copy and rename requests to that tree. Each request fills a
 * TopologyDTO, calls getTopologyObject on it, and treats an empty error message on the returned
 * DTO as success. The public add, update, delete, copy and rename methods all call
 * checkAndUpdateLastModifiedPropertiesFile(true) first, and answer "Refresh" when the client's
 * timestamp differs from the one stored in .lastModified.properties. After a successful change,
 * updateLastModifiedFile stores a new timestamp and user. Tier, server and instance changes are
 * also pushed through TopologySendRecieve when the topology is running. Callers must set the login
 * name and the client timestamp before calling a mutating method.
 */
package com.dorrerio.topology.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import pac1.Bean.CmdExec;
import pac1.Bean.Config;
import pac1.Bean.Log;

public class TopologyClientHandler
{
  private final static String className = "TopologyClientHandler";
  /**
   * Image paths put on each tree node; the path chosen tells the GUI which kind of node it is
   * drawing (root, topology, tier, server, instance or DB instance).
   */
  private final static String INSTANCE_IMG = "images/appInstance1.png";
  private final static String DB_INSTANCE_IMG = "images/startDB.gif";
  private final static String TIER_IMG = "images/tier_2.png";
  private final static String SERVER_IMG = "images/server.png";
  private final static String TOPOLOGY_IMG = "images/topology_2.png";
  private final static String ROOT_IMG = "images/root.png";
  /**
   * Used by getTopologyEntityId: when the stored TIER_ID is 998, the next tier gets 1000 rather
   * than 999.
   */
  private final static int TIER_ID_RESERVED = 998;
  /**
   * Each topology has its own directory below this path, which holds the .id_topology.properties
   * file read by getTopologyEntityId.
   */
  private final String topologyDirPath = Config.getWorkPath() + "/topology";
  /**
   * Keys in .id_topology.properties that hold the last id used for each entity kind;
   * getTopologyEntityId returns the next value after the stored one.
   */
  private final static String PROP_TIER_ID = "TIER_ID";
  private final static String PROP_INSTANCE_ID = "INSTANCE_ID";
  private final static String PROP_SERVER_ID = "SERVER_ID";
  private final static String PROP_DBINSTANCE_ID = "DBINSTANCE_ID";
  /**
   * Static, so all handlers share it. It is read from the "debuglevel" config key when the class
   * loads. Above 0 it turns on method-trace logs; above 2 it also logs the whole topology map.
   */
  private static int debugLevel = 0;
  /**
   * Defaults to "root". It is written as USER_NAME in the last-modified file, set on the DTOs, and
   * passed to TopologyUtils.isRunningTopology.
   */
  private String loginName = "root";
  /**
   * The client's view of the last change, in MM/dd/yy HH:mm:ss form. It is compared with the
   * file's stamp before every change, reset to the new stamp after every successful write, and
   * reported back in status responses.
   */
  private String lastModifiedDate = null;
  /**
   * Filled from the properties file by the check method and by updateLastModifiedFile. Nodes and
   * ADD responses carry this value as TimeStamp, and Refresh messages name this user and time.
   */
  private String lastModifiedDateFromProp = null;
  private String loginNameFromProp = null;
  /**
   * Reused across calls; load merges the file's keys into it, and updateLastModifiedFile writes
   * back the whole set.
   */
  Properties lastModifiedProp = new Properties();
  /**
   * Set only by checkAndUpdateLastModifiedPropertiesFile. updateLastModifiedFile writes to
   * whatever file that call last chose, so the check must run first, and every caller here does
   * run it first.
   */
  private File propFile = null;
  /**
   * Created once per handler with the debug level. Its URL base is set again before each push.
   */
  private TopologySendRecieve topologySendRecieve = null;
  /**
   * Base URL of the DashboardServer that running topologies' changes are pushed to: the
   * "topology.dashboard.url" setting, else http://localhost.
   */
  private String URLName = Config.getIntValue("topology.dashboard.url", "http://localhost");
    
  /* Operation Type and Operation level */
  private enum operationType 
  {
    ADD((byte)0),
    UPDATE((byte)1),
    DELETE((byte)2),
    DELETEALL((byte)3);
    
    private byte value = 0;
    
    /**
     * Takes an int and narrows it to a byte; all four codes, 0 to 3, fit without loss.
     */
    operationType(int oper)
    {
      this.value = (byte)oper;
    }
    
    public byte getValue()
    {
      return this.value;
    }
    
  }

  /**
   * Byte code for the depth of a pushed change. It is chosen from the class of the changed object:
   * a Tier gives 1, a Server 2, an Instance 3, and anything else, including null, gives TOPOLOGY
   * 0.
   */
  private enum operationLevel 
  {
    TOPOLOGY((byte)0),
    TIER((byte)1),
    SERVER((byte)2),
    INSTANCE((byte)3);
   
    private byte value = 0;
    
    operationLevel(byte oper)
    {
      this.value = oper;
    }
    
    public byte getValue()
    {
      return this.value;
    }
  }  
  
  /**
   * The constructor does not touch the properties files; the first call to a public method reads
   * them.
   */
  public TopologyClientHandler()
  {
    if(debugLevel > 0)
     Log.debugLogAlways(className, "TopologyClientHandler", "", "", "Constructor called");
  
    topologySendRecieve = new TopologySendRecieve(debugLevel);
    
  }

  /**
   * Reads the debug level from config once, when the class is loaded.
   */
  static
  {
    setDebugLevel();
    setDebugLevel();
  }

  /**
   * A missing or empty "debuglevel" leaves the current level unchanged. A non-numeric value throws
   * NumberFormatException, which is logged, and the level also stays unchanged. Being public and
   * static, it can be called again to reread config at runtime.
   */
  public static void setDebugLevel()
  {
    try
    {
      String level = Config.getValue("debuglevel");
      if(level != null && !level.equals(""))
        debugLevel = Integer.parseInt(level);
      
      Log.debugLogAlways(className, "setDebugLevel", "", "", "debugLevel in config.ini = " + debugLevel);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "setDebugLevel", "", "", "Exception - ", ex);
    }
    
  }
    
  /**
   * Returns a JSON array holding one root node, with a topology node below it for each topology,
   * and tiers, servers and instances below those. Any exception instead returns a fixed one-key
   * error object rather than an array.
   */
  public String getTopologyFromTopologyDto()
  {
    if(debugLevel > 0)
      Log.debugLog(className, "getTopologyFromTopologyDto", "", "", "Method started");

    TopologyDTO topoDTO = new TopologyDTO();
    try
    {
       
      // With isCompare false the check only reloads the stamp fields. It returns true only when
      // the file is missing or lacks a stamp, and that first listing then writes an initial stamp.
      // Otherwise a listing leaves the stamp unchanged.
      if(checkAndUpdateLastModifiedPropertiesFile(false))
        updateLastModifiedFile();

      topoDTO.setOperationName("TOPOLOGY_STRUCTURE_ALL");
      topoDTO.setTopologyHashMap(new LinkedHashMap<String, LinkedHashMap<Integer, Tier>>());
      // The map comes from the DTO returned by getTopologyObject. It is keyed by topology name,
      // and each value maps tier id to Tier; its insertion order is the order of nodes in the
      // tree.
      LinkedHashMap<String, LinkedHashMap<Integer, Tier>> topologyMap = topoDTO.getTopologyObject().getTopologyHashMap();
      
      if(debugLevel > 2)
        Log.debugLog(className, "getTopologyFromTopologyDto", "", "", "topologyMap =" + topologyMap.toString());

      TopologyDataEntity parent = createTopologyRootNode();
      
      if(topologyMap != null)
      {
        if(debugLevel > 2)
          Log.debugLog(className, "getTopologyFromTopologyDto", "", "", "topologyMap =" + topologyMap.toString());
        
        // The post-increment gives the first topology index 0, so with two topologies the ids are
        // "0_TOPOLOGY" and "1_TOPOLOGY". The same index prefixes every descendant id, as in
        // "1_TIER_3".
        TopologyDataEntity[] children = new TopologyDataEntity[topologyMap.size()];
        int n = 0;
        for (Map.Entry<String, LinkedHashMap<Integer, Tier>> oneEntry : topologyMap.entrySet())
        {
          children[n] = createTopologyEntityObjectFromHashMap(oneEntry.getKey(), n++, oneEntry.getValue());
        }
        parent.setChildElements(children);
      }

      
      // Wrapping the root in a one-element array makes the JSON start with "[" as a list of
      // top-level nodes.
      TopologyDataEntity[] target = new TopologyDataEntity[1];
      target[0] = parent;
      
      
      //build gson
       return new GsonBuilder().disableHtmlEscaping().create().toJson(target);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getTopologyFromTopologyDto", "", "", "Exception ", ex);
      return "{\"Error\" : \"Error in showing  topology\"}";
    }
    
  }
  
  /**
   * Used both for the full listing and for copyTopology. A null tier map yields a topology node
   * with no children. An exception is logged, and the node built so far is still returned.
   */
  private TopologyDataEntity createTopologyEntityObjectFromHashMap(String topoName, int n, LinkedHashMap<Integer, Tier> tierHashMap)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createTopologyEntityObjectFromHashMap", "", "", "Method started");
    
    TopologyDataEntity parent = new TopologyDataEntity();
    
    try
    {
      //Setting topology field
      intializeTopologyEntityObject(parent, n+"_TOPOLOGY", TOPOLOGY_IMG, topoName);
      
      if(tierHashMap != null)
      {
        TopologyDataEntity[] children = new TopologyDataEntity[tierHashMap.size()];
        int k = 0;
        for (Map.Entry<Integer, Tier> oneTier : tierHashMap.entrySet())
        {
          children[k] = createTierEntityObjects(n,oneTier.getKey(), oneTier.getValue(), topoName);
          k++;
        }
        
        parent.setChildElements(children);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createTopologyEntityObjectFromHashMap", "", "", "Exception in ", ex);
    }
    
    return parent;
  }

  /**
   * Each node gets its own new EntityState, and the file stamp as of the last check or update as
   * its timestamp. Failures are logged and leave the node partly filled.
   */
  private void intializeTopologyEntityObject(TopologyDataEntity topologyEntity, String id, String image, String topologyName)
  {
    if(debugLevel > 0)
      Log.debugLog(className, "intializeTopologyEntityObject", "", "", "Method started with image = " + image 
                                                                          + ", TopologyDataEntity Object = " 
                                                                          + topologyEntity
                                                                          + ", id =" + id + ", Topology Name =" + topologyName);
    try
    {
      topologyEntity.setEntityName(topologyName);
      topologyEntity.setEntityId(id);
      topologyEntity.setEntityState(new EntityState());
      topologyEntity.setEntityImage(image);
      topologyEntity.setTimeStamp(lastModifiedDateFromProp);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "intializeTopologyEntityObject", "", "", "Exception in ", ex);
    }
  }

  /**
   * Builds a tier node with id "n_TIER_tierID" and data from tier.toString(), then adds one child
   * per server, in map order. topoName is passed down so server nodes can look up their DB
   * instances.
   */
  private TopologyDataEntity createTierEntityObjects(int n, int tierID, Tier tier, String topoName)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createTierEntityObjects", "", "", "Method started, Topology id =" + n + ", Tier id = " + tierID + ", Tier = " + tier);
    
    TopologyDataEntity parent = new TopologyDataEntity();
    try
    {
      intializeTopologyEntityObject(parent, n+"_TIER_"+tierID, TIER_IMG, tier.getTierName());
      parent.setEntityData(tier.toString());
      //Creating server Entity
      LinkedHashMap<Integer, Server> serverHashMap = tier.getServerMap();
      if(serverHashMap != null)
      {
        TopologyDataEntity[] children = new TopologyDataEntity[serverHashMap.size()];
        int i = 0;
        for (Map.Entry<Integer, Server> oneServer : serverHashMap.entrySet())
        {
          children[i] = createServerEntityObjects(n,oneServer.getKey(), oneServer.getValue(), topoName);
          i++;
        }
        parent.setChildElements(children);
      }
    }
    catch(Exception ex)
    {
      // The log names createTopologyEntityObjectFromHashMap although the exception arose in this
      // method.
      Log.stackTraceLog(className, "createTopologyEntityObjectFromHashMap", "", "", "Exception in ", ex);
    }
    
    return parent;
  }

  /**
   * Children are the server's regular instances in map order, followed by the DB instances that
   * DBInstanceReader returns for this topology, server id and tier id.
   */
  private TopologyDataEntity createServerEntityObjects(int n, int serverID, Server server, String topologyName)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createServerEntityObjects", "", "", "Method started, Topolog Id =" + n + ", Server Id =" + serverID);
    
    TopologyDataEntity parent = new TopologyDataEntity();
    try
    {
      intializeTopologyEntityObject(parent, n+"_SERVER_"+serverID, SERVER_IMG, server.getServerDisplayName());
      
      // Called before toString, so whatever it changes on the server is reflected in the entity
      // data string.
      server.setDateMStoDate();
      parent.setEntityData(server.toString());
      
      LinkedHashMap<Integer, Instance> instanceHashMap = server.getInstanceMap();
      DBInstanceReader dbInstanceReader = new DBInstanceReader(topologyName);
      ArrayList dbInstanceList= dbInstanceReader.getDBInstanceList(server.getServerId(),server.getTierId());
      int count;
      // Sizes the child array from whichever lists exist. For example, 2 instances and 1 DB
      // instance give length 3, with the instances at 0 and 1 and the DB instance at 2. When both
      // are null the node is returned with no children set.
      if(dbInstanceList!=null && instanceHashMap!=null)
      {
        count=((instanceHashMap.size())+(dbInstanceList.size()));
      }
      else if(dbInstanceList!=null && instanceHashMap==null)
      {
        count=dbInstanceList.size();
      }
      else if(dbInstanceList==null && instanceHashMap!=null)
      {
        count=instanceHashMap.size();
      }
      else
      {
        return parent;
      }
      TopologyDataEntity[] children = new TopologyDataEntity[count];
      int i = 0;

      if(instanceHashMap != null)
      {
        for (Map.Entry<Integer, Instance> oneInstance : instanceHashMap.entrySet())
        {
          children[i] = createInstanceEntityObjects(n, oneInstance.getKey(), oneInstance.getValue());
          i++; 
        }
      }
      if(dbInstanceList!=null)
      {
        Iterator itr = dbInstanceList.iterator();
        while(itr.hasNext())
        {
          DBInstance dbinstance = (DBInstance)itr.next();
          children[i] = createInstanceEntityObjects(n,dbinstance.getInstanceId(), dbinstance);
          i++;
        }
      }
      parent.setChildElements(children);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createServerEntityObjects", "", "", "Exception in ", ex);
    }
    
    return parent;
  }

  /**
   * Takes Object so one method serves both kinds. Anything that is not a DBInstance is cast to
   * Instance. The id infixes "_DBINSTANCE_" and "_INSTANCE_" keep a DB instance and an instance
   * that share a number apart in the tree.
   */
  private TopologyDataEntity createInstanceEntityObjects(int n, int instanceID, Object instance)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createInstanceEntityObjects", "", "", "Method started, Topology Id = " + n + ", id =" + instanceID + ", Instance = " + instance);
    
    TopologyDataEntity parent = new TopologyDataEntity();
    try
    {
      // The DBInstance check must come first, since the else branch casts everything else to
      // Instance.
      if(instance instanceof DBInstance)
      {
        Log.debugLog(className, "createInstanceEntityObjects", "", "", "DBINstance Entity Object Initialization started");
        intializeTopologyEntityObject(parent, n+"_DBINSTANCE_"+instanceID, DB_INSTANCE_IMG, ((DBInstance)instance).getInstanceDisplayName());
        ((DBInstance)instance).setDateMStoDate();
      }
      else
      {
        Log.debugLog(className, "createInstanceEntityObjects", "", "", "Instance Entity Object Initialization started");
        intializeTopologyEntityObject(parent, n+"_INSTANCE_"+instanceID, INSTANCE_IMG, ((Instance)instance).getInstanceDisplayName());
        ((Instance)instance).setDateMStoDate();
      }
      
      if(debugLevel > 0)
      Log.debugLog(className, "createInstanceEntityObjects", "", "", "Instance Id =" + instanceID);
      
      parent.setEntityData(instance.toString());
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createInstanceEntityObjects", "", "", "Exception in ", ex);
    }
    
    return parent;
  }
 
  /**
   * Builds the operation name from two parts: "ADD" and "TIER" give "ADD_TIER". It also sets the
   * mirror-file flag and the login name. deleteTopology, deleteAllTopologies and addTopology build
   * their DTOs directly instead and do not set that flag.
   */
  private TopologyDTO setAndGetTopologyDTO(String operation, String operationType)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "setAndGetTopologyDTO", "", "", "Method started");
    
    TopologyDTO topologyDTO = new TopologyDTO();
    topologyDTO.setToUpdateInMirrorFile(true);
    topologyDTO.setLoginName(loginName);
    try
    {
      topologyDTO.setOperationName(operation + "_" + operationType);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "setAndGetTopologyDTO", "", "", "Exception in ", ex);
    }
    
    return topologyDTO;
  }
      
  /**
   * Flow: compare timestamps, parse the tier from the client data, run the DTO, then on success
   * update the stamp, push to a running topology, and answer. n is the topology index, used only
   * to build ids for the returned node.
   */
  public String addOrUpdateOrDeleteTier(String data, String operationType, String topologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "addOrUpdateOrDeleteTier", "", "", "Method started for data : " + data);

    try
    {
      // The stamps differ, so another session changed the topology since this client loaded it.
      // The answer names that user and time, and nothing is changed.
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson(operationType + "_TIER", "Refresh", message, null, null, null);
      }
      
      TopologyDTO topologyDTO = setAndGetTopologyDTO(operationType, "TIER");
      topologyDTO.setTopologyName(topologyName);
  
      Tier tier = new Tier();
      tier.setData(data);
      
      // Only ADD takes a new id from the id properties file; other operations keep the id parsed
      // from data.
      if("ADD".equals(operationType))
        tier.setTierId(getTopologyEntityId(topologyName, PROP_TIER_ID));
      
      // Read before getTopologyObject so the ADD response builds its node under the id chosen
      // here.
      int t = tier.getTierId();
      
      topologyDTO.setTier(tier);
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      // Errors come back as text on the returned DTO rather than as exceptions; any text at all
      // means failure.
      String err = tDTO.getErrMsg().toString();
      if(err.length() == 0)
      {
        // The stamp is written before the push and the response, so the TimeStamp in the ADD
        // response is the new one.
        updateLastModifiedFile();
        
        // With DELETE_ALL, null is passed as the object, so the push goes out at TOPOLOGY level
        // with operation code 3.
        if(!"DELETE_ALL".equals(operationType))
        {
          createTierObjectAndSendTonSSever(tDTO, tier, topologyName, operationType);
        }
        else
        {
          sendTopologyChangeObjectTonsServer(topologyName, tDTO, null, operationType);
        }
        
        // ADD answers with hand-built JSON that embeds the new tier node, so the GUI can insert it
        // without reloading the tree; other operations answer with a TopologyStatus.
        if("ADD".equals(operationType))
        {
          TopologyDataEntity tierEntity = createTierEntityObjects(n, t, tDTO.getTier(), topologyName);
          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          return "{\"Operation\": \"" + tDTO.getOperationName() + "\", \"Status\": \"Success\", "
                  + "\"JsonData\": " + gson.toJson(tierEntity) + ",\"TimeStamp\":\"" + lastModifiedDateFromProp + "\"}";
        }
        else
          return createResponseStatusJson(tDTO.getOperationName(), "Success", null, null, null, null);
      }
      else
      {
        return createResponseStatusJson(tDTO.getOperationName(), "Error", err, null, null, null);
    
      }
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addTier", "", "", "Exception in ", ex);
      // The operation name here is built from the raw type, because the DTO may never have been
      // created.
      return createResponseStatusJson(operationType + "_TIER", "Error", ex.toString(), null, null, null);
    }
     
  }
  
  /**
   * Returns the next id after the stored one. For example, SERVER_ID=4 gives 5, and TIER_ID=998
   * gives 1000. A missing file or key gives 0. A value that is not a number throws in parseInt,
   * before id is assigned, so the outer catch logs it and 0 is returned. The file itself is not
   * written here.
   */
  public int getTopologyEntityId(String topologyName, String prop)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "getTopologyEntityId", "", "", "Method started for data : " + topologyName);

    int id = 0;
    try
    {
      Properties idProp = new Properties();
      File propFile = new File(topologyDirPath + "/" + topologyName + "/.id_topology.properties");
      if (!propFile.exists())
          return id;

      FileInputStream fileInputStream = new FileInputStream(propFile);
      idProp.load(fileInputStream);
      fileInputStream.close();
      
      Object tObj = idProp.get(prop);
      
      if(tObj != null)
      {
        id = Integer.parseInt(tObj.toString());  
        try
        {
          if(PROP_TIER_ID.equals(prop)){
            
            //tier id 999 is reserved, so it is skipped
            if(id == TIER_ID_RESERVED){
              id+=2;
            }
            else{
              id++;
            }
              
          }
          
          else
            id++;
        }
        catch (Exception ex)
        {
          id = 0;
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getTierId", "", "", "Exception in ", ex);  
    }
    return id;
  }
  
  /**
   * Same flow as addOrUpdateOrDeleteTier. DELETE_ALL parses data as a Tier instead of a Server and
   * pushes at tier level, while other operations push the server together with its current
   * instance map.
   */
  public String addOrUpdateOrDeleteServer(String data, String operationType, String topologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "addOrUpdateOrDeleteServer", "", "", "Method started, Operation type = " + operationType);

    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson(operationType + "_SERVER", "Refresh", message, null, null, null);
      }
      
      TopologyDTO topologyDTO = setAndGetTopologyDTO(operationType, "SERVER");
      topologyDTO.setTopologyName(topologyName);
    
      Server server = new Server(false);
      Tier tier = new Tier();
      
      // For DELETE_ALL the Server stays unfilled, and s is used only by the ADD branch below.
      if("DELETE_ALL".equals(operationType))
      {
        tier.setData(data);
        topologyDTO.setTier(tier);
      }
      else
      {
        
        server.setData(data);
      
        if("ADD".equals(operationType))
          server.setServerId(getTopologyEntityId(topologyName, PROP_SERVER_ID));
        
        topologyDTO.setServer(server);
      }
      
      int s = server.getServerId();
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      String err = tDTO.getErrMsg().toString();
      if(err.length() == 0)
      {
        updateLastModifiedFile();
        
        if(!"DELETE_ALL".equals(operationType))
        {
          // Attaches the instance map from the result before pushing, so a running topology
          // receives the server with its instances.
          createServerObjectAndSendTonsServer(tDTO, server, topologyName, operationType);
        }
        else
        {
          createTierObjectAndSendTonSSever(tDTO, tier, topologyName, operationType);
        }
        
        if("ADD".equals(operationType))
        {
          TopologyDataEntity serverEntity = createServerEntityObjects(n, s, server, topologyName);
          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          return "{\"Operation\": \"" + tDTO.getOperationName() + "\", \"Status\": \"Success\", "
                  + "\"JsonData\": " + gson.toJson(serverEntity) + ", \"TimeStamp\":\"" + lastModifiedDateFromProp + "\"}";
        }
        else
          return createResponseStatusJson(tDTO.getOperationName(), "Success", null, null, null, null);
      }
      else
      {
        return createResponseStatusJson(tDTO.getOperationName(), "Error", err, null, null, null);
    
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addOrUpdateOrDeleteServer", "", "", "Exception in ", ex);
      return createResponseStatusJson(operationType + "_SERVER", "Error", ex.toString(), null, null, null);
    }
  }
  
  
  /**
   * Same flow as the tier and server methods. DELETE_ALL takes server data and pushes that server
   * with its instances. Other operations push the instance itself, at INSTANCE level.
   */
  public String addOrUpdateOrDeleteInstance(String data, String operationType, String topologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "addOrUpdateOrDeleteInstance", "", "", "Method started");
    
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson(operationType + "_INSTANCE", "Refresh", message, null, null, null);
      }
      
      TopologyDTO topologyDTO = setAndGetTopologyDTO(operationType,"INSTANCE");
      topologyDTO.setTopologyName(topologyName);
    
      Instance instance = new Instance(false);
      
      Server server = new Server(true);
      if("DELETE_ALL".equals(operationType))
      {
        server.setData(data);
        topologyDTO.setServer(server);
      }
      else
      {
        instance.setData(data);
        
        if("ADD".equals(operationType))
          instance.setInstanceId(getTopologyEntityId(topologyName, PROP_INSTANCE_ID));
        
        topologyDTO.setInstance(instance);
      }
      
      int i = instance.getInstanceId();
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      String err = tDTO.getErrMsg().toString();
      if(err.length() == 0)
      {
        updateLastModifiedFile();
        
        if(!"DELETE_ALL".equals(operationType))
        {
          sendTopologyChangeObjectTonsServer(topologyName, tDTO, instance, operationType);
        }
        else
        {
          createServerObjectAndSendTonsServer(tDTO, server, topologyName, operationType);
        }
        
        if("ADD".equals(operationType))
        {
          TopologyDataEntity instanceEntity = createInstanceEntityObjects(n, i, instance);
          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          return "{\"Operation\": \"" + tDTO.getOperationName() + "\", \"Status\": \"Success\", "
                  + "\"JsonData\": " + gson.toJson(instanceEntity) + ", \"TimeStamp\":\"" + lastModifiedDateFromProp + "\"}";
        }
        else
          return createResponseStatusJson(tDTO.getOperationName(), "Success", null, null, null, null);
        
      }
      else
      {
        return createResponseStatusJson(tDTO.getOperationName(), "Error", err, null, null, null);      
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addOrUpdateOrDeleteInstance", "", "", "Exception in ", ex);
      return createResponseStatusJson(operationType + "_INSTANCE", "Error", ex.toString(), null, null, null);
    }
  }
  
   /**
    * Same flow as the other entity methods, but a successful change only updates the stamp and
    * answers; it does not push anything to a running topology.
    */
   public String addOrUpdateOrDeleteDBInstance(String data, String operationType, String topologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "addOrUpdateOrDeleteDBInstance", "", "", "Method started");
    
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson(operationType + "_DBINSTANCE", "Refresh", message, null, null, null);
      }
      
      TopologyDTO topologyDTO = setAndGetTopologyDTO(operationType, "DBINSTANCE");
      topologyDTO.setTopologyName(topologyName);
      DBInstance dbinstance = new DBInstance(true);
      // DELETE_ALL parses data as a Server, so dbinstance keeps its constructed id, which is read
      // only for ADD.
      if("DELETE_ALL".equals(operationType))
      {
        Server server = new Server(true);
        server.setData(data);
        topologyDTO.setServer(server);
      }
      else
      {
        dbinstance.setDBInstanceData(data);
        if("ADD".equals(operationType))
        dbinstance.setInstanceId(getTopologyEntityId(topologyName, PROP_DBINSTANCE_ID));
        topologyDTO.setDBInstance(dbinstance);
      }
      int d = dbinstance.getInstanceId();
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      String err = tDTO.getErrMsg().toString();
      if(err.length() == 0)
      {
        updateLastModifiedFile();
        if("ADD".equals(operationType))
        {
          TopologyDataEntity instanceEntity = createInstanceEntityObjects(n, d, dbinstance);
          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          return "{\"Operation\": \"" + tDTO.getOperationName() + "\", \"Status\": \"Success\", "
                  + "\"JsonData\": " + gson.toJson(instanceEntity) + ", \"TimeStamp\":\"" + lastModifiedDateFromProp + "\"}";
        }
        else
        return createResponseStatusJson(tDTO.getOperationName(), "Success", null, null, null, null);
        
      }
      else
      {
        return createResponseStatusJson(tDTO.getOperationName(), "Error", err, null, null, null);      
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addOrUpdateOrDeleteDBInstance", "", "", "Exception in ", ex);
      return createResponseStatusJson(operationType + "_DBINSTANCE", "Error", ex.toString(), null, null, null);
    }
  }
   //Send Tier Added or Updated Command to nsServer
  public void createTierObjectAndSendTonSSever(TopologyDTO topoDto , Tier tier, String topoName, String type)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createTierObjectAndSendTonSSever", "", "", "Method started for topology DTO : " + topoDto + ", Tier = " + tier + ", Topology Name=" + topoName + " type= " + type);
    
    LinkedHashMap<Integer, Server> serverMap = new LinkedHashMap<Integer, Server>(10);
    
    try
    {
      // Any step of this chain can throw when the tier is absent from the result, as after a
      // delete; the catch then falls back to an empty map.
      serverMap = topoDto.getTierHashMap().get(tier.getTierId()).getServerMap();
    }
    catch(Exception ex)
    {
      serverMap = new LinkedHashMap<Integer, Server>(10);
    }
    
    if(serverMap == null)
      serverMap = new LinkedHashMap<Integer, Server>(10);
    
    tier.setServerMap(serverMap);
    
    sendTopologyChangeObjectTonsServer(topoName, topoDto, tier, type);
  }
  
  //Send Server Added or Updated Command to nsServer
  public void createServerObjectAndSendTonsServer(TopologyDTO topoDto , Server server, String topoName, String type)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createTierObjectAndSendTonSSever", "", "", "Method started for topology DTO : " + topoDto + ", Topology Name=" + topoName + " type= " + type);
    
    LinkedHashMap<Integer, Instance> instanceMap = new LinkedHashMap<Integer, Instance>(10);
    try
    {
      instanceMap = topoDto.getTierHashMap().get(server.getTierId()).getServerMap().get(server.getServerId()).getInstanceMap();
    }
    catch(Exception ex)
    {
      instanceMap = new LinkedHashMap<Integer, Instance>(10);
    }
    
    if(instanceMap == null)
      instanceMap = new LinkedHashMap<Integer, Instance>(10);
    
    server.setInstanceMap(instanceMap);
    sendTopologyChangeObjectTonsServer(topoName, topoDto, server, type);
  }
  

  
  /**
   * The single root above all topologies: a fixed id "rootTopology", an opened state so the GUI
   * shows it expanded, and the file's user and stamp so the client can keep them for its next
   * change.
   */
  private TopologyDataEntity createTopologyRootNode()
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createTopologyRootNode", "", "", "Method started");
    
    TopologyDataEntity topRoot = new TopologyDataEntity();
    try
    {
      topRoot.setEntityName("Topology");
      topRoot.setEntityId("rootTopology");
      EntityState eState = new EntityState();
      eState.setStateOpened(true);
      topRoot.setEntityState(eState);
      topRoot.setEntityImage(ROOT_IMG);
      topRoot.setLoginName(loginNameFromProp);
      topRoot.setTimeStamp(lastModifiedDateFromProp);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createTopologyRootNode", "", "", "Exception in ", ex);
    }
    
    return topRoot;
  }
  
  /**
   * Deletes one topology by name. It pushes nothing to a running topology; success updates the
   * stamp, and an error returns the DTO's message as the cause.
   */
  public String deleteTopology(String topologyName)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "deleteTopology", "", "", "Method started");

    TopologyDTO topologyDTO = new TopologyDTO();
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson("DELETE_TOPOLOGY", "Refresh", message, null, null, null);
      }

      
      topologyDTO.setTopologyName(topologyName);
      topologyDTO.setLoginName(loginName);
      topologyDTO.setOperationName("DELETE_TOPOLOGY");
      
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      String err = tDTO.getErrMsg().toString();
      if(err.length() == 0)
      {
        updateLastModifiedFile();
        return createResponseStatusJson("DELETE_TOPOLOGY", "Success", null, null, null, null);
      }
      else
      {
        return createResponseStatusJson("DELETE_TOPOLOGY", "Error", tDTO.getErrMsg().toString(), null, null, null);
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "deleteTopology", "", "", "Exception in ", ex);
      return createResponseStatusJson("DELETE_TOPOLOGY", "Error", ex.toString(), null, null, null);
    }
  }

  /**
   * An error message starting with "Topologies Not Deleted :" is treated as partial success. The
   * stamp is still updated, and the text after the prefix is returned as the Topologies list; for
   * example, a message ending ":T1" returns "T1". Any other error reports "All" with the message
   * as cause.
   */
  public String deleteAllTopologies()
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "deleteAllTopologies", "", "", "Method started");

    TopologyDTO topologyDTO = new TopologyDTO();
    String logInfo;
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson("DELETE_ALL_TOPOLOGY", "Refresh", message, null, null, null);
      }

      topologyDTO.setOperationName("DELETE_ALL_TOPOLOGY");
      topologyDTO.setLoginName(loginName);
      
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      if(tDTO.getErrMsg().length() == 0)
      {
        updateLastModifiedFile();
        return createResponseStatusJson("DELETE_ALL_TOPOLOGY", "Success", null, null, null, null);
      }
      else
      {
        if(tDTO.getErrMsg().toString().startsWith("Topologies Not Deleted :"))
        {
          updateLastModifiedFile();
          logInfo = tDTO.getErrMsg().substring("Topologies Not Deleted :".length());
          return "{\"Operation\": \"DELETE_ALL_TOPOLOGY\", \"Status\": \"Error\", \"Topologies\":\"" + logInfo + "\", \"Cause\": \"Using by Running Tests\", \"TimeStamp\":\"" + lastModifiedDateFromProp + "\"}";
        }

        return "{\"Operation\": \"DELETE_ALL_TOPOLOGY\", \"Status\": \"Error\", \"Topologies\":\"All\" , \"Cause\": \"" + tDTO.getErrMsg() + "\", \"TimeStamp\":\"" + lastModifiedDateFromProp + "\"}";
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "deleteAllTopologies", "", "", "Exception in ", ex);
      return createResponseStatusJson("DELETE_ALL_TOPOLOGY", "Error", ex.toString(), null, null, null);
    }
  }
  
  /**
   * On success, returns the JSON of a topology node for the copy, built from the result's tier map
   * with index n, rather than a status object. Errors return a status named "COPY_TOPOLOGY".
   */
  public String copyTopology(String topologyName, String copyTopologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "copyTopology", "", "", "Method started, with topology Name:" + topologyName + ", Copy Topology Name:" + copyTopologyName + ", Topology ID:" + n);
    
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        return createResponseStatusJson("COPY_TOPOLOGY", "Refresh", "Topology is updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp, null, null, null);
      
      }
      
      TopologyDTO topologyDTO = setAndGetTopologyDTO("COPY", "TOPOLOGY");
      topologyDTO.setTopologyName(topologyName);
      topologyDTO.setCopyTopologyName(copyTopologyName);

      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      if(tDTO.getErrMsg().length() == 0)
      {
        updateLastModifiedFile();
        return new GsonBuilder().disableHtmlEscaping().create().toJson(createTopologyEntityObjectFromHashMap(copyTopologyName, n, tDTO.getTierHashMap()));
      }
      else
      {
        return createResponseStatusJson("COPY_TOPOLOGY", "Error", tDTO.getErrMsg().toString(), null, null, null);
      }
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "copyTopology", "", "", "Exception in ", ex);
      return createResponseStatusJson("Copy Topology", "Error", ex.toString(), null, null, null);
    }
  }

  /**
   * Renames a topology through a "RENAME_TOPOLOGY" DTO. Success answers with the operation name
   * returned by the DTO, and a failure answers with the DTO's error text.
   */
  public String renameTopology(String topologyName, String renameTopologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "renameTopology", "", "", "Method started, with topology Name:" + topologyName + ", Rename Topology Name:" + renameTopologyName + ", Topology ID:" + n);
    
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        return createResponseStatusJson("RENAME_TOPOLOGY", "Refresh", "Topology is updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp, null, null, null);
      }
      
      TopologyDTO topologyDTO = setAndGetTopologyDTO("RENAME", "TOPOLOGY");
      topologyDTO.setTopologyName(topologyName);
      topologyDTO.setRenameTopologyName(renameTopologyName);

      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      if(tDTO.getErrMsg().length() == 0)
      {
        updateLastModifiedFile();
        return createResponseStatusJson(tDTO.getOperationName(), "Success", null, null, null, null);
      }
      else
      {
        return createResponseStatusJson("RENAME_TOPOLOGY", "Error", tDTO.getErrMsg().toString(), null, null, null);
      }
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "renameTopology", "", "", "Exception in ", ex);
      return createResponseStatusJson("ReName Topology", "Error", ex.toString(), null, null, null);
    }
  }
  
  /**
   * After ADD_TOPOLOGY succeeds, adds a default tier and then a default server through the public
   * methods. Each repeats the timestamp check. That passes because this method has not written the
   * stamp yet, and the tier write sets lastModifiedDate to the new file stamp before the server's
   * check.
   */
  public String addTopology(String topologyName, int n)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "addTopology", "", "", "Method started, TopologyName=" + topologyName + ", topologyId=" + n);
  
    TopologyDTO topologyDTO = new TopologyDTO();
    try
    {
      if(!checkAndUpdateLastModifiedPropertiesFile(true))//If clients timestamp is different from the properties file timestamp
      {
        String message = "Topology GUI updated by " + loginNameFromProp + " at " + lastModifiedDateFromProp;
        return createResponseStatusJson("ADD_TOPOLOGY", "Refresh", message, null, null, null);
      }
      
      topologyDTO.setTopologyName(topologyName);
      topologyDTO.setOperationName("ADD_TOPOLOGY");
      topologyDTO.setLoginName(loginName);
      TopologyDTO tDTO = topologyDTO.getTopologyObject();
      if(tDTO.getErrMsg().length() == 0)
      {
        if(debugLevel > 0)
          Log.debugLogAlways(className, "addTopology", "", "", "Topology added successfully");
        
        String status = "Success";
          
        JsonParser parser = new JsonParser();
        
        // ADD takes a new tier id from the id file, and n becomes the id prefix of the tier node
        // returned.
        String tierJson = addOrUpdateOrDeleteTier("Dorrerio|0|Dorrerio Tier|0|NA", "ADD", topologyName, n);
        if (debugLevel > 0)
          Log.debugLogAlways(className, "addTopology", "", "", "Tier Data = " + tierJson);
        
        // The tier and server responses are parsed as JSON to read Status. Either one being
        // "Error" makes the combined status "Error", and both parsed responses are embedded in the
        // final answer.
        JsonObject tmp = (JsonObject)parser.parse(tierJson);
        if("Error".equals(tmp.get("Status").getAsString()))
          status = "Error";

        String serverName = getServerName();
        String prop = getServerProperties();
        // getServerProperties returns three "|"-separated fields, so pr[0] to pr[2] exist for both
        // its default and its parsed result.
        String[] pr = prop.split("\\|");
        
        String srJson = addOrUpdateOrDeleteServer("127.0.0.1|" + serverName + "|0|0|1|Y|root|PASSWORD|" + pr[0] + "|" + pr[1] + "|N|"+ pr[2] + "|2|0|0|0|1",
                                                   "ADD", topologyName, n);
        if(debugLevel > 0)
         Log.debugLogAlways(className, "addTopology", "", "", "Server Data= " + srJson);
        
        tmp = (JsonObject)parser.parse(srJson);
        if("Error".equals(tmp.get("Status").getAsString()))
          status = "Error";
        
        return createResponseStatusJson("Add Topology", status, null, "Success", (JsonObject)parser.parse(tierJson), (JsonObject)parser.parse(srJson));
      }
      else
      {
        return createResponseStatusJson("Add Topology", "Error", null, "Error", null, null);
      }
      
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "addTopology", "", "", "Exception in ", ex);
      return createResponseStatusJson("Add Topology", "Error", null, "Error", null, null);
    }
  }
 
   //Send Command to nsServer Regarding any change in Topology
  private void sendTopologyChangeObjectTonsServer(String topologyName, TopologyDTO topologyDTO, Object obj, String type)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "sendTopologyChangeObjectTonsServer", "", "", "Method started. Topology Name=" + topologyName + ", TopologyDTO=" + topologyDTO + ", Object=" + obj);
    
    try
    {
      if(TopologyUtils.isRunningTopology(topologyName, loginName))
      {
        if(debugLevel > 0)
          Log.debugLogAlways(className, "sendTopologyChangeObjectTonsServer", "", "", "Method started. Running Topology");
        TopologyChangeDTO topologyChangeDTO = new TopologyChangeDTO();
        // A fresh, empty error buffer for this change object.
        topologyChangeDTO.setErrMsg(new StringBuffer());
        topologyChangeDTO.setTopologyName(topologyName);

        if("MODIFY".equalsIgnoreCase(type))
          topologyChangeDTO.setOperationType(operationType.UPDATE.getValue());
        else if ("DELETE".equalsIgnoreCase(type))
          topologyChangeDTO.setOperationType(operationType.DELETE.getValue());
        else if ("ADD".equalsIgnoreCase(type))
          topologyChangeDTO.setOperationType(operationType.ADD.getValue());
        else
          topologyChangeDTO.setOperationType(operationType.DELETEALL.getValue());

        // The object decides only the level. The ids and the entity sent are read from the DTO's
        // own tier, server or instance.
        if(obj instanceof Tier)
        {
          if(debugLevel > 0)
            Log.debugLogAlways(className, "sendTopologyChangeObjectTonsServer", "", "", "Method started. Object is instance of Tier:" + obj);
          
          topologyChangeDTO.setTierId(topologyDTO.getTier().getTierId());
          topologyChangeDTO.setTopologyEntityObject(topologyDTO.getTier());
          topologyChangeDTO.setOperationLevel(operationLevel.TIER.getValue());
        }
        else if(obj instanceof Server)
        {
          if(debugLevel > 0)
            Log.debugLogAlways(className, "sendTopologyChangeObjectTonsServer", "", "", "Method started. Object is instance of Server:" + obj);
          
          topologyChangeDTO.setTierId(topologyDTO.getServer().getTierId());
          topologyChangeDTO.setServerId(topologyDTO.getServer().getServerId());
          topologyChangeDTO.setTopologyEntityObject(topologyDTO.getServer());
          topologyChangeDTO.setOperationLevel(operationLevel.SERVER.getValue());
        }
        else if(obj instanceof Instance)
        {
          if(debugLevel > 0)
            Log.debugLogAlways(className, "sendTopologyChangeObjectTonsServer", "", "", "Method started. Object is instance of Instance:" + obj);
          
          topologyChangeDTO.setTierId(topologyDTO.getInstance().getTierId());
          topologyChangeDTO.setServerId(topologyDTO.getInstance().getServerId());
          topologyChangeDTO.setInstanceId(topologyDTO.getInstance().getInstanceId());
          topologyChangeDTO.setTopologyEntityObject(topologyDTO.getInstance());
          topologyChangeDTO.setOperationLevel(operationLevel.INSTANCE.getValue());
        }
        else
        {
          topologyChangeDTO.setOperationLevel(operationLevel.TOPOLOGY.getValue());
        }
        
        if(debugLevel > 0)
          Log.debugLogAlways(className, "sendTopologyChangeObjectTonsServer", "", "", "Method started. Sending topologyChangeDTO" + topologyChangeDTO);

        //Set and send  http object of topology to nsServer
        try
        {
          
          // The URL is rebuilt on each push, so setURLName takes effect on the next change. A
          // malformed value is logged, and nothing is sent.
          URL urlCodeBase = new URL(URLName);
          topologySendRecieve.setUrlCodeBase(urlCodeBase);
          topologySendRecieve.createAndSendTopologyStatus(topologyChangeDTO);
        }
        catch (MalformedURLException e)
        {
          Log.stackTraceLog(className, "sendTopologyChangeObjectTonsServer", "", "", "Exception in sending topology, url =" + URLName +" is not defined properly.", e);
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "sendTopologyChangeObjectTonsServer", "", "", "Exception in ", ex);
    }
  }

  /**
   * Runs nsu_server_admin and reads JAVA_HOME, CMON_HOME and OS_TYPE from lines containing those
   * names, taking the text after the last "=". For example, "JAVA_HOME=/opt/java" gives
   * "/opt/java". It stops at the first line containing "Error" and keeps what it has read so far.
   * A null output or an exception returns the default "NA|LinuxEx|NA".
   */
  public static String getServerProperties()
  {
    if(debugLevel > 0)
      Log.debugLog(className, "getServerProperties", "", "", "Method started");

    String nsData = "NA|LinuxEx|NA";
    try
    {
      CmdExec cmdExec = new CmdExec();
      Vector output = cmdExec.getResultByCommand("nsu_server_admin", "-g -i -s 127.0.0.1 -I", 0, "netstorm", "root");

      if(output == null || output.size() < 0)
      {
        if(debugLevel > 0)
          Log.debugLogAlways(className, "getServerProperties", "", "", "Command output is null so returning default props name :" + nsData);

        return nsData;
      }

      String cmonHome = "NA";
      String osType = "LinuxEx";
      String javaHome = "NA";

      // Each key check is independent, so a line containing two key names sets both from the same
      // text after the last "=".
      for(Object line : output)
      {
        String outPut = line.toString();

        if(debugLevel > 0)
          Log.debugLogAlways(className, "getServerProperties", "", "", "outputLine :" + outPut);

        if(outPut.contains("Error"))
          break;
        else
        {
          if(outPut.contains("CMON_HOME"))
            cmonHome = outPut.substring(outPut.lastIndexOf("=")+1);
          if(outPut.contains("OS_TYPE"))
            osType = outPut.substring(outPut.lastIndexOf("=")+1);
          if(outPut.contains("JAVA_HOME"))
            javaHome = outPut.substring(outPut.lastIndexOf("=")+1);
        }
      }

      //OS type is always sent as LinuxEx
      return javaHome + "|" + cmonHome + "|" + "LinuxEx";
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "getServerProperties", "", "", "Exception in ", ex);
    }

    return nsData;
  }
  
  /**
   * Maps the first line of the nsi_show_config output to an appliance name. Three exact, trimmed
   * values give "NSAppliance"; otherwise the untrimmed line is matched by its two-letter prefix.
   * No match, an empty output or an exception keeps the default "NSAppliance".
   */
  public static String getServerName()
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "getServerName", "", "", "Method started");
    
    String serverName = "NSAppliance";
    try
    {
      CmdExec cmdExec = new CmdExec();
      Vector output = cmdExec.getResultByCommand("nsi_show_config", " -t", 0, null, "root");
      if(debugLevel > 0)
       Log.debugLogAlways(className, "getServerName", "", "", "Vector Output : " + output);
      
      if(output == null || output.size() <= 0)
      {
        if(debugLevel > 0)
          Log.debugLogAlways(className, "getServerName", "", "", "Command output is null so returning default server name :" + serverName);
        return serverName;
      }
      
      String outPut = output.get(0).toString();
      if(debugLevel > 0)
        Log.debugLogAlways(className, "getServerName", "", "", "Output :" + outPut);
      
      if(outPut.trim().equals("NS") || outPut.trim().equals("NS+NO") || outPut.trim().equals("NS>NO"))
        serverName = "NSAppliance";
      else if(outPut.startsWith("NO"))
        serverName = "NOAppliance";
      else if(outPut.startsWith("ND"))
        serverName = "NDAppliance";
      else if(outPut.startsWith("NF"))
        serverName = "NFAppliance";
      else if(outPut.startsWith("NV"))
        serverName = "NVAppliance";
      else if(outPut.startsWith("ED"))
        serverName = "EDAppliance";
      else if(outPut.startsWith("NC"))
        serverName = "Controller";
     
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "getServerName", "", "", "Exception in getting server name: ", ex);
    }
    if(debugLevel > 0)
      Log.debugLogAlways(className, "getServerName", "", "", "Server Name :" + serverName);
    
    return serverName;
  }
  
  /**
   * Returns true when a change may go ahead. A missing file is created and returns true. A file
   * without both USER_NAME and LAST_MODIFIED_DATE returns true. With isCompare true, it parses
   * both stamps at one-second resolution and returns true only if they are equal. With isCompare
   * false and both keys present, it only reloads the stamp fields and returns false.
   */
  private boolean checkAndUpdateLastModifiedPropertiesFile(boolean isCompare)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "checkAndUpdateLastModifiedPropertiesFile", "", "", "Method started with parameters: isCompare=" + isCompare);

    boolean isUpdateFile = false;

    try
    {
      String propFileName = Config.getWorkPath() + "/topology/.lastModified.properties";
      propFile = new File(propFileName);
      
      if(!propFile.exists())
      {
        if(debugLevel > 0)
          Log.debugLogAlways(className, "checkAndUpdateLastModifiedPropertiesFile", "", "", "lastModified.properties file not exists, so creating new file.");

        // A new file has no stamp, so isUpdateFile is true here, and the stamp fields keep their
        // earlier values until the caller writes.
        TopologyUtils.createFileAndChangePermission(propFile);
        isUpdateFile = true;
      }
      else
      {
        FileInputStream propInputStream = new FileInputStream(propFile);
        lastModifiedProp.load(propInputStream);
        propInputStream.close();

        if((lastModifiedProp.getProperty("USER_NAME") != null) && (lastModifiedProp.getProperty("LAST_MODIFIED_DATE") != null))
        {
          
          // Loaded before any comparison, so a Refresh answer can name the user and time of the
          // change that won.
          lastModifiedDateFromProp = lastModifiedProp.getProperty("LAST_MODIFIED_DATE");
          loginNameFromProp = lastModifiedProp.getProperty("USER_NAME");

          if(debugLevel > 0)
            Log.debugLogAlways(className, "checkAndUpdateLastModifiedPropertiesFile", "", "", "lastModifiedDateFromProp =" + lastModifiedDateFromProp + ", loginNameFromProp=" + loginNameFromProp);
        
          if(isCompare)
          {

            Calendar propTimestamp = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            propTimestamp.setTime(sdf.parse(lastModifiedDateFromProp));

            Calendar clientDate = Calendar.getInstance();
            // If the client never set a stamp, parsing null throws. The catch then leaves false,
            // so such a client gets Refresh whenever the file already holds a stamp.
            clientDate.setTime(sdf.parse(lastModifiedDate));

            if(debugLevel > 0)
              Log.debugLogAlways(className, "checkAndUpdateLastModifiedPropertiesFile", "", "", "Time in milliseconds from properties file =" + propTimestamp.getTimeInMillis() + ", Clients Timestamp= " + clientDate.getTimeInMillis());

            if(propTimestamp.compareTo(clientDate) == 0) //if timestamps are equal.
            {  
              isUpdateFile = true;
            }

          }
          
                  
        }
        else
        {
          isUpdateFile = true;
        }
      }
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "checkAndUpdateLastModifiedPropertiesFile", "", "", "Exception in ", ex);
    }
    if(debugLevel > 0)
      Log.debugLogAlways(className, "checkAndUpdateLastModifiedPropertiesFile", "", "", "isUpdateFile=" + isUpdateFile);

    return isUpdateFile;
  }

  /**
   * Stamps the current time and the login name into the file. It then copies the new stamp into
   * all three fields, so this handler's next comparison matches the file.
   */
  private void updateLastModifiedFile()
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "updateLastModifiedFile", "", "", "Method started");

    try
    {
      Calendar lastModifiedTimeStamp = Calendar.getInstance();
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
      String timeStamp = sdf.format(lastModifiedTimeStamp.getTime());

      // Updating the shared Properties object keeps any other keys loaded from the file, because
      // store writes the whole set back.
      lastModifiedProp.setProperty("LAST_MODIFIED_DATE", timeStamp);
      lastModifiedProp.setProperty("USER_NAME", loginName);
      FileOutputStream outFile = new FileOutputStream(propFile);
      lastModifiedProp.store(outFile, null);

      lastModifiedDateFromProp = timeStamp;
      loginNameFromProp = loginName;
      lastModifiedDate = timeStamp;
      if(debugLevel > 0)
        Log.debugLogAlways(className, "updateLastModifiedFile", "", "", "After Updating lastModifiedDateFromProp =" + lastModifiedDateFromProp + "loginNameFromProp = " + loginName + ", lastModifiedDate=" + lastModifiedDate);
      outFile.close();
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "updateLastModifiedFile", "", "", "Exception in ", ex);
    }

  }

  /**
   * Wraps the outcome in a TopologyStatus and serializes it with Gson, which omits null fields by
   * default, so unused slots such as the tier and server status do not appear. It reports the
   * handler's lastModifiedDate: the new stamp after a write, or the client's old stamp on Refresh.
   */
  private String createResponseStatusJson(String operation, String status, String causeName, String toploStatus, JsonObject tier, JsonObject server)
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "createResponseStatusJson", "", "", "Method started, Operation = " + operation + "Status = " + status + ", lastModifiedDate=" + lastModifiedDate 
              + " , User=" + loginName + ", TopologyStatus =" + toploStatus + " ,TierStatus=" + tier + ", ServerStatus="+ server);
    
    TopologyStatus topologyStatus = new TopologyStatus();
    try
    {
      topologyStatus.setOperationName(operation);
      topologyStatus.setStatus(status);
      topologyStatus.setCause(causeName);
      topologyStatus.setLastModificationDate(lastModifiedDate);
      topologyStatus.setLoginUser(loginName);
      topologyStatus.setTierStatus(tier);
      topologyStatus.setServerStatus(server);
      topologyStatus.setTopoStatus(toploStatus);
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "createResponseStatusJson", "", "", "Exception in ", ex);
    }

    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    return gson.toJson(topologyStatus);

  }
  
  public static void main(String[] args)
  {
  }
  
  public String getLoginName() {
    return loginName;
  }

  public void setLoginName(String loginName) {
    this.loginName = loginName;
  }

  public String getLastModifiedDate() {
    return lastModifiedDate;
  }

  /**
   * Must hold the client's stamp in MM/dd/yy HH:mm:ss form before a mutating call, or the
   * comparison fails and Refresh is returned.
   */
  public void setLastModifiedDate(String lastModifiedDate) {
    this.lastModifiedDate = lastModifiedDate;
  }
  
  public String getURLName()
  {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "getURLName", "", "", "getting URL Name:" + URLName);
    
    return URLName;
  }

  /**
   * Takes effect on the next push, because the URL is rebuilt from this field at each send.
   */
  public void setURLName(String uRLName) {
    if(debugLevel > 0)
      Log.debugLogAlways(className, "getURLName", "", "", "Setting URL Name:" + uRLName);
    
    URLName = uRLName;
  }
    
}
