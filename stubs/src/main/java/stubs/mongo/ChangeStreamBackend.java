/*
 * Stand-in for the change streams of a MongoDB replica set, which mongo-java-server's memory
 * backend lacks. It keeps a bounded in-memory log of the inserts, updates, replaces and deletes
 * done through the insert, update, delete and findAndModify commands (upserts included), and
 * serves it through the $changeStream aggregate stage (collection-level and database-level
 * watch), getMore (waiting up to maxTimeMS, 1 s by default, for new events) and killCursors.
 * Supported: resumeAfter/startAfter with the event _id as token, fullDocument: updateLookup, the
 * pipeline stages after $changeStream. Not supported: drop/rename/invalidate events,
 * startAtOperationTime, writes made by $out/$merge.
 */
package stubs.mongo;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.backend.aggregation.Aggregation;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BsonTimestamp;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

public class ChangeStreamBackend extends MemoryBackend {

	/** Events kept; a token older than the oldest one kept is refused as real servers do. */
	static final int LOG_SIZE = 10_000;
	private static final long DEFAULT_AWAIT_MS = 1000;
	private static final long CURSOR_IDLE_MS = TimeUnit.MINUTES.toMillis(10);

	/** Tokens carry this run's id, so a token from an earlier run of the stand-in is refused. */
	private final String runId = String.format("%08x", ThreadLocalRandom.current().nextInt());
	private final Object writeLock = new Object();
	private final Deque<Event> events = new ArrayDeque<>();
	private long lastSeq;
	private long clockSecond;
	private int clockInc;
	private final Map<Long, ChangeCursor> cursors = new ConcurrentHashMap<>();
	/** Above the backend's own cursor ids, which count from 1. */
	private final AtomicLong cursorIds = new AtomicLong(1L << 40);

	private static final class Event {
		final long seq;
		final String db;
		final String coll;
		final Document doc;

		Event(long seq, String db, String coll, Document doc) {
			this.seq = seq;
			this.db = db;
			this.coll = coll;
			this.doc = doc;
		}
	}

	private static final class ChangeCursor {
		final long id;
		final String db;
		final String coll;
		final boolean updateLookup;
		final Aggregation stages;
		long position;
		volatile long lastUsed = System.currentTimeMillis();

		ChangeCursor(long id, String db, String coll, boolean updateLookup, Aggregation stages, long position) {
			this.id = id;
			this.db = db;
			this.coll = coll;
			this.updateLookup = updateLookup;
			this.stages = stages;
			this.position = position;
		}

		String ns() {
			return db + "." + (coll != null ? coll : "$cmd.aggregate");
		}
	}

	@Override
	public Document handleCommand(Channel channel, String db, String command, Document query) {
		switch (command.toLowerCase(Locale.ROOT)) {
		case "insert":
		case "update":
		case "delete":
		case "findandmodify":
			synchronized (writeLock) {
				return recordWrite(channel, db, command, query);
			}
		case "aggregate":
			List<?> pipeline = (List<?>) query.get("pipeline");
			if (pipeline != null && !pipeline.isEmpty() && ((Document) pipeline.get(0)).containsKey("$changeStream")) {
				return openChangeStream(db, query);
			}
			break;
		case "getmore":
			ChangeCursor cursor = cursors.get(((Number) query.get(command)).longValue());
			if (cursor != null) {
				return getMore(cursor, query);
			}
			break;
		case "killcursors":
			List<Object> killed = new ArrayList<>();
			List<Object> others = new ArrayList<>();
			for (Object id : (List<?>) query.get("cursors")) {
				(cursors.remove(((Number) id).longValue()) != null ? killed : others).add(id);
			}
			if (others.isEmpty()) {
				return new Document("cursorsKilled", killed).append("cursorsNotFound", new ArrayList<>())
						.append("cursorsAlive", new ArrayList<>()).append("cursorsUnknown", new ArrayList<>()).append("ok", 1.0);
			}
			Document rest = new Document(query);
			rest.put("cursors", others);
			return super.handleCommand(channel, db, command, rest);
		default:
		}
		return super.handleCommand(channel, db, command, query);
	}

