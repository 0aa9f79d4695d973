/*
 * Wraps EventInfoRepository calls for active events in transactions and keeps the "aecache" cache
 * in step with them. Writes and deletes clear the whole cache, the unbounded list reads are served
 * from it, and several lookups overwrite entries in it. The lookups handle failure in different
 * ways: some log the error and return null or 0, getEventByActiveIdAndRuleId rethrows, and the
 * plain delegates let exceptions propagate. getEventByActiveIdAndRuleId also deletes duplicate
 * rows for an active id and rule id, keeping only the one with the latest end time.
 */
package com.dorrerio.alert.event.service;

import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.repository.EventInfoRepository;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.transaction.annotation.Transactional;

public class EventTransactionService
{
	private final static Logger log = LogManager.getLogger(EventTransactionService.class);
	@Autowired
	private EventInfoRepository eventInfoRepository;

	/**
	 * allEntries clears the entire cache after a successful call, so lists cached by any method
	 * are fetched again on their next call.
	 */
	@Transactional
	@CacheEvict(value = "aecache", allEntries = true)
	public ActiveEvent addEvent(ActiveEvent event) throws PSQLException
	{
		ActiveEvent activeEvent = new ActiveEvent();

		// When the id is not -1 and the rule id is not -2, the stored row is fetched first. If
		// that row reports id -1, the incoming event is returned without being saved; in every
		// other case the event is saved and the saved instance is returned.
		if (event.getId() != -1 && event.getRuleId() != -2)
		{
			activeEvent = eventInfoRepository.findById(event.getId());
			System.out.println("activeEventWhileAdd/Update -- " +activeEvent);
			if (activeEvent.getId() == -1)
				return event;
		}
		activeEvent = eventInfoRepository.save(event);
		return activeEvent;
	}
	
	/* Method to add list entities in Event Repository */
	@Transactional
	@CacheEvict(value = "aecache", allEntries = true)
	public List<ActiveEvent> addAllEvents(List<ActiveEvent> event) throws PSQLException
	{
		return eventInfoRepository.saveAll(event);
	}

	@Transactional
	@CacheEvict(value = "aecache", allEntries = true)
	public ActiveEvent updateEvent(ActiveEvent event) throws PSQLException
	{
		return eventInfoRepository.save(event);
	}
	
	/**
	 * Repeated calls return the cached list until a write or delete clears the cache.
	 */
	@Transactional
	@Cacheable({"aecache"})
	public List<ActiveEvent> getAllActiveEvent() throws PSQLException
	{

		return eventInfoRepository.findAllByOrderByEtDesc();
	}

	/**
	 * Results are cached per tr argument, so each tr keeps its own list.
	 */
	@Transactional
	@Cacheable({"aecache"})
	public List<ActiveEvent> getAllTrWiseActiveEvent(int tr) throws PSQLException
	{

		return eventInfoRepository.findAllByTrOrderByEtDesc(tr);
	}

	/**
	 * Not cached, so time-bounded queries always reach the repository.
	 */
	@Transactional
	public List<ActiveEvent> getAllActiveEventBoundedStEt(long st, long et) throws PSQLException
	{

		return eventInfoRepository.findByStartTimeEndTime(st, et);
	}

	@Transactional
	public List<ActiveEvent> getAllActiveEventByTrBoundedStEt(int tr, long st, long et) throws PSQLException
	{

		return eventInfoRepository.findByTrStartTimeEndTime(tr, st, et);
	}


	/**
	 * Unlike Cacheable, CachePut always runs the method and stores its result. A repository
	 * failure is logged and yields null.
	 */
	@Transactional
	@CachePut(value = {"aecache"}) //cache put will cache data and returns data for immediate effect
	public ActiveEvent getEventById(long id) throws PSQLException 
	{
		ActiveEvent activeEvent = null;
		try 
		{
			ActiveEvent event = eventInfoRepository.findById(id);
			activeEvent = event;
		} 
		catch (Exception e) 
		{
			log.error("Error while getting alert from db with alert id - {}-{}",id, e);
		}
		return activeEvent;
	}

