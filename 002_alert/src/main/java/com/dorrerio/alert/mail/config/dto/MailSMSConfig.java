/*
 * A mutable settings object mapped to one MongoDB document, with defaults for every field except
 * host and the audit fields. The id field starts at one fixed value, so two instances built the
 * usual way map to the same document, and storing either one overwrites the other. No setter
 * validates its value, so port, secConn and sms are stored as given.
 */
package com.dorrerio.alert.mail.config.dto;

import java.util.ArrayList;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The mail server and SMS carrier settings (MongoDB "msconfig"). secConn is "SSL", "TLS, if
 * Available", "TLS" or "NA"; sms lists the carrier mail domains a phone number is sent to.
 * Saving an instance built without setId replaces the single stored setting.
 */
@Document(collection = "msconfig")
public class MailSMSConfig {

  /**
   * Spring Data maps this field to the document's _id. Changing it with setId makes a save target
   * a different document instead of the default one.
   */
  @Id
  private String id = "Default_Setting";
  /**
   * This stays null until set, and unlike the other text fields it has no placeholder default.
   */
  private String host = null;
  /**
   * 25 is the standard SMTP port.
   */
  private int port = 25;
  private String user = "";
  /**
   * pwd, sendTo and secConn use the text "NA" rather than null as their unset value, so a null
   * check alone does not tell whether they were given.
   */
  private String pwd = "NA";
  private String sendTo = "NA";
  private boolean authReq = false;
  private boolean secAuth = false;
  private String secConn = "NA";
  /**
   * The getter hands out this list itself, so adding to the list that getSms returns changes this
   * instance.
   */
  private ArrayList<String> sms = new ArrayList<>();
  /**
   * Both timestamps are 0 until set, and this class never fills them itself.
   */
  private long createdTs;
  private long lastModifiedTs;
  private String creator;
  private String modifiedBy;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPwd() {
    return pwd;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public String getSendTo() {
    return sendTo;
  }

  public void setSendTo(String sendTo) {
    this.sendTo = sendTo;
  }

  public boolean isAuthReq() {
    return authReq;
  }

  public void setAuthReq(boolean authReq) {
    this.authReq = authReq;
  }

  public boolean isSecAuth() {
    return secAuth;
  }

  public void setSecAuth(boolean secAuth) {
    this.secAuth = secAuth;
  }

  public String getSecConn() {
    return secConn;
  }

  public void setSecConn(String secConn) {
    this.secConn = secConn;
  }

  public ArrayList<String> getSms() {
    return sms;
  }

  public void setSms(ArrayList<String> sms) {
    this.sms = sms;
  }

  public long getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(long createdTs) {
    this.createdTs = createdTs;
  }

  public long getLastModifiedTs() {
    return lastModifiedTs;
  }

  public void setLastModifiedTs(long lastModifiedTs) {
    this.lastModifiedTs = lastModifiedTs;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  /** Leaves the password out of the log. */
  @Override
  public String toString() {
    return "MailSMSConfig [id=" + id + ", host=" + host + ", port=" + port + ", user=" + user + ", sendTo=" + sendTo + ", authReq=" + authReq
        + ", secAuth=" + secAuth + ", secConn=" + secConn + ", sms=" + sms + ", createdTs=" + createdTs + ", lastModifiedTs="
        + lastModifiedTs + ", creator=" + creator + ", modifiedBy=" + modifiedBy + "]";
  }
}
