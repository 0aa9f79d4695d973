/*
 * Runs rule persistence against RuleInfoRepository within Spring transactions and keeps a Spring
 * cache named "rulecache". Every write method empties the whole cache. getAllRules is served from
 * the cache, and getRuleById stores each rule it loads under its id. Before each save or delete, a
 * write calls ChangeStreamThreadManager to start the change stream thread if it is not running.
 * New ids come from the "rules_sequence" sequence.
 */
package com.dorrerio.alert.rule.service;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.mongo.SequenceGeneratorService;
import com.dorrerio.alert.init.ChangeStreamThreadManager;
import com.dorrerio.alert.repository.RuleInfoRepository;
import com.dorrerio.alert.rule.dto.FilteredRule;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.common.dto.Cctx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class RuleTransactionService.
 */
@Service
public class RuleTransactionService {

	@Autowired
	private RuleInfoRepository ruleInfoRepository;
	
	@Autowired
	private SequenceGeneratorService sequenceGeneratorService;

	/**
	 * Adds the rule.
	 *
	 * @param ruleReq the rule req
	 * @return the rule
	 * @throws PSQLException the PSQL exception
	 */
	@Transactional
	@CacheEvict(value = "rulecache", allEntries = true)
	public Rule addRule(RuleRequest ruleReq) throws PSQLException {
		Rule rule = ruleReq.getRules().get(0);
		rule.setCreatedTs(CommonUtility.currentUTCTimeStamp());
		rule.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		rule.setCreator(ruleReq.getCctx().getU());
		rule.setModifiedBy(ruleReq.getCctx().getU());
		// Vendor rules keep the id they arrive with; all other rules get the next sequence number.
		if (rule.isVenderRule() == false) {
		rule.setId(sequenceGeneratorService.getSequenceNumber("rules_sequence"));
		}
		rule.setLastOperation(ruleReq.getOpType());

		// The change stream thread is checked before the write, so the write happens while the
		// thread is running.
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		rule = ruleInfoRepository.save(rule);
		return rule;
	}

	@Transactional
	@CacheEvict(value = "rulecache", allEntries = true)
	public Rule updateRule(Rule rule, Cctx cctx) throws PSQLException {
		rule.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		rule.setModifiedBy(cctx.getU());
		// An id of -1 marks an unsaved rule, so updateRule then saves it as a new rule with a
		// fresh sequence id.
		if (rule.getId() == -1) {
		rule.setId(sequenceGeneratorService.getSequenceNumber("rules_sequence"));
		}
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		rule = ruleInfoRepository.save(rule);
		return rule;
	}

	@Transactional
	@Cacheable(value = "rulecache")
	public List<Rule> getAllRules() throws PSQLException {
		List<Rule> rules = ruleInfoRepository.findAll();
		return rules;
	}
	
	
	@Transactional
	public List<Rule> getAllVenderDefaultRules() throws PSQLException {
		List<Rule> rules = ruleInfoRepository.findByVenderRule(true);
		return rules;
	}

	@Transactional
	public Map<String, Integer> getRuleNameList() throws PSQLException {
		List<FilteredRule> nameColumnArray = ruleInfoRepository.getRuleNameList();
		// The initial capacity of 0 only sizes the map; if names repeat, put overwrites, so the
		// last id for each name wins.
		Map<String, Integer> ruleNameList = new HashMap<String, Integer>(0);
		nameColumnArray.forEach(n_id ->  ruleNameList.put(n_id.getName(), n_id.getId()));
		return ruleNameList;
	}

	@Transactional
	@CachePut(value = "rulecache", key = "#id", unless = "#result == null")
	public Rule getRuleById(int id) throws PSQLException {
		Optional<Rule> rule = ruleInfoRepository.findById(id);
		return rule.get();
	}

	@Transactional
	@CacheEvict(value = "rulecache", allEntries = true)
	public void deleteRuleById(int id) throws PSQLException {
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		ruleInfoRepository.deleteById(id);

	}
	
	/**
	 * Unlike the other reads, this method is neither transactional nor cached.
	 */
	public List<Rule> findByAttributesActions_nameContainingIgnoreCase(String name) {
		List<Rule> rules = ruleInfoRepository.findByAttributesActions_nameContainingIgnoreCase(name);
		return rules;
	}
	
	/**
	 * The empty body is intentional; calling this method through the Spring proxy clears every
	 * entry in "rulecache".
	 */
	@CacheEvict(value = "rulecache", allEntries = true)
    public void clearCash() {}

}
