/*
 * Runs TopologyDTO operations the way the servlet does, on a work directory rebuilt before each
 * test with sample topology A. The tests check where an add lands (conf files, the id properties
 * file, MongoDB collections named topology_<topology>_<entity>), structure reads from both
 * sources, modify and cascading deletes, copy, rename and delete of topologies, error messages,
 * and the fallback to sys/servers.dat when a topology is missing.
 */
package com.dorrerio.topology.bean;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.io.FileInputStream;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The operations of TopologyDTO.getTopologyObject, which the servlet runs for each request. */
class TopologyDTOTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    reset();
    // A then holds tiers Web 1 and App 2, web1 in Web with i1 and i2, and app1 in App with d1 and
    // d2.
    addSampleTopology("A");
  }

  @Test
  void addStoresInConfFilesIdFileAndMongo() throws Exception
  {
    // Lines keep the order of the adds.
    assertEquals(List.of("Web|1|Web tier|0|NA", "App|2|App tier|0|NA"), lines("A", "Tier.conf"));
    assertEquals(2, lines("A", "Server.conf").size());
    assertEquals(2, lines("A", "Instance.conf").size());
    assertEquals(2, lines("A", "DBInstance.conf").size());

    Properties ids = new Properties();
    try (FileInputStream in = new FileInputStream(WORK + "/topology/A/.id_topology.properties"))
    {
      ids.load(in);
    }
    // The properties file records the last id used per entity, 2 after two tiers and two DB
    // instances.
    assertEquals("2", ids.getProperty("TIER_ID"));
    assertEquals("2", ids.getProperty("DBINSTANCE_ID"));

    MongoDatabase db = DBManagerFactory.getDBManagerInstance().getDatabase();
    // Server documents carry the tier name resolved from tierId, so web1 with tier 1 shows "Web";
    // instance documents carry their server's name.
    assertEquals(2, db.getCollection("topology_A_tier").countDocuments());
    Document web1 = db.getCollection("topology_A_server").find(new Document("name", "web1")).first();
    assertEquals("Web", web1.get("tierName"));
    assertEquals(2, db.getCollection("topology_A_instance").countDocuments(new Document("serverName", "web1")));
  }

  @Test
  void listsTopologiesAndReadsStructures() throws Exception
  {
    expectOk(run("ADD_TOPOLOGY", "B", null));
    expectOk(run("ADD_TIER", "B", r -> r.setTier(tier("Db", 1))));

    // Names come back sorted: A, then B.
    assertEquals(List.of("A", "B"), run("LIST_OF_TOPOLOGY", null, null).getTopologyNameList());

    // sourceLevel 1 reads MongoDB, 0 the conf files (with the DB instances).
    TopologyDTO fromMongo = run("TOPOLOGY_STRUCTURE", "A", null);
    assertEquals("App", fromMongo.getTierNameByTierId(2));
    // Instances are looked up by tier id then server id; web1 is tier 1, server 1.
    assertEquals(List.of("i1", "i2"), fromMongo.getInstanceNamesByTierIdAndServerId(1, 1));
    TopologyDTO fromFiles = run("TOPOLOGY_STRUCTURE", "A", r -> r.setSourceLevel(0));
    // Server 2 is app1, which holds d1 and d2.
    assertEquals(2, fromFiles.getServerObjectByServerId(2).getDBInstanceMap().size());

    // The caller supplies the map; it is filled by topology name, then tier id, so A maps two
    // tiers and B one.
    TopologyDTO all = run("TOPOLOGY_STRUCTURE_ALL", null, r -> r.setTopologyHashMap(new LinkedHashMap<>()));
    assertEquals(2, all.getTopologyHashMap().get("A").size());
    assertEquals(1, all.getTopologyHashMap().get("B").size());
    assertEquals("Db", all.getTopologyHashMap().get("B").get(1).getTierName());

    // One parser reused for two topologies keeps them apart.
    TopologyFileParser parser = new TopologyFileParser(0);
    TopologyDTO a = new TopologyDTO();
    a.setTopologyName("A");
    TopologyDTO b = new TopologyDTO();
    b.setTopologyName("B");
    parser.getTopologyInformation(a);
    // Reading B after A must leave A's result alone: tier 1 is Db in B and still Web in A.
    assertEquals("Db", parser.getTopologyInformation(b).getTierHashMap().get(1).getTierName());
    assertEquals("Web", a.getTierHashMap().get(1).getTierName());
  }

  @Test
  void modifiesEachEntity() throws Exception
  {
    // Each entity is rebuilt with its existing id, and one field is changed.
    Tier tier = tier("Web", 1);
    tier.setTierDescription("front end");
    expectOk(run("MODIFY_TIER", "A", r -> r.setTier(tier)));
    Server server = server("web1", 1, 1);
    server.setServerDisplayName("Web One");
    TopologyDTO modified = expectOk(run("MODIFY_SERVER", "A", r -> r.setServer(server)));
    assertEquals("Web One", modified.getServerObjectByServerId(1).getServerDisplayName());
    Instance instance = instance("i2", 2, 1, 1);
    instance.setJmxPort(9010);
    expectOk(run("MODIFY_INSTANCE", "A", r -> r.setInstance(instance)));
    DBInstance dbInstance = dbInstance("d1", 1, 2, 2);
    dbInstance.setAppName("orders");
    expectOk(run("MODIFY_DBINSTANCE", "A", r -> r.setDBInstance(dbInstance)));

    TopologyDTO structure = run("TOPOLOGY_STRUCTURE", "A", null);
    assertEquals("front end", structure.getTierObjectByTierId(1).getTierDescription());
    assertEquals(9010, structure.getInstanceObjectByInstanceId(2).getJmxPort());
    // The new app name is checked in the DB instance's conf line.
    assertTrue(lines("A", "DBInstance.conf").get(0).contains("|orders|"));
  }

  @Test
  void deletesEntitiesWithWhatIsBelowThem() throws Exception
  {
    // Deleting i2 and d2 leaves i1 and d1.
    expectOk(run("DELETE_INSTANCE", "A", r -> r.setInstance(instance("i2", 2, 1, 1))));
    expectOk(run("DELETE_DBINSTANCE", "A", r -> r.setDBInstance(dbInstance("d2", 2, 2, 2))));
    assertEquals(1, lines("A", "Instance.conf").size());
    assertEquals(1, lines("A", "DBInstance.conf").size());

    // A server goes with its instances, a tier with its servers and their DB instances.
    expectOk(run("DELETE_SERVER", "A", r -> r.setServer(server("web1", 1, 1))));
    // Deleting web1 removed i1 with it.
    assertEquals(0, lines("A", "Instance.conf").size());
    expectOk(run("DELETE_TIER", "A", r -> r.setTier(tier("App", 2))));
    assertEquals(List.of("Web|1|Web tier|0|NA"), lines("A", "Tier.conf"));
    // App's removal took app1 and d1; web1 was already gone, so no servers are left.
    assertEquals(0, lines("A", "Server.conf").size());
    assertEquals(0, lines("A", "DBInstance.conf").size());
    assertEquals(1, run("TOPOLOGY_STRUCTURE", "A", null).getTierHashMap().size());
  }

  @Test
  void deletesAllEntitiesOfAParent() throws Exception
  {
    // Each DELETE_ALL takes its parent: a server for instances and DB instances, a tier for
    // servers, nothing for tiers.
    expectOk(run("DELETE_ALL_INSTANCE", "A", r -> r.setServer(server("web1", 1, 1))));
    expectOk(run("DELETE_ALL_DBINSTANCE", "A", r -> r.setServer(server("app1", 2, 2))));
    assertEquals(0, lines("A", "Instance.conf").size());
    assertEquals(0, lines("A", "DBInstance.conf").size());
    expectOk(run("DELETE_ALL_SERVER", "A", r -> r.setTier(tier("Web", 1))));
    // Only web1 was under Web, so app1 remains.
    assertEquals(1, lines("A", "Server.conf").size());
    expectOk(run("DELETE_ALL_TIER", "A", null));
    // Removing every tier also empties Server.conf.
    assertEquals(0, lines("A", "Tier.conf").size());
    assertEquals(0, lines("A", "Server.conf").size());
  }

  @Test
  void copiesRenamesAndDeletesTopologies() throws Exception
  {
    // The copy returns the new topology's structure, named C, with A's two tiers.
    TopologyDTO copy = expectOk(run("COPY_TOPOLOGY", "A", r -> r.setCopyTopologyName("C")));
    assertEquals("C", copy.getTopologyName());
    assertEquals(2, copy.getTierHashMap().size());

    expectOk(run("RENAME_TOPOLOGY", "C", r -> r.setRenameTopologyName("D")));
    // Renaming moves the directory: C is gone and D is listed.
    assertFalse(new File(WORK, "topology/C").exists());
    assertEquals(List.of("A", "D"), run("LIST_OF_TOPOLOGY", null, null).getTopologyNameList());
    assertEquals(2, run("TOPOLOGY_STRUCTURE", "D", null).getAllServerNames().size());

    expectOk(run("DELETE_TOPOLOGY", "D", null));
    assertFalse(new File(WORK, "topology/D").exists());

    // A topology of a running test stays.
    expectOk(run("ADD_TOPOLOGY", "E", null));
    // Marking A as running keeps it: E is deleted, and A is named in the error.
    write("topology/.runningTopologies", "A|root\n");
    TopologyDTO deleteAll = run("DELETE_ALL_TOPOLOGY", null, null);
    assertEquals("Topologies Not Deleted :A", deleteAll.getErrMsg().toString());
    assertEquals(List.of("A"), run("LIST_OF_TOPOLOGY", null, null).getTopologyNameList());
  }

  @Test
  void mistakesAnswerTheirError() throws Exception
  {
    assertEquals("Topology Name Directory does not exist",
        run("MODIFY_TIER", "Nowhere", r -> r.setTier(tier("Web", 1))).getErrMsg().toString());
    // The name Web is refused even under the new id 7.
    assertTrue(run("ADD_TIER", "A", r -> r.setTier(tier("Web", 7))).getErrMsg().toString().contains("already exists"));
    assertTrue(run("DELETE_SERVER", "A", r -> r.setServer(server("ghost", 9, 1))).getErrMsg().toString()
        .contains("Server id 9 does not exist"));
    assertTrue(run("ADD_INSTANCE", "A", r -> r.setInstance(instance("i9", 9, 5, 1))).getErrMsg().toString()
        .contains("Server id 5 of tier id 1 does not exist"));
    assertEquals("Topology A already exists", run("ADD_TOPOLOGY", "A", null).getErrMsg().toString());
    // A name holding a path is refused before anything is copied.
    assertEquals("Invalid Topology Name", run("COPY_TOPOLOGY", "A", r -> r.setCopyTopologyName("../x")).getErrMsg().toString());

    // A conf line with a wrong field count is named and left out.
    write("topology/A/Server.conf", String.join("\n", lines("A", "Server.conf")) + "\nweb9|web9|9\n");
    TopologyDTO structure = run("TOPOLOGY_STRUCTURE", "A", r -> r.setSourceLevel(0));
    // The bad line is named in errMsg, and the two valid servers still load.
    assertTrue(structure.getErrMsg().toString().contains("Invalid format of Server.conf = web9|web9|9"));
    assertEquals(2, structure.getAllServerNames().size());
  }

  @Test
  void missingTopologyFallsBackToTheServersFile() throws Exception
  {
    // Lines starting with '#' are skipped, so only web1 and app1 are read.
    write("sys/servers.dat", "web1|Y|root|pw|/jdk|/cmon|N\n#old|Y|root|pw|/jdk|/cmon|N\napp1|N|root|pw|/jdk|/cmon|Y\n");
    TopologyDTO result = run("TOPOLOGY_STRUCTURE", "Nowhere", r -> r.setSourceLevel(0));
    assertTrue(result.isDataFromServersFile());
    ArrayList<String> servers = result.getAllServerNames();
    assertEquals(List.of("web1", "app1"), servers);
    // Servers from the file sit under tier id -1, named "default".
    assertEquals("default", result.getTierNameByTierId(-1));
  }
}
