package com.dorrerio.topology.bean;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.dashboard.TopologyServletStandIn;

/** Changes of a running topology reach the DashboardServer (its stand-in). */
class TopologySendRecieveTest
{
  @Test
  void pushesChangesOfARunningTopology() throws Exception
  {
    // Port 0 picks a free port, which getPort reports for the URL.
    TopologyServletStandIn dashboard = new TopologyServletStandIn(0);
    dashboard.start();
    try
    {
      // reset comes after start so the configured URL carries the real port.
      reset("topology.dashboard.url=http://127.0.0.1:" + dashboard.getPort());
      write("topology/.runningTopologies", "T1|root\n");
      TopologyClientHandler handler = new TopologyClientHandler();
      handler.addTopology("T1", 0);
      handler.addOrUpdateOrDeleteTier("Dorrerio|0|System tier|0|NA", "MODIFY", "T1", 0);
      handler.addTopology("T2", 1);

      // Only T1 runs: its default tier and server are added, then the tier modified.
      List<Object> received = dashboard.getReceived();
      assertEquals(3, received.size());
      TopologyChangeDTO tierAdd = (TopologyChangeDTO) received.get(0);
      assertEquals(TopologyChangeDTO.TIER_LEVEL, tierAdd.getOperationLevel());
      assertEquals(TopologyChangeDTO.ADD, tierAdd.getOperationType());
      assertEquals(TopologyChangeDTO.SERVER_LEVEL, ((TopologyChangeDTO) received.get(1)).getOperationLevel());
      assertEquals(TopologyChangeDTO.MODIFY, ((TopologyChangeDTO) received.get(2)).getOperationType());
      // Entities are keyed by topology and tier id; "T1/0" is the default tier, now holding the
      // new description.
      assertEquals("System tier", ((Tier) dashboard.getEntities().get("T1/0")).getTierDescription());
    }
    finally
    {
      // Stopping in finally releases the port even when an assertion fails.
      dashboard.stop();
    }
  }
}
