package com.dorrerio.changestream.constants;

/**
 * Mongo collections that a change stream follows, with the database that holds them.
 */
public enum ChangeStreamEnum
{
  CAVSCHEDULETASK("config_db", "cav_schedule_task");

  private final String dbName;
  private final String collectionName;

  ChangeStreamEnum(String dbName, String collectionName)
  {
    this.dbName = dbName;
    this.collectionName = collectionName;
  }

  public String getDbName()
  {
    return dbName;
  }

  public String getCollectionName()
  {
    return collectionName;
  }
}