	// ---- recording writes

	@SuppressWarnings("unchecked")
	private Document recordWrite(Channel channel, String db, String command, Document query) {
		String coll = (String) query.get(command);
		String kind = command.toLowerCase(Locale.ROOT);
		// Documents the command may touch, as they were before it ran, and whether the statement
		// that matched them replaces the whole document.
		Map<Object, Document> before = new LinkedHashMap<>();
		Map<Object, Boolean> replacing = new LinkedHashMap<>();
		MongoCollection<?> collection = resolveDatabase(db).resolveCollection(coll, false);
		if (collection != null) {
			if (kind.equals("update")) {
				for (Document statement : (List<Document>) query.get("updates")) {
					snapshot(collection, statement.get("q"), statement.get("u"), before, replacing);
				}
			} else if (kind.equals("delete")) {
				for (Document statement : (List<Document>) query.get("deletes")) {
					snapshot(collection, statement.get("q"), null, before, replacing);
				}
			} else if (kind.equals("findandmodify")) {
				snapshot(collection, query.get("query"), query.get("update"), before, replacing);
			}
		}

		Document response = super.handleCommand(channel, db, command, query);

		if (kind.equals("insert")) {
			List<Document> documents = (List<Document>) query.get("documents");
			int end = documents.size();
			List<Integer> failed = new ArrayList<>();
			if (response.get("writeErrors") instanceof List) {
				for (Document error : (List<Document>) response.get("writeErrors")) {
					failed.add(((Number) error.get("index")).intValue());
				}
				if (!failed.isEmpty() && !Boolean.FALSE.equals(query.get("ordered"))) {
					end = failed.get(0);
				}
			}
			for (int i = 0; i < end; i++) {
				Document doc = documents.get(i);
				// An inserted document that has no _id in the command records no event here, while
				// MongoDB assigns the _id and still reports the insert.
				if (!failed.contains(i) && doc.containsKey("_id")) {
					record(db, coll, "insert", doc.get("_id"), doc.cloneDeeply(), null);
				}
			}
			return response;
		}

		List<Object> upserted = new ArrayList<>();
		if (response.get("upserted") instanceof List) {
			for (Document up : (List<Document>) response.get("upserted")) {
				upserted.add(up.get("_id"));
			}
		}
		if (kind.equals("findandmodify") && before.isEmpty() && Boolean.TRUE.equals(query.get("upsert"))) {
			// The backend's findAndModify names no upserted _id: take it from the returned new
			// document, or find the document that now matches the query (nothing did before).
			Object value = response.get("value");
			if (value instanceof Document && ((Document) value).containsKey("_id")) {
				upserted.add(((Document) value).get("_id"));
			} else if ((collection = resolveDatabase(db).resolveCollection(coll, false)) != null) {
				Object filter = query.get("query");
				for (Document doc : collection.handleQuery(filter instanceof Document ? (Document) filter : new Document())) {
					upserted.add(doc.get("_id"));
				}
			}
		}
		// Upserted documents are recorded before the other changes of the same command, whatever
		// the statement order, unlike MongoDB, whose events follow the order in which the writes
		// ran.
		for (Object id : upserted) {
			Document doc = find(db, coll, id);
			if (doc != null) {
				record(db, coll, "insert", id, doc, null);
			}
		}
		for (Map.Entry<Object, Document> entry : before.entrySet()) {
			Document now = find(db, coll, entry.getKey());
			if (now == null) {
				record(db, coll, "delete", entry.getKey(), null, null);
			} else if (!now.equals(entry.getValue())) {
				if (replacing.get(entry.getKey())) {
					record(db, coll, "replace", entry.getKey(), now, null);
				} else {
					record(db, coll, "update", entry.getKey(), null, updateDescription(entry.getValue(), now));
				}
			}
		}
		return response;
	}

