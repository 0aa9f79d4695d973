/*
 * Keeps an in-memory map of enabled non-business-hour tasks from the config_db collection
 * cav_schedule_task, each expanded into subject keys paired with the schedule windows of its
 * linked cav_schedule document, and answers whether an alert's tag and time fall inside one of
 * them. init starts one background thread that waits for the collection, loads a snapshot through
 * readAndfillNBHMap, then follows a change stream whose resume token is saved to a file after each
 * event. handleChange applies inserts, updates, replaces and deletes to the map, and rebuilds the
 * whole map once the one-day window ending at globalEt has passed. Callers first look up a task id
 * with getNonBusinessHourActionSchedById, then its action with getActionsAppliedById.
 */
package com.dorrerio.alert.db.monitor;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandlerUtility;
import com.dorrerio.schedule.schedule.CavSchedule;
import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavSchedulePreviewRes;
import com.dorrerio.schedule.schedule.CavScheduleQueryParam;
import com.dorrerio.schedule.task.NonBusinessHourTask;
import com.dorrerio.schedule.task.nbh.NonBusinessHourAction;
import com.dorrerio.schedule.task.nbh.NonBusinessHourActionSchedule;
import com.dorrerio.schedule.task.nbh.NonBusinessHourScheduleKey;
import com.dorrerio.schedule.task.nbh.SubjectTags;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mongodb.MongoCommandException;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.changestream.ChangeStreamDocument;
import com.mongodb.client.model.changestream.FullDocument;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;

public class NonBusinessHourMonitor 
{
  private static final Logger log = LogManager.getLogger(NonBusinessHourMonitor.class);
	/**
	 * Injected by Spring and used by every database read here; getBaseUrl returns null while it is
	 * unset.
	 */
	@Autowired
	MongoClient client;
	
	/**
	 * Both names are assigned at the start of createNonBusinessHourScheduleData, and
	 * readAndfillNBHMap reads dbName, so it relies on that method having run first.
	 */
	private String dbName;
	private String collectionName;
	
	 /**
	  * Keyed by the task document's ObjectId hex string, mapping to the task's action and its
	  * subject-to-window map. Full loads assign a new map instead of clearing this one, so a
	  * reader that holds the old reference keeps iterating a single instance.
	  */
	 public volatile Map<String, NonBusinessHourActionSchedule> nWBHMap = new ConcurrentHashMap<>();
	 
	 /**
	  * Epoch-millisecond end of the current one-day window, set by the initial load and by
	  * refreshNBHMap; handleChange treats any time at or past it as expired and reloads
	  * everything.
	  */
	 public volatile long globalEt;
	
	@PostConstruct
	public void init()
	{
		// Passing the current time makes the first window cover the 24 hours after startup.
		startListener(System.currentTimeMillis());
	}

	/**
	 * Guard for startListener; together with its synchronized modifier it allows one watcher
	 * thread per instance, and since nothing resets it, later calls return immediately even after
	 * that thread has ended.
	 */
	private volatile boolean started = false;

	public synchronized void startListener(long eventTime) 
	{
		if (started) 
			return;
		started = true;
	
		// The polling and change-stream loops block indefinitely, so they run on their own thread
		// instead of holding up bean initialisation.
		new Thread(() -> createNonBusinessHourScheduleData(eventTime)).start();
	}
	
	
	
	/**
   * This method loading collection data in nWBHMap and listening the changes
   */

