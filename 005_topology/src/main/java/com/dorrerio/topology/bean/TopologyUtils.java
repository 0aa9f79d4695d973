/*
 * Keeps one named topology's tiers, servers, instances and DB instances in its conf files and
 * mirrors the first three into MongoDB. Each add, modify or delete takes a TopologyDTO, checks it
 * against a fresh read of the files under one class-wide lock, rewrites the changed conf file and
 * then rebuilds all three MongoDB collections of the topology from the files, so the files are the
 * source and MongoDB a copy. Failures are reported by appending text to a StringBuffer rather than
 * by exceptions, except for MongoDB errors, which pass through. Reads come from the files or from
 * MongoDB, where a topology found only in files is loaded first; whole topologies are created,
 * renamed and deleted together with their collections, and rename and delete are refused while the
 * topology is listed as running.
 */
package com.dorrerio.topology.bean;

import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.mongodb.MongoTimeoutException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import org.bson.Document;

import pac1.Bean.Config;
import pac1.Bean.Log;

/**
 * Store of one topology. Its tiers, servers, instances and DB instances are pipe-separated lines
 * (the entities' toString layout, '#' for comments) in Tier.conf, Server.conf, Instance.conf and
 * DBInstance.conf under $NS_WDIR/topology/&lt;name&gt;, and the highest id given so far of each
 * kind is kept in .id_topology.properties there (-1 when none).
 *
 * Every change of tiers, servers or instances is also stored in MongoDB (DBManagerFactory), in
 * the collections topology_&lt;name&gt;_tier, _server and _instance, one document per entity
 * with the keys of TopologyConstants; that is what sourceLevel 1 reads. A topology that exists
 * only in files (shipped or copied) is loaded into MongoDB when it is first read or listed.
 *
 * A topology is running while a line "&lt;name&gt;|&lt;user&gt;" stands in
 * $NS_WDIR/topology/.runningTopologies, which the test that uses it writes.
 */
public class TopologyUtils
{
  private static final String className = "TopologyUtils";
  private static final String TIER_FILE = "Tier.conf";
  private static final String SERVER_FILE = "Server.conf";
  private static final String INSTANCE_FILE = "Instance.conf";
  private static final String DBINSTANCE_FILE = "DBInstance.conf";
  private static final String ID_FILE = ".id_topology.properties";
  /**
   * Lives in the base directory beside the topology directories; being a file, it is never taken
   * for a topology by the directory scans, which keep directories only.
   */
  private static final String RUNNING_FILE = ".runningTopologies";
  /**
   * Keys of the id file; raiseId keeps each one at least as high as the largest id in its conf
   * file.
   */
  private static final String PROP_TIER_ID = "TIER_ID";
  private static final String PROP_SERVER_ID = "SERVER_ID";
  private static final String PROP_INSTANCE_ID = "INSTANCE_ID";
  private static final String PROP_DBINSTANCE_ID = "DBINSTANCE_ID";

  /** Document keys of each component, in the order of the fields of its conf line. */
  private static final String[] TIER_KEYS = {TopologyConstants.NAME, TopologyConstants.ID, TopologyConstants.DESCRIPTION, TopologyConstants.TIER_DEPTH};
  private static final String[] SERVER_KEYS = {TopologyConstants.NAME, TopologyConstants.DISPLAY_NAME, TopologyConstants.ID,
      TopologyConstants.TIER_ID, TopologyConstants.USE_CMON, TopologyConstants.SSH_ENABLE, TopologyConstants.USERNAME,
      TopologyConstants.PASSWORD, TopologyConstants.JAVA_HOME, TopologyConstants.CAV_MON_HOME, TopologyConstants.IS_AGENTLESS,
      TopologyConstants.MACHINE_TYPE, TopologyConstants.AUTO_SCALE, TopologyConstants.DISCOVERY_TIME,
      TopologyConstants.LAST_CONNECTED_TIME, TopologyConstants.LAST_DISCONNECTED_TIME, TopologyConstants.INACTIVE};
  /**
   * The last key is a literal rather than a TopologyConstants name; a conf line with fewer fields
   * than keys simply leaves the trailing keys out of its document.
   */
  private static final String[] INSTANCE_KEYS = {TopologyConstants.NAME, TopologyConstants.DISPLAY_NAME, TopologyConstants.DESCRIPTION,
      TopologyConstants.INSTANCE_TYPE, TopologyConstants.ID, TopologyConstants.SERVER_ID, TopologyConstants.TIER_ID,
      TopologyConstants.USERNAME, TopologyConstants.INST_PASSWORD, TopologyConstants.INSTANCE_APPNAME, TopologyConstants.BCI_PORT,
      TopologyConstants.JMX_PORT, TopologyConstants.JAVA_VERSION, TopologyConstants.JVM_TYPE, TopologyConstants.SEARCH_PATTERN,
      TopologyConstants.GC_FILE_NAME, TopologyConstants.DISCOVERY_TIME, TopologyConstants.LAST_CONNECTED_TIME,
      TopologyConstants.LAST_DISCONNECTED_TIME, TopologyConstants.INACTIVE, "instUsedBy"};

  /** Agent type of each bit of an instance type, lowest bit first. */
  private static final String[] INSTANCE_TYPES = {"JAVA", "NODEJS", "DOTNET", "PHP", "PYTHON"};

