/*
 * Drives the GUI's JSON API on a work directory whose config.ini holds "product.type ND", with a
 * fresh handler per test, and parses each reply with Gson. Entity writes take a pipe-separated
 * line, an operation and a topology index; the index prefixes node ids, as in "2_TIER_0". One test
 * checks that a handler whose last-modified stamp is older than the latest write is answered
 * Refresh instead of writing.
 */
package com.dorrerio.topology.bean;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The GUI's JSON API: tree, entity writes behind the last-modified stamp, topology writes. */
class TopologyClientHandlerTest
{
  private TopologyClientHandler handler;

  @BeforeEach
  void setUp() throws Exception
  {
    reset("product.type ND");
    handler = new TopologyClientHandler();
  }

  private static JsonObject json(String text)
  {
    return JsonParser.parseString(text).getAsJsonObject();
  }

  private static JsonArray children(JsonObject node)
  {
    return node.getAsJsonArray("children");
  }

  @Test
  void addsTopologiesWithDefaultTierAndServerAndShowsTheTree()
  {
    // The second argument is the index used in node ids; T1 takes 0 and T2 takes 1.
    JsonObject added = json(handler.addTopology("T1", 0));
    assertEquals("Success", added.get("Status").getAsString());
    assertEquals("Success", added.getAsJsonObject("TierStatus").get("Status").getAsString());
    assertEquals("Success", json(handler.addTopology("T2", 1)).get("Status").getAsString());

    // The tree is an array whose first element is the user node, with one child per topology and
    // tiers below each topology.
    JsonObject root = JsonParser.parseString(handler.getTopologyFromTopologyDto()).getAsJsonArray().get(0).getAsJsonObject();
    assertEquals("root", root.get("user").getAsString());
    assertEquals(2, children(root).size());
    JsonObject tier = children(children(root).get(0).getAsJsonObject()).get(0).getAsJsonObject();
    assertEquals("Dorrerio", tier.get("text").getAsString());
    // The default server is named after the product type that nsi_show_config reports.
    assertEquals("NDAppliance", children(tier).get(0).getAsJsonObject().get("text").getAsString());
  }

  @Test
  void addsUpdatesAndDeletesEachEntity() throws Exception
  {
    handler.addTopology("T1", 0);
    String server = "web1|web1|1|1|1|Y|root|pw|/jdk|/cmon|N|LinuxEx|2|0|0|0|1";
    // An ADD with id -1 takes the next free id: the default tier holds 0, so Web becomes 1 and its
    // node id "0_TIER_1".
    JsonObject tier = json(handler.addOrUpdateOrDeleteTier("Web|-1|Web tier|0|NA", "ADD", "T1", 0));
    assertEquals("0_TIER_1", tier.getAsJsonObject("JsonData").get("id").getAsString());
    // replace turns "web1|web1|1|1|1|Y" into "web1|web1|-1|1|1|Y", so the server id is -1 for ADD.
    assertEquals("Success", json(handler.addOrUpdateOrDeleteServer(server.replace("|1|1|1|", "|-1|1|1|"), "ADD", "T1", 0)).get("Status").getAsString());
    String instance = "i1|i1|desc|2|-1|1|1|NA|NA|app|-1|-1|NA|NA|NA|NA|NA|0|0|1|NA";
    assertEquals("Success", json(handler.addOrUpdateOrDeleteInstance(instance, "ADD", "T1", 0)).get("Status").getAsString());
    // replace sets the fourth field from 2 to pg, the database type of the DB instance line.
    assertEquals("Success", json(handler.addOrUpdateOrDeleteDBInstance(instance.replace("|2|", "|pg|"), "ADD", "T1", 0)).get("Status").getAsString());
    assertEquals(1, lines("T1", "Instance.conf").size());
    assertEquals(1, lines("T1", "DBInstance.conf").size());

    assertEquals("Success", json(handler.addOrUpdateOrDeleteTier("Web|1|Front end|0|NA", "MODIFY", "T1", 0)).get("Status").getAsString());
    // The delete line carries id 0 in place of -1; Instance.conf is checked empty afterwards.
    assertEquals("Success", json(handler.addOrUpdateOrDeleteInstance(instance.replace("|-1|1|1|", "|0|1|1|"), "DELETE", "T1", 0)).get("Status").getAsString());
    // DELETE_ALL on DB instances takes the parent server's line, not a DB instance line.
    assertEquals("Success", json(handler.addOrUpdateOrDeleteDBInstance(server, "DELETE_ALL", "T1", 0)).get("Status").getAsString());
    assertEquals("Success", json(handler.addOrUpdateOrDeleteServer(server, "DELETE", "T1", 0)).get("Status").getAsString());

    // The default tier remains with the modified Web tier; the default server is the one line left
    // in Server.conf.
    assertEquals(List.of("Dorrerio|0|Dorrerio Tier|0|NA", "Web|1|Front end|0|NA"), lines("T1", "Tier.conf"));
    assertEquals(1, lines("T1", "Server.conf").size());
    assertEquals(0, lines("T1", "Instance.conf").size());
    assertEquals(0, lines("T1", "DBInstance.conf").size());

    // The store's own checks come back as an Error.
    JsonObject refused = json(handler.addOrUpdateOrDeleteTier("Dorrerio|0|Dorrerio Tier|0|NA", "DELETE", "T1", 0));
    // The refused line is the default tier, id 0.
    assertEquals("Error", refused.get("Status").getAsString());
    assertTrue(refused.get("Cause").getAsString().contains("System Defined"));
  }

