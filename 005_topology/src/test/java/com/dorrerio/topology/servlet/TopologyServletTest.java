/*
 * Starts an embedded Jetty on a loopback port chosen at start, serves the web app in
 * src/main/webapp under /topology, and sends TopologyDTO requests to the TopologyServlet through
 * TopologyServletClient. The steps depend on their order: S1 is added and given a tier before the
 * list and its structure are read. One error buffer is shared by every call, so it must stay empty
 * until the last call sends a body that is not a DTO.
 */
package com.dorrerio.topology.servlet;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorrerio.topology.bean.TopologyDTO;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.Test;

/** TopologyServlet deployed from its web.xml in Jetty, called through TopologyServletClient. */
class TopologyServletTest
{
  private static Object call(URL codeBase, Object request, StringBuffer error)
  {
    return new TopologyServletClient().runServlet(codeBase, "/TopologyServlet", request, error);
  }

  private static TopologyDTO request(String operation, String topology)
  {
    TopologyDTO request = new TopologyDTO();
    request.setOperationName(operation);
    request.setTopologyName(topology);
    return request;
  }

  @Test
  void servesTopologyOperations() throws Exception
  {
    reset();
    Server jetty = new Server();
    ServerConnector connector = new ServerConnector(jetty);
    connector.setHost("127.0.0.1");
    jetty.addConnector(connector);
    WebAppContext webApp = new WebAppContext("src/main/webapp", "/topology");
    // Parent-first class loading makes the web app take its classes from the test's class path
    // before its own.
    webApp.setParentLoaderPriority(true);
    jetty.setHandler(webApp);
    jetty.start();
    try
    {
      // The port is read only after start(), because the connector picks it then.
      URL codeBase = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/topology");
      StringBuffer error = new StringBuffer();
      // A successful ADD_TOPOLOGY answers with an empty errMsg.
      assertEquals(0, ((TopologyDTO) call(codeBase, request("ADD_TOPOLOGY", "S1"), error)).getErrMsg().length());
      TopologyDTO addTier = request("ADD_TIER", "S1");
      addTier.setTier(tier("Web", 1));
      assertTrue(((TopologyDTO) call(codeBase, addTier, error)).isStatus());
      // S2 is added only so that the list holds two names, and its answer is not checked.
      call(codeBase, request("ADD_TOPOLOGY", "S2"), error);

      assertEquals(List.of("S1", "S2"), ((TopologyDTO) call(codeBase, request("LIST_OF_TOPOLOGY", null), error)).getTopologyNameList());
      // Tier id 1 was named Web by the ADD_TIER call above.
      assertEquals("Web", ((TopologyDTO) call(codeBase, request("TOPOLOGY_STRUCTURE", "S1"), error)).getTierNameByTierId(1));

      // S9 was never added, so this call gets an errMsg back. The error buffer stays empty because
      // the servlet still answered with a DTO.
      TopologyDTO unknown = request("DELETE_TIER", "S9");
      unknown.setTier(tier("Web", 1));
      assertEquals("Topology Name Directory does not exist", ((TopologyDTO) call(codeBase, unknown, error)).getErrMsg().toString());
      assertEquals(0, error.length());

      assertEquals(null, call(codeBase, new File("Tier.conf"), error), "a body that is no topology request is not read");
      assertTrue(error.toString().startsWith("Error in processing topology request"), error.toString());
    }
    finally
    {
      jetty.stop();
    }
  }
}
