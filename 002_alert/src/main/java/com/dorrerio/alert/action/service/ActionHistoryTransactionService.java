/*
 * Repository-backed operations on action history, with a Spring cache named "actionshistory" in
 * front of the per-tr lookup. getAllActions caches its result by tr, and each save or delete
 * evicts every entry of that cache so the next lookup reads the repository again. filterByTime
 * builds a JPA Criteria query and is not cached.
 */
package com.dorrerio.alert.action.service;

import com.dorrerio.alert.action.dto.ActionHistory;
import com.dorrerio.alert.action.dto.ActionHistoryRequest;
import com.dorrerio.alert.repository.ActionHistoryRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

public class ActionHistoryTransactionService {
	private static final Logger log = LogManager.getLogger(ActionHistoryTransactionService.class);

	@Autowired
	private ActionHistoryRepository historyRepo;

	/**
	 * The single tr argument becomes the cache key, so repeated calls with the same tr return the
	 * cached list until a save or delete clears the cache.
	 */
	@Transactional
	@Cacheable(value = "actionshistory")
	public List<ActionHistory> getAllActions(int tr) throws PSQLException {
		log.debug("Going to get all taken action information from Database - {}");
		return historyRepo.findAllByTr(tr);
	}

	/**
	 * allEntries is used because the saved action's tr is not used as a key here, so only clearing
	 * the whole cache keeps every per-tr list current.
	 */
	@Transactional
	@CacheEvict(value = "actionshistory", allEntries = true)
	public ActionHistory addActions(ActionHistory action) throws PSQLException {
		log.debug("Going to get all taken action information from Database - {}");
		return historyRepo.save(action);
	}

	@Transactional
	@CacheEvict(value = "actionshistory", allEntries = true)
	public List<ActionHistory> addAllActions(List<ActionHistory> actions) throws PSQLException {
		log.debug("Going to get all taken action information from Database - {}", actions);
		return historyRepo.saveAll(actions);
	}

	@Transactional
	@CacheEvict(value = "actionshistory", allEntries = true)
	public void deleteActionById(long id) throws PSQLException {
		historyRepo.deleteById(id);
	}
	
	@Transactional
	public List<ActionHistory> filterByTime(ActionHistoryRequest req) throws PSQLException {

		return historyRepo.findAll(new Specification<ActionHistory>() {
			@Override
			public Predicate toPredicate(Root<ActionHistory> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {

				List<Predicate> predicates = new ArrayList<Predicate>();
				
				// A tr of zero or below adds no tr condition, so records for all tr values match
				// the time window.
				if (req.getTr() > 0)
					predicates.add(root.get("tr").in(Collections.singletonList(req.getTr())));
				
				// Both bounds are exclusive: with st 100 and et 200, a row at 100 or 200 is left
				// out and one at 150 is kept.
				predicates.add(criteriaBuilder.and(criteriaBuilder.greaterThan(root.get("actionTime"), req.getSt()),
						criteriaBuilder.lessThan(root.get("actionTime"), req.getEt())));
				// Results come back newest first by actionTime.
				query.orderBy(criteriaBuilder.desc(root.get("actionTime")));
				return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
			}
		});
	}
	
}
