package stubs.mongo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Updates;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.mongodb.client.model.changestream.FullDocument;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A database-level change stream as ChangeMonitor opens it: writes seen, resume from a saved token. */
class MongoLauncherTest {

	@Test
	@Timeout(value = 60, unit = TimeUnit.SECONDS)
	void databaseWatchSeesWritesAndResumesAfterSavedToken() {
		MongoLauncher mongo = MongoLauncher.start("127.0.0.1", 0);
		try (MongoClient client = MongoClients.create(mongo.getConnectionString())) {
			MongoDatabase db = client.getDatabase("alertdb");
			MongoCollection<Document> rules = db.getCollection("rules");
			List<Bson> filter = List.of(Aggregates.match(
					Filters.in("operationType", List.of("insert", "replace", "update", "delete"))));
			String savedToken;
			try (MongoChangeStreamCursor<ChangeStreamDocument<Document>> cursor = db.watch(filter)
					.fullDocument(FullDocument.UPDATE_LOOKUP).cursor()) {
				rules.insertOne(new Document("_id", 1).append("name", "cpu").append("sev", 2));
				rules.updateOne(Filters.eq("_id", 1), Updates.combine(Updates.set("name", "disk"), Updates.unset("sev")));
				ChangeStreamDocument<Document> insert = cursor.next();
				assertEquals("insert", insert.getOperationType().getValue());
				assertEquals("rules", insert.getNamespaceDocument().getString("coll").getValue());
				assertEquals("cpu", insert.getFullDocument().getString("name"));
				ChangeStreamDocument<Document> update = cursor.next();
				assertEquals("update", update.getOperationType().getValue());
				assertEquals(new Document("_id", 1).append("name", "disk"), update.getFullDocument());
				assertEquals(List.of("sev"), update.getUpdateDescription().getRemovedFields());
				savedToken = update.getResumeToken().toJson();

				// an upsert of a new document is an insert
				db.getCollection("config").replaceOne(Filters.eq("_id", "c1"), new Document("enable", true),
						new ReplaceOptions().upsert(true));
				rules.deleteOne(Filters.eq("_id", 1));
				assertEquals("insert", cursor.next().getOperationType().getValue());
				ChangeStreamDocument<Document> delete = cursor.next();
				assertEquals("delete", delete.getOperationType().getValue());
				assertEquals(1, delete.getDocumentKey().getInt32("_id").getValue());
				assertNull(delete.getFullDocument());
			}

			try (MongoChangeStreamCursor<ChangeStreamDocument<Document>> resumed = db.watch(filter)
					.startAfter(BsonDocument.parse(savedToken)).fullDocument(FullDocument.UPDATE_LOOKUP).cursor()) {
				assertEquals("config", resumed.next().getNamespaceDocument().getString("coll").getValue());
				assertEquals("delete", resumed.next().getOperationType().getValue());
			}
			assertThrows(MongoCommandException.class, () -> rules.watch(filter)
					.resumeAfter(BsonDocument.parse("{\"_data\": \"0\"}")).cursor());
		} finally {
			mongo.stop();
		}
	}
}
