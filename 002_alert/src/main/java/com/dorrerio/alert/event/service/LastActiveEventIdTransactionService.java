package com.dorrerio.alert.event.service;

import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.alert.repository.LastActiveEventIdRepository;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every method here catches its own exceptions, logs them and returns null. A null result
 * therefore means either "not found" or "database failure".
 */
public class LastActiveEventIdTransactionService {
	public final Logger log = LogManager.getLogger(LastActiveEventIdTransactionService.class);

	@Autowired
	private LastActiveEventIdRepository repository;

	/**
	 * This method update data into database in
	 * {@link LastActiveEventIdRepository}
	 * @param event
	 * @return
	 */
	@Transactional
	@CacheEvict(value = "laeicache", allEntries = true)
	public RuleWiseLastActiveEventId updateActiveId(RuleWiseLastActiveEventId event) {
		RuleWiseLastActiveEventId activeEvent = null;
		// Because failures are caught, the method always returns normally, so "laeicache" is
		// cleared even when the save fails.
		try {
			activeEvent = repository.save(event);
		} catch (Exception e) {
			log.error("Error while getting RuleWiseLastActiveEventId from db - {}", event);
		}
		return activeEvent;
	}


	/**
	 * This method will return the last active id  from the 
	 * {@link LastActiveEventIdRepository}
	 * based on ruleId and activeId
	 * 
	 * @param ruleId
	 * @param activeId
	 * @return
	 */
	@Transactional
	@CachePut(value = "laeicache")
	public RuleWiseLastActiveEventId getByRuleIdAndActiveId(int ruleId, long activeId) {
		RuleWiseLastActiveEventId activeEvent = null;
		try {
			activeEvent = repository.findByRuleIdAndActiveId(ruleId, activeId);
		} catch (Exception e) {
			log.error("Error while getting RuleWiseLastActiveEventId from db - {}-{}-{}",
					ruleId, activeId);
		}
		return activeEvent;
	}


	/**
	 * This method will return the all active ids from the 
	 * {@link LastActiveEventIdRepository}
	 * 
	 * @return
	 */
	@Transactional
	@CachePut(value = "laeicache")
	public List<RuleWiseLastActiveEventId> getAll() {
		List<RuleWiseLastActiveEventId> activeEvent = null;
		try {
			// Returns null, not an empty list, when the read fails.
			activeEvent = repository.findAll();
		} catch (Exception e) {
			log.error("Error while getting RuleWiseLastActiveEventId drom database.");
		}
		return activeEvent;
	}
}
