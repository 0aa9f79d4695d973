/*
 * Persistence wrapper around ActionRepoitory that uses the Spring "actions" cache. Single lookups
 * put their result into the cache, getAllActions is served from it when present, and every write
 * or delete evicts all entries so later reads go to storage again. Write methods stamp timestamps
 * and users, call createChangeStreamThreadIfNotAlive on the ChangeStreamThreadManager singleton,
 * then touch the repository. The cache and transaction annotations take effect only when these
 * methods are called through the Spring-managed bean, as ActionServiceImpl does through injection.
 */
package com.dorrerio.alert.action.service;

import com.dorrerio.alert.action.dto.Action;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.mongo.SequenceGeneratorService;
import com.dorrerio.alert.init.ChangeStreamThreadManager;
import com.dorrerio.alert.repository.ActionRepoitory;
import com.dorrerio.alert.rule.dto.FilteredRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.transaction.annotation.Transactional;

public class ActionTransactionService {

	private static final Logger log = LogManager.getLogger(ActionServiceImpl.class);

	@Autowired
	private ActionRepoitory actionRepository;
	
	@Autowired
	private SequenceGeneratorService sequenceGeneratorService;
	
	

	@Transactional
	@CachePut(value = "actions")
	public Action getActionById(int id) {
		
		try {
			Optional<Action> actions = actionRepository.findById(id);
			Action action = actions.get();
			log.debug("got action from Database - {}", action);
			return action;
		} catch (Exception e) {
			log.error("error while fetching action - {}" , e);
			return null;
		}
	}

	@Transactional
	@CachePut(value = "actions")
	public Action getActionByName(String actName) {

		Action action = actionRepository.findByName(actName);
		log.debug("got action from Database by action Name - {}", action);
		return action;
	}

	/**
	 * With no parameters there is a single cached list, which stays until one of the evicting
	 * methods runs.
	 */
	@Transactional
	@Cacheable(value = "actions")
	public List<Action> getAllActions() {

		log.debug("Going to get all action from Database - {}");
		List<Action> actions = actionRepository.findAll();
		return actions;
	}

	@Transactional
	@CacheEvict(value = "actions", allEntries = true)
	public Action addAction(Action action, String user) {

		log.debug("Going to add action in Database - {}");
		action.setCreatedTs(CommonUtility.currentUTCTimeStamp());
		action.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		action.setCreator(user);
		action.setModifiedBy(user);

		action.setId(sequenceGeneratorService.getSequenceNumber("action_sequence"));

		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		action =  actionRepository.save(action);

		return action;
	}

	@Transactional
	@CacheEvict(value = "actions", allEntries = true)
	public Action updateAction(Action action, String user) {

		log.debug("Going to update action in Database - {}");
		action.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		action.setModifiedBy(user);
		
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		action = actionRepository.save(action);
		
		return action;
	}

	@Transactional
	@CacheEvict(value = "actions", allEntries = true)
	public Action deleteAction(Action action) {

		log.debug("Going to delete action from Database - {}", action);
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		actionRepository.delete(action);
		return action;
	}
	
	/**
	 * Called by ActionServiceImpl.deleteAction, whereas deleteAction(Action) above deletes by
	 * entity instead.
	 */
	@Transactional
	@CacheEvict(value = "actions", allEntries = true)
	public void deleteActionById(int id) {

		log.debug("Going to delete action from Database - {}", id);
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		actionRepository.deleteById(id);
	}
	
	/**
	 * Builds a name-to-id map from the repository's FilteredRule rows; if two rows share a name,
	 * the row read later overwrites the earlier id.
	 */
	@Transactional
	public Map<String, Integer> getActionNameList() throws PSQLException
	{
		List<FilteredRule> nameColumnArray = actionRepository.getActionNameList();
		Map<String, Integer> actionNameList = new HashMap<>(0);
		nameColumnArray.forEach(n_id -> actionNameList.put(n_id.getName(), n_id.getId()));
		return actionNameList;
	}
	
	 /**
	  * The empty body means a call through the Spring proxy only clears every entry of the
	  * "actions" cache.
	  */
	 @CacheEvict(value = "actions", allEntries = true)
	public void clearCash() { };

}
