/*
 * Holds the state of one topology request and carries it out, where a topology is a tree of tiers,
 * servers, instances and DB instances kept under the work path's topology directory. The caller
 * sets the topology name, the operation name and, for edits, the target tier, server, instance or
 * DB instance, and then calls getTopologyObject. That method re-reads the debug level, builds a
 * TopologyFileParser and a TopologyUtils from the current fields, checks the directory, and hands
 * this object to the helper chosen by the operation name. The read-only lookups walk tierHashMap
 * (tier, then server map, then instance map) in insertion order, and they return either the
 * objects or only their names. Every step reports problems by appending to the shared errMsg
 * buffer, which this class never clears, and bulk deletes reuse the target fields as the current
 * item for each pass of their loops.
 */
package com.dorrerio.topology.bean;

import com.mongodb.MongoTimeoutException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import pac1.Bean.Config;
import pac1.Bean.Log;

public class TopologyDTO implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized objects readable across recompiles, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 3069306424726619204L;

    /**
     * Passed as the class argument to every Log call in this class.
     */
    private static String className = "TopologyDTO";
    /**
     * Maps a topology name to that topology's tier map. Only TOPOLOGY_STRUCTURE_ALL fills it, and
     * that branch calls put on it without creating it, so the caller must set a map before running
     * that operation.
     */
    private LinkedHashMap<String, LinkedHashMap<Integer, Tier>> topologyHashMap = null;
    /**
     * Tier id to Tier, where each Tier holds a server map and each Server an instance map. Every
     * lookup method reads this tree, and a null value means no structure is loaded, so the lookups
     * then return empty lists or null.
     */
    private LinkedHashMap<Integer, Tier> tierHashMap = null;
    private String topologyName = "";
    private String operationName = "";
    /**
     * Set to true here only at the end of a TOPOLOGY_STRUCTURE read that did not throw and did not
     * fall back to the servers file.
     */
    private boolean status = false;
    private boolean dataFromServersFile = false;
    /**
     * Shared message buffer. validateDirectory, the server-id lookup, the reserved-tier checks and
     * the parser and util helpers all append to it. Nothing here empties it, so messages pile up
     * across calls on the same object, and COPY_TOPOLOGY treats any text in it as a failure.
     */
    private StringBuffer errMsg = new StringBuffer();
    /**
     * Filled by LIST_OF_TOPOLOGY and TOPOLOGY_STRUCTURE_ALL with the names the parser returns. It
     * stays null until one of them runs.
     */
    private ArrayList<String> topologyNameList;
    /**
     * Passed to the parser's topology-listing calls to choose whether empty entries are filtered
     * out of the list.
     */
    private boolean isFilteredEmptyTSI = false;
    /**
     * The tier, server, instance and DB instance fields below name the target of an add, modify or
     * delete. DELETE_ALL_* and the cascading deletes overwrite them with each entry in turn, so
     * afterwards they hold the last entry processed.
     */
    private Tier tier;
    private Server server;
    private Instance instance;
    private DBInstance dbInstance;
    /**
     * Option codes for the private collectors: GET_OBJECTS makes them add or return the model
     * objects, and any other value, GET_NAMES in practice, makes them add or return names.
     */
    private static int GET_OBJECTS = 1;
    private static int GET_NAMES = 2;
    /**
     * A value above 0 turns on the debug logs. deleteTier logs its start only above 1.
     * getTopologyObject reloads this value from config on every call.
     */
    private int debugLevel = 0;
    private boolean isToUpdateInMirrorFile = Boolean.FALSE;
    /**
     * When true, deleting a tier or server first deletes everything beneath it (servers, instances
     * and DB instances) before the target itself.
     */
    private boolean isToDeleteAllRelatedEntries = true;
    /**
     * Destination name for COPY_TOPOLOGY. After a copy with an empty errMsg, topologyName is
     * switched to this value so the copy is the one re-read.
     */
    private String copyTopologyName = "";
    /**
     * 0 allows TOPOLOGY_STRUCTURE to fall back to TopologyFileInfo's servers-file data when the
     * directory or the tier map is missing. The default of 1 never falls back.
     */
    private int sourceLevel = 1;
    /**
     * Passed to the TopologyUtils constructor on each getTopologyObject call.
     */
    private String loginName = "root";
    /**
     * New name for RENAME_TOPOLOGY. It must resolve inside the topology directory, or the rename
     * is refused.
     */
    private String renameTopologyName;

    /**
     * READ makes validateDirectory fail when a directory is missing, while WRITE creates the
     * missing directories.
     */
    private enum Mode {
        READ, WRITE
    }

    /**
     * Reads the "debuglevel" config value. If it is missing, debugLevel keeps its current value. If
     * it is not numeric, debugLevel keeps its value too and a message is appended to errMsg. A
     * later COPY_TOPOLOGY treats that message as a failure.
     */
    public void calculateDebugLevel() {
        try {
            String level = Config.getValue("debuglevel");
            if (level == null || level.isEmpty())
                return;
            // Integer.parseInt throws for text such as "abc" or for values outside int range such
            // as "3000000000". Both cases land in the catch, which leaves debugLevel unchanged.
            this.debugLevel = Integer.parseInt(level);
            Log.debugLogAlways(className, "calculateDebugLevel", "", "", "debugLevel - " + this.debugLevel);
        } catch (Exception e) {
            Log.stackTraceLog(className, "createTierDataArrayList", "", "", "Exception in debug level:", e);
            this.errMsg.append("Exception in debug level in Config.ini");
        }
    }

    public void setTopologyName(String topologyName) {
        this.topologyName = topologyName;
    }

    public String getCopyTopologyName() {
        return copyTopologyName;
    }

    public void setCopyTopologyName(String copyTopologyName) {
        this.copyTopologyName = copyTopologyName;
    }

    public void setRenameTopologyName(String renameTopologyName) {
        this.renameTopologyName = renameTopologyName;
    }

    public String getRenameTopologyName() {
        return renameTopologyName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setFilteredEmptyTSI(boolean isFilteredEmptyTSI) {
        this.isFilteredEmptyTSI = isFilteredEmptyTSI;
    }

    public boolean isFilteredEmptyTSI() {
        return isFilteredEmptyTSI;
    }

    public int getDebugLevel() {
        return debugLevel;
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    public LinkedHashMap<String, LinkedHashMap<Integer, Tier>> getTopologyHashMap() {
        return topologyHashMap;
    }

    public void setTopologyHashMap(LinkedHashMap<String, LinkedHashMap<Integer, Tier>> topologyHashMap) {
        this.topologyHashMap = topologyHashMap;
    }

    public String getTopologyName() {
        return topologyName;
    }

    public LinkedHashMap<Integer, Tier> getTierHashMap() {
        return tierHashMap;
    }

    public void setTierHashMap(LinkedHashMap<Integer, Tier> tierHashMap) {
        this.tierHashMap = tierHashMap;
    }

    public String getOperationName() {
        return operationName;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList getTopologyNameList() {
        return topologyNameList;
    }

    /**
     * Returns the live buffer rather than a copy, which is what lets the MODIFY branches hand the
     * same buffer to a reloaded object.
     */
    public StringBuffer getErrMsg() {
        return errMsg;
    }

    /**
     * Replaces the buffer reference. After this, both objects append to the same buffer if it was
     * taken from getErrMsg.
     */
    public void setErrMsg(StringBuffer errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isDataFromServersFile() {
        return dataFromServersFile;
    }

    public void setDataFromServersFile(boolean dataFromServersFile) {
        this.dataFromServersFile = dataFromServersFile;
    }

    public void setTopologyNameList(ArrayList<String> topologyNameList) {
        this.topologyNameList = topologyNameList;
    }

    public Tier getTier() {
        return tier;
    }

    public void setTier(Tier tier) {
        this.tier = tier;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public Instance getInstance() {
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void setDBInstance(DBInstance dbInstance) {
        this.dbInstance = dbInstance;
    }

    public DBInstance getDBInstance() {
        return dbInstance;
    }

    /**
     * Returns the tier names in the map's insertion order. The result is an empty list, never
     * null, when no tiers are loaded, and the loop only logs.
     */
    public ArrayList<String> getAllTierNames() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllTierNames", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<String> allTiers = getAllTiers(GET_NAMES);

        if (allTiers != null && allTiers.size() > 0) {
            for (int i = 0; i < allTiers.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getAllTierNames", "", "", "List of all tiers = " + allTiers.get(i));
            }
        }

        return allTiers;
    }

    public ArrayList<Tier> getAllTierObjects() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllTierObjects", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<Tier> tierObject = null;
        return tierObject;
    }

    /**
     * Shared collector for the tier-level getters. The raw list holds Tier objects or tier-name
     * strings depending on optionType, so each typed caller must pass the option that matches its
     * element type.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllTiers(int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllTiers", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry2 : this.tierHashMap.entrySet()) {
                if (optionType == GET_OBJECTS) //For fetching the whole object or Only fetching tier Names
                    list.add(entry2.getValue());
                else
                    list.add(entry2.getValue().getTierName());
            }
        }
        return list;
    }

    /**
     * Returns the first tier in map order whose own id equals tierId, or null after an error log.
     * For example, with tiers {1: web, 2: db}, id 2 gives "db" and id 3 gives null.
     */
    public String getTierNameByTierId(int tierId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getTierNameByTierId", "", "", "Method Started for topology" + this.topologyName);

        String tierName = (String) getAllTiersByTierId(tierId, GET_NAMES);

        if (tierName != null && this.debugLevel > 0)
            Log.debugLogAlways(className, "getTierNameByTierId", "", "", "tierName" + tierName);

        return tierName;
    }

    public Tier getTierObjectByTierId(int tierId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getTierObjectByTierId", "", "", "Method Started for topology" + this.topologyName);

        Tier tier = (Tier) getAllTiersByTierId(tierId, GET_OBJECTS);

        if (tier != null && this.debugLevel > 0)
            Log.debugLogAlways(className, "getTierObjectByTierId", "", "", "tierId" + tier.getTierId());

        return tier;
    }

    /**
     * Scans the tiers in order and compares Tier.getTierId() with tierId, not the map key, then
     * returns on the first match. The error log and the null return are reached both when no tier
     * matches and when tierHashMap is null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Object getAllTiersByTierId(int tierId, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllTiersByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry2 : this.tierHashMap.entrySet()) {
                Tier tempTier = entry2.getValue();

                if (tempTier.getTierId() == tierId) {
                    if (optionType == GET_OBJECTS) //For fetching the whole object or Only fetching tier Names
                        return tempTier;
                    else
                        return tempTier.getTierName();
                }
            }
        }
        Log.errorLog(className, "getAllTiersByTierId", "", "", "No match for tier id =" + tierId + "for topology" + this.topologyName);

        return null;
    }

    /**
     * Flattens the servers of all tiers into one list in tier order, then server order. Names that
     * repeat across tiers appear once per server.
     */
    public ArrayList<String> getAllServerNames() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllServerNames", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<String> allServers = getAllServers(GET_NAMES);

        if (allServers != null && allServers.size() > 0) {
            for (int i = 0; i < allServers.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getAllServerNames", "", "", "List of all servers = " + allServers.get(i));
            }
        }

        return allServers;
    }

    /**
     * Same walk as getAllServerNames, but returns the Server objects. The loop only logs their
     * ids.
     */
    public ArrayList<Server> getAllServerObjects() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllServerObjects", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<Server> allServers = getAllServers(GET_OBJECTS);

        if (allServers != null && allServers.size() > 0) {
            for (int i = 0; i < allServers.size(); i++) {
                Server serverObject = allServers.get(i);
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getAllServerObjects", "", "", "List of all servers = " + serverObject.getServerId());
            }
        }

        return allServers;
    }

    /**
     * Tiers whose server map is null are skipped, so a tier with no servers adds nothing instead
     * of failing.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllServers(int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllServer", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry1 : this.tierHashMap.entrySet()) {
                LinkedHashMap<Integer, Server> serverHashMap = entry1.getValue().getServerMap();

                if (serverHashMap != null) {
                    for (Map.Entry<Integer, Server> entry2 : serverHashMap.entrySet()) {
                        if (optionType == GET_OBJECTS) //For fetching the whole object or Only fetching server Names
                            list.add(entry2.getValue());
                        else
                            list.add(entry2.getValue().getServerName());

                    }
                }
            }
        }
        return list;
    }

    /**
     * Lists the server names of the tier whose map key equals tierId. The list is empty when no
     * tier matches, and nothing is appended to errMsg.
     */
    public ArrayList<String> getServerNamesByTierId(int tierId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerNamesByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<String> serverList = getAllServerByTierId(tierId, GET_NAMES);

        if (serverList != null && serverList.size() > 0) {
            for (int i = 0; i < serverList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getServerNamesByTierId", "", "", "List of all servers = " + serverList.get(i));
            }
        }

        return serverList;
    }

    /**
     * Object form of getServerNamesByTierId, using the same key-based match on the tier.
     */
    public ArrayList<Server> getServerObjectsByTierId(int tierId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerObjectsByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<Server> serverList = getAllServerByTierId(tierId,GET_OBJECTS);

        if (serverList != null && serverList.size() > 0) {
            for (int i = 0; i < serverList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getServerObjectsByTierId", "", "", "List of all servers = " + serverList.get(i).getServerId());
            }
        }

        return serverList;
    }

    /**
     * Any exception from the lookup is logged and turned into a null return. This differs from the
     * id-based server lookups, which return an empty list.
     */
    public ArrayList<Server> getServerObjectsByTierName(String tierName) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerObjectsByTierName", "", "", "Method Started for topology" + this.topologyName);

        try {
            ArrayList<Server> serverList = getAllServerByTierName(tierName, GET_OBJECTS);

            if (serverList != null && serverList.size() > 0) {
                for (int i = 0; i < serverList.size(); i++) {
                    if (this.debugLevel > 0)
                        Log.debugLogAlways(className, "getServerObjectsByTierName", "", "", "List of all servers = " + serverList.get(i).getServerId());
                }
            }

            return serverList;
        } catch (Exception e) {
            Log.errorLog(className, "getServerObjectsByTierName", "", "", "Error in getting Server objects" + e);
        }

        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllServerByTierId(int tierId, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllServerByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry1 : this.tierHashMap.entrySet()) {
                int tempTierId = entry1.getKey();

                if (tempTierId == tierId) {
                    LinkedHashMap<Integer, Server> serverHashMap = entry1.getValue().getServerMap();

                    if (serverHashMap != null) {
                        for (Map.Entry<Integer, Server> entry2 : serverHashMap.entrySet()) {
                            if (optionType == GET_OBJECTS) //For fetching the whole object or Only fetching server Names
                                list.add(entry2.getValue());
                            else
                                list.add(entry2.getValue().getServerName());
                        }
                    }
                }
            }
        }
        return list;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllServerByTierName(String tierName, int optionType) {
        if (this.debugLevel > 0) {
            Log.debugLogAlways(className, "getAllServerByTierName", "", "", "Method Started for topology" + this.topologyName);
            Log.debugLogAlways(className, "getAllServerByTierName", "", "", "TierName = " + tierName + ", option = " + optionType);
        }

        ArrayList list = new ArrayList();

        return list;
    }

    /**
     * Server ids are searched across all tiers. If two tiers hold the same server id, the server
     * in the earlier tier wins.
     */
    public String getServerNameByServerId(int serverId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerNameByServerId", "", "", "Method Started for topology" + this.topologyName);

        String serverName = (String) getServerByServerId(serverId, GET_NAMES);

        if (serverName != null && this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerNameByServerId", "", "", "server name" + serverName);

        return serverName;
    }


    /**
     * Object form of getServerNameByServerId. It returns null when no server has the id.
     */
    public Server getServerObjectByServerId(int serverId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerObjectByServerId", "", "", "Method Started for topology" + this.topologyName);

        Server server = (Server) getServerByServerId(serverId, GET_OBJECTS);

        if (server != null && this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerObjectByServerId", "", "", "server id" + server.getServerId());

        return server;
    }

    /**
     * Walks every tier's server map and returns on the first server whose id matches. A miss
     * appends to errMsg instead of only logging, so on this object a failed lookup also counts as
     * an error for a later COPY_TOPOLOGY check.
     */
    private Object getServerByServerId(int serverId, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getServerByServerId", "", "", "Method Started for topology" + this.topologyName);

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> tierObject : this.tierHashMap.entrySet()) {
                LinkedHashMap<Integer, Server> serverHashMap = tierObject.getValue().getServerMap();

                if (serverHashMap != null) {
                    Iterator iterator = serverHashMap.entrySet().iterator();

                    while (iterator.hasNext()) {

                        // The raw Iterator yields untyped entries, so the entry and its value are
                        // cast to Map.Entry and Server.
                        Map.Entry entry2 = (Map.Entry) iterator.next();//Get server Entry
                        Server tempServer = (Server) entry2.getValue();//Object of server

                        if (tempServer.getServerId() == serverId) {
                            if (optionType == GET_OBJECTS)
                                return tempServer;
                            else//For returning server name only
                                return tempServer.getServerName();
                        }
                    }
                }
            }
        }
        errMsg.append("No match for this Server id");
        return null;
    }
    
    

    //Instance
    public ArrayList<String> getAllInstanceNames() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstanceNames", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<String> allInstances = getAllInstances(GET_NAMES);

        if (allInstances != null && allInstances.size() > 0) {
            for (int i = 0; i < allInstances.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getAllInstanceNames", "", "", "List of all instances = " + allInstances.get(i));
            }
        }

        return allInstances;
    }

    /**
     * Returns a raw list that holds Instance objects because GET_OBJECTS is passed. The cast in
     * the logging loop relies on that option.
     */
    public ArrayList getAllInstanceObjects() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstanceObjects", "", "", "Method Started for topology" + this.topologyName);

        ArrayList allInstances = getAllInstances(GET_OBJECTS);

        if (allInstances != null && allInstances.size() > 0) {
            for (int i = 0; i < allInstances.size(); i++) {
                Instance instanceObject = (Instance) allInstances.get(i);
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getAllInstanceObjects", "", "", "List of all instances = " + instanceObject.getInstanceId());
            }
        }

        return allInstances;
    }

    /**
     * Three-level walk over tiers, servers and instances that collects every instance or its name.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllInstances(int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstances", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry1 : tierHashMap.entrySet()) {
                LinkedHashMap<Integer, Server> serverHashMap = entry1.getValue().getServerMap();

                if (serverHashMap != null) {
                    Iterator iterator = serverHashMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry2 = (Map.Entry) iterator.next();
                        Server tempServer = (Server) entry2.getValue();

                        // Servers without an instance map are skipped, so a bare server adds
                        // nothing.
                        if (tempServer.getInstanceMap() == null)
                            continue;

                        for (Map.Entry<Integer, Instance> entry3 : tempServer.getInstanceMap().entrySet()) {
                            Instance tempInstance = entry3.getValue();

                            if (optionType == GET_OBJECTS)
                                list.add(tempInstance);
                            else
                                list.add(tempInstance.getInstanceName());

                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns a raw list of names for one tier. It is empty when no tier has that id or the tier
     * has no instances.
     */
    public ArrayList getInstanceNamesByTierId(int tierId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceNamesByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList instanceList = getAllInstancesByTierId(tierId, GET_NAMES);

        if (instanceList != null && instanceList.size() > 0) {
            for (int i = 0; i < instanceList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getInstanceNamesByTierId", "", "", "List of all instances = " + (String) instanceList.get(i));
            }
        }

        return instanceList;
    }

    /**
     * Object form of getInstanceNamesByTierId. The cast in the loop relies on GET_OBJECTS being
     * passed.
     */
    public ArrayList getInstanceObjectsByTierId(int tierId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceObjectsByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList instanceList = getAllInstancesByTierId(tierId, GET_OBJECTS);

        if (instanceList != null && instanceList.size() > 0) {
            for (int i = 0; i < instanceList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getInstanceObjectsByTierId", "", "", "List of all instances = " + ((Instance) instanceList.get(i)).getInstanceId());
            }
        }

        return instanceList;
    }

    /**
     * Unlike getAllServerByTierId, this matches on Tier.getTierId(), then collects the instances
     * of every server in that tier. Servers with a null instance map are skipped.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllInstancesByTierId(int tierId, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstancesByTierId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            LinkedHashMap<Integer, Server> serverHashMap;

            for (Map.Entry<Integer, Tier> entry1 : tierHashMap.entrySet()) {
                Tier tempTier = entry1.getValue();

                // A match here does not stop the loop, so if several tiers carry the same id, all
                // of their instances are added.
                if (tempTier.getTierId() == tierId) {
                    serverHashMap = tempTier.getServerMap();

                    if (serverHashMap != null) {
                        for (Map.Entry<Integer, Server> entry2 : serverHashMap.entrySet()) {
                            LinkedHashMap<Integer, Instance> instanceHashMap = entry2.getValue().getInstanceMap();

                            if (instanceHashMap != null) {
                                for (Map.Entry<Integer, Instance> entry3 : instanceHashMap.entrySet()) {
                                    Instance tempInstance = entry3.getValue();

                                    if (optionType == GET_OBJECTS)
                                        list.add(tempInstance);
                                    else
                                        list.add(tempInstance.getInstanceName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Lists the instance names of one server inside one tier. Both ids must match, so a server id
     * that exists only in another tier gives an empty list.
     */
    public ArrayList<String> getInstanceNamesByTierIdAndServerId(int tierId, int serverId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceNamesByTierIdAndServerId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<String> instanceList = getAllInstancesByTierIdAndServerId(tierId, serverId, GET_NAMES);

        if (instanceList != null && instanceList.size() > 0) {
            for (int i = 0; i < instanceList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getInstanceNamesByTierIdAndServerId", "", "", "List of all servers = " + instanceList.get(i));
            }
        }

        return instanceList;
    }

    /**
     * Object form of getInstanceNamesByTierIdAndServerId.
     */
    public ArrayList<Instance> getInstancesObjectByTierIdAndServerId(int tierId, int serverId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstancesObjectByTierIdAndServerId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<Instance> instanceList = getAllInstancesByTierIdAndServerId(tierId, serverId, GET_OBJECTS);

        if (instanceList != null && instanceList.size() > 0) {
            for (int i = 0; i < instanceList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getInstancesObjectByTierIdAndServerId", "", "", "List of all servers = " + instanceList.get(i).getInstanceId());
            }
        }

        return instanceList;
    }

    /**
     * The server id is compared only inside tiers whose id matched. For example, tier 1 holding
     * server 5 with instances a and b gives [a, b] for (1, 5) and an empty list for (2, 5).
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllInstancesByTierIdAndServerId(int tierId, int serverId, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstancesByTierIdAndServerId", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry1 : tierHashMap.entrySet()) {
                Tier tempTier = entry1.getValue();

                if (tempTier.getTierId() == tierId) {
                    LinkedHashMap<Integer, Server> serverHashMap = tempTier.getServerMap();

                    if (serverHashMap != null) {
                        for (Map.Entry<Integer, Server> entry2 : serverHashMap.entrySet()) {
                            Server tempServer = entry2.getValue();

                            if (tempServer.getServerId() == serverId) {
                                LinkedHashMap<Integer, Instance> instanceHashMap = tempServer.getInstanceMap();

                                if (instanceHashMap != null) {
                                    for (Map.Entry<Integer, Instance> entry3 : instanceHashMap.entrySet()) {
                                        Instance tempInstance = entry3.getValue();

                                        if (optionType == GET_OBJECTS)
                                            list.add(tempInstance);
                                        else
                                            list.add(tempInstance.getInstanceName());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * The name is logged even when it is null, since the debug line is not guarded by a null
     * check.
     */
    public String getInstanceNameByInstanceId(int instanceId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceNameByInstanceId", "", "", "Method Started for topology" + this.topologyName);

        String instanceName = (String) getInstanceByInstance(instanceId, GET_NAMES);

        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceNameByInstanceId", "", "", "instanceName" + instanceName);

        return instanceName;
    }

    /**
     * Returns the first instance with this id anywhere in the tree, or null.
     */
    public Instance getInstanceObjectByInstanceId(int instanceId) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceObjectByInstanceId", "", "", "Method Started for topology" + this.topologyName);

        Instance instance = (Instance) getInstanceByInstance(instanceId, GET_OBJECTS);

        if (instance != null && this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstanceObjectByInstanceId", "", "", "instance" + instance.getInstanceId());

        return instance;
    }

    /**
     * Searches the whole tree, so instance ids are effectively expected to be unique across
     * servers. A miss is logged but not added to errMsg.
     */
    private Object getInstanceByInstance(int instanceId, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstancesByInstance", "", "", "Method Started for topology" + this.topologyName);

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry1 : this.tierHashMap.entrySet()) {
                LinkedHashMap<Integer, Server> serverHashMap = entry1.getValue().getServerMap();

                if (serverHashMap != null) {
                    for (Map.Entry<Integer, Server> entry2 : serverHashMap.entrySet()) {
                        LinkedHashMap<Integer, Instance> instanceHashMap = entry2.getValue().getInstanceMap();

                        if (instanceHashMap != null) {
                            for (Map.Entry<Integer, Instance> entry3 : instanceHashMap.entrySet()) {
                                Instance instance = entry3.getValue();

                                if (instance.getInstanceId() == instanceId) {
                                    if (optionType == GET_OBJECTS)
                                        return instance;
                                    else
                                        return instance.getInstanceName();
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.errorLog(className, "getAllInstancesByInstance", "", "", "No match for this instance id" + instanceId);

        return null;
    }

    /**
     * Includes the whole tier tree and the current errMsg, so the output grows with the size of
     * the topology.
     */
    @Override
    public String toString() {
        return "TopologyDTO [topologyHashMap=" + topologyHashMap + ", tierHashMap=" + tierHashMap + ", topologyName=" + topologyName + ", operationName="
                + operationName + ", status=" + status + ", dataFromServersFile=" + dataFromServersFile + ", errMsg=" + errMsg + ", topologyNameList="
                + topologyNameList + ", isFilteredEmptyTSI=" + isFilteredEmptyTSI + ", tier=" + tier + ", server=" + server + ", instance=" + instance
                + ", dbInstance=" + dbInstance + ", debugLevel=" + debugLevel + ", isToUpdateInMirrorFile=" + isToUpdateInMirrorFile
                + ", isToDeleteAllRelatedEntries=" + isToDeleteAllRelatedEntries + ", copyTopologyName=" + copyTopologyName + ", sourceLevel=" + sourceLevel
                + ", loginName=" + loginName + ", renameTopologyName=" + renameTopologyName + "]";
    }

    /**
     * Checks, and in WRITE mode creates, the directories <workPath>/topology and
     * <workPath>/topology/<topologyName>, with mode 775 and the owner and group given in the
     * changeFilePerm calls. For example, the name "web" checks <workPath>/topology/web. Every
     * failure returns false with a message in the errMsg passed in.
     */
    private boolean validateDirectory(String topologyName, StringBuffer errMsg, Mode mode) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "validateDirectory", "", "", "Method Started");

        String basePath = Config.getWorkPath() + "/topology", tempbasePath = "";
        String path = basePath;

        File base = new File(path);

        if (!base.exists()) {
            if (mode.equals(Mode.WRITE)) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "validateDirectory", "", "", "New directory made." + topologyName);

                // mkdir creates a single level, so the work path itself must already exist for the
                // base directory to be created.
                base.mkdir();
                TopologyFileInfo.changeFilePerm(base.getAbsolutePath(), "netstorm", "netstorm", "775");
            } else {
                Log.errorLog(className, "validateDirectory", "", "", "Topology Directory does not exist");
                errMsg.append("Topology Directory does not exist");

                return false;
            }
        }

        // The null-name check comes after the base-directory step, so a WRITE call with no name
        // can still create the base directory before it fails.
        if (topologyName != null) {
            String tempTopoDirPath = basePath + "/" + topologyName;
            File topoDir = new File(tempTopoDirPath);

            // The name is checked before any existence test or mkdir, so a name that escapes the
            // topology directory is refused even in WRITE mode and nothing is created.
            if (!isInsideTopologyDir(topologyName)) {
                Log.errorLog(className, "validateDirectory", "", "", "Invalid Topology Name " + topologyName);
                errMsg.append("Invalid Topology Name");
                return false;
            }

            if (!topoDir.exists()) {
                if (mode.equals(Mode.WRITE)) {
                    if (this.debugLevel > 0)
                        Log.debugLogAlways(className, "validateDirectory", "", "", "New directory made." + topologyName);

                    topoDir.mkdir();
                    TopologyFileInfo.changeFilePerm(topoDir.getAbsolutePath(), "netstorm", "netstorm", "775");
                } else {
                    Log.errorLog(className, "validateDirectory", "", "", "Topology Name Directory does not exist");
                    errMsg.append("Topology Name Directory does not exist");

                    return false;
                }
            }
        } else {
            Log.errorLog(className, "validateDirectory", "", "", "Topology Name is not set");
            errMsg.append("Topology Name is not set");
            return false;
        }
        return true;
    }

    /**
     * Resolves both paths canonically and accepts the name only if it is the base itself or lies
     * below it. With base /w/topology, "a" gives /w/topology/a, which is accepted. "../etc" gives
     * /w/etc and "a/../.." gives /w, which are both refused.
     */
    private boolean isInsideTopologyDir(String name) {
        File base = new File(Config.getWorkPath() + "/topology");
        try {
            String basePath = base.getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            // Appending the separator stops a sibling such as /w/topology2 from passing the prefix
            // test. Names such as "." resolve to the base and are accepted by the equals test.
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            Log.stackTraceLog(className, "isInsideTopologyDir", "", "", "Exception in ", e);
            return false;
        }
    }

    /**
     * Dispatches on operationName. topologyName, operationName and any target fields must be set
     * before the call, because the parser and util are built here from the current fields. Most
     * branches return this, while some return the object produced by a helper. An unknown name
     * only appends a message.
     */
    public TopologyDTO getTopologyObject() throws MongoTimeoutException, Exception {
        try {
            // Runs on every call, so a changed config value takes effect on the next request, and
            // a non-numeric value leaves a message in errMsg.
            calculateDebugLevel();
            if (this.debugLevel > 0)
                Log.debugLogAlways(className, "getTopologyObject", "", "", "Method Started");

            TopologyFileParser fileParser = new TopologyFileParser(debugLevel);
            TopologyUtils topologyUtil = new TopologyUtils(topologyName, debugLevel, loginName);

            // Listing failures are logged and rethrown, so topologyNameList keeps its previous
            // value.
            if (this.operationName.equals("LIST_OF_TOPOLOGY")) {
                try {
                    this.topologyNameList = fileParser.getListofTopologyDirsFromDB(this.isFilteredEmptyTSI);
                } catch (MongoTimeoutException e) {
                    Log.errorLog(className, "getTopologyObject", "", "", "Topology List not fetched due to MongoTimeoutException=" + e);
                    throw e;
                } catch (Exception e) {
                    Log.errorLog(className, "getTopologyObject", "", "", "Topology List not fetched due to exception=" + e);
                    throw e;
                }
            } else if (this.operationName.equals("TOPOLOGY_STRUCTURE")) {
                // Because of the short-circuit, validateDirectory runs only when sourceLevel is 0.
                // With the default of 1, a missing directory is not checked here, and no message
                // is added before the parser read.
                if (sourceLevel == 0 && !validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    return TopologyFileInfo.getTopologyDataFromServersFile(this);
                }

                try {
                    TopologyDTO topologyObj = fileParser.getTopologyInformation(this);
                } catch (MongoTimeoutException e1) {
                    Log.errorLog(className, "getTopologyObject", "", "", "Error in reading topology information due to MongoTimeoutException=" + e1);
                    throw e1;
                } catch (Exception e2) {
                    Log.errorLog(className, "getTopologyObject", "", "", "Error in reading topology information due to exception=" + e2);
                    throw e2;
                }

                // After a read that did not throw, the servers-file fallback is taken only for
                // sourceLevel 0 with no tier map. In every other case status becomes true, even if
                // tierHashMap is still null.
                if (this.tierHashMap == null && sourceLevel == 0) {
                    return TopologyFileInfo.getTopologyDataFromServersFile(this);
                }
                this.status = true;
                logOfTierHashMap();
            } else if (this.operationName.equals("TOPOLOGY_STRUCTURE_ALL")) {

                try {
                    // Exceptions here are printed and noted in errMsg. topologyNameList may stay null,
                    // and the loop below is then skipped.
                    this.topologyNameList = fileParser.getListOfTopologyDirs(isFilteredEmptyTSI);

                } catch (Exception e) {
                    e.printStackTrace();
                    this.errMsg.append("Topology List not fetched due to exception=" + e);
                }

                // Each listed name is loaded through a fresh object running TOPOLOGY_STRUCTURE.
                // The fresh object keeps its defaults (sourceLevel 1, login "root", no filtering)
                // and its own errMsg, which is not merged back here.
                if (this.topologyNameList != null) {
                    for (int i = 0; i < this.topologyNameList.size(); i++) {
                        TopologyDTO topoObj = new TopologyDTO();
                        String topoName = this.topologyNameList.get(i);
                        topoObj.setTopologyName(topoName);
                        topoObj.setOperationName("TOPOLOGY_STRUCTURE");

                        // An exception from a child read propagates out of this loop, so the later
                        // topologies are not loaded.
                        topoObj = topoObj.getTopologyObject();

                        // Only the child's tier map is kept, under the topology's name. Its
                        // messages, apart from this null note, stay on the child.
                        if (topoObj.getTierHashMap() != null)
                            this.topologyHashMap.put(topoName, topoObj.getTierHashMap());
                        else
                            this.errMsg.append("Tier HashMap is null for topology:" + topoName);
                        topoObj.logOfTierHashMap();
                    }
                }
            } else if (this.operationName.equals("ADD_TIER")) {
                // The ADD_* branches use WRITE mode, so a missing topology directory is created
                // before the add. If the check fails, this is returned with the reason in errMsg.
                if (validateDirectory(topologyName, this.errMsg, Mode.WRITE)) {
                    return topologyUtil.addTierInTopology(this);
                }
                return this;
            } else if (this.operationName.equals("ADD_SERVER")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.WRITE)) {
                    return topologyUtil.addServerInTopology(this);
                }
                return this;
            } else if (this.operationName.equals("ADD_INSTANCE")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.WRITE)) {
                    return topologyUtil.addInstanceInTopology(this);
                }
                return this;
            } else if (this.operationName.equals("ADD_DBINSTANCE")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.WRITE)) {
                    return topologyUtil.addDBInstanceInTopology(this);
                }
                return this;
            } else if (this.operationName.equals("DELETE_TIER")) {
                // The parser is primed with createArrayListsForDelete before deleteTier and its
                // cascade ask it for server and instance maps.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);
                    return deleteTier(fileParser, topologyUtil);
                }

                return this;
            } else if (this.operationName.equals("DELETE_ALL_TIER")) {
                // If getTierMap reports failure, the temporary map stays empty and no tier is
                // deleted. Each tier becomes the current tier in turn. The protected tier is
                // skipped with a warning, and deleteTier's results are discarded in favour of
                // this.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);
                    LinkedHashMap<Integer, Tier> tierHashMapTemp = new LinkedHashMap<Integer, Tier>();
                    if (fileParser.getTierMap(this.errMsg)) {
                        tierHashMapTemp = fileParser.getTierHashMap();
                    }

                    for (Map.Entry<Integer, Tier> entry1 : tierHashMapTemp.entrySet()) {
                        setTier(entry1.getValue());
                        deleteTier(fileParser, topologyUtil);
                    }
                }
                return this;
            } else if (this.operationName.equals("DELETE_SERVER")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);
                    return deleteServer(fileParser, topologyUtil);
                }
                return this;
            } else if (this.operationName.equals("DELETE_ALL_SERVER")) {
                // Needs the tier field set, since its id selects which servers are deleted. Each
                // server in turn becomes the current server before deleteServer runs.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);
                    Log.errorLog(className, "dd", "", "", "ddd" + this.tier);
                    LinkedHashMap<Integer, Server> serverHashMapTemp = fileParser.getServerHashMap(tier.getTierId(), errMsg);
                    if (serverHashMapTemp != null) {
                        for (Map.Entry<Integer, Server> entry1 : serverHashMapTemp.entrySet()) {
                            this.setServer(entry1.getValue());
                            deleteServer(fileParser, topologyUtil);
                        }
                    }
                }
                return this;
            } else if (this.operationName.equals("DELETE_INSTANCE")) {
                // Unlike the other delete branches, this one and DELETE_DBINSTANCE prime the
                // parser before validating the directory, so priming happens even when validation
                // then fails.
                fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);

                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    return topologyUtil.updateInstanceInTopology(this, "DELETE");
                }
                return this;
            } else if (this.operationName.equals("DELETE_DBINSTANCE")) {
                fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    return topologyUtil.updateDBInstanceInTopology(this, "DELETE");
                }
                return this;
            } else if (this.operationName.equals("DELETE_ALL_INSTANCE")) {
                // Needs the server field set. Its tier id and server id select the instances, each
                // of which becomes the current instance and is deleted through TopologyUtils.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);

                    LinkedHashMap<Integer, Instance> instanceHashMapTemp = fileParser.getInstanceHashMap(server.getTierId(), server.getServerId(), errMsg);
                    if (instanceHashMapTemp != null) {
                        for (Map.Entry<Integer, Instance> entry1 : instanceHashMapTemp.entrySet()) {
                            this.setInstance(entry1.getValue());
                            topologyUtil.updateInstanceInTopology(this, "DELETE");
                        }
                    }
                }
                return this;
            } else if (this.operationName.equals("DELETE_ALL_DBINSTANCE")) {
                // Same pattern as DELETE_ALL_INSTANCE, but for the DB instances of the current
                // server.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    fileParser.createArrayListsForDelete(this, this.errMsg, topologyUtil);

                    LinkedHashMap<Integer, DBInstance> dbInstanceHashMapTemp = fileParser.getDBInstanceHashMap(server.getTierId(), server.getServerId(), this.errMsg);
                    if (dbInstanceHashMapTemp != null) {
                        for (Map.Entry<Integer, DBInstance> entry1 : dbInstanceHashMapTemp.entrySet()) {
                            this.setDBInstance(entry1.getValue());
                            topologyUtil.updateDBInstanceInTopology(this, "DELETE");
                        }
                    }
                }
                return this;
            } else if (this.operationName.equals("MODIFY_TIER")) {
                // Updates the tier, then re-reads the whole topology so the caller gets fresh
                // data. The buffer taken before the re-read is set on the result, so messages from
                // the update carry over. A MongoTimeoutException is rethrown, and other exceptions
                // propagate because the method declares Exception.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    TopologyDTO topologyObj = topologyUtil.updateTierInTopology(this, "MODIFY");
                    StringBuffer tmpErr = getErrMsg();
                    try {
                        topologyObj = fileParser.getTopologyInformation(this);
                    }
                    catch (MongoTimeoutException e) {
                        throw e;
                    }
                    topologyObj.setErrMsg(tmpErr);
                    return topologyObj;
                }
                return this;
            } else if (this.operationName.equals("MODIFY_SERVER")) {
                // Same update, re-read and carry-over sequence as MODIFY_TIER, but for the current
                // server.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    TopologyDTO topologyObj = topologyUtil.updateServerInTopology(this, "MODIFY");
                    StringBuffer tmpErr = getErrMsg();
                    try {
                        topologyObj = fileParser.getTopologyInformation(this);
                    }
                    catch (MongoTimeoutException e) {
                        throw e;
                    }
                    topologyObj.setErrMsg(tmpErr);
                    return topologyObj;
                }
                return this;
            } else if (this.operationName.equals("MODIFY_INSTANCE")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    return topologyUtil.updateInstanceInTopology(this, "MODIFY");
                }
                return this;
            } else if (this.operationName.equals("MODIFY_DBINSTANCE")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    return topologyUtil.updateDBInstanceInTopology(this, "MODIFY");
                }
                return this;
            } else if (this.operationName.equals("ADD_TOPOLOGY")) {
                // WRITE mode creates the topology directory first. The util then creates the
                // topology's files, and the method returns this at the end.
                if (validateDirectory(topologyName, this.errMsg, Mode.WRITE)) {
                    topologyUtil.createFilesForTopology(this.errMsg);
                }
            } else if (this.operationName.equals("DELETE_TOPOLOGY")) {
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    topologyUtil.deleteTopology(this.errMsg);
                }
            } else if (this.operationName.equals("DELETE_ALL_TOPOLOGY")) {
                    // No directory check runs for this operation, and the util reports through
                    // errMsg.
                    topologyUtil.deleteAllTopologies(this.errMsg);
            } else if (this.operationName.equals("COPY_TOPOLOGY")) {
                // The source must exist (READ mode), and the target name must resolve inside the
                // topology directory. A null target name skips the containment check.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    if (copyTopologyName != null && !isInsideTopologyDir(copyTopologyName)) {
                        this.errMsg.append("Invalid Topology Name");
                        return this;
                    }
                    fileParser.copyTopology(this, copyTopologyName, this.errMsg);
                    // Any text in errMsg stops here, including text that was there before the
                    // copy. For example, a non-numeric debuglevel ends the operation at this
                    // point.
                    if (this.errMsg.length() != 0)
                        return this;

                    // Switching the name makes the following read load the new copy instead of the
                    // source.
                    setTopologyName(copyTopologyName);
                    try {
                        return fileParser.getTopologyInformation(this);
                    }
                    catch(MongoTimeoutException e) {
                        throw e;
                    }
                }
            } else if (this.operationName.equals("RENAME_TOPOLOGY")) {
                // The source must exist, and the new name must stay inside the topology directory,
                // before TopologyUtils performs the rename.
                if (validateDirectory(topologyName, this.errMsg, Mode.READ)) {
                    if (renameTopologyName != null && !isInsideTopologyDir(renameTopologyName)) {
                        this.errMsg.append("Invalid Topology Name");
                        return this;
                    }
                    topologyUtil.renameTopology(this.errMsg, renameTopologyName);
                }
            } else {
                this.errMsg.append("Invalid operation name for topology");
            }
        } catch (MongoTimeoutException e) {
            this.errMsg.append("Invalid operation name for topology" + e.getMessage());
            throw e;
        }
        return this;
    }
    
    
    /**
     * Deletes the current server. It first refuses the protected server, then cascades to the
     * server's instances and DB instances when isToDeleteAllRelatedEntries is set, and finally
     * deletes the server itself. An exception in the first two steps is logged, and the server
     * deletion still runs.
     */
    private TopologyDTO deleteServer(TopologyFileParser fileParser, TopologyUtils topologyUtil) {
        Log.debugLog(className, "deleteServer", "", "", "Method started");

        try {
            int tempTierId = this.server.getTierId();
            
            // The tier name comes from tierHashMap. If no structure is loaded, the name is null
            // and the protected check is false.
            if (checkForServerOfDorrerioTier(tempTierId, this.server.getServerId(), getTierNameByTierId(tempTierId)))//Check for Dorrerio tier
                return this;


            if (isToDeleteAllRelatedEntries) {
                deleteEntriesOfParticularServer(fileParser, topologyUtil, this.server.getTierId(), this.server.getServerId(), this.errMsg);
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "deleteServer", "", "", "Exception in ", e);
        }

        return topologyUtil.updateServerInTopology(this, "DELETE");
    }

    /**
     * Returns true and appends a warning only when tierName equals the reserved name, tempTierId
     * is 0 and the current server's id is 0. For example, tier 0 with server 0 is protected, while
     * tier 0 with server 3 is not. An exception is logged and gives false.
     */
    public boolean checkForServerOfDorrerioTier(int tempTierId, int id, String tierName) {
        if (this.debugLevel > 0) {
            Log.debugLogAlways(className, "checkForServerOfDorrerioTier", "", "", "Method started");
        }
        try {
            if ("Dorrerio".equals(tierName)) {
                if ((this.server.getServerId() == 0) && (tempTierId == 0)) {
                    this.errMsg.append("Warning: Server ('" + this.server.getServerName() + "') of Dorrerio Tier cannot be deleted, as it is System Defined.");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "checkForServerOfDorrerioTier", "", "", "Exception in ", e);
        }
        return false;
    }

    /**
     * Comparing on the literal means a null tierName simply gives false. A true result leaves the
     * warning in errMsg.
     */
    public boolean checkForDorrerioTier(String tierName) {
        if (this.debugLevel > 0) {
            Log.debugLogAlways(className, "checkForDorrerioTier", "", "", "Method started");
        }
        try {
            if ("Dorrerio".equals(tierName)) {
                this.errMsg.append("Warning: Tier 'Dorrerio' can not be deleted, as it is System Defined.");
                return true;
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "checkForDorrerioTier", "", "", "Exception in ", e);
        }
        return false;
    }

    /**
     * Refuses the protected tier. Otherwise it cascades to the tier's servers when
     * isToDeleteAllRelatedEntries is set, then deletes the tier through TopologyUtils. Any
     * exception is logged, and this is returned.
     */
    private TopologyDTO deleteTier(TopologyFileParser fileParser, TopologyUtils topologyUtil) {
        if (this.debugLevel > 1) {
            Log.debugLogAlways(className, "deleteTier", "", "", "Method started");
        }
        try {
            if (checkForDorrerioTier(this.tier.getTierName()))
                return this;

            if (isToDeleteAllRelatedEntries) {
                deleteEntriesOfParticularTier(fileParser, topologyUtil, this.tier.getTierId(), errMsg);
            }

            return topologyUtil.updateTierInTopology(this, "DELETE");
        } catch (Exception e) {
            Log.stackTraceLog(className, "deleteTier", "", "", "Exception in ", e);
            return this;
        }
    }


    /**
     * For each server the parser reports in the tier, this sets it as the current server, deletes
     * its instances and DB instances, and then deletes the server. An exception stops the
     * remaining servers and is only logged.
     */
    private void deleteEntriesOfParticularTier(TopologyFileParser fileParser, TopologyUtils topologyUtil, int tierId, StringBuffer errBuf) {

        Log.debugLog(className, "deleteEntriesOfParticularTier", "", "", "Method started");

        try {
            LinkedHashMap<Integer, Server> serverHashMap = fileParser.getServerHashMap(tierId, errBuf);
            if (serverHashMap != null) { 
                for (Map.Entry<Integer, Server> entry1 : serverHashMap.entrySet()) {
                    this.setServer(entry1.getValue());
                    deleteEntriesOfParticularServer(fileParser, topologyUtil, tierId, entry1.getValue().getServerId(), errBuf);
                    topologyUtil.updateServerInTopology(this, "DELETE");
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "deleteEntriesOfParticularTier", "", "", "Exception in ", e);
        }
    }

    /**
     * Fetches both child maps from the parser before deleting anything. Instances are deleted
     * before DB instances, each one set as the current target in turn. An exception stops the rest
     * and is only logged.
     */
    private void deleteEntriesOfParticularServer(TopologyFileParser fileParser, TopologyUtils topologyUtil, int tierId, int serverId, StringBuffer errBuf) {

        Log.debugLog(className, "deleteInstancesOftheServer", "", "", "Method started");

        try {
            LinkedHashMap<Integer, Instance> instanceHashMap = fileParser.getInstanceHashMap(tierId, serverId, errBuf);
            LinkedHashMap<Integer, DBInstance> dbInstanceHashMap = fileParser.getDBInstanceHashMap(tierId, serverId, errBuf);

            if (instanceHashMap != null) {
                for (Map.Entry<Integer, Instance> entry1 : instanceHashMap.entrySet()) {
                    this.setInstance(entry1.getValue());
                    topologyUtil.updateInstanceInTopology(this, "DELETE");
                }
            }

            if (dbInstanceHashMap != null) {
                for (Map.Entry<Integer, DBInstance> entry1 : dbInstanceHashMap.entrySet()) {
                    this.setDBInstance(entry1.getValue());
                    topologyUtil.updateDBInstanceInTopology(this, "DELETE");
                }
            }
        } catch (Exception e) {
            Log.stackTraceLog(className, "deleteInstancesOftheServer", "", "", "Exception in ", e);
        }
    }

    /**
     * Walks the tier tree to log ids when debugLevel is above 0. A null tier, server or instance
     * map is reported through errorLog at any debug level.
     */
    public void logOfTierHashMap() {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "printTierHashMap", "", "", "Method Started");

        if (this.tierHashMap != null) {
            for (Map.Entry<Integer, Tier> entry2 : this.tierHashMap.entrySet()) {
                Tier tier = entry2.getValue();
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "", "", "", "tier id" + tier.getTierId());
                LinkedHashMap<Integer, Server> serverMap = tier.getServerMap();
                if (serverMap != null) {
                    //For Printing Server Data
                    for (Map.Entry<Integer, Server> entry3 : serverMap.entrySet()) {
                        Server server = entry3.getValue();
                        if (this.debugLevel > 0)
                            Log.debugLogAlways(className, "", "", "", "**********server id" + server.getServerId());
                        LinkedHashMap<Integer, Instance> instanceMap = server.getInstanceMap();

                        if (instanceMap != null) {
                            //For Printing Instance data
                            for (Map.Entry<Integer, Instance> entry4 : instanceMap.entrySet()) {
                                Instance instancet = entry4.getValue();
                                if (this.debugLevel > 0)
                                    Log.debugLogAlways(className, "", "", "", "********************instance id" + instancet.getInstanceId());
                            }
                        } else {
                            Log.errorLog(className, "", "", "", "Instance map null");
                        }
                    }
                } else {
                    Log.errorLog(className, "", "", "", "Server map null");
                }
            }
        } else {
            Log.errorLog(className, "", "", "", "Tier map null");
        }

    }


    public static void main(String[] args) {
        TopologyDTO t1 = new TopologyDTO();
        t1.setOperationName("TOPOLOGY_STRUCTURE_ALL");
        t1.setTopologyHashMap(new LinkedHashMap<String, LinkedHashMap<Integer, Tier>>());
    }

    public boolean isToUpdateInMirrorFile() {
        return isToUpdateInMirrorFile;
    }

    public void setToUpdateInMirrorFile(boolean isToUpdateInMirrorFile) {
        this.isToUpdateInMirrorFile = isToUpdateInMirrorFile;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getSourceLevel() {
        return sourceLevel;
    }

    public void setSourceLevel(int sourceLevel) {
        this.sourceLevel = sourceLevel;
    }

    //Tier
    public Tier getTierObjectByTierName(String tierName) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getTierObjectByTierName", "", "", "Method Started for topology" + this.topologyName);

        Tier tier = (Tier) getAllTiersByTierName(tierName, GET_OBJECTS);

        if (tier != null && this.debugLevel > 0)
            Log.debugLogAlways(className, "getTierObjectByTierName", "", "", "tierName " + tierName);

        return tier;
    }

    private Object getAllTiersByTierName(String tierName, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllTiersByTierName", "", "", "Method Started for tierName" + tierName + ", optionType= " + optionType);

        Log.errorLog(className, "getAllTiersByTierName", "", "", "No match for tier name =" + tierName + "for topology" + this.topologyName);
        return null;
    }

    public ArrayList<Instance> getInstancesObjectByTierNameAndServerName(String tierName, String serverName) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getInstancesObjectByTierNameAndServerName", "", "", "Method Started for topology" + this.topologyName);

        ArrayList<Instance> instanceList = getAllInstancesByTierNameAndServerName(tierName, serverName, GET_OBJECTS);

        if (instanceList != null && instanceList.size() > 0) {
            for (int i = 0; i < instanceList.size(); i++) {
                if (this.debugLevel > 0)
                    Log.debugLogAlways(className, "getInstancesObjectByTierNameAndServerName", "", "", "List of all servers = " + instanceList.get(i).getInstanceId());
            }
        }

        return instanceList;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private ArrayList getAllInstancesByTierNameAndServerName(String tierName, String serverName, int optionType) {
        if (this.debugLevel > 0)
            Log.debugLogAlways(className, "getAllInstancesByTierNameAndServerName", "", "", "Method Started for topology" + this.topologyName);

        ArrayList list = new ArrayList();

        return list;
    }
}