	public void createNonBusinessHourScheduleData(long eventTime) 
	{
	    log.fatal("NonBusinessHourMonitor: createNonBusinessHourScheduleData Method called : ");

	   dbName ="config_db";
	   collectionName = "cav_schedule_task";
	   
	   MongoDatabase db = client.getDatabase(dbName);

	  // Polls every 5 s until the collection exists. Once it is found, the inner change-stream
	  // loop runs until the thread is interrupted, so this loop is not re-entered.
	  while (true)
	  {  
	    log.info("createNonBusinessHourScheduleData: Checking if collection {} exists...", collectionName);

	    boolean collectionExists = false;
	    // The collection names are queried again on every pass, so a collection created later is
	    // found within about 5 s.
	    for (String name : db.listCollectionNames()) 
	    {
	      if (name.equals(collectionName)) 
	      {
	        collectionExists = true;
	        break;
	      }
	    }

	    if (collectionExists) 
	    {
	      log.info("Collection is present. Loading initial snapshot data...");

	      try 
	      {
	        // Reset cache to ensure clean state
	        nWBHMap = new ConcurrentHashMap<>();

	        // Only task documents whose taskType is NonBusinessHourTask enter the map; other task
	        // types in the same collection are skipped here and in loadDataFromDB.
	        String filter = "{\"taskType\": \"NonBusinessHourTask\"}";
	        BsonDocument filterBsonDocument = BsonDocument.parse(filter);
	        FindIterable<Document> result = db.getCollection(collectionName).find(filterBsonDocument);
	        MongoCursor<Document> docs = result.iterator();

	        CavScheduleQueryParam request = new CavScheduleQueryParam();
	        request.setSt(eventTime);
	        // The window runs from st to st + 86,400,000 ms; a start of 1,000,000 gives an end of
	        // 87,400,000, which is kept as globalEt below.
	        request.setEt(request.getSt() + TimeUnit.DAYS.toMillis(1));
	        // Save the end time for checks in handleChange()
	        this.globalEt = request.getEt();

	        try
	        {
	          while (docs.hasNext()) 
	          {
	            readAndfillNBHMap(docs.next().toJson(), request);
	          }
	        }
	        finally
	        {
	          // Closing in finally releases the cursor even when a document fails; an exception
	          // from readAndfillNBHMap ends the loop, so later documents stay out of the map until
	          // a change event or the next daily refresh loads them.
	          docs.close();
	        }
	      } 
	      catch (Exception e) 
	      {
	        // A failed snapshot is only logged; the change stream below still starts.
	        log.error("Initial load failed: ", e);
	      }

	      // Start Change Stream (Loop for Reconnection)
	      while (true) 
	      {
	        // Looked up again on each reconnection, which also recreates the token directory if it
	        // is missing.
	        File resumeTokenFile = getTokenFile();
	        BsonDocument resumeToken = null;

	        try 
	        {
	          // Watch only insert, update, replace and delete events
	          List<Bson> opFilter = Arrays.asList(
	              Aggregates.match(Filters.in("operationType", Arrays.asList("insert", "update", "replace", "delete"))));

	          // Load token from file (if exists)
	          if (resumeTokenFile.exists()) 
	          {
	            try (FileReader reader = new FileReader(resumeTokenFile)) 
	            {
	              JsonParser jsonParser = new JsonParser();
	              JsonElement jsonElement = jsonParser.parse(reader);
	              // The file is parsed with Gson and re-serialised as BSON; any read or parse
	              // failure deletes it, so the next attempt starts without a token instead of
	              // failing on the same file again.
	              resumeToken = BsonDocument.parse(jsonElement.toString());
	              log.info("Attempting to resume stream from token file.");
	            } 
	            catch (Exception e) 
	            {
	              log.error("Resume token file is corrupted. Deleting file.");
	              resumeTokenFile.delete();
	            }
	          }

	          // UPDATE_LOOKUP makes update events carry the document's current state, which
	          // handleChange needs to read taskType and rebuild the entry; delete events carry no
	          // full document and are handled by id.
	          ChangeStreamIterable<Document> watchStream = db.getCollection(collectionName).watch(opFilter).fullDocument(FullDocument.UPDATE_LOOKUP);

	          // If token exists, try to start from there; else start fresh
	          if (resumeToken != null) 
	          {
	            // With a token, events after the saved one are replayed on top of the snapshot
	            // just loaded; without one, only changes from this point on arrive.
	            watchStream.resumeAfter(resumeToken);
	          }

	          log.fatal("Change Stream Watcher ACTIVE. Waiting for changes...");

	          // Iterate through changes
	          try 
	              (MongoChangeStreamCursor<ChangeStreamDocument<Document>> cursor = watchStream.cursor()) 
	          {
	            // hasNext blocks until an event arrives or the cursor fails, so the thread spends
	            // most of its time here.
	            while (cursor.hasNext()) 
	            {
	              ChangeStreamDocument<Document> event = cursor.next();
	              if (event != null) 
	              {
	                log.error("Change event detected! Op: {}, ID: {}", event.getOperationType(), event.getDocumentKey());
	                handleChange(event, System.currentTimeMillis());

	                // Save next resume token immediately
	                BsonDocument newToken = event.getResumeToken();
	                if (newToken != null) 
	                {
	                  // The token is written only after handleChange returns, so a crash in
	                  // between replays that event on restart, which re-applies the same upsert or
	                  // removal. FileWriter overwrites the file, so it holds only the latest
	                  // token.
	                  try (FileWriter writer = new FileWriter(resumeTokenFile)) 
	                  {
	                    writer.write(newToken.toJson());
	                  } 
	                  catch (IOException e) 
	                  {
	                    log.error("Failed to save resume token: ", e);
	                  }
	                }
	              }
	            }
	          }
	        } 
	        catch (MongoCommandException e) 
	        {
	          // Any server command error lands here, not only a stale token, and each one clears
	          // the token file so the next attempt watches from the current point.
	          log.error("CRITICAL: Resume token is EXPIRED or WRONG. Resetting watcher and deleting file.", e);
	          if (resumeTokenFile.exists()) 
	          {
	            resumeTokenFile.delete();
	          }
	        } 
	        catch (Exception e) 
	        {
	          log.error("Change Stream encountered an error. Restarting in 5s...", e);
	        }

	        try 
	        {
	          // The 5 s pause follows both a normal end of the cursor and any error; an interrupt
	          // restores the thread's flag and ends the watcher.
	          Thread.sleep(5000);
	        }
	        catch (InterruptedException ie) 
	        {
	          log.error("NBH Watcher Thread interrupted.");
	          Thread.currentThread().interrupt();
	          return;
	        }
	      }
	    }

	    // COLLECTION MISSING -> Retry
	    log.error("Collection {} not found. Retrying in every 5 sec...", collectionName);
	    try 
	    {
	      // This catch also takes InterruptedException, so an interrupt while waiting for the
	      // collection is logged and polling continues.
	      Thread.sleep(5000);
	    } 
	    catch (Exception e) 
	    {
	      log.error("Error in check loop for collection {}", collectionName);
	    }
	  }
	}
	