  /** Conf files of all topologies are changed one request at a time. */
  private static final Object LOCK = new Object();

  /**
   * Names the directory under the base path and the middle part of the MongoDB collection names;
   * with the empty default of the no-argument constructor, the conf paths point at the base
   * directory itself.
   */
  private String topologyName = "";
  /**
   * Above 0 it turns on the debug log lines of readConf, addEntity and changeEntity.
   */
  private int debugLevel = 0;
  /**
   * Passed on to the instances made for other topologies and written in the delete log; the
   * running checks here pass a null user, so it does not limit them.
   */
  private String loginName = "root";
  /**
   * Per-object copy of the id file; initIdPropertyFile replaces it and storePropertiesIntoFile
   * writes it, so they are called in that order.
   */
  private Properties idProperties = new Properties();

  /**
   * Leaves the topology name empty, which fits the calls that span all topologies, such as
   * getTopologyNameList and deleteAllTopologies.
   */
  public TopologyUtils()
  {
  }

  public TopologyUtils(String topologyName, int debugLevel)
  {
    this(topologyName, debugLevel, "root");
  }

  public TopologyUtils(String topologyName, int debugLevel, String loginName)
  {
    this.topologyName = topologyName;
    this.debugLevel = debugLevel;
    this.loginName = loginName;
  }

  private static String topologyBasePath()
  {
    return Config.getWorkPath() + "/topology";
  }

  /**
   * Only builds the path; nothing is created here, so readers check existence and writers call
   * createFileAndChangePermission first.
   */
  private File confFile(String fileName)
  {
    return new File(topologyBasePath() + "/" + topologyName, fileName);
  }

  // ---------------------------------------------------------------- conf files

  public ArrayList<Tier> createTierDataArrayList(StringBuffer errMsg)
  {
    // Each of the four readers rereads its file from disk on every call; nothing is cached between
    // calls.
    return readConf(TIER_FILE, errMsg);
  }

  public ArrayList<Server> createServerDataArrayList(StringBuffer errMsg)
  {
    return readConf(SERVER_FILE, errMsg);
  }

  public ArrayList<Instance> createInstanceDataArrayList(StringBuffer errMsg)
  {
    return readConf(INSTANCE_FILE, errMsg);
  }

  public ArrayList<DBInstance> createDBInstanceDataArrayList(StringBuffer errMsg)
  {
    return readConf(DBINSTANCE_FILE, errMsg);
  }

  /**
   * The entities of one conf file in file order; a missing file gives an empty list. A line that
   * does not parse, or repeats an id, is left out and named in errMsg.
   */
  @SuppressWarnings("unchecked")
  private <T> ArrayList<T> readConf(String fileName, StringBuffer errMsg)
  {
    ArrayList<T> list = new ArrayList<T>();
    File file = confFile(fileName);
    if (!file.exists())
      return list;

    // Only the first line with a given id is kept; e.g. two tier lines with id 3 give one tier and
    // one "Duplicate id" message.
    HashSet<Integer> ids = new HashSet<Integer>();
    try
    {
      for (String line : Files.readAllLines(file.toPath()))
      {
        // A comment must start with '#' in the first column; a '#' after leading spaces is parsed
        // as data.
        if (line.startsWith("#") || line.trim().isEmpty())
          continue;
        Object entity = parseLine(fileName, line);
        // Messages are appended without a separator; callers such as readAllConf detect a fault by
        // the buffer growing, not by its text.
        if (entity == null)
          errMsg.append("Invalid format of " + fileName + " = " + line + " for topology " + topologyName);
        else if (!ids.add(idOf(entity)))
          errMsg.append("Duplicate id in " + fileName + " = " + line + " for topology " + topologyName);
        else
          list.add((T) entity);
      }
    }
    catch (IOException e)
    {
      // readAllLines fails before any line is parsed, so a read error returns an empty list along
      // with the message.
      Log.stackTraceLog(className, "readConf", "", "", "Error in reading " + file, e);
      errMsg.append("Error in reading " + fileName + " for topology " + topologyName);
    }
    if (debugLevel > 0)
      Log.debugLogAlways(className, "readConf", "", "", fileName + " of topology " + topologyName + " has " + list.size() + " entries");
    return list;
  }

  /** The entity of a conf line, or null when the line does not have its fields. */
  private static Object parseLine(String fileName, String line)
  {
    // Dispatches on the file name; any name other than the first three is read as a DBInstance
    // line, so a new conf kind needs its own branch here and in idOf.
    if (TIER_FILE.equals(fileName))
    {
      Tier tier = new Tier();
      return tier.setData(line) ? tier : null;
    }
    if (SERVER_FILE.equals(fileName))
    {
      Server server = new Server(false);
      return server.setData(line) ? server : null;
    }
    if (INSTANCE_FILE.equals(fileName))
    {
      Instance instance = new Instance(false);
      return instance.setData(line) ? instance : null;
    }
    DBInstance dbInstance = new DBInstance(false);
    return dbInstance.setDBInstanceData(line) ? dbInstance : null;
  }

  /**
   * Mirrors parseLine's types: anything that is not a Tier, Server or Instance is cast to
   * DBInstance.
   */
  private static int idOf(Object entity)
  {
    if (entity instanceof Tier)
      return ((Tier) entity).getTierId();
    if (entity instanceof Server)
      return ((Server) entity).getServerId();
    if (entity instanceof Instance)
      return ((Instance) entity).getInstanceId();
    return ((DBInstance) entity).getInstanceId();
  }

