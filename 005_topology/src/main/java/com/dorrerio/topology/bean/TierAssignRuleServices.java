/*
 * Declares the tier-assignment rule operations: list a topology's rules by name, and save or
 * delete a rule.
 */
package com.dorrerio.topology.bean;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public interface TierAssignRuleServices 
{
	public ArrayList<TierAssignRuleDTO> getTierAssignRules(String topoName);
	public JSONObject saveTierAssignRules(TierAssignRuleDTO ruleData);
	public JSONObject deleteTierAssignRule(String ruleName);
}
