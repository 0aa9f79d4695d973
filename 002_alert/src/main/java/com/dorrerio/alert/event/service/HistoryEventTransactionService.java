/*
 * Reads and writes event history rows through EventHistoryRepository, wrapping calls in a Spring
 * transaction and the "hecache" cache. Reads are marked @CachePut, which always runs the query and
 * stores its result, while update, bulk save and delete clear the whole cache. The two add methods
 * consult ConfigTransactionService and write nothing when history logging is off. filterByCriteria
 * and getOverlayEvents build JPA Criteria predicates in anonymous Specifications and return only
 * the first page of results, sized by the request's limit.
 */
package com.dorrerio.alert.event.service;

import com.dorrerio.alert.config.service.ConfigTransactionService;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventQuery;
import com.dorrerio.alert.event.dto.SeverityFilter;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.overlay.dto.OverlayRequest;
import com.dorrerio.alert.repository.EventHistoryRepository;
import com.dorrerio.alert.rule.dto.HierarchyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.transaction.annotation.Transactional;

public class HistoryEventTransactionService {

	@Autowired
	private EventHistoryRepository historyRepository;
	
	/**
	 * Read on each add call to decide whether history logging is enabled.
	 */
	@Autowired
	private ConfigTransactionService configTransfer;
	/**
	 * This method is used to save active or history event into database in
	 * {@link EventHistoryRepository}
	 * @param event
	 * @return
	 */
	@Transactional
	@CachePut(value = "hecache")
	public EventHistory addEvent(EventHistory event) throws PSQLException {
		EventHistory activeEvent = null;
		// When history logging is off nothing is saved and null is returned, so callers must
		// handle a null result.
		if (configTransfer.getConfig().isHistoryLog()) {
			activeEvent = historyRepository.save(event);
		}
		return activeEvent;
	}
	
	/**
	 * This method is used to save active or history event into database in
	 * {@link EventHistoryRepository}
	 * @param event
	 * @return
	 */
	@Transactional
	@CacheEvict(value = "hecache", allEntries = true)
	public List<EventHistory> addAllEvents(List<EventHistory> event) throws PSQLException {
		List<EventHistory> activeEvent = null;
		// Same rule as addEvent: with history logging off the list is not saved and null comes
		// back.
		if (configTransfer.getConfig().isHistoryLog()) {
			activeEvent = historyRepository.saveAll(event);
		}
		return activeEvent;
	}
	

	public HistoryEventTransactionService() {}

	/**
	 * This method update an active event in database in
	 * {@link EventHistoryRepository}
	 * @param event
	 * @return
	 */
	@Transactional
	@CacheEvict(value = "hecache", allEntries = true)
	public EventHistory updateEvent(EventHistory event) throws PSQLException {
		// Saves without checking the history-log setting, unlike the two add methods.
		return historyRepository.save(event);
	}
	
	/**
	 * get All the event from db ordered by end time
	 * 
	 * @return
	 */
	@Transactional
	@CachePut(value = "hecache")
	public List<EventHistory> getAllEvent() throws PSQLException {
		return historyRepository.findAllByOrderByEtDesc();
	}
	
	@Transactional
	@CachePut(value = "hecache")
	public List<EventHistory> getAllEventByTr(int tr) throws PSQLException {
		return historyRepository.findAllByTrOrderByEtDesc(tr);
	}
	
	@Transactional
	@CachePut(value = "hecache")
	public EventHistory getEventById(long id) throws PSQLException {
		EventHistory activeEvent = null;
		Optional<EventHistory> events = historyRepository.findById(id);
		// Optional.get throws NoSuchElementException when no row has this id;
		// HistoryEventServiceImpl turns that into a 500 status.
		activeEvent = events.get();
		return activeEvent;
	}
	
	@Transactional
	@CachePut(value = "hecache")
	public EventHistory getEventByTrAndEtAndActiveIdAndRuleId(ActiveEvent aE) throws PSQLException {
		EventHistory activeEvent = null;
		List<EventHistory> events = historyRepository.findByTrAndEtAndActiveIdAndRuleId(aE.getTr(), aE.getEt(), aE.getActiveId(),
				aE.getRuleId());
		// Only the first matching row is returned; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		activeEvent = events.get(0);
		return activeEvent;
	}
	
	@Transactional
	@CacheEvict(value = "hecache", allEntries = true)
	public void deleteEventById(long id) throws PSQLException {
		historyRepository.deleteById(id);
	}

	@Transactional
	@CachePut(value = "hecache")
	public List<EventHistory> getEventBySeverity(byte severity) throws PSQLException {
		return historyRepository.findBySeverity(severity);
	}

