package com.dorrerio.configdb.crudFactory;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.model.FindOneAndReplaceOptions;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON-in, JSON-out access to the collections of the configuration database. Documents come
 * back in MongoDB Extended JSON (relaxed), so an id reads as {"_id":{"$oid":"..."}}. The last
 * argument of each method is the caller's context, which this store does not need.
 */
public class CrudRepository
{
  private final MongoDatabase database;

  public CrudRepository(MongoDatabase database)
  {
    this.database = database;
  }

  /** Inserts the JSON document and returns it with its new id. */
  public JSONObject insert(String collectionName, String json, Object context) throws ParseException
  {
    Document document = Document.parse(json);
    collection(collectionName).insertOne(document);
    return toJSON(document);
  }

  /**
   * Replaces the document with this id by the JSON document and returns the stored document,
   * or an empty object when no document has the id.
   */
  public JSONObject update(String collectionName, String id, String json, Object context) throws ParseException
  {
    Document stored = collection(collectionName).findOneAndReplace(Filters.eq("_id", new ObjectId(id)), Document.parse(json),
        new FindOneAndReplaceOptions().returnDocument(ReturnDocument.AFTER));
    return stored == null ? new JSONObject() : toJSON(stored);
  }

  /** Deletes every document matching the JSON filter and returns how many went. */
  public long deleteByFilter(String collectionName, String jsonFilter, Object context)
  {
    return collection(collectionName).deleteMany(Document.parse(jsonFilter)).getDeletedCount();
  }

  /** Every document of the collection. */
  public JSONArray find(String collectionName, Object context)
  {
    JSONArray documents = new JSONArray();
    try
    {
      for (Document document : collection(collectionName).find())
        documents.add(toJSON(document));
    }
    catch (ParseException e)
    {
      throw new IllegalStateException("Stored document is not JSON", e);
    }
    return documents;
  }

  private MongoCollection<Document> collection(String collectionName)
  {
    return database.getCollection(collectionName);
  }

  private static JSONObject toJSON(Document document) throws ParseException
  {
    return (JSONObject) new JSONParser().parse(document.toJson());
  }
}
