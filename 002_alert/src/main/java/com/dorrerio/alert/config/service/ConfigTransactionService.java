package com.dorrerio.alert.config.service;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.init.ChangeStreamThreadManager;
import com.dorrerio.alert.repository.ConfigInfoRepository;

import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.transaction.annotation.Transactional;

public class ConfigTransactionService {


	@Autowired
	private ConfigInfoRepository configInfoRepository;

	/**
	 * Evicting all entries makes the next getConfig reload from the repository.
	 */
	@Transactional
	@CacheEvict(value = "configcache", allEntries = true)
	public Config addConfig(ConfigRequest req) throws IllegalArgumentException {


		// parsing the ConfigReq and filling the entity object

		Config config = req.getConfig();

		// setting the created and modified time of config element while adding it
		config.setCreatedTs(CommonUtility.currentUTCTimeStamp());
		// The creator falls back to "defaultuser" when there is no call context user.
		config.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		
		//Getting the add config call context user
		config.setCreator((req.getCctx() != null && req.getCctx().getU() != null) ? req.getCctx().getU():"defaultuser");
		
		//setting the given user name to retrieve when anyone see the data on report
		config.setModifiedBy((req.getCctx() != null && req.getCctx().getU()!= null)? req.getCctx().getU():"defaultuser");

		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();

		// storing the object to the database
		config = configInfoRepository.save(config);

		return config;
	}

	/**
	 * createdTs is not set here, so it is whatever the request's config carries.
	 */
	@Transactional
	@CacheEvict(value = "configcache", allEntries = true)
	public Config updateConfig(ConfigRequest req) throws IllegalArgumentException {

		// parsing the ConfigReq and filling the entity object
		Config config = req.getConfig();

		//setting the modifiedTime of the config while updting it
		config.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
		
		//setting the given user name to retrieve when anyone see the data on report
		config.setModifiedBy((req.getCctx() != null && req.getCctx().getU() != null)? req.getCctx().getU():"defaultuser");

		ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();

		// storing the object to the database
		config = configInfoRepository.save(config);

		return config;
	}

	@Transactional
	@Cacheable(value = "configcache")
	public Config getConfig() throws PSQLException {

		// getting all the config documents from DB
		Iterable<Config> configs = configInfoRepository.findAll();

		// Stays null when the repository is empty. With several rows, the last one returned by
		// findAll is used.
		Config config = null;

		// if there is more than one config, the last one found is used
		for(Config cfg : configs) {  
			config = cfg;
		}
		return config;
	}

	/**
	 * The body is empty on purpose. The annotation alone clears the cache when this is called
	 * through the Spring proxy.
	 */
	@CacheEvict(value = "configcache", allEntries = true)
	public void clearCash() {

	}

}
