/*
 * Makes one RuleProcessor call against an in-process engine stub registered for TR 31 and checks
 * both ends. The response header must carry the request's opcode 31, and the stub must have logged
 * a rule line for that TR. The stub's address reaches the processor through the alert.engine.ports
 * system property, which is extended for this test and then put back.
 */
package com.dorrerio.alert.rule.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.alert.common.processor.CompleteResponse;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.engine.AlertEngineStub;

/**
 * The rules of an engine initialisation go to the Alert Engine stand-in and come back acknowledged
 * with the rule opcode.
 */
class RuleProcessorTest {

  @Test
  void rulesReachTheEngineAndAreAcknowledged() throws Exception {
    String ports = System.getProperty("alert.engine.ports");
    // A port of 0 leaves the choice to the system; engine.port("31") reads back the port the stub
    // got.
    try (AlertEngineStub engine = new AlertEngineStub(Map.of("31", 0))) {
      // The property holds comma-separated tr:port pairs, and any existing value is kept. For
      // example, "11:4000" becomes "11:4000,31:51234".
      System.setProperty("alert.engine.ports", (ports == null ? "" : ports + ",") + "31:" + engine.port("31"));
      Rule rule = new Rule();
      rule.setId(4);
      rule.setName("Disk full");
      RuleRequest request = new RuleRequest();
      request.setOpType((short) 31);
      request.setRules(new ArrayList<>(List.of(rule)));

      RuleProcessor processor = new RuleProcessor();
      processor.setRuleRequest(request);
      processor.setInitFlag(true);
      processor.setTr("31");
      // The TR given to setTr is the key just added to the property, so the rules go to this stub.
      CompleteResponse response = processor.processRule();

      assertEquals(31, response.getHeader().getOpcode());
      assertNotNull(response.getResponseData());
      assertTrue(engine.received().stream().anyMatch(line -> line.startsWith("TR 31: rule")), engine.received().toString());
    } finally {
      // Puts the property back exactly, clearing it when it was absent, so later tests in this JVM
      // do not see TR 31.
      if (ports == null)
        System.clearProperty("alert.engine.ports");
      else
        System.setProperty("alert.engine.ports", ports);
    }
  }
}
