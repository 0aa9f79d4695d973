/*
 * Groups constants for the ServiceNow request builder: the version names that choose SOAP over
 * JSON, and the numeric codes sent as impact, urgency, priority and state. Interface fields are
 * implicitly public static final, so each nested interface acts as a constant namespace.
 */
package com.dorrerio.alert.extension.api.servicenow.common;

public interface ServicenowConstraints {

  public interface VERSION_NAMES {
    public String CALGARY = "Calgary";
    public String DUBLIN = "Dublin";
  }

  public interface IMPACT {
    public final byte HIGH = 1;
    public final byte MEDIUM = 2;
    public final byte LOW = 3;
  }

  public interface URGENCY {
    public final byte HIGH = 1;
    public final byte MEDIUM = 2;
    public final byte LOW = 3;
  }

  public interface PRIORITY {
    public final byte CRITICAL = 1;
    public final byte HIGH = 2;
    public final byte MODRATE = 3;
    public final byte LOW = 4;
    public final byte PLANNING = 5;
  }

  public interface STATE {
    public final byte NEW = 1;
    public final byte IN_PROGRESS = 2;
    public final byte ON_HOLD = 3;
    public final byte RESOLVED = 4;
    public final byte CLOSED = 5;
    public final byte CANCELED = 5;
  }

  public interface STORAGE_FILE_NAME {
    public final String PROPERTY_FILE_NAME = ".servicenow.property";
    public final String DB_FILE_NAME = "servicenow.db";
  }
}
