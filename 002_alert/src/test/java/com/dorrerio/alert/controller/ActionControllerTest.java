/*
 * Drives the action endpoints over HTTP against the running application and checks their effects
 * in MongoDB, in the rules that reference an action, at the engine stub and in the SQL history
 * table. Ids come from the action_sequence counter, so two adds in a row differ by one. Updating
 * or deleting an action is expected to change the rules that name it, and a direct database write
 * is expected to reach the cached action list through the change stream. The steps depend on one
 * another and must run in order.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.jdbc.core.JdbcTemplate;

class ActionControllerTest extends AlertManagerTestBase {
  @Autowired
  private MongoTemplate mongo;
  @Autowired
  private JdbcTemplate jdbc;

  private JsonNode post(String path, String json) {
    return Json.post(rest, path, json);
  }

  /**
   * Builds an add or update request holding one action with a single email entry of type 0; id -1
   * asks for a new id.
   */
  private static String action(int id, String name, String receiver) {
    return "{'cctx':{'u':'ann'},'actions':[{'id':" + id + ",'name':'" + name + "','actions':[{'type':0,'email':{'receiver':'" + receiver + "'}}]}]}";
  }

  @Test
  void actionsTakeSequenceIdsAndTheRulesThatNameThemFollow() {
    int ops = post("/alert/action/add", action(-1, "at ops", "ops@example.com")).at("/actions/0/id").asInt();
    int dev = post("/alert/action/add", action(-1, "at dev", "dev@example.com")).at("/actions/0/id").asInt();
    assertEquals(ops + 1, dev);
    // The counter document keeps the last id handed out, so after two adds it equals the second
    // id.
    Document counter = mongo.getCollection("db_sequence").find(new Document("_id", "action_sequence")).first();
    assertEquals(dev, ((Number) counter.get("seq")).intValue());
    // The name list maps each action name to its id.
    JsonNode names = post("/alert/action/allNameList", "{}").get("actionNameList");
    assertEquals(ops, names.get("at ops").asInt());
    assertEquals(dev, names.get("at dev").asInt());

    // The rule copies the action under another name, At Ops, so the next checks can see whether
    // the update rewrites it.
    int rule = post("/alert/rule/add", "{'cctx':{'u':'ann'},'opType':31,'rules':[{'name':'at rule','attributes':{'enable':true,"
        + "'actions':[{'id':" + ops + ",'name':'At Ops','type':0}]}}]}").at("/rules/0/id").asInt();
    // Status 42 marks a successful update; the rule's copy of the action must then carry the new
    // name.
    assertEquals(42, post("/alert/action/update", action(ops, "at ops2", "ops2@example.com")).at("/status/code").asInt());
    assertEquals("at ops2", post("/alert/rule/any", "{'rules':[{'id':" + rule + "}]}").at("/rules/0/attributes/actions/0/name").asText());
    // Rewriting the rule counts as a rule update (op 32), which the engine receives and the
    // history table records as done by the request's user.
    waitFor("the rule update (op 32) at the engine", 20000, () -> ENGINE.received().stream()
        .anyMatch(l -> l.startsWith("TR 1: rule update init=false rules=1 [id=" + rule + " name=at rule")));
    waitFor("the rule update in history", 20000, () -> jdbc.queryForList("select msg from history_alert where rule_id = ?", String.class, rule)
        .contains("Rule updated successfully by user ann"));
    // An id with no stored action is answered with status 142.
    assertEquals(142, post("/alert/action/update", action(987654, "at none", "x@example.com")).at("/status/code").asInt(), "an unknown id");

    // Status 43 marks a successful delete, after which the action is gone from the list and the
    // rule's action list is empty.
    assertEquals(43, post("/alert/action/delete", "{'cctx':{'u':'ann'},'actions':[{'id':" + ops + "}]}").at("/status/code").asInt());
    assertFalse(post("/alert/action/all", "{}").get("actions").findValuesAsText("name").contains("at ops2"));
    for (JsonNode r : post("/alert/rule/all", "{}").get("rules")) {
      if (r.get("id").asInt() == rule)
        assertTrue(r.at("/attributes/actions").isEmpty(), "the rule lists no deleted action: " + r);
    }

    // A change made in the database reaches the cached list through the change stream.
    mongo.updateFirst(Query.query(Criteria.where("_id").is(dev)), Update.update("name", "at dev2"), "action");
    // The change stream delivers asynchronously, so the list is polled for up to 20 seconds.
    waitFor("the changed action name", 20000, () -> post("/alert/action/all", "{}").get("actions").findValuesAsText("name").contains("at dev2"));
  }
}