	/**
   * This method creating nWBHMap using the CollectionData to filter the action
   * @param doc
   * @param request
   */

	private void readAndfillNBHMap(String doc, CavScheduleQueryParam request) 
	{
	  log.error("doc11 : {}", doc);
	  log.error("request : {}", request);
	  
    // doc is MongoDB extended JSON, so _id arrives as an object holding "$oid".
    NonBusinessHourTask nonBusinessHourTask = new CommonUtility().mapJSONToObject(new NonBusinessHourTask(), doc);
    log.info("cavSchedule : {}", nonBusinessHourTask);
    
    // The $oid hex string becomes the map key; it equals the value getDocumentIdSafely derives
    // from a change event's document key, so deletes and type changes remove the same entry.
    nonBusinessHourTask.setId((String) nonBusinessHourTask.get_id().get("$oid"));
    if (nonBusinessHourTask.getEnable() == true) 
    {
      // scheduleId must be a 24-character hex string, otherwise the ObjectId constructor below
      // throws and the exception propagates to the loader or to handleChange, which log it.
      NonBusinessHourActionSchedule nBHSchedKey = new NonBusinessHourActionSchedule();
      
      // A task whose referenced cav_schedule document is missing is dropped from the map.
      Document document = client.getDatabase(dbName).getCollection("cav_schedule")
          .find(Filters.eq("_id", new ObjectId(nonBusinessHourTask.getScheduleId())))
          .first();
      if (document == null)
      {
        log.error("Schedule {} not found for task {}", nonBusinessHourTask.getScheduleId(), nonBusinessHourTask.getId());
        nWBHMap.remove(nonBusinessHourTask.getId());
        return;
      }
      CavSchedule cavSchedule = new CommonUtility().mapJSONToObject(new CavSchedule(), document.toJson());
  
      Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> schedule = getScheduleObj(nonBusinessHourTask, cavSchedule, request);
      log.error("schedule -- {}", schedule);
      // Null means the window produced no occurrences. In that case nothing is put, and any
      // earlier entry for this id is removed.
      if(schedule != null)
      {
        nBHSchedKey.setSchedule(schedule);
        nBHSchedKey.setAction(nonBusinessHourTask.getAction());
        // put replaces any earlier entry for the id, so an update swaps in the new action and
        // windows as a single value.
        nWBHMap.put(nonBusinessHourTask.getId(), nBHSchedKey);
      }
      else
      {
        nWBHMap.remove(nonBusinessHourTask.getId());
      }
    } 
    else 
    {
      // Disabled tasks are removed, so disabling a task through an update drops it from lookups.
      nWBHMap.remove(nonBusinessHourTask.getId());
    }
    log.error("nWBHMap --> {}", nWBHMap);
 
  }


	/**
   * This method Returning NonBusinessHourActionSchedule recordId  using tagInformation and alertce time  
   * @param tagInfo
   * @param alertTime
   * @return
   */
	
