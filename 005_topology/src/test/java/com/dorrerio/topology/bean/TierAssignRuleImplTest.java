/*
 * Saves pattern rules for topology T1, lists them, updates one through its listed DTO, deletes
 * another by name, and checks listings of a second topology stay apart.
 */
package com.dorrerio.topology.bean;

import static com.dorrerio.topology.TestWork.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class TierAssignRuleImplTest
{
  private static TierAssignRuleDTO rule(String name, String tier)
  {
    TierAssignRuleDTO rule = new TierAssignRuleDTO();
    rule.setRuleName(name);
    rule.setTierName(tier);
    rule.setServerName("web*");
    rule.setRuleType("pattern");
    rule.setTopoName("T1");
    return rule;
  }

  @Test
  void getsSavesAndDeletesRules() throws Exception
  {
    reset();
    TierAssignRuleImpl rules = new TierAssignRuleImpl();
    assertTrue(rules.getTierAssignRules("T1").isEmpty());

    rules.saveTierAssignRules(rule("r1", "Web"));
    rules.saveTierAssignRules(rule("r2", "App"));
    ArrayList<TierAssignRuleDTO> saved = rules.getTierAssignRules("T1");
    assertEquals(2, saved.size());
    // A stored rule carries a real id, not "-1".
    assertNotEquals("-1", saved.get(0).getId());

    TierAssignRuleDTO changed = saved.get(0);
    changed.setTierName("Front");
    // Saving a DTO that already has an id updates it: after r2 is deleted only one rule is left,
    // and its tier is Front.
    rules.saveTierAssignRules(changed);
    assertTrue(rules.deleteTierAssignRule("r2").get("status").equals(true));

    ArrayList<TierAssignRuleDTO> left = rules.getTierAssignRules("T1");
    assertEquals(1, left.size());
    assertEquals("Front", left.get(0).getTierName());
    assertTrue(rules.getTierAssignRules("T2").isEmpty());

    // another user's listing of T2 leaves this one's delete on T1
    rules.getTierAssignRules("T1");
    // Another instance listing T2 between this one's listing and delete must not turn the delete
    // of r1 toward T2.
    new TierAssignRuleImpl().getTierAssignRules("T2");
    rules.deleteTierAssignRule("r1");
    assertTrue(rules.getTierAssignRules("T1").isEmpty());
  }
}
