/*
 * Carries the reply of a mail/SMS configuration call: caller context, an operation type, the
 * configuration found or saved, and a Status. The service fills config and status, and config
 * stays null when a call fails.
 */
package com.dorrerio.alert.mail.config.dto;

import com.dorrerio.common.dto.Cctx;
import com.dorrerio.common.dto.Status;

public class MailSMSConfigResponse
{
  private Cctx cctx = null;
  private int opType = 0;
  private MailSMSConfig config = null;
  private Status status = null;

  public Cctx getCctx()
  {
    return cctx;
  }

  public void setCctx(Cctx cctx)
  {
    this.cctx = cctx;
  }

  public int getOpType()
  {
    return opType;
  }

  public void setOpType(int opType)
  {
    this.opType = opType;
  }

  public MailSMSConfig getConfig()
  {
    return config;
  }

  public void setConfig(MailSMSConfig config)
  {
    this.config = config;
  }

  public Status getStatus()
  {
    return status;
  }

  public void setStatus(Status status)
  {
    this.status = status;
  }
}
