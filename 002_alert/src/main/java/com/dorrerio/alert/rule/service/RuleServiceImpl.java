/*
 * Turns rule requests into RuleResponse objects by calling RuleTransactionService and mapping each
 * outcome to a Status: 200/0 on success, 500 with an operation-specific code for a PSQLException,
 * and 500/119 for any other exception. Listing rules also drops action references that
 * ActionTransactionService cannot find. Deleting a rule records a history event through
 * HistoryEventTransactionService. Enable and disable walk every rule in the request but update
 * only those whose flag actually changes.
 */
package com.dorrerio.alert.rule.service;

import com.dorrerio.alert.action.service.ActionTransactionService;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.dto.RuleResponse;
import com.dorrerio.common.dto.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class RuleServiceImpl.
 */
public class RuleServiceImpl {

	/** The Constant log. */
	private static final Logger log = LogManager.getLogger(RuleServiceImpl.class);

	/**
	 * Performs the rule reads and writes; every RuleResponse method here delegates its persistence
	 * to this service.
	 */
	@Autowired
	RuleTransactionService rtService;
	
	/**
	 * Used only by deleteRuleById to record a history event after the rule is removed.
	 */
	@Autowired
	HistoryEventTransactionService hetService;

	/**
	 * Used by getRules to check whether each action a rule refers to still exists.
	 */
	@Autowired
	private ActionTransactionService actionTransactionService;

	/**
	 * Gets the rule by id.
	 *
	 * @param ruleReq the rule req
	 * @return the rule by id
	 */
	public RuleResponse getRuleById(RuleRequest ruleReq) {

		// Only the first rule's id is used; the lookup and error mapping happen in the int
		// overload.
		return getRuleById(ruleReq.getRules().get(0).getId());
	}

