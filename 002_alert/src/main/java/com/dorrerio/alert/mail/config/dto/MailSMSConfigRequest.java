/*
 * Pairs the caller's Cctx with the settings to apply, and both are null until set. Its toString
 * reuses the config's toString, which leaves the password out.
 */
package com.dorrerio.alert.mail.config.dto;

import com.dorrerio.common.dto.Cctx;

/** Body of the /mailserver/config calls. */
public class MailSMSConfigRequest {

  private Cctx cctx = null;
  private MailSMSConfig config = null;

  public Cctx getCctx() {
    return cctx;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }

  public MailSMSConfig getConfig() {
    return config;
  }

  public void setConfig(MailSMSConfig config) {
    this.config = config;
  }

  @Override
  public String toString() {
    return "MailSMSConfigRequest [cctx=" + cctx + ", config=" + config + "]";
  }
}
