package com.dorrerio.alert.common.mongo;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * Hands out the ids of rules, actions and maintenances. Each sequence is one counter document of
 * the db_sequence collection, {_id: name, seq: n}, raised by one in a single atomic update; the
 * first call of a sequence creates its counter and returns 1.
 */
@Service
public class SequenceGeneratorService {
  private static final String COLLECTION = "db_sequence";

  @Autowired
  private MongoOperations mongoOperations;

  public int getSequenceNumber(String sequenceName) {
    Query query = new Query(Criteria.where("_id").is(sequenceName));
    Update update = new Update().inc("seq", 1);
    Document counter = mongoOperations.findAndModify(query, update,
        FindAndModifyOptions.options().returnNew(true).upsert(true), Document.class, COLLECTION);
    return counter == null ? 1 : ((Number) counter.get("seq")).intValue();
  }
}