	public String getNonBusinessHourActionSchedById(String tagInfo, long alertTime) 
	{
	  if (nWBHMap == null) 
	  {
	    log.error("NBH Map not initialized yet");
	    return null;
	  }
    // The field is read once, so a refresh that swaps in a new map mid-loop does not change which
    // map is being iterated.
    Map<String, NonBusinessHourActionSchedule> map = nWBHMap;
    log.error("nWBHMapAfterCreationn --> {}", map);
	  for(Map.Entry<String, NonBusinessHourActionSchedule> entry: map.entrySet())
	  {
      // Every entry of each task's schedule map is tested against the tag. The id returned is the
      // first match in entry-set order.
      for (Map.Entry<NonBusinessHourScheduleKey, List<CavSchedulePreview>> schedObj : entry.getValue().getSchedule().entrySet())
      {
      log.error("schedObj --> {}", schedObj);
      if (schedObj != null) 
      {
        log.error("schedObj.getKey() --> {}", schedObj.getKey());
        NonBusinessHourScheduleKey schedule = schedObj.getKey();
        // Subject and time must both match for the same schedule key. Because map iteration order
        // is unspecified, when two tasks match one alert either id may be returned.
        if (isSubjectMatching(schedule, tagInfo)  &&  isSchedTimeMatching(schedObj.getValue(), alertTime))
           return entry.getKey();
      }
      }
	  }
	  // Null means no task covers this tag at this time, including when the map is empty.
	  return null;
	}
	
	
	/**
   * This method checking alert time exist in the schedule 
   * @param schedules
   * @param eventTime
   * @return
   */
	private boolean isSchedTimeMatching(List<CavSchedulePreview> schedules, long eventTime)
	{
	  for(CavSchedulePreview nBSched : schedules)
	  {
      log.error("nBSched --> {}", nBSched);
	    // Both bounds are exclusive: for a window from 1,000 to 2,000, alert times 1,000 and 2,000
	    // do not match while 1,500 does.
	    if(eventTime > nBSched.getSt() && eventTime < nBSched.getEt())  
       return true;
	  }
	  return false;
	}
	
	
	 /**
   * Check for SubjectName and Metadata is matching with tag information
   * @param schedule
   * @param tagInfo
   * @return
   */
	private boolean isSubjectMatching(NonBusinessHourScheduleKey schedule, String tagInfo)
	{
    log.error("schedule --> {}", schedule);
    log.error("tagInfo --> {}", tagInfo);
	  String updatedSubj = ""; 
	  
	  // A key without an overall mode matches nothing.
	  if(schedule.getOverAllMode() == null) 
	    return false;
	  
      // Mode 1 is a plain prefix match, mode 2 looks for an ALL level in the subject, and any
      // other value uses wildcard matching with ALL read as *.
      int mode = schedule.getOverAllMode().shortValue();
      
      if(mode == 1)
      {
          return matchSpecifiedSubject(tagInfo, schedule.getSubject());
      }
      else if(mode == 2)
      {
        // For mode 2, "A>B>ALL" gives index 4 and actualSubj "A>B" (the character before ALL,
        // normally ">", is dropped), followed by a prefix match. "ALL>X" gives index 0, forced to
        // 1, so actualSubj is empty and the pattern "*>X" is used. A subject without ALL gives -1,
        // also forced to 1, and is matched unchanged as a pattern.
        int index = schedule.getSubject().indexOf("ALL");
        if(index <= 0)
         index = 1;
        String actualSubj = schedule.getSubject().substring(0,index-1);
        if(actualSubj.length() == 0)
        {
          updatedSubj = schedule.getSubject().replaceAll("ALL", "*");
          return isPatternMatch(tagInfo, updatedSubj);
        }
        else
         return matchSpecifiedSubject(tagInfo, actualSubj);
        
      }
      else
      {
        // Each ALL becomes *, which isPatternSatisified turns into the regex .*; a subject such as
        // "App>ALL" therefore matches any tag whose first level contains App and that has a second
        // level.
        if(schedule.getSubject().indexOf("ALL")>=0)
           updatedSubj = schedule.getSubject().replaceAll("ALL", "*");
        else
           updatedSubj = schedule.getSubject(); 
         
        return isPatternMatch(tagInfo, updatedSubj);
      }
	}
	