  /** The conf line of an entity, with times always written as milliseconds. */
  private static String confLine(Object entity)
  {
    if (entity instanceof Server)
    {
      Server server = (Server) entity;
      // The flag is switched off only for the toString call and put back afterwards, so the
      // entity's own setting is the same after the call as before it.
      boolean flag = server.isDateConverttoDate;
      server.isDateConverttoDate = false;
      String line = server.toString();
      server.isDateConverttoDate = flag;
      return line;
    }
    if (entity instanceof Instance)
    {
      Instance instance = (Instance) entity;
      boolean flag = instance.isDateConverttoDate;
      instance.isDateConverttoDate = false;
      String line = instance.toString();
      instance.isDateConverttoDate = flag;
      return line;
    }
    if (entity instanceof DBInstance)
    {
      DBInstance dbInstance = (DBInstance) entity;
      boolean flag = dbInstance.isDateConverttoDate;
      dbInstance.isDateConverttoDate = false;
      String line = dbInstance.toString();
      dbInstance.isDateConverttoDate = flag;
      return line;
    }
    // Tiers, and any other type, are written by their plain toString.
    return entity.toString();
  }

  // ---------------------------------------------------------------- adding

  public TopologyDTO addTierInTopology(TopologyDTO topologyDTO)
  {
    Tier tier = topologyDTO.getTier();
    StringBuffer errMsg = topologyDTO.getErrMsg();
    // The whole check-then-append runs under the class-wide lock, so two requests cannot both pass
    // the duplicate check and add the same id.
    synchronized (LOCK)
    {
      ConfData conf;
      if (tier == null)
        errMsg.append("Tier is not set");
      else if ((conf = readAllConf(errMsg)) != null)
      {
        for (Tier each : conf.tiers)
        {
          // A tier is refused when either its id or its exact, case-sensitive name is already
          // present.
          if (each.getTierId() == tier.getTierId() || each.getTierName().equals(tier.getTierName()))
          {
            errMsg.append("Tier " + tier.getTierName() + " or tier id " + tier.getTierId() + " already exists in topology " + topologyName);
            return topologyDTO;
          }
        }
        addEntity(TIER_FILE, tier, topologyDTO);
      }
    }
    return topologyDTO;
  }

  public TopologyDTO addServerInTopology(TopologyDTO topologyDTO)
  {
    Server server = topologyDTO.getServer();
    StringBuffer errMsg = topologyDTO.getErrMsg();
    synchronized (LOCK)
    {
      ConfData conf;
      if (server == null)
        errMsg.append("Server is not set");
      else if ((conf = readAllConf(errMsg)) != null && hasTier(conf, server.getTierId(), errMsg))
      {
        for (Server each : conf.servers)
        {
          // Server names need only be unique within their tier: the same name under another tier
          // id is accepted, but any reuse of a server id is not.
          if (each.getServerId() == server.getServerId()
              || (each.getTierId() == server.getTierId() && each.getServerName().equals(server.getServerName())))
          {
            errMsg.append("Server " + server.getServerName() + " or server id " + server.getServerId() + " already exists in topology " + topologyName);
            return topologyDTO;
          }
        }
        addEntity(SERVER_FILE, server, topologyDTO);
      }
    }
    return topologyDTO;
  }

  public TopologyDTO addInstanceInTopology(TopologyDTO topologyDTO)
  {
    Instance instance = topologyDTO.getInstance();
    StringBuffer errMsg = topologyDTO.getErrMsg();
    synchronized (LOCK)
    {
      ConfData conf;
      if (instance == null)
        errMsg.append("Instance is not set");
      else if ((conf = readAllConf(errMsg)) != null && hasServer(conf, instance.getTierId(), instance.getServerId(), errMsg))
      {
        // The parent check needs one server line matching both the tier id and the server id, so
        // an instance naming a server under the wrong tier is refused; instance names need only be
        // unique per server.
        for (Instance each : conf.instances)
        {
          if (each.getInstanceId() == instance.getInstanceId()
              || (each.getServerId() == instance.getServerId() && each.getInstanceName().equals(instance.getInstanceName())))
          {
            errMsg.append("Instance " + instance.getInstanceName() + " or instance id " + instance.getInstanceId() + " already exists in topology " + topologyName);
            return topologyDTO;
          }
        }
        addEntity(INSTANCE_FILE, instance, topologyDTO);
      }
    }
    return topologyDTO;
  }

  public TopologyDTO addDBInstanceInTopology(TopologyDTO topologyDTO)
  {
    DBInstance dbInstance = topologyDTO.getDBInstance();
    StringBuffer errMsg = topologyDTO.getErrMsg();
    synchronized (LOCK)
    {
      ConfData conf;
      if (dbInstance == null)
        errMsg.append("DB instance is not set");
      else if ((conf = readAllConf(errMsg)) != null && hasServer(conf, dbInstance.getTierId(), dbInstance.getServerId(), errMsg))
      {
        // DB instances are checked only against other DB instances, so an instance and a DB
        // instance on one server may share an id or a name.
        for (DBInstance each : conf.dbInstances)
        {
          if (each.getInstanceId() == dbInstance.getInstanceId()
              || (each.getServerId() == dbInstance.getServerId() && each.getInstanceName().equals(dbInstance.getInstanceName())))
          {
            errMsg.append("DB instance " + dbInstance.getInstanceName() + " or id " + dbInstance.getInstanceId() + " already exists in topology " + topologyName);
            return topologyDTO;
          }
        }
        addEntity(DBINSTANCE_FILE, dbInstance, topologyDTO);
      }
    }
    return topologyDTO;
  }

