package com.dorrerio.extension.enums;

/**
 * Kinds of event handed to the extensions. Only alerts exist.
 */
public enum ExtensionEventID
{
  ALERT(1);

  private final int eventId;

  ExtensionEventID(int eventId)
  {
    this.eventId = eventId;
  }

  public int getEventId()
  {
    return eventId;
  }
}