	private boolean matchSpecifiedSubject(String tagInfo, String actualSubj)
  {
    // startsWith already covers equality; the prefix is compared by characters, not levels, so
    // "A>B" also matches "A>BC>D".
    if(tagInfo.equals(actualSubj) || tagInfo.startsWith(actualSubj))
      return true;
    else
      return false;
  }
	
	
	public static boolean isPatternMatch(String baseString, String patternString) 
	{
	  try
    {
      // Levels are compared pairwise, and tag levels beyond the pattern's are ignored: tag
      // "App>Tier1>Host" against "App>*" compares two levels and matches, while tag "App" against
      // "App>*" has fewer levels and fails.
      String[] baseStr = baseString.split(">");
      String[] patternStr = patternString.split(">");
      if(baseStr.length >= patternStr.length)
      {
        for(int i = 0; i < patternStr.length; i++)
        {
          if(!isPatternSatisified(baseStr[i], patternStr[i]))
            return false;
        }
        return true;
      }
      else
        return false;
      
    }catch(Exception e)
    {
      log.error("patternMatch --- {}", e);
    }
    return false;
  }
	
	public static boolean isPatternSatisified(String baseString, String pattern) 
  {
      try {
        if (baseString == null || pattern == null || baseString.equals("") || pattern.equals(""))
          return false;
    
        // After * becomes .*, the level is compiled as a regex and searched with find, which is
        // unanchored, so pattern "App" also matches "MyApp1"; an empty level, such as the one
        // produced by "A>>B", or a pattern that fails to compile gives false.
        pattern=pattern.replace("*", ".*");
       
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(baseString);
        return matcher.find();
      }catch(Exception e) { }
      return false;
  }
	
	 /**
   * Method to handle Insert Update Delete In NonBusinessHourTask Collection
   * @param event
   * @param time
   */

  public synchronized void handleChange(ChangeStreamDocument<Document> event, long time)
  {
    try 
    {
     // Non-null events are judged by this clock; the time argument is used only when event is
     // null.
     long currentTime = System.currentTimeMillis();

      if(event == null)
      {
        // If NO event, check if we are past expiration
        if (time > globalEt) 
        {
          refreshNBHMap(time);
        }
        return;
        
      }
      
      String collectionName = event.getNamespaceDocument().getString("coll").getValue();
      if (!"cav_schedule_task".equals(collectionName)) 
        return;
      String operationType = event.getOperationType().getValue();

      // Check expiration using system clock
      if (globalEt <= currentTime) 
      {
        // Once the window has ended, a full reload replaces the targeted update; it reads the
        // current collection, so this event's change is already included.
        refreshNBHMap(currentTime);
        return;
      }

      // The changed task is expanded only from now to the shared end: a task updated 18 hours into
      // a window gets occurrences for the remaining 6 hours, ending at globalEt like every other
      // entry.
      CavScheduleQueryParam request = new CavScheduleQueryParam();
      request.setSt(currentTime);
      request.setEt(globalEt);

      log.debug("operationType --> {}", operationType);
      log.debug("event --- {}", event);
      // Extracted before branching; it removes the entry when the full document is no longer a
      // NonBusinessHourTask or on delete, and a null id skips the removal.
      String docId = getDocumentIdSafely(event);
      if (isUpsertOperation(operationType)) 
      {
        // If the document was deleted before the update lookup ran, getFullDocument is null and
        // the resulting exception is logged below with the map unchanged; a task whose type
        // changed away from NonBusinessHourTask is removed instead.
        if ("NonBusinessHourTask".equals(event.getFullDocument().get("taskType")))
          readAndfillNBHMap(event.getFullDocument().toJson(), request);
        else if (docId != null)
          nWBHMap.remove(docId);
      } 
      else if ("delete".equals(operationType) && docId != null) 
      {
       nWBHMap.remove(docId);
      }

    } catch (Exception e) 
    {log.error("Exception Occured- handleChange :", e);
    }
  }

    private void refreshNBHMap(long startTime) 
    {
      // Remove all previous data and load the schedules for the next day
      nWBHMap = new ConcurrentHashMap<>();
      CavScheduleQueryParam req = new CavScheduleQueryParam();
      req.setSt(startTime);
      req.setEt(startTime + TimeUnit.DAYS.toMillis(1)); 
      // The new window starts at startTime, not at the old end: an old end of 100 and a refresh at
      // 150 give a window from 150 to 86,400,150.
      globalEt = req.getEt(); 

      // Reload data immediately
      loadDataFromDB(req);
    }

