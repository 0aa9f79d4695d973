package com.dorrerio.alert.event.dto;

/**
 * A cell of the honeycomb view: the tag keys ("Tier>Server") and their values ("AppTier>Server1")
 * the events must start with.
 */
public class EventHoneycomb {
  private String metadata;
  private String subject;

  public String getMetadata() {
    return metadata;
  }

  public void setMetadata(String metadata) {
    this.metadata = metadata;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  @Override
  public String toString() {
    return "EventHoneycomb [metadata=" + metadata + ", subject=" + subject + "]";
  }
}