	private static void snapshot(MongoCollection<?> collection, Object filter, Object update,
			Map<Object, Document> before, Map<Object, Boolean> replacing) {
		Document query = filter instanceof Document ? (Document) filter : new Document();
		boolean replace = update instanceof Document
				&& (((Document) update).isEmpty() || !((Document) update).keySet().iterator().next().startsWith("$"));
		for (Document doc : collection.handleQuery(query)) {
			// Only the first snapshot of each _id is kept, so a document changed by several
			// statements of one update command gives a single event that compares its first and
			// final states, where MongoDB reports each of those writes as its own event.
			if (before.putIfAbsent(doc.get("_id"), doc.cloneDeeply()) == null) {
				replacing.put(doc.get("_id"), replace);
			}
		}
	}

	private Document find(String db, String coll, Object id) {
		MongoCollection<?> collection = resolveDatabase(db).resolveCollection(coll, false);
		if (collection != null) {
			for (Document doc : collection.handleQuery(new Document("_id", id))) {
				return doc.cloneDeeply();
			}
		}
		return null;
	}

	/** updatedFields and removedFields, as dotted paths into embedded documents. */
	private static Document updateDescription(Document before, Document after) {
		Document updated = new Document();
		List<String> removed = new ArrayList<>();
		diff("", before, after, updated, removed);
		return new Document("updatedFields", updated).append("removedFields", removed);
	}

	private static void diff(String prefix, Document before, Document after, Document updated, List<String> removed) {
		for (String key : before.keySet()) {
			if (!after.containsKey(key)) {
				removed.add(prefix + key);
			}
		}
		for (Map.Entry<String, Object> entry : after.entrySet()) {
			Object old = before.get(entry.getKey());
			if (old instanceof Document && entry.getValue() instanceof Document) {
				diff(prefix + entry.getKey() + ".", (Document) old, (Document) entry.getValue(), updated, removed);
			} else if (!before.containsKey(entry.getKey()) || !Objects.equals(old, entry.getValue())) {
				updated.put(prefix + entry.getKey(), entry.getValue());
			}
		}
	}

	private void record(String db, String coll, String operationType, Object id, Document fullDocument,
			Document updateDescription) {
		synchronized (events) {
			long seq = ++lastSeq;
			long second = Math.max(clockSecond, System.currentTimeMillis() / 1000);
			clockInc = second == clockSecond ? clockInc + 1 : 1;
			clockSecond = second;
			Document doc = new Document("_id", token(seq)).append("operationType", operationType)
					.append("clusterTime", new BsonTimestamp(Instant.ofEpochSecond(second), clockInc))
					.append("ns", new Document("db", db).append("coll", coll))
					.append("documentKey", new Document("_id", id));
			doc.putIfNotNull("fullDocument", fullDocument);
			doc.putIfNotNull("updateDescription", updateDescription);
			events.addLast(new Event(seq, db, coll, doc));
			if (events.size() > LOG_SIZE) {
				events.removeFirst();
			}
			events.notifyAll();
		}
	}

	// ---- serving change streams

	private Document token(long seq) {
		// The _data holds the run id and the sequence number in hex, while MongoDB's resume tokens
		// encode the cluster time and document key, so a token taken from a real server is refused
		// here.
		return new Document("_data", runId + String.format("%016x", seq));
	}