  private void loadDataFromDB(CavScheduleQueryParam req)
  {
    // Uses fixed names rather than the fields; an exception from any document ends the loop and
    // reaches handleChange's catch, leaving the new map with only the documents read so far.
    MongoDatabase db = client.getDatabase("config_db");
    BsonDocument filter = BsonDocument.parse("{\"taskType\": \"NonBusinessHourTask\"}");
      FindIterable<Document> result = db.getCollection("cav_schedule_task").find(filter);
      MongoCursor<Document> docs = result.iterator();
      try
      {
        while (docs.hasNext())
        {
          readAndfillNBHMap(docs.next().toJson(), req);
        }
      }
      finally
      {
        docs.close();
      }
  }

  /**
   * Deletes are handled separately because they carry no full document.
   */
  private boolean isUpsertOperation(String operationType)
  {
    return "insert".equals(operationType) || "update".equals(operationType) || "replace".equals(operationType);
  }

  /**
   * get DocumentId of Nested attribute from ChangeStreamDocument
   * @param event
   * @return
   */
  private String getDocumentIdSafely(ChangeStreamDocument<Document> event)
  {
    try
    {
      // Takes the document key's first field, normally _id, as an ObjectId hex string; a key that
      // is not an ObjectId throws, is logged and yields null.
      return event.getDocumentKey().getObjectId(event.getDocumentKey().getFirstKey()).getValue().toString();
    }catch(Exception e)
    {
      log.warn("Unable to extract document ID", e);
    }
    return null;
  }
	
  /**
   * This method returning the Token File object to load the resumeToken
   * @return
   */
	
	  private   File getTokenFile()
	  {
	    // mkdir creates only the last directory, so the work path and its AlertManager folder must
	    // already exist for the token file to be written.
	    String directory = CommonUtility.getWorkPath()+ "/AlertManager/.collection_tokens";
	    File dir = new File(directory); 
	    if(!dir.exists())
	      dir.mkdir();
	   
	    dir=new File(directory+"/resumeToken.json");
	    return dir;
	  }
	  
	  /**
	   * This method Returning action object by recordId
	   * @param key
	   * @return
	   */
	  
	  public NonBusinessHourAction getActionsAppliedById(String key) 
	  {
       // Returns null when the key is not in the map, for example an id returned by
       // getNonBusinessHourActionSchedById that has since been removed.
       NonBusinessHourActionSchedule sched = nWBHMap.get(key);
       return sched == null ? null : sched.getAction();
    }
	  
	  /**
	   * Reading Schedules And Mapping to Subject in nWBHMap
	   * @param nonBusinessHourTask
	   * @param cavSchedule
	   * @param request
	   */
	   private static Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> getScheduleObj(NonBusinessHourTask nonBusinessHourTask, CavSchedule cavSchedule, CavScheduleQueryParam request) 
	   {
	    Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> map = null;

	    // get schedules
	    CavSchedulePreviewRes cavSchedulePreviewRes = CavScheduleProcessorHandlerUtility.getScheduleList(cavSchedule, request, false);
	    // getScheduleList expands cavSchedule into concrete occurrences within the request window;
	    // when there are none this method returns null.
	    if (cavSchedulePreviewRes.getSchedule() != null && cavSchedulePreviewRes.getSchedule().size() > 0) 
	    {

	      // When the first subject tag carries a metadata value, the tags are merged and expanded
	      // into one key per subject combination; otherwise one key is built from the task's own
	      // subject and overall mode.
	      if(nonBusinessHourTask.getSubjectTags() != null && nonBusinessHourTask.getSubjectTags().size() > 0 && nonBusinessHourTask.getSubjectTags().get(0).getMetaDataValue() != null)
	      {
	        List<SubjectTags> subTags = nonBusinessHourTask.getSubjectTags();
	        // getUpdatedSubjectTags empties the list it is given and edits its elements, so the
	        // tag list returned by getSubjectTags is consumed here.
	        List<SubjectTags> list = getUpdatedSubjectTags(subTags);  // Create Updated Subjects
	        log.debug("subject List : {}", list);
	        map = new HashMap<>();
	        makingNBHScheduleKeyFromSubjectTags(list, cavSchedulePreviewRes.getSchedule(), map);
	      }
	      else 
	      {

	        // Get Metadata of Each Subject
	        String metadata = null;
	        if (nonBusinessHourTask.getSubjectTags() != null)
	        for (SubjectTags subjectTags : nonBusinessHourTask.getSubjectTags()) 
	        {
	          // Tag keys are joined by ">" into one metadata string, for example keys Tier and
	          // Server give "Tier>Server"; with no tags metadata stays null.
	          if (metadata == null)
	            metadata = subjectTags.getKey();
	          else
	            metadata = metadata + ">" + subjectTags.getKey();
	        }

	        // Creating the Key NonBusinessHourScheduleKey to bind with the cavSchedulePreviewRes
	        NonBusinessHourScheduleKey key = new NonBusinessHourScheduleKey(nonBusinessHourTask.getSubject(), nonBusinessHourTask.getOverAllMode().shortValue(), metadata);

	        map = new HashMap<>();
	        // In both branches every key maps to the same occurrence list instance.
	        map.put(key, cavSchedulePreviewRes.getSchedule());
	      }
	      
	    } 
	    return map;
	  }
	 
