package com.dorrerio.configdb.dbManagerFactory;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import pac1.Bean.Config;

/**
 * Access to the configuration database (MongoDB). The connection string and the database name
 * are the settings "configdb.uri" (default mongodb://127.0.0.1:27017) and "configdb.name"
 * (default "configdb") of the work directory's config.ini. The client is made once per
 * connection string and made again when the setting changes.
 */
public class DBManagerFactory
{
  private static final DBManagerFactory instance = new DBManagerFactory();
  private MongoClient client;
  private String clientUri;

  public static DBManagerFactory getDBManagerInstance()
  {
    return instance;
  }

  public synchronized MongoDatabase getDatabase()
  {
    String uri = Config.getIntValue("configdb.uri", "mongodb://127.0.0.1:27017");
    if (client == null || !uri.equals(clientUri))
    {
      if (client != null)
        client.close();
      client = MongoClients.create(uri);
      clientUri = uri;
    }
    return client.getDatabase(Config.getIntValue("configdb.name", "configdb"));
  }

  public CrudRepository getRepository()
  {
    return new CrudRepository(getDatabase());
  }
}
