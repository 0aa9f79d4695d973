/*
 * Exposes reading and updating of the mail/SMS server configuration at /mailserver/config/all and
 * /mailserver/config/update, outside the /alert prefix used by the other controllers. Both
 * handlers log the MailSMSConfigRequest, return the MailSMSConfigResponse from the injected
 * MailSMSConfigServiceImpl, and rethrow any exception unchanged.
 */
package com.dorrerio.alert.controller;

import com.dorrerio.alert.exception.AlertException;
import com.dorrerio.alert.mail.config.dto.MailSMSConfigRequest;
import com.dorrerio.alert.mail.config.dto.MailSMSConfigResponse;
import com.dorrerio.alert.mail.config.service.MailSMSConfigServiceImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mailserver/config")
public class MailServerConfigController {
  private static final Logger log = LogManager.getLogger(MailServerConfigController.class);

  @Autowired
  private MailSMSConfigServiceImpl serviceImpl;

  public MailServerConfigController() {

  }

  @PostMapping(value = "all")
  private MailSMSConfigResponse getConfig(@RequestBody MailSMSConfigRequest configReq) throws AlertException {
    try {
      log.info("Config request payload - {}", configReq);
      return serviceImpl.getConfiguration(configReq);
    } catch (Exception e) {
      throw e;
    }
  }

  @PostMapping(value = "update")
  private MailSMSConfigResponse updateConfig(@RequestBody MailSMSConfigRequest configReq) throws AlertException {
    try {
      log.info("Config request payload - {}", configReq);
      // Nothing in this handler evicts the mailsmsConfig cache that CacheController can clear; any
      // refresh of cached values after an update is up to the service.
      return serviceImpl.updateConfiguration(configReq);
    } catch (Exception e) {
      throw e;
    }
  }
}