	 /**
    * Calling for every subject tag and creating Schedule Key to Store in map with respect to metadata value
    * @param list
    * @param scheduleList
    * @param map
    */
   private static void makingNBHScheduleKeyFromSubjectTags(List<SubjectTags> list, List<CavSchedulePreview> scheduleList, Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> map) 
   {
     Iterator<SubjectTags> itr = list.iterator();
     while(itr.hasNext())
     {
       SubjectTags subjectTags = itr.next();
       // Each tag's value is split into levels and expanded from level 0 with that tag's mode and
       // metadata.
       makingSubject(null, subjectTags.getValue().split(">"), 0, subjectTags.getMode() , subjectTags.getMetaDataValue(),
           scheduleList , map );
     }
   }

   /**
    * Create every Subject Name combination by splitting each level on | and store it with the metadata
    * @param sName
    * @param subjectList
    * @param idx
    * @param mode
    * @param metadata
    * @param scheduleList
    * @param map
    */
   private static void makingSubject(String sName, String[] subjectList, int idx, short mode, String metadata, List<CavSchedulePreview> scheduleList, Map<NonBusinessHourScheduleKey, List<CavSchedulePreview>> map)
   {
     if (idx < subjectList.length) 
     {
       // Each level may list alternatives separated by |, and the recursion builds every
       // combination. For ["A|B", "X|Y"], sName becomes "A" then "A>X"; the next alternative
       // strips the last level to give "A>Y"; back at level 0 it restarts as "B", giving "B>X" and
       // "B>Y", four keys in all.
       String value[] = subjectList[idx].split("\\|");
       for (int i = 0; i < value.length; i++) 
       {
         if (idx > 0) 
         {
           // sName is local to this call, so at a deeper level it still holds this level's
           // previous choice and only that last segment is replaced.
           if (i > 0)
             sName = sName.substring(0, sName.lastIndexOf(">"));

           sName = sName + ">" + value[i];
         } 
         else
         {
           sName = value[i];
         }

         makingSubject(sName, subjectList, idx + 1, mode, metadata, scheduleList, map);
       }
     } 
     else
     {
       // Creating Key to store in-memory
       NonBusinessHourScheduleKey key = new NonBusinessHourScheduleKey(sName, mode, metadata);
       
       // Update Key and Schedule to Map
       map.put(key, scheduleList);
     }
   }
   
