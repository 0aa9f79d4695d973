/*
 * Runs on a daemon thread, so it never keeps the JVM alive, and loops forever. It opens a
 * database-wide change stream, filters and translates events, and calls the processor; on any
 * failure it waits 5 s and opens a new stream. The processor is the only shared state, and each
 * call passes the current time, an operation name and a zero flag.
 */
package com.dorrerio.schedule.changestream;

import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dorrerio.schedule.CavScheduleMongo;
import com.dorrerio.schedule.enums.CavScheduleTaskOperationEnum;
import com.dorrerio.schedule.processor.CavScheduleProcessor;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;

/**
 * Follows the changes of the task collection and of the schedule collection (a change stream on
 * their database) and hands each insert, update, replace or delete to the processor, which reloads
 * and acts on them. On a lost stream it reconnects after 5 s and has the processor reload, so no
 * change is missed.
 */
public class CavScheduleChangeStream extends Thread
{
  private static final Logger log = LogManager.getLogger(CavScheduleChangeStream.class);
  private final ChangeStreamEnum taskStream;
  private final String scheduleCollection;
  private final CavScheduleProcessor processor;

  public CavScheduleChangeStream(ChangeStreamEnum taskStream, String scheduleCollection, CavScheduleProcessor processor)
  {
    super("CavScheduleChangeStream");
    setDaemon(true);
    this.taskStream = taskStream;
    this.scheduleCollection = scheduleCollection;
    this.processor = processor;
  }

  @Override
  public void run()
  {
    while (true)
    {
      // Watching the database rather than one collection lets a single cursor cover both
      // collections. Try-with-resources closes it on every exit, so a failed stream does not leave
      // its cursor open.
      try (MongoChangeStreamCursor<ChangeStreamDocument<Document>> cursor = CavScheduleMongo.getDatabase(taskStream.getDbName()).watch().cursor())
      {
        log.info("Following changes of {} and {} in {}", taskStream.getCollectionName(), scheduleCollection, taskStream.getDbName());
        // This runs before any event is read, so changes made while the stream was down are picked
        // up by this reload.
        processor.startCavSchedulerProcessorHandler(System.currentTimeMillis(), CavScheduleTaskOperationEnum.update.toString(), (byte) 0);
        while (cursor.hasNext())
        {
          ChangeStreamDocument<Document> event = cursor.next();
          // Some events, such as invalidate, carry no collection namespace and are skipped.
          if (event.getNamespace() == null)
            continue;
          String collection = event.getNamespace().getCollectionName();
          if (!collection.equals(taskStream.getCollectionName()) && !collection.equals(scheduleCollection))
            continue;
          CavScheduleTaskOperationEnum operation;
          switch (event.getOperationType())
          {
            case INSERT:
              operation = CavScheduleTaskOperationEnum.add;
              break;
            case UPDATE:
            case REPLACE:
              operation = CavScheduleTaskOperationEnum.update;
              break;
            case DELETE:
              operation = CavScheduleTaskOperationEnum.delete;
              break;
            // Other operation types, such as drop, rename or invalidate, are skipped; continue
            // here moves on to the next event of the while loop, not out of the switch.
            default:
              continue;
          }
          log.info("{} {} in {}", operation, event.getDocumentKey(), collection);
          processor.startCavSchedulerProcessorHandler(System.currentTimeMillis(), operation.toString(), (byte) 0);
        }
      }
      catch (Exception e)
      {
        log.error("Schedule change stream failed, reconnecting in 5 s: {}", e.toString());
      }
      try
      {
        // The pause keeps an unreachable server from being retried in a tight loop.
        Thread.sleep(5000);
      }
      catch (InterruptedException e)
      {
        log.error("Schedule change stream interrupted, it stops");
        return;
      }
    }
  }
}
