/*
 * Wraps each configuration call to MailSMSConfigTransactionService in a MailSMSConfigResponse and
 * turns the outcome into a Status. On success the response holds 200 with code 0 and the
 * configuration. When the transaction service throws any exception, the error is logged and the
 * response holds 500 with code 119, the exception message appended to the detail, and no
 * configuration. Reads, adds and updates all follow this shape, so a caller checks the status
 * before the config.
 */
package com.dorrerio.alert.mail.config.service;

import com.dorrerio.alert.mail.config.dto.MailSMSConfig;
import com.dorrerio.alert.mail.config.dto.MailSMSConfigRequest;
import com.dorrerio.alert.mail.config.dto.MailSMSConfigResponse;
import com.dorrerio.common.dto.Status;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class MailSMSConfigServiceImpl
{
  private static final Logger log = LogManager.getLogger(MailSMSConfigServiceImpl.class);

  @Autowired
  MailSMSConfigTransactionService ctService;
  @Autowired
  ApplicationContext appContext;

  public MailSMSConfigServiceImpl()
  {

  }

  /**
   * The request is not read; this delegates to the no-argument read.
   */
  public MailSMSConfigResponse getConfiguration(MailSMSConfigRequest req)
  {
    return getConfiguration();
  }

  public MailSMSConfigResponse getConfiguration()
  {
    MailSMSConfigResponse res = new MailSMSConfigResponse();
    try
    {
      // A null config, as from an empty table, still yields status 200.
      MailSMSConfig rules = ctService.getConfig();
      res.setConfig(rules);
    }
    catch (Exception e)
    {
      log.error("Exception has occured in getting mail/sms configuration method", e);
      res.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in getting configuration method" + e.getMessage()));
      return res;
    }
    res.setStatus(new Status(200, 0, "OK", "Successfully Got mail/sms configuration from Database"));
    return res;
  }

  public MailSMSConfigResponse addConfiguration(MailSMSConfigRequest req)
  {
    MailSMSConfigResponse res = new MailSMSConfigResponse();
    MailSMSConfig config = null;
    try
    {
      // Any failure lands in the catch below and leaves config unset, including a request without
      // a config or cctx.
      config = ctService.addConfig(req);
    }
    catch (Exception e)
    {
      log.error("Exception has occured in addConfiguration method", e);
      res.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in add mail/sms Configuration method" + e.getMessage()));
      return res;
    }
    res.setConfig(config);
    res.setStatus(new Status(200, 0, "OK", "Mail/SMS Configuration Added Successfully and saved in Database"));
    return res;
  }

  public MailSMSConfigResponse updateConfiguration(MailSMSConfigRequest req)
  {
    MailSMSConfigResponse res = new MailSMSConfigResponse();
    MailSMSConfig config = null;
    try
    {
      config = ctService.updateConfig(req);
    }
    catch (Exception e)
    {
      log.error("Exception has occured in update mail/sms Configuration method", e);
      res.setStatus(new Status(500, 119, "Alert Manager general error", "Exception has occured in update mail/sms Configuration method" + e.getMessage()));
      return res;
    }
    // The response holds the object returned by repository.save, not the request's own config.
    res.setConfig(config);
    res.setStatus(new Status(200, 0, "OK", "Mail/SMS Configuration updated Successfully and saved in Database"));
    return res;
  }

}