  /** The entities of the four conf files of the topology, each file read once. */
  private static final class ConfData
  {
    /**
     * Filled only by readAllConf and used for a single add request.
     */
    ArrayList<Tier> tiers;
    ArrayList<Server> servers;
    ArrayList<Instance> instances;
    ArrayList<DBInstance> dbInstances;
  }

  /** The topology's conf files, or null when one of them does not read without a fault. */
  private ConfData readAllConf(StringBuffer errMsg)
  {
    // Success is judged by whether the buffer grew: a message already there before the call does
    // not count, but any new message from any of the four files, even a duplicate-id line in an
    // unrelated file, makes the add refuse.
    int length = errMsg.length();
    ConfData conf = new ConfData();
    conf.tiers = createTierDataArrayList(errMsg);
    conf.servers = createServerDataArrayList(errMsg);
    conf.instances = createInstanceDataArrayList(errMsg);
    conf.dbInstances = createDBInstanceDataArrayList(errMsg);
    return errMsg.length() == length ? conf : null;
  }

  private boolean hasTier(ConfData conf, int tierId, StringBuffer errMsg)
  {
    for (Tier tier : conf.tiers)
      if (tier.getTierId() == tierId)
        return true;
    errMsg.append("Tier id " + tierId + " does not exist in topology " + topologyName);
    return false;
  }

  private boolean hasServer(ConfData conf, int tierId, int serverId, StringBuffer errMsg)
  {
    for (Server server : conf.servers)
      if (server.getTierId() == tierId && server.getServerId() == serverId)
        return true;
    errMsg.append("Server id " + serverId + " of tier id " + tierId + " does not exist in topology " + topologyName);
    return false;
  }

  private void addEntity(String fileName, Object entity, TopologyDTO topologyDTO)
  {
    File file = confFile(fileName);
    try
    {
      // Creates the file when the topology directory lacks it, and resets owner and mode on every
      // add.
      createFileAndChangePermission(file);
      // The file is read whole and rewritten with the new line at the end, so comment and blank
      // lines stay where they were.
      List<String> lines = Files.readAllLines(file.toPath());
      lines.add(confLine(entity));
      Files.write(file.toPath(), lines);
      // initIdPropertyFile rereads the conf files after the write, so the new id already counts;
      // e.g. a stored TIER_ID of 4 and a new tier with id 7 leave TIER_ID=7.
      initIdPropertyFile();
      storePropertiesIntoFile();
      // storeInMongo runs after the conf and id files are written; an exception from it, such as
      // MongoTimeoutException, reaches the caller with the files already changed and status not
      // yet set.
      if (!DBINSTANCE_FILE.equals(fileName))
        storeInMongo();
      // Status is only ever set to true; on a refusal or an error it keeps the value the DTO
      // already had, so errMsg is what shows a failure.
      topologyDTO.setStatus(true);
      if (debugLevel > 0)
        Log.debugLogAlways(className, "addEntity", "", "", "Added to " + fileName + " of topology " + topologyName);
    }
    catch (IOException e)
    {
      Log.stackTraceLog(className, "addEntity", "", "", "Error in writing " + file, e);
      topologyDTO.getErrMsg().append("Error in writing " + fileName + " for topology " + topologyName);
    }
  }

  // ---------------------------------------------------------------- modifying and deleting

  public TopologyDTO updateTierInTopology(TopologyDTO topologyDTO, String operation)
  {
    Tier tier = topologyDTO.getTier();
    // A null entity is passed with id 0; changeEntity refuses it before the id is used.
    return changeEntity(TIER_FILE, "Tier", tier, tier == null ? 0 : tier.getTierId(), operation, topologyDTO);
  }

  public TopologyDTO updateServerInTopology(TopologyDTO topologyDTO, String operation)
  {
    Server server = topologyDTO.getServer();
    return changeEntity(SERVER_FILE, "Server", server, server == null ? 0 : server.getServerId(), operation, topologyDTO);
  }

  public TopologyDTO updateInstanceInTopology(TopologyDTO topologyDTO, String operation)
  {
    Instance instance = topologyDTO.getInstance();
    return changeEntity(INSTANCE_FILE, "Instance", instance, instance == null ? 0 : instance.getInstanceId(), operation, topologyDTO);
  }

  public TopologyDTO updateDBInstanceInTopology(TopologyDTO topologyDTO, String operation)
  {
    DBInstance dbInstance = topologyDTO.getDBInstance();
    return changeEntity(DBINSTANCE_FILE, "DB instance", dbInstance, dbInstance == null ? 0 : dbInstance.getInstanceId(), operation, topologyDTO);
  }

