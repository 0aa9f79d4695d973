/*
 * Provides GET endpoints under /alert/cache that empty named Spring caches. The method bodies do
 * little or nothing; the real work is the @CacheEvict advice that Spring's cache proxy runs around
 * each call. With allEntries = true every key in the named cache is dropped, not just one entry.
 * Each cache name is only a string, so an eviction affects whatever cache is registered under
 * exactly that name.
 */
package com.dorrerio.alert.controller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Caching;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/alert/cache")
public class CacheController {
  private static final Logger log = LogManager.getLogger(RuleController.class);

  public CacheController() {
  }

  /**
   * Eviction runs after the method completes normally because beforeInvocation keeps its default
   * value; the returned string goes back to the caller as plain text.
   */
  @GetMapping("action/clear")
  @CacheEvict(value = "actions", allEntries = true)
  public String clearActionCache() {
    return "Cleared actions cache";
  }

  @GetMapping("action/history/clear")
  @CacheEvict(value = "actionshistory", allEntries = true)
  public String clearActionHistoryCache() {
    return "Cleared action history";
  }

  @GetMapping("config/clear")
  @CacheEvict(value = "configcache", allEntries = true)
  public String clearConfigCache() {
    return "clear config cache";
  }

  /**
   * A void handler sends an empty body, so confirmation appears only in the log.
   */
  @GetMapping("aevent/clear")
  @CacheEvict(value = "aecache", allEntries = true)
  public void clearEventsCache() {
    log.info("cleared active events from event cache");
  }

  @GetMapping("hevent/clear")
  @CacheEvict(value = "hecache", allEntries = true)
  public void clearEventsHistoryCache() {
    log.info("cleared hitory events from event cache");
  }

  @GetMapping("mailsms/clear")
  @CacheEvict(value = "mailsmsConfig", allEntries = true)
  public void clearMailSMSCache() {
    log.info("cleared mail/sms config from cache");
  }

  @GetMapping("maintenance/clear")
  @CacheEvict(value = "maintenancecache", allEntries = true)
  public void clearMaintenanceCache() {
    log.info("cleared maintenance from cache");
  }

  @GetMapping("rule/clear")
  @CacheEvict(value = "rulecache", allEntries = true)
  public void clearRuleCache() {
    log.info("cleared Rules from cache");
  }

  /**
   * Evicts, in one call, the same eight caches that the individual endpoints above clear; a new
   * cache endpoint must also be listed here for clear-all to reach it.
   */
  @GetMapping("clear-all")
  @Caching(evict = { @CacheEvict(value = "rulecache", allEntries = true), @CacheEvict(value = "actions", allEntries = true), @CacheEvict(value = "actionshistory", allEntries = true), @CacheEvict(value = "configcache", allEntries = true), @CacheEvict(value = "aecache", allEntries = true), @CacheEvict(value = "hecache", allEntries = true), @CacheEvict(value = "mailsmsConfig", allEntries = true), @CacheEvict(value = "maintenancecache", allEntries = true) })
  public void clearAllCache() {
    log.info("cleared All from cache");
  }
}