   /**
    * This method is to create new subject tag So overlaping will not have
    * @param subTags
    * @return
    */
   public static  List<SubjectTags> getUpdatedSubjectTags(List<SubjectTags> subTags)
   {
     // Each outer pass takes the first remaining tag as current, appends it to the result, then
     // folds in and removes every later tag whose metadata contains current's; the loop ends when
     // subTags is empty. The tag objects themselves are edited, not copied.
     List<SubjectTags> list = new ArrayList<SubjectTags>();
    // loop till Empty
    while (subTags.size() > 0) 
    {
      Iterator<SubjectTags> itr = subTags.iterator();
      int idx = 0;
      SubjectTags current = null;
      while (itr.hasNext()) 
      {
        if (idx == 0) 
        {
          current = itr.next();
          if (list.size() != 0) 
          {
            // When current starts a new group, it borrows leading levels from the previous result
            // entry.
            SubjectTags old = list.get(list.size() - 1);

            // Adding Missing Subject Name By Comparing old and cur Subject
            String oldMetaDataList[] = old.getMetaDataValue().split(">");
            String curMetaDataList[] = current.getMetaDataValue().split(">");

            // finding the difference index
            int pIdx = 0;
            // pIdx is the first level where the two metadata paths differ; it stays 0 when they
            // agree on every level old has or differ already at level 0, and then no prefix is
            // added.
            for (int i = 0; i < oldMetaDataList.length; i++) // Find the Metadata difference Index
            {
              if (i < oldMetaDataList.length && i < curMetaDataList.length) 
              {
                if (!oldMetaDataList[i].equals(curMetaDataList[i])) 
                {
                  pIdx = i;
                  break;
                }
              }
            }

            if (pIdx > 0) 
            {
              // Example: old metadata "Tier>Server" with value "T1>S1" and current metadata
              // "Tier>Host" with value "H1" give pIdx 1, so value is "T1" and current's value
              // becomes "T1>H1".
              String value = null;
              String oldValue[] = old.getValue().split(">");
              for (int i = 0; i < oldValue.length; i++) 
              {
                if (value == null)
                  value = oldValue[i];
                else 
                {
                  if (i >= pIdx)
                    break;
                  value += ">" + oldValue[i];
                }
              }
              current.setValue(value + ">" + current.getValue());
            }
            System.out.println("cur: " + current);
            list.add(current);
          } 
          else 
          {
            // Only a lone input tag gets this: for metadata "Tier>Server" with key "Server" and
            // value "S1", the parent level Tier differs from the key, so the value becomes
            // "All>S1".
            if (subTags.size() == 1) 
            {
              String curMetaDataList[] = current.getMetaDataValue().split(">");
              
              
              // prefixing All for each parent metadata level
              if (curMetaDataList.length > 1) 
              {
                for (int j = 0; j < curMetaDataList.length - 1; j++) 
                {
                  String metaData = curMetaDataList[j];
                  if (!metaData.equals(current.getKey())) 
                  {
                    current.setValue("All" + ">" + current.getValue());
                  }
                }
              }
            }
            
            list.add(current);
          }
          // Removing through the iterator lets the same pass keep scanning the rest of the list.
          itr.remove();
        } 
        else 
        {
          SubjectTags next = itr.next();
          // Containment is by substring, so metadata "Tier" also matches "Tier2>Host".
          if (next.getMetaDataValue().contains(current.getMetaDataValue())) 
          {
            // comparing overlaping subject
            String nextMetaDataList[] = next.getMetaDataValue().split(">");
            String curMetaDataList[] = current.getMetaDataValue().split(">");

            // Each level of next that current lacks or names differently extends current's value:
            // the last such level appends next's value, raises the mode to the higher one and
            // adopts next's metadata, and earlier ones append ">All". Current "Tier"/"T1" with
            // next "Tier>Server>Instance"/"I1" becomes "T1>All>I1".
            for (int i = 0; i < nextMetaDataList.length; i++) 
            {
              // retriving current subject word
              String subject = null;
              if (i < curMetaDataList.length)
                subject = curMetaDataList[i];
              if (subject == null || !nextMetaDataList[i].equals(subject)) 
              {
                if (i == nextMetaDataList.length - 1) 
                {
                  // update current obj
                  current.setValue(current.getValue() + ">" + next.getValue());

                  // change mode to higest value
                  if (next.getMode() > current.getMode())
                     current.setMode(next.getMode());
                  current.setMetaDataValue(next.getMetaDataValue());
                } 
                else
                {
                  current.setValue(current.getValue() + ">All");
                }
              }
            }
            // Merged tags are removed, so the outer loop ends once every tag belongs to a group.
            itr.remove();
          }
        }
        idx++;
      }
    }
    return list;
   }
   
   
   /**
    * This method returning BaseUrl from the config_db of SystemInfo 
    * @return
    */

    public String getBaseUrl()
    {
      try 
      {
        if(client == null)
          return null;
        
        MongoDatabase db = client.getDatabase("config_db");
        // Only the first document from SystemInfo is read; null results from an unset client, an
        // empty collection, a missing baseUrl field or any exception.
        FindIterable<Document> result = db.getCollection("SystemInfo").find();
        // try-with-resources closes the cursor on both return paths.
        try (MongoCursor<Document>  docs = result.iterator())
        {
        if(docs.hasNext() == false)
        {
          return null;
        }
        
        return readUrl(docs.next().toJson());
        }
      } 
      catch (Exception e) 
      {
      log.error("Exception Occured while getting data from SystemInfo collection of config_db database :", e);
      }
      return null;
    }
    
    
    
  /**
   * This method Returning BaseUrl Field Data from Provided Json
   * @param doc
   * @return
   */

    private String readUrl(String doc)
    {
      JsonParser parser = new JsonParser();
        // The cast expects a JSON object; anything else throws and is caught by getBaseUrl.
        JsonObject element =( JsonObject) parser.parse(doc);
        if(element.has("baseUrl"))
        {
          String baseUrl = element.get("baseUrl").getAsString();
        log.debug("Base URL: {}", baseUrl);
        return baseUrl;
        }
        else {
          log.fatal("BaseUrl field not found in the SystemInfo collection.");
          return null;
        }
      
    }
    
    
}