	@Transactional
	@CachePut({"aecache"})
	@CacheEvict(value = "aecache", allEntries = true)
	public ActiveEvent getEventByActiveIdAndRuleId(long id,int ruleId) throws PSQLException
	{
		ActiveEvent activeEvent = null;
		try
		{
			// Rows come ordered by end time descending, so index 0 is the newest. With 3 matching
			// rows, the newest is returned and the other 2 are deleted in the same transaction.
			List<ActiveEvent> eventList = eventInfoRepository.findByActiveIdAndRuleIdOrderByEtDesc(id, ruleId);
			if (log.isDebugEnabled())
				log.debug("getting Active Event List {} for active id  - {} and rule id {}" , eventList,id, ruleId);

			if (eventList != null)
			{
				if (eventList.size() > 1)
				{
					log.error("Getting more than 1 active alerts for rule id {} and active alert id - {} , so going to remove all active alerts which size is {} except latest one" , ruleId,id,eventList.size());

					for(int i = 1;i < eventList.size() ; i++)
					{
						ActiveEvent event = eventList.get(i);

						log.error("Going to delete duplicate the active alerts rules ={}", event);
						if (event != null)
							eventInfoRepository.delete(event);

					}
				}

				// An empty list leaves the result null.
				if ( eventList.size() > 0 )
				{
					activeEvent = eventList.get(0);
				}
			}

			return activeEvent;
		}
		catch (Exception e) 
		{
			// Callers get null only when nothing matches; a failed lookup is rethrown.
			log.error("Error while getting alert from db with alert id - {}",id,e);
			throw e;
		}
	}

	@Transactional
	public List<ActiveEvent> getAllEventByRuleId(int ruleId) throws PSQLException
	{
		// Returns null when the repository throws, which callers can tell apart from an empty
		// list.
		List<ActiveEvent> activeEvent = null;
		try 
		{
			activeEvent = eventInfoRepository.findAllByRuleId(ruleId);
		} 
		catch (Exception e) 
		{
			log.error("Error while getting alert from db with rule id - {}-{}", ruleId, e);
		}
		return activeEvent;
	}

	@Transactional
	@CachePut({"aecache"})
	public List<ActiveEvent> getEventBySeverity(byte severity) throws PSQLException 
	{
		// A failed query returns null, and CachePut stores that result as well.
		List<ActiveEvent> events = null;
		try 
		{

			events = eventInfoRepository.findBySeverityOrderByEtDesc(severity);
		} 
		catch (Exception e) 
		{
			log.error("Error while getting alert from db with alert id - {}",severity, e);
		}
		return events;
	}

	@Transactional
	@CachePut({"aecache"})
	public List<ActiveEvent> getTrEventBySeverity(int tr,byte severity) throws PSQLException 
	{
		List<ActiveEvent> events = null;
		try 
		{

			events = eventInfoRepository.findByTrAndSeverityOrderByEtDesc(tr,severity);
		} 
		catch (Exception e) 
		{
			log.error("Error while getting alert from db with alert id - {}",severity, e);
		}
		return events;
	}

	@Transactional
	@CacheEvict(value = "aecache", allEntries = true)
	public void deleteEventById(long id) throws PSQLException 
	{
		eventInfoRepository.deleteById(id);
	}

	@Transactional
	@CacheEvict(value = "aecache", allEntries = true)
	public void deleteEventByTr(int tr) throws PSQLException 
	{
		eventInfoRepository.deleteAllByTr(tr);
	}

	@Transactional
	@CacheEvict(value = "aecache", allEntries = true)
	public void deleteEventByActiveIdAndRuleId(long id, int ruleId) throws PSQLException
	{
		eventInfoRepository.deleteByActiveIdAndRuleId(id, ruleId);
	}

	@Transactional
	public long getTotalActiveEventCount()
	{
		// A failed count is logged and returns 0, so callers cannot tell it apart from having no
		// events.
		long count = 0;
		try
		{
			count = eventInfoRepository.count();
		}
		catch(Exception e)
		{
			log.error("No Alerts available to show in bell icon - {}",e);
		}
		return count;
	}

	@Transactional
	public long getTrWiseTotalActiveEventCount(int tr)
	{
		// Same as above but scoped to one tr; a failure again reads as 0.
		long count = 0;
		try
		{
			count = eventInfoRepository.countByTr(tr);
		}
		catch(Exception e)
		{
			log.error("No Alerts available to show in bell icon - {}",e);
		}
		return count;
	}

	@Transactional
	public List<ActiveEvent> getTop10Events() throws PSQLException
	{
		// Not cached, so each call queries the repository.
		return eventInfoRepository.findTop10Events();
	}

	@Transactional
	public List<ActiveEvent> findByTrTop10Events(int tr) throws PSQLException
	{
		return eventInfoRepository.findByTrTop10Events(tr);
	}

}
