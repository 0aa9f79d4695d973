/*
 * Adds, renames and deletes maintenances over HTTP, where the opType in the request body chooses
 * the operation and ids come from maintenance_sequence. An update with op 18 is expected to send
 * the engine a maintenance delete for that id, while the entry stays stored. A request with no
 * maintenance is refused with status 119.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class MaintenanceControllerTest extends AlertManagerTestBase {
  private JsonNode post(String path, String json) {
    return Json.post(rest, "/alert/maintenance/" + path, json);
  }

  /**
   * Builds a request holding one maintenance whose subject has the given tags; id -1 asks for a
   * new id.
   */
  private static String maintenance(int opType, int id, String name, String tags) {
    return "{'cctx':{'u':'ann'},'opType':" + opType + ",'maintenances':[{'id':" + id + ",'name':'" + name + "','attributes':{'subject':{'tags':[" + tags + "]}}}]}";
  }

  @Test
  void maintenancesAreStoredAndAnEngineDeleteIsSent() {
    // The tag value web becomes the maintenance's tagInfo.
    JsonNode web = post("add", maintenance(11, -1, "mt web", "{'key':'Tier','value':'web','mode':1}")).at("/maintenances/0");
    assertEquals("web", web.at("/attributes/tagInfo").asText());
    int webId = web.get("id").asInt();
    int dbId = post("add", maintenance(11, -1, "mt db", "")).at("/maintenances/0/id").asInt();
    assertEquals(webId + 1, dbId, "ids come from maintenance_sequence");
    JsonNode names = post("allNameList", "{}").get("maintenanceNameList");
    assertEquals(webId, names.get("mt web").asInt());
    assertEquals(dbId, names.get("mt db").asInt());

    // Op 12 renames the stored maintenance and returns the new name.
    assertEquals("mt web2", post("update", maintenance(12, webId, "mt web2", "")).at("/maintenances/0/name").asText());
    // Op 18 keeps the stored entry but makes the engine receive a delete for this one task.
    assertEquals(200, post("update", maintenance(18, dbId, "mt db", "")).at("/status/httpCode").asInt());
    waitFor("the maintenance delete at the engine", 20000,
        () -> ENGINE.received().contains("TR " + TR + ": maintenance delete recoveryMode=0 tasks=1 [id=" + dbId + "]"));

    // Op 13 removes the maintenance from storage, so only mt db remains of the two.
    post("delete", maintenance(13, webId, "mt web2", ""));
    List<String> stored = post("all", "{}").get("maintenances").findValuesAsText("name");
    assertTrue(stored.contains("mt db") && !stored.contains("mt web2"), stored.toString());
    assertEquals(119, post("add", "{'cctx':{'u':'ann'}}").at("/status/code").asInt(), "no maintenance in the request");
  }
}