  /** Replaces (MODIFY) or removes (DELETE) the line with the entity's id. */
  private TopologyDTO changeEntity(String fileName, String kind, Object entity, int id, String operation, TopologyDTO topologyDTO)
  {
    StringBuffer errMsg = topologyDTO.getErrMsg();
    if (entity == null)
    {
      errMsg.append(kind + " is not set");
      return topologyDTO;
    }
    // The operation must be exactly "MODIFY" or "DELETE", case-sensitive; any other value, null
    // included, is refused before the file is read.
    if (!"MODIFY".equals(operation) && !"DELETE".equals(operation))
    {
      errMsg.append("Invalid operation " + operation + " for " + kind);
      return topologyDTO;
    }

    // The checks above touch no file and run outside the lock; only the read-modify-write below is
    // serialized.
    File file = confFile(fileName);
    synchronized (LOCK)
    {
      try
      {
        // A missing file gives an empty list, which ends as the "does not exist" message.
        List<String> lines = file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
        int index = -1;
        // Stops at the first line whose parsed id matches; lines that do not parse are skipped
        // here rather than reported as in readConf.
        for (int i = 0; i < lines.size() && index < 0; i++)
        {
          String line = lines.get(i);
          Object stored = (line.startsWith("#") || line.trim().isEmpty()) ? null : parseLine(fileName, line);
          if (stored != null && idOf(stored) == id)
            index = i;
        }
        if (index < 0)
        {
          errMsg.append(kind + " id " + id + " does not exist in topology " + topologyName);
          return topologyDTO;
        }

        // MODIFY puts the new line at the old position, keeping file order, and since the line is
        // found by the entity's own id it cannot change an id; unlike the add methods, no name or
        // parent check runs. DELETE removes by position and only that line, so servers or
        // instances under a deleted tier or server stay in their files.
        if ("MODIFY".equals(operation))
          lines.set(index, confLine(entity));
        else
          lines.remove(index);
        // The id file is not touched here, so it keeps the highest id even after that entity is
        // deleted.
        Files.write(file.toPath(), lines);
        if (!DBINSTANCE_FILE.equals(fileName))
          storeInMongo();
        topologyDTO.setStatus(true);
        if (debugLevel > 0)
          Log.debugLogAlways(className, "changeEntity", "", "", operation + " of " + kind + " id " + id + " in topology " + topologyName);
      }
      catch (IOException e)
      {
        Log.stackTraceLog(className, "changeEntity", "", "", "Error in writing " + file, e);
        errMsg.append("Error in writing " + fileName + " for topology " + topologyName);
      }
    }
    return topologyDTO;
  }

  // ---------------------------------------------------------------- ids

  /** Loads the id file and raises each id to the highest one found in the conf files. */
  public void initIdPropertyFile()
  {
    // A fresh Properties replaces the old one, so keys dropped from the file do not linger from an
    // earlier load.
    idProperties = new Properties();
    File file = confFile(ID_FILE);
    if (file.exists())
    {
      try (FileInputStream in = new FileInputStream(file))
      {
        idProperties.load(in);
      }
      catch (IOException e)
      {
        // On a read error the set stays empty and each id falls back to the largest in its conf
        // file, or -1.
        Log.stackTraceLog(className, "initIdPropertyFile", "", "", "Error in reading " + file, e);
      }
    }
    // Messages from rereading are dropped; a line that does not parse simply does not count toward
    // the maximum.
    StringBuffer ignored = new StringBuffer();
    raiseId(PROP_TIER_ID, createTierDataArrayList(ignored));
    raiseId(PROP_SERVER_ID, createServerDataArrayList(ignored));
    raiseId(PROP_INSTANCE_ID, createInstanceDataArrayList(ignored));
    raiseId(PROP_DBINSTANCE_ID, createDBInstanceDataArrayList(ignored));
  }

  private void raiseId(String prop, ArrayList<?> entities)
  {
    int max;
    try
    {
      // A missing or non-numeric value counts as -1; e.g. TIER_ID=5 with tiers 2 and 9 gives 9,
      // and TIER_ID=abc with no tiers gives -1.
      max = Integer.parseInt(idProperties.getProperty(prop, "-1").trim());
    }
    catch (NumberFormatException e)
    {
      max = -1;
    }
    // The value only rises: a stored 12 stays 12 even when the entity with id 12 is gone.
    for (Object entity : entities)
      max = Math.max(max, idOf(entity));
    idProperties.setProperty(prop, String.valueOf(max));
  }

  public void storePropertiesIntoFile()
  {
    File file = confFile(ID_FILE);
    // Creates the file and sets its owner and mode before the stream opens; the stream then
    // truncates and rewrites it whole.
    createFileAndChangePermission(file);
    try (FileOutputStream out = new FileOutputStream(file))
    {
      idProperties.store(out, "Highest id given in topology " + topologyName);
    }
    catch (IOException e)
    {
      Log.stackTraceLog(className, "storePropertiesIntoFile", "", "", "Error in writing " + file, e);
    }
  }

  // ---------------------------------------------------------------- MongoDB

  private String collectionName(String component)
  {
    // The topology name goes into the collection name unchanged, between the fixed prefix and the
    // component suffix.
    return TopologyConstants.TOPOLOGY_UNDERSCORE + topologyName + TopologyConstants.UNDERSCORE_SEPARATOR + component;
  }

  private static ArrayList<String> collectionNames(MongoDatabase database)
  {
    return database.listCollectionNames().into(new ArrayList<String>());
  }