	@Transactional
	@CachePut(value = "hecache")
	public List<EventHistory> getEventByTrBySeverity(int tr, byte severity) throws PSQLException {
		return historyRepository.findByTrAndSeverity(tr, severity);
	}

	@Transactional
	@CachePut(value = "hecache")
	public List<EventHistory> getEndedEventByIdAndRuleIDAndSt(long active_id, int rule_id, long st) throws PSQLException {
		// The reason is fixed at 5, so only rows with that reason and the given active id, rule id
		// and start time are returned.
		return historyRepository.findByActiveIdAndRuleIdAndReasonAndSt(active_id, rule_id, (byte) 5, st);
	}
	
	@Transactional
	public List<EventHistory> filterByCriteria(int tr,EventQuery eventQuery) throws PSQLException{
		// Only the first page is fetched, so at most getLimit() rows come back; Spring's
		// PageRequest rejects a size below one.
		Pageable pageable = PageRequest.of(0, eventQuery.getLimit());
		
		return historyRepository.findAll(new Specification<EventHistory>() {

			@Override
			public Predicate toPredicate(Root<EventHistory> root, CriteriaQuery<?> query,
					CriteriaBuilder criteriaBuilder) {
				// predicates collects the main conditions, p the rule-name and severity
				// conditions, other and otherTR the per-reason branches, tmp1 their OR groups, and
				// finalone the two halves combined at the end.
				List<Predicate> predicates = new ArrayList<>();
				List<Predicate> tmp1 = new ArrayList<>();
				List<Predicate> finalone = new ArrayList<>();
				List<Predicate> other= new ArrayList<>();
				List<Predicate> otherTR = new ArrayList<>();
				List<Predicate> p = new ArrayList<>();

				// p is filled here before the reason loop, so each reason branch copies only the
				// rule-name filter. The severity conditions are added to p later and reach only
				// the main half.
				if (eventQuery.getRuleNames() != null && eventQuery.getRuleNames().size() > 0) {
					p.add(root.get("ruleName").in(eventQuery.getRuleNames()));
				}
				
				boolean severityFiltersAvailable = false;

				if (eventQuery.getOthers() != null) {
					for(byte reason : eventQuery.getOthers() ) {
						// reasons 15, 16 and 17 are stored with tr -1
						if(reason == 15 || reason == 16 || reason == 17 ) {
							// Each of these reasons becomes its own branch: reason, tr of -1, the
							// rule names, and an end time after getSt and at or before getEt.
							Predicate a = criteriaBuilder.equal(root.get("reason"), reason);
							other.add(criteriaBuilder.and(
									criteriaBuilder.equal(root.get("tr"), -1),
									a,
									criteriaBuilder.and(p.toArray(new Predicate[p.size()])),
									criteriaBuilder.greaterThan(root.get("et"), eventQuery.getSt()),
									criteriaBuilder.lessThanOrEqualTo(root.get("et"), eventQuery.getEt())
							));
						}else {
							// Any other reason is matched against the requested tr instead of -1,
							// with the same rule-name and time conditions.
							Predicate a = criteriaBuilder.equal(root.get("reason"), reason);
							otherTR.add(criteriaBuilder.and(
									criteriaBuilder.equal(root.get("tr"), tr),
									a,
									criteriaBuilder.and(p.toArray(new Predicate[p.size()])),
									criteriaBuilder.greaterThan(root.get("et"), eventQuery.getSt()),
									criteriaBuilder.lessThanOrEqualTo(root.get("et"), eventQuery.getEt())
							));
						}
					}
					// The two branch lists are ORed separately and kept in tmp1, to be ORed
					// together at the end.
					if(other.size() > 0)
						tmp1.add(criteriaBuilder.or(other.toArray(new Predicate[other.size()])));
					if(otherTR.size() > 0)
						tmp1.add(criteriaBuilder.or(otherTR.toArray(new Predicate[otherTR.size()])));
				}
				
				if (eventQuery != null) {
					List<Predicate> fPredicates = new ArrayList<>();
					List<Predicate> t = new ArrayList<>();
					List<Predicate> resultant = new ArrayList<>();
					// A tr of -1 drops the tr condition from the main half, so rows of every tr
					// can match.
					if (tr != -1) {
						fPredicates.add(criteriaBuilder.equal(root.get("tr"), tr));
					}

					// Each filter matches one reason and severity pair, and the pairs are ORed.
					// For pairs (1,2) and (3,4), a row matches with reason 1 and severity 2, or
					// with reason 3 and severity 4.
					if (eventQuery.getSeverityFilter() != null && eventQuery.getSeverityFilter().size() > 0) {
						for (SeverityFilter sFilter : eventQuery.getSeverityFilter()) {
							Predicate t1 = criteriaBuilder.equal(root.get("reason"), sFilter.getReason());
							Predicate t2 = criteriaBuilder.equal(root.get("severity"), sFilter.getSeverity());
							t.add(criteriaBuilder.and(t1, t2));
						}
						// This flag later switches the final combination from AND to OR.
						severityFiltersAvailable = true;
					}
					if (t.size() > 0)
						p.add(criteriaBuilder.or(t.toArray(new Predicate[t.size()])));
					

					if (p.size() > 0)
						fPredicates.add(criteriaBuilder.and(p.toArray(new Predicate[p.size()])));

					if (fPredicates.size() > 0)
						resultant.add(criteriaBuilder.and(fPredicates.toArray(new Predicate[fPredicates.size()])));

					// ----------------------------------- For Subject Field
					// -----------------------------------
					
					if (eventQuery.getSubject() != null && eventQuery.getSubject().getTags() != null && eventQuery.getSubject().getTags().size() > 0) {
						// Builds one LIKE pattern from the tags in order. Values a and b give
						// %a%>%b%, while a first value already containing >, such as x>y, is used
						// as is, giving x>y>%b%.
						StringBuilder sub = new StringBuilder();
						for (HierarchyInfo info : eventQuery.getSubject().getTags()) {
							if (sub.length() == 0) {
								if (info.getValue().indexOf(">")>=0) {
									sub.append(info.getValue());
								} else {
									sub.append(("%" + info.getValue() + "%" ));
								}
							} else {
								sub.append(">").append(("%" + info.getValue() + "%" ));
							}
						}
						resultant.add(criteriaBuilder.like(root.get("tagInfo"), sub.toString()));
						severityFiltersAvailable = true;
					}

					
					
					if (resultant.size() > 0)
						predicates.add(criteriaBuilder.and(resultant.toArray(new Predicate[resultant.size()])));

					// The end-time window is always added, even when no other condition is, so the
					// main half at least limits et to the requested range.
					predicates.add(criteriaBuilder.and(
							criteriaBuilder.greaterThan(root.get("et"), eventQuery.getSt()),
							criteriaBuilder.lessThanOrEqualTo(root.get("et"), eventQuery.getEt())));
					
				}
				// Setting ORDER BY clause on ordered field to arrange query data in descending order
				query.orderBy(criteriaBuilder.desc(root.get("et")));

				// finalone holds the reason branches, if any, and the main half. With severity
				// filters or subject tags present a row may match either half; otherwise it must
				// match both.
				if(tmp1.size() > 0)
					finalone.add(criteriaBuilder.or(tmp1.toArray(new Predicate[tmp1.size()])));
				finalone.add(criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()])));
				if(severityFiltersAvailable)
					return criteriaBuilder.or(finalone.toArray(new Predicate[finalone.size()]));
				
				return criteriaBuilder.and(finalone.toArray(new Predicate[finalone.size()]));
			}
		}, pageable).getContent();
	}
	
	@Transactional
	public List<EventHistory> getOverlayEvents(OverlayRequest reqFilter) throws PSQLException {
		// First page only, sized by getMaxLimit.
		Pageable pageable = PageRequest.of(0, reqFilter.getMaxLimit());

		return historyRepository.findAll(new Specification<EventHistory>() {

			@Override
			public Predicate toPredicate(Root<EventHistory> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
				List<Predicate> predicates = new ArrayList<>();

				if (reqFilter != null) {
					// A tr of zero or less adds no tr condition, so rows of every tr are included.
					if (reqFilter.getTr() > 0) {
						predicates.add(root.get("tr").in(Collections.singletonList(reqFilter.getTr())));
					}
					
					// An end time of 0 leaves the window open above the start. Otherwise both
					// bounds are exclusive, so for start 100 and end 200 a row with et of 100 or
					// 200 is left out.
					if(reqFilter.getEndTime() == 0) {
						predicates.add(criteriaBuilder.greaterThan(root.get("et"), reqFilter.getStartTime()));
					} else {
						predicates.add(criteriaBuilder.and(criteriaBuilder.greaterThan(root.get("et"), reqFilter.getStartTime()),
								criteriaBuilder.lessThan(root.get("et"), reqFilter.getEndTime())));
					}
				}
				
				// Results come oldest end time first, the reverse of filterByCriteria.
				query.orderBy(criteriaBuilder.asc(root.get("et")));
				return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
			}

		}, pageable).getContent();
	}
	
	/**
	 * Passes straight to a repository query, with no transaction or cache annotation.
	 */
	public long getStartedAlertSeqID(long activeId, int ruleId, int tr, long sequenceId) {
		return historyRepository.findStartedAlertSeqId(activeId, ruleId, tr, sequenceId);
	}
}
