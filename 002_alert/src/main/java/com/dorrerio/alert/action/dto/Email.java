/*
 * Mail settings bean for an action: receiver and subject address the mail, preText and postText
 * wrap the alert table, and the last three fields control the dashboard link.
 */
package com.dorrerio.alert.action.dto;

/** Mail settings of an action: receivers, subject, text around the alert table and dashboard link options. */
public class Email {

  /**
   * Every text field starts as an empty string, so a body that leaves one out gives empty text
   * rather than null.
   */
  private String receiver = "";
  private String subject = "";
  private String preText = "";
  private String postText = "";
  /** "true" turns the dashboard link on; sent as text by the UI. */
  private String dashboardLink = "false";
  /**
   * 0 until set; this is a plain int, unlike dashboardLink, which arrives as text.
   */
  private int dashboardGraphTime = 0;
  private boolean singleWidget = false;

  public String getReceiver() {
    return receiver;
  }

  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getPreText() {
    return preText;
  }

  public void setPreText(String preText) {
    this.preText = preText;
  }

  public String getPostText() {
    return postText;
  }

  public void setPostText(String postText) {
    this.postText = postText;
  }

  public String getDashboardLink() {
    return dashboardLink;
  }

  public void setDashboardLink(String dashboardLink) {
    this.dashboardLink = dashboardLink;
  }

  public int getDashboardGraphTime() {
    return dashboardGraphTime;
  }

  public void setDashboardGraphTime(int dashboardGraphTime) {
    this.dashboardGraphTime = dashboardGraphTime;
  }

  public boolean isSingleWidget() {
    return singleWidget;
  }

  public void setSingleWidget(boolean singleWidget) {
    this.singleWidget = singleWidget;
  }

  @Override
  public String toString() {
    // Prints every field, so the receivers and texts appear in the log.
    return "Email [receiver=" + receiver + ", subject=" + subject + ", preText=" + preText + ", postText=" + postText
        + ", dashboardLink=" + dashboardLink + ", dashboardGraphTime=" + dashboardGraphTime + ", singleWidget=" + singleWidget + "]";
  }
}
