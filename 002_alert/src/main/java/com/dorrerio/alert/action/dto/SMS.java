package com.dorrerio.alert.action.dto;

/** SMS settings of an action: comma-separated phone numbers or mail addresses. */
public class SMS {

  private String receiver = "";

  public String getReceiver() {
    return receiver;
  }

  public void setReceiver(String receiver) {
    this.receiver = receiver;
  }

  @Override
  public String toString() {
    return "SMS [receiver=" + receiver + "]";
  }
}