  /** Writes the topology's tiers, servers and instances from its conf files to MongoDB. */
  private void storeInMongo() throws MongoTimeoutException
  {
    // All three collections are rebuilt from the conf files, not just the changed entity, so after
    // each change MongoDB matches the files.
    MongoDatabase database = DBManagerFactory.getDBManagerInstance().getDatabase();
    StringBuffer ignored = new StringBuffer();
    ArrayList<Tier> tiers = createTierDataArrayList(ignored);
    ArrayList<Server> servers = createServerDataArrayList(ignored);

    ArrayList<Document> tierDocs = new ArrayList<Document>();
    for (Tier tier : tiers)
      tierDocs.add(toDocument(TIER_KEYS, tier));

    ArrayList<Document> serverDocs = new ArrayList<Document>();
    for (Server server : servers)
      serverDocs.add(toDocument(SERVER_KEYS, server).append(TopologyConstants.TIER_NAME, tierName(tiers, server.getTierId())));

    ArrayList<Document> instanceDocs = new ArrayList<Document>();
    for (Instance instance : createInstanceDataArrayList(ignored))
    {
      // The loop does not stop at a match, so the last server with that id gives the name; only
      // the server id is compared, not the tier id.
      String serverName = "NA";
      for (Server server : servers)
        if (server.getServerId() == instance.getServerId())
          serverName = server.getServerName();
      instanceDocs.add(toDocument(INSTANCE_KEYS, instance).append(TopologyConstants.TIER_NAME, tierName(tiers, instance.getTierId()))
          .append(TopologyConstants.SERVER_NAME, serverName));
    }

    // Collection names are listed once and shared by the three replaces.
    ArrayList<String> existing = collectionNames(database);
    replaceDocuments(database, existing, collectionName(TopologyConstants.COMPONENT_TIER), tierDocs);
    replaceDocuments(database, existing, collectionName(TopologyConstants.COMPONENT_SERVER), serverDocs);
    replaceDocuments(database, existing, collectionName(TopologyConstants.COMPONENT_INSTANCE), instanceDocs);
  }

  private static String tierName(ArrayList<Tier> tiers, int tierId)
  {
    for (Tier tier : tiers)
      if (tier.getTierId() == tierId)
        return tier.getTierName();
    return "NA";
  }

  private static Document toDocument(String[] keys, Object entity)
  {
    // A limit of -1 keeps trailing empty fields, so a line ending in "|" still lines up with the
    // keys; every value, ids included, is stored as a string.
    String[] fields = confLine(entity).split("\\|", -1);
    Document document = new Document();
    for (int i = 0; i < keys.length && i < fields.length; i++)
      document.append(keys[i], fields[i]);
    return document;
  }

  private static void replaceDocuments(MongoDatabase database, ArrayList<String> existing, String name, ArrayList<Document> documents)
  {
    // An empty topology still needs its tier collection, since getTopologyNameList and
    // loadIntoMongoIfMissing look for that name, and MongoDB creates a collection implicitly only
    // on a first insert, which never happens for an empty list.
    if (!existing.contains(name))
      database.createCollection(name);
    MongoCollection<Document> collection = database.getCollection(name);
    // An empty filter clears the collection; the delete and the insert are two separate
    // operations, so a reader in between sees it empty.
    collection.deleteMany(new Document());
    // insertMany is skipped for an empty list, which the driver does not accept.
    if (!documents.isEmpty())
      collection.insertMany(documents);
  }

  /**
   * Dropping a collection that does not exist does nothing in MongoDB, so this runs even for a
   * topology that was only in files.
   */
  private void dropFromMongo()
  {
    MongoDatabase database = DBManagerFactory.getDBManagerInstance().getDatabase();
    database.getCollection(collectionName(TopologyConstants.COMPONENT_TIER)).drop();
    database.getCollection(collectionName(TopologyConstants.COMPONENT_SERVER)).drop();
    database.getCollection(collectionName(TopologyConstants.COMPONENT_INSTANCE)).drop();
  }

  /** Loads a topology that has conf files but no collections yet into MongoDB. */
  private void loadIntoMongoIfMissing()
  {
    // Keyed on Tier.conf and the tier collection only: a topology whose tier collection exists is
    // taken as loaded. The check runs outside the lock, so two callers may both store, the second
    // rewriting the same content.
    if (confFile(TIER_FILE).exists()
        && !collectionNames(DBManagerFactory.getDBManagerInstance().getDatabase()).contains(collectionName(TopologyConstants.COMPONENT_TIER)))
    {
      synchronized (LOCK)
      {
        storeInMongo();
      }
    }
  }

  /** Tiers from MongoDB; with a tier name, only that tier. */
  public ArrayList<Tier> createTierDataArrayListFromMongo(StringBuffer errMsg, String tierName) throws MongoTimeoutException
  {
    return readMongo(TopologyConstants.COMPONENT_TIER, TIER_KEYS, TIER_FILE, TopologyConstants.NAME, tierName, errMsg);
  }

  /** Servers from MongoDB; with a tier name, only the servers of that tier. */
  public ArrayList<Server> createServerDataArrayListFromMongo(StringBuffer errMsg, String tierName) throws MongoTimeoutException
  {
    return readMongo(TopologyConstants.COMPONENT_SERVER, SERVER_KEYS, SERVER_FILE, TopologyConstants.TIER_NAME, tierName, errMsg);
  }

