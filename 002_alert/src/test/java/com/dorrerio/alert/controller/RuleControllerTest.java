/*
 * Checks the rule REST endpoints from end to end, in one ordered scenario. Two rules are added,
 * then looked up, updated, disabled, enabled and deleted. After each change the test waits until
 * the engine has received the matching frame. At the end, the history_alert table must hold one
 * message row per change. Because the engine and the history writer work asynchronously, every
 * check of them polls through waitFor instead of asserting once.
 */
package com.dorrerio.alert.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.AlertManagerTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

class RuleControllerTest extends AlertManagerTestBase {
  @Autowired
  private JdbcTemplate jdbc;

  /**
   * Sends a JSON body to a path under /alert/rule/ through the shared rest client, and returns the
   * parsed response.
   */
  private JsonNode post(String path, String json) {
    return Json.post(rest, "/alert/rule/" + path, json);
  }

  /**
   * Polls for up to 20 s until some line the engine received contains the given text. This is a
   * substring match, so a caller can give just the start of a frame and ignore the attributes that
   * follow.
   */
  private static void engineGot(String request) {
    waitFor("engine request " + request, 20000, () -> ENGINE.received().stream().anyMatch(l -> l.contains(request)));
  }

  /**
   * Polls for up to 20 s until each given message is the prefix of at least one stored msg row of
   * the rule. Null rows are skipped. Rows are read again on each poll, so history written later is
   * still seen.
   */
  private void historyHas(int ruleId, String... messages) {
    waitFor("history of rule " + ruleId, 20000, () -> {
      List<String> rows = new ArrayList<>(jdbc.queryForList("select msg from history_alert where rule_id = ?", String.class, ruleId));
      for (String message : messages) {
        if (rows.stream().noneMatch(m -> m != null && m.startsWith(message)))
          return false;
      }
      return true;
    });
  }

  @Test
  void rulesAreStoredSentToTheEngineAndRecorded() {
    // The add request names its user in cctx. The new id is read from the first rule of the
    // response.
    int cpu = post("add", "{'cctx':{'u':'ann'},'opType':31,'rules':[{'name':'rt cpu','attributes':{'enable':true,'level':1,"
        + "'metric':[{'name':'cpu'}],'severity':[{'id':2,'condition':'c1','conditionList':[]}]}}]}").at("/rules/0/id").asInt();
    int mem = post("add", "{'cctx':{'u':'ann'},'opType':31,'rules':[{'name':'rt mem','attributes':{'enable':true}}]}").at("/rules/0/id").asInt();
    // Two adds in a row must get consecutive ids, for example 41 and then 42.
    assertEquals(cpu + 1, mem, "ids come from rules_sequence");
    // Attributes not sent in the request still appear in the engine frame, such as
    // conditionType=0.
    engineGot("rule add init=false rules=1 [id=" + cpu + " name=rt cpu enable=true level=1 conditionType=0 metric=cpu(/) severity2='c1']");
    engineGot("rule add init=false rules=1 [id=" + mem + " name=rt mem");

    JsonNode names = post("allNameList", "{}").get("ruleNameList");
    assertEquals(cpu, names.get("rt cpu").asInt());
    assertEquals(mem, names.get("rt mem").asInt());
    assertEquals("rt cpu", post("any", "{'rules':[{'id':" + cpu + "}]}").at("/rules/0/name").asText());
    // Looking up an id that was never stored answers status code 119 rather than an HTTP error.
    assertEquals(119, post("any", "{'rules':[{'id':987654}]}").at("/status/code").asInt(), "an unknown id");

    // A template for the update, disable and enable calls: %d takes the opType and %b the enable
    // flag in the body.
    String memRule = "{'cctx':{'u':'bob'},'opType':%d,'rules':[{'id':" + mem + ",'name':'rt mem2','attributes':{'enable':%b}}]}";
    assertEquals(200, post("update", String.format(memRule, 32, true)).at("/status/httpCode").asInt());
    engineGot("rule update init=false rules=1 [id=" + mem + " name=rt mem2 enable=true");
    // Disable is sent with enable true, yet the response says false. The endpoint sets the flag
    // itself, whatever the body carries. Enable below is the same case the other way round.
    assertEquals(false, post("disable", String.format(memRule, 34, true)).at("/rules/0/attributes/enable").asBoolean());
    engineGot("rule disable init=false rules=1 [id=" + mem + " name=rt mem2 enable=false");
    assertEquals(true, post("enable", String.format(memRule, 33, false)).at("/rules/0/attributes/enable").asBoolean());
    engineGot("rule enable init=false rules=1 [id=" + mem + " name=rt mem2 enable=true");

    post("delete", "{'cctx':{'u':'bob'},'opType':35,'rules':[{'id':" + cpu + ",'name':'rt cpu'}]}");
    // The delete frame carries only the id, so the full frame text is matched up to the closing
    // bracket.
    engineGot("rule delete init=false rules=1 [id=" + cpu + "]");
    List<String> stored = post("all", "{}").get("rules").findValuesAsText("name");
    assertTrue(stored.contains("rt mem2") && !stored.contains("rt cpu"), stored.toString());

    // History rows stay keyed by rule id even after the rule is deleted, so the deleted cpu rule
    // still has its add and delete rows.
    historyHas(cpu, "Rule added successfully by user ann", "Rule deleted successfully");
    historyHas(mem, "Rule added", "Rule updated successfully by user bob", "Rule disabled", "Rule enabled");
  }
}
