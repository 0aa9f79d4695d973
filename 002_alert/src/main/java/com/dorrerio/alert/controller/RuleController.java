/*
 * Maps eight POST endpoints under /alert/rule onto the rule service. Three of them read rules: one
 * rule, all rules, or the rule name list. The other five add, update, delete, enable or disable
 * rules. Each handler passes the whole RuleRequest through and returns the service's RuleResponse
 * as is. Every handler except delete first logs the body serialized to JSON by CommonUtility. No
 * handler adds its own error handling, so any exception leaves the method just as the service
 * threw it.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.dto.RuleResponse;
import com.dorrerio.alert.rule.service.RuleServiceImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/rule")
public class RuleController {
	
	private static final Logger log = LogManager.getLogger(RuleController.class);
	
	
	/**
	 * The single service that every handler below delegates to; Spring injects it by field.
	 */
	@Autowired
	RuleServiceImpl ruleServiceImpl;
	
	 //method to get full rule Details based on filter
    @PostMapping("any")
    private RuleResponse getRule(@RequestBody RuleRequest ruleReq) throws AlertException {
    	
    	try {
    		log.info("Get Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			// The "any" path goes to the service's by-id lookup with the whole request, so the
			// request body selects the rule.
			return ruleServiceImpl.getRuleById(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }

  //method to call service layer to get full rule Details for rules
    @PostMapping("all")
    private RuleResponse getAllRules(@RequestBody RuleRequest ruleReq) throws AlertException {
    	try {
    		log.info("Get Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			// Shares the "Get Rule Request payload" log label with the other two read handlers, so
			// their log lines look alike.
			return ruleServiceImpl.getRules(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
    
  //method to call service layer to get the rule name list
    @PostMapping("allNameList")
    private RuleResponse getRuleNameList(@RequestBody RuleRequest ruleReq) throws AlertException {
    	try {
    		log.info("Get Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			return ruleServiceImpl.getRuleNameList(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
	
    //method to add rule
    @PostMapping("add")
    private RuleResponse addRule(@RequestBody RuleRequest ruleReq) {
    	// The write handlers declare no checked exception, so the calls they wrap can only throw
    	// unchecked exceptions up to the caller.
    	try {
    		log.info("Add Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			return ruleServiceImpl.addRule(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
	
    //method to update rule
    @PostMapping("update")
    private RuleResponse updateRule(@RequestBody RuleRequest ruleReq) {
    	try {
    		// Update requests are logged under the same "Add Rule" label as the add handler, so
    		// log lines alone don't tell the two apart.
    		log.info("Add Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			return ruleServiceImpl.updateRule(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
    
    //method to delete rule based on rule id
    @PostMapping("delete")
    private RuleResponse deleteRule(@RequestBody RuleRequest ruleReq) {
    	try {
			// Delete is the only handler here that does not log its payload before calling the
			// service.
			return ruleServiceImpl.deleteRuleById(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
   
    //method to enable rule based on rule id
    @PostMapping("enable")
    private RuleResponse enableRule(@RequestBody RuleRequest ruleReq) {
    	try {
    		log.info("Enable Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			// Enable and disable pass the same RuleRequest shape as the other endpoints; the
			// service decides which rule to change.
			return ruleServiceImpl.enableRule(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
    
    //method to disable rule based on rule id
    @PostMapping("disable")
    private RuleResponse disableRule(@RequestBody RuleRequest ruleReq) {
    	try {
    		log.info("Disable Rule Request payload - {}", CommonUtility.convertTOJSON(ruleReq));
			return ruleServiceImpl.disableRule(ruleReq);
		} catch (Exception e) {
			throw e;
		}
    }
}