  public ArrayList<Instance> createInstanceDataArrayListFromMongo(StringBuffer errMsg) throws MongoTimeoutException
  {
    return readMongo(TopologyConstants.COMPONENT_INSTANCE, INSTANCE_KEYS, INSTANCE_FILE, null, null, errMsg);
  }

  @SuppressWarnings("unchecked")
  private <T> ArrayList<T> readMongo(String component, String[] keys, String fileName, String filterKey, String filterValue, StringBuffer errMsg)
  {
    loadIntoMongoIfMissing();
    // Equality on a string field; e.g. tier name "T1" on servers matches only documents whose
    // TIER_NAME is exactly "T1".
    Document filter = filterValue == null ? new Document() : new Document(filterKey, filterValue);
    ArrayList<T> list = new ArrayList<T>();
    for (Document document : DBManagerFactory.getDBManagerInstance().getDatabase().getCollection(collectionName(component)).find(filter))
    {
      StringBuilder line = new StringBuilder();
      // Fields are joined in key order and the join stops at the first missing key, so a document
      // lacking one key loses that field and all after it, and the shorter line may then fail to
      // parse.
      for (int i = 0; i < keys.length && document.get(keys[i]) != null; i++)
        line.append(i == 0 ? "" : "|").append(document.get(keys[i]));
      // Documents go back through the conf-line parser, so MongoDB and file reads give the same
      // entity types; the added TIER_NAME and SERVER_NAME keys are not in the key arrays and are
      // left out.
      Object entity = parseLine(fileName, line.toString());
      if (entity == null)
        errMsg.append("Invalid " + component + " in MongoDB = " + line + " for topology " + topologyName);
      else
        list.add((T) entity);
    }
    return list;
  }

  /** Names of all topologies in MongoDB, after loading those that so far are only in files. */
  public ArrayList<String> getTopologyNameList() throws MongoTimeoutException
  {
    // Every visible directory under the base path is tried as a topology; one without Tier.conf is
    // passed over by loadIntoMongoIfMissing.
    File[] dirs = new File(topologyBasePath()).listFiles();
    if (dirs != null)
    {
      for (File dir : dirs)
        if (dir.isDirectory() && !dir.isHidden())
          new TopologyUtils(dir.getName(), debugLevel, loginName).loadIntoMongoIfMissing();
    }

    String prefix = TopologyConstants.TOPOLOGY_UNDERSCORE;
    String suffix = TopologyConstants.UNDERSCORE_SEPARATOR + TopologyConstants.COMPONENT_TIER;
    ArrayList<String> names = new ArrayList<String>();
    // Only the known prefix and suffix are cut off, so a name holding the separator survives; e.g.
    // topology "a_b" is stored as topology_a_b_tier and listed again as "a_b".
    for (String name : collectionNames(DBManagerFactory.getDBManagerInstance().getDatabase()))
      if (name.startsWith(prefix) && name.endsWith(suffix) && name.length() > prefix.length() + suffix.length())
        names.add(name.substring(prefix.length(), name.length() - suffix.length()));
    // Natural String order, so upper-case names come before lower-case ones.
    Collections.sort(names);
    return names;
  }

  // ---------------------------------------------------------------- topologies

  /** Creates the empty conf files and the id file of a new topology, whose directory exists. */
  public void createFilesForTopology(StringBuffer errMsg)
  {
    synchronized (LOCK)
    {
      // Tier.conf alone marks an existing topology; when it is missing, any of the other files
      // already present are kept and only the missing ones are made.
      if (confFile(TIER_FILE).exists())
      {
        errMsg.append("Topology " + topologyName + " already exists");
        return;
      }
      for (String fileName : new String[] {TIER_FILE, SERVER_FILE, INSTANCE_FILE, DBINSTANCE_FILE})
      {
        // A failure midway leaves the files made so far in place.
        if (!createFileAndChangePermission(confFile(fileName)))
        {
          errMsg.append("Error in creating " + fileName + " for topology " + topologyName);
          return;
        }
      }
      // With empty conf files and no id file, every id starts at -1.
      initIdPropertyFile();
      storePropertiesIntoFile();
      // Creates the three empty collections, which makes the new topology appear in
      // getTopologyNameList.
      storeInMongo();
    }
  }

  public void deleteTopology(StringBuffer errMsg)
  {
    synchronized (LOCK)
    {
      // A null user means a running line for any user blocks the delete.
      if (isRunningTopology(topologyName, null))
      {
        errMsg.append("Topology " + topologyName + " is used by a running test");
        return;
      }
      File dir = new File(topologyBasePath(), topologyName);
      // A directory that is already gone is not an error, so the collections are still dropped;
      // when deleting fails, the collections stay while any files already removed stay removed.
      if (dir.exists() && !deleteRecursively(dir))
      {
        errMsg.append("Error in deleting topology " + topologyName);
        return;
      }
      dropFromMongo();
      // Logged whatever the debug level is.
      Log.debugLogAlways(className, "deleteTopology", "", "", "Topology " + topologyName + " deleted by " + loginName);
    }
  }

