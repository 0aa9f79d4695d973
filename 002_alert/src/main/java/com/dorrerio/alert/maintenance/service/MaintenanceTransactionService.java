/*
 * Reads and writes maintenance entries through MaintenanceInfoRepository inside Spring
 * transactions and keeps the maintenancecache cache in step. Writes stamp audit fields
 * (timestamps, user from cctx.getU(), and tag info derived from subject tags) on the request's own
 * Maintenance objects. They assign ids from the maintenance_sequence counter when needed, ensure
 * the change-stream thread is running, then save. Each write and clearCash evict the whole cache,
 * which getAllMaintenances fills and getMaintenanceById writes into.
 */
package com.dorrerio.alert.maintenance.service;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.mongo.SequenceGeneratorService;
import com.dorrerio.alert.init.ChangeStreamThreadManager;
import com.dorrerio.alert.maintenance.dto.Maintenance;
import com.dorrerio.alert.maintenance.dto.MaintenanceRequest;
import com.dorrerio.alert.repository.MaintenanceInfoRepository;
import com.dorrerio.alert.rule.dto.FilteredRule;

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

@Service
public class MaintenanceTransactionService {
	
	@Autowired
	private MaintenanceInfoRepository maintenanceInfoRepository;

	@Autowired
	private SequenceGeneratorService sequenceGeneratorService;
	
	/**
	 * Takes the first request entry, stamps both timestamps and both user fields, and always
	 * replaces its id with the next sequence number, so any id sent by the client is discarded.
	 */
	@Transactional
	@CacheEvict(value = "maintenancecache", allEntries = true)
	public Maintenance addMaintenance(MaintenanceRequest maintenanceReq) throws PSQLException {
		Maintenance maintenance = maintenanceReq.getMaintenances().get(0);
		maintenance.setCreatedTs(CommonUtility.currentUTCTimeStamp());
		maintenance.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		maintenance.setCreator(maintenanceReq.getCctx().getU());
		maintenance.setModifiedBy(maintenanceReq.getCctx().getU());
		maintenance.getAttributes().setTagInfo(CommonUtility.getTagInfo(maintenance.getAttributes().getSubject().getTags()));
		maintenance.setId(sequenceGeneratorService.getSequenceNumber("maintenance_sequence"));

		// Called before the save on every write path, so the change-stream thread is alive when
		// the repository change happens.
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		maintenance = maintenanceInfoRepository.save(maintenance);
		return maintenance;
	}

	@Transactional
	@CacheEvict(value = "maintenancecache", allEntries = true)
	public Maintenance updateMaintenance(MaintenanceRequest maintenanceReq) throws PSQLException {
		Maintenance maintenance = maintenanceReq.getMaintenances().get(0);
		
		maintenance.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		maintenance.setModifiedBy(maintenanceReq.getCctx().getU());
		maintenance.getAttributes().setTagInfo(CommonUtility.getTagInfo(maintenance.getAttributes().getSubject().getTags()));
		
		// An id of -1 marks an entry not yet stored; any other id is kept and saved as given.
		if(maintenance.getId() == -1)
			maintenance.setId(sequenceGeneratorService.getSequenceNumber("maintenance_sequence"));

		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		maintenance = maintenanceInfoRepository.save(maintenance);
		return maintenance;
	}
	
	@Transactional
	@CacheEvict(value = "maintenancecache", allEntries = true)
	public List<Maintenance> updateAllMaintenance(MaintenanceRequest maintenanceReq) throws PSQLException {
		List<Maintenance> maintenances = maintenanceReq.getMaintenances();

		// Each entry gets the same user but its own timestamp call; each id of -1 draws its own
		// sequence number, so two new entries consume two numbers.
		for(Maintenance maintenance : maintenances) {
			maintenance.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
			maintenance.setModifiedBy(maintenanceReq.getCctx().getU());
			maintenance.getAttributes().setTagInfo(CommonUtility.getTagInfo(maintenance.getAttributes().getSubject().getTags()));
			if(maintenance.getId() == -1)
				maintenance.setId(sequenceGeneratorService.getSequenceNumber("maintenance_sequence"));
		}
		
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		maintenances = maintenanceInfoRepository.saveAll(maintenances);
		return maintenances;
	}

	/**
	 * Spring uses one fixed key for a method without arguments, so a single cached list serves
	 * every call until a write evicts all entries.
	 */
	@Transactional
	@Cacheable("maintenancecache")
	public List<Maintenance> getAllMaintenances() throws PSQLException {
		List<Maintenance> maintenances = maintenanceInfoRepository.findAll();
		return maintenances;
	}

	@Transactional
	@CachePut(value = "maintenancecache", key = "#id")
	public Maintenance getMaintenanceById(int id) throws PSQLException {
		Optional<Maintenance> maintenance = maintenanceInfoRepository.findById(id);
		return maintenance.get();
	}
	
	@Transactional
	@CacheEvict(value = "maintenancecache", allEntries=true)
	public void deleteMaintenanceById(int id) throws PSQLException {
		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
		maintenanceInfoRepository.deleteById(id);
	}
	
	/**
	 * Not cached; it builds a HashMap from the repository's name/id rows, where a later duplicate
	 * name overwrites the earlier id.
	 */
	@Transactional
	public Map<String, Integer> getMiantenanceNameList() throws PSQLException {
		List<FilteredRule> nameColumnArray = maintenanceInfoRepository.getMaintenanceNameList();
		Map<String, Integer> maintenanceNameList = new HashMap<String, Integer>(0);

		//Converting the name/id list to a map
		nameColumnArray.forEach(n_id -> maintenanceNameList.put(n_id.getName(), n_id.getId()));
		return maintenanceNameList;
	}

	/**
	 * The body is empty: a call only clears every entry of maintenancecache through the
	 * annotation, and only when it goes through the Spring proxy.
	 */
	@CacheEvict(value = "maintenancecache", allEntries = true)
	public void clearCash() {}
}
