/*
 * Imports a CSV of tier,server rows into a topology holding only its default tier and server, then
 * deletes by a shorter CSV.
 */
package com.dorrerio.topology.bean;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ImportTierServerTest
{
  @Test
  void importsAndRemovesTiersAndServersFromCsv() throws Exception
  {
    reset();
    new TopologyClientHandler().addTopology("T1", 0);

    // Two new tiers plus the default make three tier lines, three servers plus the default make
    // four; a third column becomes the display name.
    new ImportTierServer().topoImport("Web,web1\nWeb,web2,Web Two\nApp,app1\n", "ADD", "T1", 0, 0);
    List<String> tiers = lines("T1", "Tier.conf");
    assertEquals(3, tiers.size());
    // Web's id may be 1 or 2, depending on which tier gets its id first.
    assertTrue(tiers.contains("Web|1|NA|0|NA") || tiers.contains("Web|2|NA|0|NA"));
    List<String> servers = lines("T1", "Server.conf");
    assertEquals(4, servers.size());
    assertTrue(servers.stream().anyMatch(line -> line.startsWith("web2|Web Two|")));

    // Removing both Web servers also removes the Web tier, leaving the default tier and App.
    new ImportTierServer().topoImport("Web,web1\nWeb,web2\n", "DELETE", "T1", 0, 0);
    assertEquals(2, lines("T1", "Tier.conf").size());
    assertFalse(lines("T1", "Tier.conf").stream().anyMatch(line -> line.startsWith("Web|")));
    assertEquals(2, lines("T1", "Server.conf").size());
  }
}