  /**
   * Deletes every topology that no running test uses. When some stay, errMsg starts with
   * "Topologies Not Deleted :" followed by their names.
   */
  public void deleteAllTopologies(StringBuffer errMsg)
  {
    ArrayList<String> kept = new ArrayList<String>();
    StringBuffer deleteErrors = new StringBuffer();
    // Names from MongoDB, after file-only topologies are loaded, and from the directories are
    // merged in a LinkedHashSet, so each is handled once, MongoDB names first.
    LinkedHashSet<String> names = new LinkedHashSet<String>(getTopologyNameList());
    File[] dirs = new File(topologyBasePath()).listFiles();
    if (dirs != null)
      for (File dir : dirs)
        if (dir.isDirectory() && !dir.isHidden())
          names.add(dir.getName());
    for (String name : names)
    {
      // deleteTopology checks again under the lock, so a topology that starts running between
      // these two checks is still refused there.
      if (isRunningTopology(name, null))
        kept.add(name);
      else
        new TopologyUtils(name, debugLevel, loginName).deleteTopology(deleteErrors);
    }
    // E.g. with A running and B failing to delete, errMsg gets "Topologies Not Deleted :A"
    // followed directly by B's delete message.
    if (!kept.isEmpty())
      errMsg.append("Topologies Not Deleted :" + String.join(",", kept));
    errMsg.append(deleteErrors);
  }

  public void renameTopology(StringBuffer errMsg, String newTopologyName)
  {
    synchronized (LOCK)
    {
      if (newTopologyName == null || newTopologyName.trim().isEmpty())
      {
        errMsg.append("Topology Name is not set");
        return;
      }
      if (isRunningTopology(topologyName, null))
      {
        errMsg.append("Topology " + topologyName + " is used by a running test");
        return;
      }
      // An existing file or directory of the new name blocks the rename.
      File newDir = new File(topologyBasePath(), newTopologyName);
      if (newDir.exists())
      {
        errMsg.append("Topology " + newTopologyName + " already exists");
        return;
      }
      // renameTo gives false rather than throwing, e.g. when the source directory is missing, and
      // the collections are then left as they were.
      if (!new File(topologyBasePath(), topologyName).renameTo(newDir))
      {
        errMsg.append("Error in renaming topology " + topologyName + " to " + newTopologyName);
        return;
      }
      // The old name's collections are dropped and rebuilt under the new name from the moved conf
      // files; the id file moves with the directory, and DB instances need nothing since they live
      // only in files.
      dropFromMongo();
      new TopologyUtils(newTopologyName, debugLevel, loginName).storeInMongo();
    }
  }

  private static boolean deleteRecursively(File file)
  {
    // The children's results are not checked; the directory's own delete fails while any child
    // remains, so the returned value covers the whole tree.
    File[] children = file.listFiles();
    if (children != null)
      for (File child : children)
        deleteRecursively(child);
    return file.delete();
  }

  // ---------------------------------------------------------------- static helpers

  /** Creates the file when missing and gives it the product's owner and mode. */
  public static boolean createFileAndChangePermission(File file)
  {
    try
    {
      // A file that is already there counts as success; only a failed create returns false.
      if (!file.exists() && !file.createNewFile())
        return false;
    }
    catch (IOException e)
    {
      Log.stackTraceLog(className, "createFileAndChangePermission", "", "", "Error in creating " + file, e);
      return false;
    }
    // Owner, group and mode are set on every call, not only on creation, so an existing file is
    // brought back to mode 664 each time it passes through here; the outcome of the change is not
    // checked.
    TopologyFileInfo.changeFilePerm(file.getAbsolutePath(), "netstorm", "netstorm", "664");
    return true;
  }

  /**
   * True when $NS_WDIR/topology/.runningTopologies has a line "&lt;topology&gt;|&lt;user&gt;" for
   * this topology and user; a null user matches any user.
   */
  public static boolean isRunningTopology(String topologyName, String loginName)
  {
    File file = new File(topologyBasePath(), RUNNING_FILE);
    if (!file.exists())
      return false;
    try
    {
      for (String line : Files.readAllLines(file.toPath()))
      {
        // The '#' test is on the raw line, the fields come from the trimmed one; e.g. "demo|admin"
        // matches topology demo for user "admin" or a null user, but not for "guest".
        String[] fields = line.trim().split("\\|");
        if (!line.startsWith("#") && fields[0].equals(topologyName)
            && (loginName == null || (fields.length > 1 && fields[1].equals(loginName))))
          return true;
      }
    }
    catch (IOException e)
    {
      // A read error counts as not running, so delete and rename go ahead.
      Log.stackTraceLog(className, "isRunningTopology", "", "", "Error in reading " + file, e);
    }
    return false;
  }

  /**
   * Agent type of an instance type bit mask: bit 0 JAVA, 1 NODEJS, 2 DOTNET, 3 PHP, 4 PYTHON; the
   * lowest set bit wins and a mask with none of them gives "OTHER".
   */
  public static String getInstanceDisplayTypeByBitMask(int instanceType)
  {
    // E.g. 6 has bits 1 and 2 set and gives NODEJS; 32 and 0 set none of bits 0 to 4 and give
    // OTHER.
    for (int i = 0; i < INSTANCE_TYPES.length; i++)
      if ((instanceType & (1 << i)) != 0)
        return INSTANCE_TYPES[i];
    return "OTHER";
  }
}
