package com.dorrerio.schedule;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;

/**
 * Gives the scheduler classes, which the application creates with new, the application's
 * MongoClient. Listed in META-INF/spring/...AutoConfiguration.imports, so Spring Boot creates it
 * once the MongoClient bean exists.
 */
@AutoConfiguration(after = MongoAutoConfiguration.class)
@ConditionalOnBean(MongoClient.class)
public class CavScheduleMongo
{
  private static volatile MongoClient client;

  public CavScheduleMongo(MongoClient mongoClient)
  {
    client = mongoClient;
  }

  public static MongoDatabase getDatabase(String dbName)
  {
    if (client == null)
      throw new IllegalStateException("No MongoClient: the scheduler needs the application's Mongo connection");
    return client.getDatabase(dbName);
  }
}
