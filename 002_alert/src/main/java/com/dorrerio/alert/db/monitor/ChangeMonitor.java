/*
 * Watches the whole configured MongoDB database through a change stream. It reacts to writes in
 * the rules, action, config and msconfig collections by clearing service caches, starting
 * processor threads and writing history entries. On start it resumes after the token saved in
 * resumeToken.json under the work path, and opens a fresh stream when that file is missing or
 * unusable. After each event the token is written again. Each event is handled once per entry of
 * SocketConfiguration's port map, and the entry's position is passed down so history is written
 * only on the first pass.
 */
package com.dorrerio.alert.db.monitor;

import com.dorrerio.alert.action.ClearRestEvents;
import com.dorrerio.alert.action.service.ActionTransactionService;
import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.service.ConfigTransactionService;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.RuleWiseLastActiveEventId;
import com.dorrerio.alert.event.processor.EventProcessor;
import com.dorrerio.alert.event.service.EventTransactionService;
import com.dorrerio.alert.event.service.HistoryEventTransactionService;
import com.dorrerio.alert.event.service.LastActiveEventIdTransactionService;
import com.dorrerio.alert.history.dto.EventHistory;
import com.dorrerio.alert.mail.config.service.MailSMSConfigTransactionService;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.service.RuleTransactionService;
import com.dorrerio.common.pool.socket.SocketConfiguration;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mongodb.MongoCommandException;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.mongodb.client.model.changestream.FullDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ChangeMonitor implements Runnable {
	private static final Logger log = LogManager.getLogger(ChangeMonitor.class);

	@Autowired
	MongoClient client;

	@Autowired
	private LastActiveEventIdTransactionService laeIdService;
	
	@Autowired
	private EventProcessor processEvent;

	@Autowired 
	private RuleTransactionService ruleTransactionService;
	
	@Autowired 
	private ConfigTransactionService ctService;
	
	@Autowired 
	private ActionTransactionService actionTransactionService;
	
	@Autowired 
	private MailSMSConfigTransactionService mailsmsTransactionService;
	
	@Autowired
	private EventTransactionService etService;
	
	@Autowired
	private HistoryEventTransactionService hetService;
	
	/**
	 * Name of the database to watch, taken from spring.data.mongodb.database and set once in the
	 * constructor.
	 */
	private String dbName;
	
	@Autowired
	public ChangeMonitor(@Value("${spring.data.mongodb.database}") String database) {
		this.dbName = database;
	}
	
	@Override
	public void run() {
		// The loop blocks while waiting for changes; exceptions are logged inside, so run()
		// returns quietly when the watch ends.
		changeMonitor();
	}
	
	public void changeMonitor() {
		ChangeStreamIterable<Document> changeStreamIterable = null;
		try {
			
			log.info("DB NAME-----> {} --- {} ",dbName,client);
			MongoDatabase database = client.getDatabase(dbName);
			// A server-side match stage, so only change events whose operationType is one of these
			// values reach the cursor.
			List<Bson> opFilter = Arrays.asList(
					Aggregates.match(Filters.in("operationType",Arrays.asList("find", "insert", "replace", "update", "delete"))));

			// getTokenFile also creates the .db_tokens directory when it is absent, so the writer
			// below has a place to write.
			File resumeTokenFile = getTokenFile();
			
			JsonParser parser = new JsonParser();
			BsonDocument resumeToken = null;
			
			MongoChangeStreamCursor<ChangeStreamDocument<org.bson.Document>> changeStreamCursor = null;

			// With a saved token the stream starts after the last handled event, so changes made
			// while the monitor was stopped are replayed; startAfter can also resume past an
			// invalidate event.
			if (resumeTokenFile.exists()) {
				try {
					FileReader tokenReader = new FileReader(resumeTokenFile);
					JsonElement element;
					try {
						element = parser.parse(tokenReader);
					} finally {
						try {
							// The reader is closed in finally so the file handle is released even
							// when Gson fails to parse.
							tokenReader.close();
						} catch (IOException e) {
							log.error("Exception occured while closing file- Reason :", e);
						}
					}
					// Gson's parsed JSON is serialized again and read as BSON, rebuilding the
					// token document that the loop wrote with toJson.
					resumeToken = BsonDocument.parse(element.toString());
					if (opFilter == null) {
						changeStreamIterable = database.watch().startAfter(resumeToken)
								.fullDocument(FullDocument.UPDATE_LOOKUP);
					} else {
						// UPDATE_LOOKUP makes update events carry the current full document, which
						// the rule and config handlers map into objects.
						changeStreamIterable = database.watch(opFilter).startAfter(resumeToken)
								.fullDocument(FullDocument.UPDATE_LOOKUP);
					}
					changeStreamCursor = changeStreamIterable.cursor();
				} catch (MongoCommandException | JsonIOException | JsonSyntaxException | FileNotFoundException e) {
					log.error("Exception in Resume Token file : ", e);				
					changeStreamCursor = null;
				}
			}

			// Also reached when no token file exists yet, for example on the first start.
			if (changeStreamCursor == null) {
				if (opFilter == null) {
					changeStreamIterable = database.watch();
					changeStreamIterable = changeStreamIterable.fullDocument(FullDocument.UPDATE_LOOKUP);
				} else {
					changeStreamIterable = database.watch(opFilter);
					changeStreamIterable = changeStreamIterable.fullDocument(FullDocument.UPDATE_LOOKUP);
				}
				changeStreamCursor = changeStreamIterable.cursor();
			}

			
			try {
			log.info("DB changeStreamCursor-----> {} --> server Addr-{}, Server Cur - {} ", changeStreamCursor, changeStreamCursor.getServerAddress(), changeStreamCursor.getServerCursor());
			
			while (changeStreamCursor.hasNext()) {
				ChangeStreamDocument<Document> event = changeStreamCursor.next();
				log.info("DB event-----> {} ", event);
				int trCount = 0;
				// With N port entries, every event triggers its cache clears and processor threads
				// N times; trCount is 0 on the first pass, which the handlers use to write history
				// once.
				for (Map.Entry<String, Integer> trInfo: SocketConfiguration.getPort().entrySet()){
					log.info("trInfo-----> {} ", trInfo.getKey());
					handleChange(event,trInfo.getKey(),trCount);
					trCount++;
				}
				
				// The token advances only after all passes return; handleChange logs its own
				// exceptions, so a failing handler still moves the token past the event.
				resumeToken = event.getResumeToken();
				
				// ---------- Resume Token -----
				FileWriter resumeTokenFileWriter = null;
				try {
					resumeTokenFileWriter = new FileWriter(resumeTokenFile);
					// The whole file is overwritten each time, so it always holds just the latest
					// token.
					resumeTokenFileWriter.write(resumeToken.toJson());
					resumeTokenFileWriter.close();
				}catch (Exception e) {
					log.error("Exception Occured- Reason :", e);
				}finally {
					// Close the writer only if it was created
					if(resumeTokenFileWriter != null) {
						try {
							resumeTokenFileWriter.close();
						}catch (IOException e) {
							log.error("Exception occured while closing file- Reason :", e);
						}
					}
				}
			}
			} finally {
				// The cursor is closed whether the loop ends normally or by an exception.
				changeStreamCursor.close();
			}
		} catch (Exception e) {
			// Any failure, including a lost connection, ends the method after logging; nothing in
			// this class starts the watch again.
			log.error("Exception Occured in changeMonitor method - Reason :", e);
		}
	}

	private void handleChange(ChangeStreamDocument<Document> event, String tr, int trCount) {
		try {
			// A change event without a "coll" field makes get return null, the call throws, and
			// the catch below logs it.
			BsonString bv = event.getNamespaceDocument().get("coll").asString();
			String clName = bv.getValue();
			String op = event.getOperationType().getValue();

			// Events from collections not listed here, including db_sequence, are dropped without
			// action.
			if (clName.equals("rules")) {
				processRuleRequest(event,op,tr,trCount);
			} else if(clName.equals("action")) {
				processActionRequest(event,op,tr,trCount);
			}else if(clName.equals("config")) {
				processConfigRequest(event,op,tr,trCount);
			}else if(clName.equals("msconfig")){
				processMailSMSConfigRequese(event,op,tr,trCount);
			}else if(clName.equals("db_sequence")) {
				
			}

		} catch (Exception e) {
			log.error("Exception Occured- handleChange :", e);
		}
	}
	
	/**
	 * Any write to msconfig only drops the mail/SMS config cache; the event contents and the other
	 * parameters are not used.
	 */
	private void processMailSMSConfigRequese(ChangeStreamDocument<Document> event, String op, String collectionNam,int msConfigId) {
			if (op.equals("insert") || op.equals("replace") || op.equals("update") || op.equals("delete")) {
				mailsmsTransactionService.clearCash();
			}

	}

	private void writeRuleInfoInHistory(Rule rule, String op) {
		try {
			// Builds text such as "Rule disabled successfully by user " plus modifiedBy; failures
			// are only logged, so history never blocks rule processing.
			hetService.addEvent(CommonUtility.getEventHistoryfromRule(rule, "Rule " + op + " successfully by user " + rule.getModifiedBy()));
		} catch (Exception e) {
			log.error("Exception has occured adding history", e);
		}
		
	}

	/**
	 * Maps the full document into a Config. Without one, only the id is set, from _id, which must
	 * be a BSON string here or asString throws up to handleChange.
	 */
	private void processConfigRequest(ChangeStreamDocument<Document> event, String op, String collectionNam,int configId)
  {

    ConfigRequest req = new ConfigRequest();
    Config config = new Config();

    if (event.getFullDocument() != null) {
      config = (Config) (new CommonUtility()).mapJSONToObject(config, event.getFullDocument().toJson());
    } else {
      String id = event.getDocumentKey().get("_id").asString().getValue();
      config.setId(id);
    }
    req.setConfig(config);

    // Insert sends op type 1, and history is written only on the first port pass (configId 0).
    if (op.equals("insert")) {
      if (configId == 0)
        writeConfigInfoInHistory(config, "added");
        
      req.setOpType((byte) 1);
      CommonThreadUtility.startConfigProcessorThread(req, false,collectionNam);

    } else if (op.equals("replace") || op.equals("update")) {
      // When clearEvent is set, every active event is cleared through updateActiveEvent before the
      // config processor starts.
      if (config.isClearEvent())
        updateActiveEvent(config.getModifiedBy());

      log.debug("getPrevClearRestEventOnInterval() --- {} , getPrevClearRestEventOnInterval --- {} , isClearRestEventOnInterval --- {}",
          config.getPrevClearRestEventOnInterval(), config.getPrevClearRestEventOnInterval(), config.isClearRestEventOnInterval());

      if (configId == 0)
        writeConfigInfoInHistory(config, "updated");
      
      req.setOpType((byte) 2);
      
      // If the configuration is changed from disabled to enabled, start Initialization flow for active events 
      boolean reStructureAE = false;
      // Worked case: prevEnable=false, prevClearEvent=false and enable=true gives true;
      // prevClearEvent=true or a null previous flag gives false.
      if (config != null && config.getPrevEnable() != null && !config.getPrevEnable() && config.getPrevClearEvent() != null && !config.getPrevClearEvent() && config.isEnable()){
        reStructureAE = true; // Restructure active event
      }
      
      CommonThreadUtility.startConfigProcessorThread(req, reStructureAE,collectionNam);
      
      if (reStructureAE){
        // Rebuilds active events from the events now in the database, the per-rule last ids and
        // all rules; getRules may hand over null if the rule query failed.
        CommonThreadUtility.startAlertEnginInitActiveEventThread(getActiveEvents(), getAllMaxIds(),getRules());
      }
      
      log.debug("configNowww () --- {} ", config);
      
      // Clear Rest event
      if (config.isClearRestEvent()) {
        ClearRestEvents clearRestEvents = (ClearRestEvents) CommonThreadUtility.getAppContext().getBean(ClearRestEvents.class);
        clearRestEvents.clearRestEvents(0);
      } else if (config.getPrevClearRestEventOnInterval() != null && !config.getPrevClearRestEventOnInterval() && config.isClearRestEventOnInterval()) {
        CommonThreadUtility.startRESTEventClearScheduler();
      } 

      
      // Only the update and replace path clears the config cache; insert and delete leave it as it
      // is.
      ctService.clearCash();
    } else if (op.equals("delete")) {

    }
  }

	private void writeConfigInfoInHistory(Config config, String op) {
		try {
			// Example text: "Alert configuration updated successfully by user " plus modifiedBy;
			// errors are logged and swallowed.
			hetService.addEvent(CommonUtility.getEventHistoryfromConfig(config, "Alert configuration " + op + " successfully by user " +config.getModifiedBy()));
		} catch (Exception e) {
			log.error("Exception has occured adding history", e);
		}
		
		
	}

	private void processActionRequest(ChangeStreamDocument<Document> event, String op, String clName,int actionId) {
		if (op.equals("insert") || op.equals("replace") || op.equals("update") || op.equals("delete")) {

			// Any write to the action collection just clears the action cache; the changed
			// document is not read.
			actionTransactionService.clearCash();
		}

	}

	/**
	 * Despite their names, clName and ruleId receive the port map key and the pass index from
	 * changeMonitor.
	 */
	private void processRuleRequest(ChangeStreamDocument<Document> event, String op, String clName,int ruleId) {
		try {

			RuleRequest req = new RuleRequest();
			ArrayList<Rule> rules = new ArrayList<Rule>();
			Rule rule = new Rule();
			
			
			if (event.getFullDocument() != null) {
				String data =event.getFullDocument().toJson().toString();//json
				// String.replace renames every occurrence of the text _id in the JSON, not only
				// the key, before it is mapped onto Rule's id.
				data = data.replace("_id","id");
				rule = (Rule) (new CommonUtility()).mapJSONToObject(rule, data);
			} else {
				
				// Without a full document, as on delete, only the id is known, and _id must be
				// numeric for asNumber.
				int id = event.getDocumentKey().get("_id").asNumber().intValue();
				rule.setId(id);

			}

			rules.add(rule);

			req.setRules(rules);

			if (op.equals("insert")) {
				// Insert sends op type 31, then clears the rule cache after the processor thread
				// has been started.
				req.setOpType((short) 31);
				
				if (ruleId == 0) //in case of multiple TR Server ruleid is used to check for first TR Server processing
					writeRuleInfoInHistory(rule, "added");
				
				CommonThreadUtility.startRuleProcessorThread(req, false,clName,ruleId);
				
				ruleTransactionService.clearCash();
			} else if (op.equals("replace") || op.equals("update")) {
				
				String operation = null;
				// The op type comes from lastOperation: 32 updated, 33 enabled, 34 disabled. Any
				// other value leaves setOpType uncalled and the history verb null, giving "Rule
				// null successfully by user …".
				if (rule.getLastOperation() != null && rule.getLastOperation() == 32) {
					req.setOpType((short) 32);
					operation = "updated";
				}
				else if (rule.getLastOperation() != null && rule.getLastOperation() == 33) {
					req.setOpType((short) 33);
					operation= "enabled";
				}
				else if (rule.getLastOperation() != null && rule.getLastOperation() == 34) {
					req.setOpType((short) 34);
					operation= "disabled";
				}
				
				if (ruleId == 0) //in case of multiple TR Server ruleid is used to check for first TR Server processing
					writeRuleInfoInHistory(rule, operation);
				
				CommonThreadUtility.startRuleProcessorThread(req, false,clName,ruleId);
				
				ruleTransactionService.clearCash();
				
			} else if (op.equals("delete")) {
				// Delete sends op type 35, and unlike insert and update it writes no history
				// entry.
				req.setOpType((short) 35);
				CommonThreadUtility.startRuleProcessorThread(req, false,clName,ruleId);
				
				ruleTransactionService.clearCash();
			
			}

		} catch (Exception e) {
			// Exceptions from any rule branch are logged here, so handleChange sees none from rule
			// events.
			log.error("Exceprion while processing rule request on db event - {}", e);
		}
	}
	
	
	private File getTokenFile() {
		// For example, a work path /opt gives /opt/AlertManager/.db_tokens/resumeToken.json; mkdir
		// creates only the last directory.
		String directory = CommonUtility.getWorkPath() + "/AlertManager/.db_tokens";
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdir();
		}
		dir = new File(directory + "/resumeToken.json");
		return dir;
	}
	

	private List<RuleWiseLastActiveEventId> getAllMaxIds() {
		// Last active event id for each rule, passed to the active-event re-init thread.
		return laeIdService.getAll();
	}
	
	
	/**
	 * Never returns null: a failed read or a null result gives an empty list.
	 */
	private List<ActiveEvent>  getActiveEvents() {
		List<ActiveEvent> events = null;
		
		// Get all active events from DB 
		try {
		  events = processEvent.getActiveEvents();
		} catch (Exception e) {
			log.error("Error in getting available Events from database", e);
		}
		
		if (events == null)
			events = new ArrayList<ActiveEvent>();
		
		return events;
	}
	
	private ArrayList<Rule> getRules(){

		ArrayList<Rule> rules = null;
		try {
			// Copies the service's rules into an ArrayList; if the query throws PSQLException the
			// method returns null.
			rules = ruleTransactionService.getAllRules().stream().collect(Collectors.toCollection(ArrayList::new));
		} catch (PSQLException e1) {
			log.error("Error in getting Rule configuration from database", e1);
		}
		log.debug("init rules: {}", rules);

		return rules;
	}
	
	private void updateActiveEvent(String userName) {
    // Fetches the current active events so that processEvent can clear them and return their
    // history records.
    List<ActiveEvent> oldEvents = getActiveEvents();

    if (oldEvents == null)
      return;

    // every active alert, REST events (rule -2) excepted, ended due to the global config change (12)
    List<EventHistory> events = processEvent.clearActiveEvents(oldEvents, "Cleared forcefully by user " + userName, (byte) 12);
    // The cleared events come back as history records and are stored in one batch.
    addAllEventHistory(events);
  }

  /**
   * Synchronized on this instance, so one monitor writes its history batches one at a time; a
   * PSQLException is logged and that batch is not stored.
   */
  private synchronized void addAllEventHistory(List<EventHistory> events) {
		try {
			log.info("Going to add event in history database-{},----{}", events,etService);
			hetService.addAllEvents(events);
		} catch (PSQLException e) {
			log.error("Error in adding event in history database-{}", e);
		}
		
	}

}