	/**
	 * Gets the rule by id.
	 *
	 * @param ruleId the rule id
	 * @return the rule by id
	 */
	public RuleResponse getRuleById(int ruleId) {
		RuleResponse ruleRes = new RuleResponse();

		try {
			// RuleTransactionService.getRuleById calls Optional.get(), so an unknown id throws
			// NoSuchElementException and ends in the general branch with code 119, not code 130.
			Rule rule = this.rtService.getRuleById(ruleId);
			ArrayList<Rule> rulesObj = new ArrayList<Rule>();
			rulesObj.add(rule);
			ruleRes.setRules(rulesObj);
		} catch (PSQLException e) {
			// Code 130 marks a database read failure; unlike the general branch, this branch does
			// not log.
			ruleRes.setStatus(new Status(500, 130, "Unable to get rules form Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in getRuleById method", e.getMessage());
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getRuleById method"+ e.getMessage()));
			return ruleRes;
		}
		ruleRes.setStatus(new Status(200, 0, "OK", "Successfully Got rule from Database"));

		return ruleRes;
	}
	
	/**
	 * Returns null on any failure, including an unknown id, after logging it, so callers must
	 * check for null instead of catching exceptions.
	 */
	public Rule getRuleObjById(int ruleId) {
		Rule rule = null; 
		try {
			rule = rtService.getRuleById(ruleId);
			
		} catch (PSQLException e) {
			log.error("not able to get rule for rule id {} from database-{}", ruleId,e);
			
		} catch (Exception e) {
			log.error("not able to get rule for rule id {} from db -{}", ruleId,e);
		}
		return rule;
	}

	/**
	 * Gets the rules.
	 *
	 * @param ruleReq the rule req
	 * @return the rules
	 */
	public RuleResponse getRules(RuleRequest ruleReq) {
		RuleResponse ruleRes = new RuleResponse();
		try {
			Collection<Rule> rules = rtService.getAllRules();
			// Collecting into a new ArrayList copies only the list; the Rule objects are the same
			// instances getAllRules returned, so removing actions below changes those objects.
			ArrayList<Rule> rulesObj = rules.stream()
				      .collect(Collectors.toCollection(ArrayList::new));
			for(Rule r : rulesObj) {
				// Drop references to actions that no longer exist
				if(r.getAttributes().getActions() != null && r.getAttributes().getActions().size() >= 1) {
					// Decrementing i after a removal rechecks the element that moved into slot i.
					// For example, with actions [A, B, C] and B missing, B is removed at i=1, i
					// drops back to 0 and then rises to 1, so C is checked; without the decrement,
					// C would be skipped.
					for(int i=0 ; i< r.getAttributes().getActions().size(); i++) {
					// Each action costs one lookup, so a rule with n actions makes n calls to
					// ActionTransactionService.
					if (actionTransactionService.getActionById(r.getAttributes().getActions().get(i).getId()) == null) {
						r.getAttributes().getActions().remove(i);
						i--;
					}
				}
					
				}
			}
			ruleRes.setRules(rulesObj);
		} catch (PSQLException e) {
			ruleRes.setStatus(new Status(500, 130, "Unable to get rules form Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in getRules method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getRules method" + e.getMessage()));
			return ruleRes;
		}
		ruleRes.setStatus(new Status(200, 0, "OK", "Successfully Got list of rules from Database"));

		return ruleRes;
	}

	public RuleResponse getRuleNameList(RuleRequest ruleReq) {
		RuleResponse ruleRes = new RuleResponse();
		try {
			
			// The map is keyed by rule name, so if two rules share a name only one id survives.
			Map<String, Integer> ruleNameList = rtService.getRuleNameList();
			ruleRes.setRuleNameList(ruleNameList);
		} catch (PSQLException e) {
			ruleRes.setStatus(new Status(500, 130, "Unable to get rules form Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in getRules method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getRules method" + e.getMessage()));
			return ruleRes;
		}
		ruleRes.setStatus(new Status(200, 0, "OK", "Successfully Got rule name list of rules from Database"));


		return ruleRes;
	}
	
	public RuleResponse addRule(RuleRequest ruleReq) {

		RuleResponse ruleRes = new RuleResponse();
		

		Rule rule;
		
		try {
			// RuleTransactionService.addRule stamps timestamps, creator and a sequence id onto the
			// request's first rule before saving it.
			rule = rtService.addRule(ruleReq);
		} catch (PSQLException e) {
			ruleRes.setStatus(new Status(500, 131, "Unable to save rule in Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in addRule method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in addRule method" + e.getMessage()));
				return ruleRes;
		}
		
		// Copies the saved id back onto the request's first rule. The response then returns the
		// request's whole rule list, although only its first entry was saved.
		ruleReq.getRules().get(0).setId(rule.getId());
		ruleRes.setRules(ruleReq.getRules());
		ruleRes.setStatus(new Status(200, 0, "OK", "Rule Added Successfully and saved in Database"));


		return ruleRes;

	}

	/**
	 * Update rule.
	 *
	 * @param ruleReq the rule req
	 * @return the rule response
	 */
	public RuleResponse updateRule(RuleRequest ruleReq) {
		RuleResponse ruleRes = new RuleResponse();

		ArrayList<Rule> ruleList = new ArrayList<Rule>();
		// The operation type is set before saving, so it is stored as part of the rule; only the
		// first rule in the request is updated.
		ruleReq.getRules().get(0).setLastOperation(ruleReq.getOpType());
		try {
			// The returned rule comes from the repository save, so the response shows the stored
			// state, including any id assigned for a rule whose id is -1.
			Rule rule = rtService.updateRule(ruleReq.getRules().get(0), ruleReq.getCctx());
			ruleList.add(rule);

		} catch (PSQLException e) {
			ruleRes.setStatus(new Status(500, 132, "Unable to update rule in Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in updateRule method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in updateRule method" + e.getMessage()));
			return ruleRes;
		}

		ruleRes.setRules(ruleList);
		ruleRes.setStatus(new Status(200, 0, "OK", "Rule Added Successfully and saved in Database"));

		return ruleRes;

	}
	
	public RuleResponse deleteRuleById(RuleRequest ruleReq) {

		RuleResponse ruleRes = new RuleResponse();
		ruleReq.getRules().get(0).setLastOperation(ruleReq.getOpType());
		try {
			rtService.deleteRuleById(ruleReq.getRules().get(0).getId());
		} catch (PSQLException e) {
			ruleRes.setStatus(new Status(500, 135, "Unable to delete rule in Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in deleteRuleById method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in deleteRuleById method" + e.getMessage()));
			return ruleRes;
		}
		
		// The rule is already deleted at this point, so a failure to write history is only logged
		// and the response still reports success.
		try {
			ruleReq.getRules().get(0).setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
			// The user named in the event is the rule's modifiedBy as sent in the request, not the
			// user in the request context.
			hetService.addEvent(CommonUtility.getEventHistoryfromRule(ruleReq.getRules().get(0),"Rule deleted successfully by user "+ ruleReq.getRules().get(0).getModifiedBy() ));
		}
		catch(Exception e) {
			log.error("Exception has occured adding history", e);
		}
		ruleRes.setStatus(new Status(200, 0, "OK", "Rule(s) deleted successfully"));

		return ruleRes;
	}

	/**
	 * Enable rule.
	 *
	 * @param ruleReq the rule req
	 * @return the rule response
	 */
	public RuleResponse enableRule(RuleRequest ruleReq) {
		RuleResponse ruleRes = new RuleResponse();

		ArrayList<Rule> ruleList = new ArrayList<Rule>();
		try {
			// Rules that are already enabled are skipped and left out of the response, though
			// their lastOperation is still set. If an exception occurs partway through, the rules
			// before it have already been passed to updateRule while the response reports an
			// error.
			for (Rule rule : ruleReq.getRules()) {
				rule.setLastOperation(ruleReq.getOpType());
				if (rule.getAttributes().isEnable()) {
					continue;
				}

				rule.getAttributes().setEnable(true);
				rule = rtService.updateRule(rule, ruleReq.getCctx());
				ruleList.add(rule);
			}
		} catch (PSQLException e) {
			ruleRes.setStatus(new Status(500, 133, "Unable to enable rule in Database",e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in enableRule method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in enableRule method" + e.getMessage()));
			return ruleRes;
		}

		// Replaces the request's list with only the rules that were changed, so anyone reading
		// ruleReq afterwards sees that subset.
		ruleReq.setRules(ruleList);
		ruleRes.setRules(ruleList);
		ruleRes.setStatus(new Status(200, 0, "OK", "Rule Enabled Successfully and saved in Database"));
		log.debug("Enable rule response - {}", ruleRes);
		return ruleRes;

	}

	/**
	 * Disable rule.
	 *
	 * @param ruleReq the rule req
	 * @return the rule response
	 */
	public RuleResponse disableRule(RuleRequest ruleReq) {
		RuleResponse ruleRes = new RuleResponse();

		ArrayList<Rule> ruleList = new ArrayList<Rule>();
		try {
			// Mirrors enableRule: rules already disabled are skipped and left out of the response,
			// and a failure partway through leaves the earlier updates already passed to
			// updateRule.
			for (Rule rule : ruleReq.getRules()) {
				rule.setLastOperation(ruleReq.getOpType());
				if (!rule.getAttributes().isEnable()) {
					continue;
				}

				rule.getAttributes().setEnable(false);
				rule = rtService.updateRule(rule, ruleReq.getCctx());
				ruleList.add(rule);
			}
		} catch (PSQLException e) {
			ruleRes.setStatus(
					new Status(500, 134, "Unable to disable rule in Database", e.getMessage()));
			return ruleRes;
		} catch (Exception e) {
			log.error("Exception has occured in disableRule method", e);
			ruleRes.setStatus(new Status(500, 119, "Alert Manager general error",
					"Exception has occured in disableRule method" + e.getMessage()));
			return ruleRes;
		}

		// As in enableRule, the request keeps only the rules that were actually disabled.
		ruleReq.setRules(ruleList);
		ruleRes.setRules(ruleList);
		ruleRes.setStatus(new Status(200, 0, "OK", "Rule Disabled Successfully and saved in Database"));
		log.debug("Disable rule response - {}", ruleRes);
		return ruleRes;

	}

	/**
	 * Has no error handling, so any repository exception propagates to the caller.
	 */
	public List<Rule> findByAttributesActions_nameContainingIgnoreCase(String name) {
		
		List<Rule> rules =  rtService.findByAttributesActions_nameContainingIgnoreCase(name);
		
		return rules;
		
	}

}