	private Document openChangeStream(String db, Document query) {
		long now = System.currentTimeMillis();
		cursors.values().removeIf(c -> now - c.lastUsed > CURSOR_IDLE_MS);

		List<?> pipeline = (List<?>) query.get("pipeline");
		Document spec = (Document) ((Document) pipeline.get(0)).get("$changeStream");
		Object target = query.get("aggregate");
		String coll = target instanceof String ? (String) target : null;
		// When both are given, this stub takes startAfter, where MongoDB refuses the command.
		// Otherwise the two are treated alike, since in MongoDB they differ in accepting the token
		// of an invalidate event, which this stub never emits.
		Object token = spec.get("startAfter") != null ? spec.get("startAfter") : spec.get("resumeAfter");
		long position;
		synchronized (events) {
			position = token != null ? parseToken(token) : lastSeq;
		}
		List<Document> rest = new ArrayList<>();
		for (Object stage : pipeline.subList(1, pipeline.size())) {
			rest.add((Document) stage);
		}
		Aggregation stages = Aggregation.fromPipeline(rest, this::resolveDatabase, resolveDatabase(db),
				coll != null ? resolveDatabase(db).resolveCollection(coll, false) : null, oplog);
		ChangeCursor cursor = new ChangeCursor(cursorIds.incrementAndGet(), db, coll,
				"updateLookup".equals(spec.get("fullDocument")), stages, position);
		cursors.put(cursor.id, cursor);

		Object options = query.get("cursor");
		Object batchSize = options instanceof Document ? ((Document) options).get("batchSize") : null;
		List<Document> batch;
		synchronized (cursor) {
			batch = nextBatch(cursor, batchSize instanceof Number ? ((Number) batchSize).intValue() : Integer.MAX_VALUE);
		}
		return new Document("cursor", new Document("id", cursor.id).append("ns", cursor.ns())
				.append("firstBatch", batch).append("postBatchResumeToken", token(cursor.position))).append("ok", 1.0);
	}

	/** The position a token stands for; refused when it is not from this run or its events were dropped. */
	private long parseToken(Object token) {
		Object data = token instanceof Document ? ((Document) token).get("_data") : null;
		if (data instanceof String && ((String) data).length() == 24 && ((String) data).startsWith(runId)) {
			try {
				long seq = Long.parseUnsignedLong(((String) data).substring(8), 16);
				if (seq <= lastSeq && (events.isEmpty() || events.getFirst().seq <= seq + 1)) {
					return seq;
				}
			} catch (NumberFormatException e) {
				// refused below
			}
		}
		throw historyLost();
	}

	private static MongoServerError historyLost() {
		return new MongoServerError(286, "ChangeStreamHistoryLost",
				"Resume of change stream was not possible, as the resume point may no longer be in the oplog.");
	}

	private Document getMore(ChangeCursor cursor, Document query) {
		Object batchSize = query.get("batchSize");
		int max = batchSize instanceof Number && ((Number) batchSize).intValue() > 0
				? ((Number) batchSize).intValue() : Integer.MAX_VALUE;
		Object maxTime = query.get("maxTimeMS");
		long until = System.currentTimeMillis()
				+ (maxTime instanceof Number ? ((Number) maxTime).longValue() : DEFAULT_AWAIT_MS);
		List<Document> batch;
		synchronized (cursor) {
			cursor.lastUsed = System.currentTimeMillis();
			while ((batch = nextBatch(cursor, max)).isEmpty()) {
				long left = until - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				synchronized (events) {
					if (lastSeq == cursor.position) {
						try {
							events.wait(left);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			}
			cursor.lastUsed = System.currentTimeMillis();
		}
		return new Document("cursor", new Document("id", cursor.id).append("ns", cursor.ns())
				.append("nextBatch", batch).append("postBatchResumeToken", token(cursor.position))).append("ok", 1.0);
	}

	/** The cursor's next events, after its namespace filter, updateLookup and pipeline stages. */
	private List<Document> nextBatch(ChangeCursor cursor, int max) {
		List<Event> pending = new ArrayList<>();
		synchronized (events) {
			if (!events.isEmpty() && events.getFirst().seq > cursor.position + 1) {
				cursors.remove(cursor.id);
				throw historyLost();
			}
			for (Event event : events) {
				if (event.seq > cursor.position) {
					pending.add(event);
				}
			}
		}
		List<Document> batch = new ArrayList<>();
		for (Event event : pending) {
			if (batch.size() >= max) {
				break;
			}
			cursor.position = event.seq;
			if (!event.db.equals(cursor.db) || (cursor.coll != null && !cursor.coll.equals(event.coll))) {
				continue;
			}
			Document doc = event.doc.cloneDeeply();
			if (cursor.updateLookup && "update".equals(doc.get("operationType"))) {
				doc.put("fullDocument", find(event.db, event.coll, ((Document) doc.get("documentKey")).get("_id")));
			}
			batch.addAll(cursor.stages.runStages(Stream.of(doc)));
		}
		return batch;
	}
}