  @Test
  void aStaleStampAnswersRefresh()
  {
    handler.addTopology("T1", 0);
    TopologyClientHandler other = new TopologyClientHandler();
    // Any stamp older than T1's creation makes this handler out of date.
    other.setLastModifiedDate("01/01/20 00:00:00");
    JsonObject refresh = json(other.addOrUpdateOrDeleteTier("Web|-1|Web tier|0|NA", "ADD", "T1", 0));
    assertEquals("Refresh", refresh.get("Status").getAsString());
    // The cause names the user and the stamp of the write that made this handler stale.
    assertEquals("Topology GUI updated by root at " + handler.getLastModifiedDate(), refresh.get("Cause").getAsString());
    // A handler with no stamp set is refused too.
    assertEquals("Refresh", json(new TopologyClientHandler().deleteTopology("T1")).get("Status").getAsString());

    // Taking the current stamp lets the same write succeed.
    other.setLastModifiedDate(handler.getLastModifiedDate());
    assertEquals("Success", json(other.addOrUpdateOrDeleteTier("Web|-1|Web tier|0|NA", "ADD", "T1", 0)).get("Status").getAsString());
  }

  @Test
  void copiesRenamesAndDeletesTopologies() throws Exception
  {
    handler.addTopology("T1", 0);
    // The copy answers with the new topology's tree node; index 2 makes its default tier
    // "2_TIER_0".
    JsonObject copy = json(handler.copyTopology("T1", "T3", 2));
    assertEquals("T3", copy.get("text").getAsString());
    assertEquals("2_TIER_0", children(copy).get(0).getAsJsonObject().get("id").getAsString());

    assertEquals("Success", json(handler.renameTopology("T3", "T4", 2)).get("Status").getAsString());
    // T3 no longer exists after its rename to T4, so renaming it again fails.
    assertEquals("Error", json(handler.renameTopology("T3", "T5", 2)).get("Status").getAsString());
    assertEquals("Success", json(handler.deleteTopology("T4")).get("Status").getAsString());
    assertFalse(new File(WORK, "topology/T4").exists());

    handler.addTopology("T2", 1);
    // The line "T1|root" marks T1 as running: deleteAll removes T2, keeps T1 and lists it under
    // Topologies.
    write("topology/.runningTopologies", "T1|root\n");
    JsonObject deleteAll = json(handler.deleteAllTopologies());
    assertEquals("Error", deleteAll.get("Status").getAsString());
    assertEquals("T1", deleteAll.get("Topologies").getAsString());
    assertFalse(new File(WORK, "topology/T2").exists());
    assertTrue(new File(WORK, "topology/T1/Tier.conf").exists());
  }
}
