/*
 * Reads and writes the mail/SMS configuration through MailSMSConfigRepository inside transactions,
 * and caches the read under mailsmsConfig. Each write, and clearCash, evicts that whole cache, so
 * the next getConfig call goes back to the repository and sees the change.
 */
package com.dorrerio.alert.mail.config.service;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.mail.config.dto.MailSMSConfig;
import com.dorrerio.alert.mail.config.dto.MailSMSConfigRequest;
import com.dorrerio.alert.repository.MailSMSConfigRepository;

import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MailSMSConfigTransactionService
{

  @Autowired
  private MailSMSConfigRepository repository;

  /**
   * Stamps the request's own config object and then saves it. The current UTC time is set as both
   * the created and modified time, and the cctx user as both creator and modifier.
   */
  @Transactional
  @CacheEvict(value = "mailsmsConfig", allEntries = true)
  public MailSMSConfig addConfig(MailSMSConfigRequest req) throws PSQLException
  {
    MailSMSConfig config = req.getConfig();
    config.setCreatedTs(CommonUtility.currentUTCTimeStamp());
    config.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
    config.setCreator(req.getCctx().getU());
    config.setModifiedBy(req.getCctx().getU());
    config = repository.save(config);
    return config;
  }

  /**
   * Only the modified time and modifier are set; creator and created time are saved as the request
   * carries them.
   */
  @Transactional
  @CacheEvict(value = "mailsmsConfig", allEntries = true)
  public MailSMSConfig updateConfig(MailSMSConfigRequest req) throws PSQLException
  {
    MailSMSConfig config = req.getConfig();
    config.setLastModifiedTs(CommonUtility.currentUTCTimeStamp());
    config.setModifiedBy(req.getCctx().getU());
    config = repository.save(config);
    return config;
  }

  // Returns the last stored configuration
  @Transactional
  @Cacheable("mailsmsConfig")
  public MailSMSConfig getConfig() throws PSQLException
  {
    Iterable<MailSMSConfig> configs = repository.findAll();
    MailSMSConfig config = null;
    for (MailSMSConfig cfg : configs)
    {
      config = cfg;
    }
    return config;
  }

  /**
   * The body is empty: only a call through the Spring bean triggers the eviction.
   */
  @CacheEvict(value = "mailsmsConfig", allEntries = true)
  public void clearCash()
  {
    // to clear the cache
  }
}
