/*
 * Persists Slack authorization data (access_token, expires_in and response_time) in a hidden
 * properties file under the extension path, through one shared instance. loadProperties creates
 * the file if it is missing and loads it into a shared Properties object under the read lock.
 * appendAlertInFile reloads the file, sets the three keys under the write lock and rewrites the
 * file. getAccessProperty reloads before each lookup.
 */
package com.dorrerio.alert.extension.api.slack.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProperties 
{
  private static final Logger logger = LogManager.getLogger(FileProperties.class);
  
  private static final String LOG_FILE_NAME = ".slack.property";
  /**
   * Fixed when the class loads, so every read and write uses the same file.
   */
  static String logFilePath = CavExtensionsUtility.getCavExtensionPath() + "/" + LOG_FILE_NAME;
  /**
   * Created lazily by loadProperties; Properties.load adds to existing entries, so a key that is
   * later removed from the file stays in memory.
   */
  public Properties slackProperties = null;
  
  final ReentrantReadWriteLock rwlObj = new ReentrantReadWriteLock();
  
  /**
   * Created eagerly when the class loads; getInstance only returns it.
   */
  private static volatile FileProperties fileProperties = new FileProperties();
  
  private FileProperties()
  {
  }
  public static FileProperties getInstance()
  {
    return fileProperties;
  }

  public void appendAlertInFile(JsonObject authResponse)
  {
    try
    {
      // The reload must finish and release its read lock before the write lock is requested,
      // because a ReentrantReadWriteLock thread holding the read lock cannot acquire the write
      // lock.
      loadProperties();
      logger.trace("Going to take write lock{}" ,Thread.currentThread().getName());
      rwlObj.writeLock().lock();
      logger.trace("write lock taken{}" ,Thread.currentThread().getName());
      // If authResponse lacks expires_in, access_token is already changed in memory, but the
      // exception skips store, so the file keeps its old values.
      slackProperties.setProperty("access_token", authResponse.get("access_token").getAsString());
      slackProperties.setProperty("expires_in", authResponse.get("expires_in").getAsString());
      // Stored as a string of epoch milliseconds, recording when this token was saved.
      slackProperties.setProperty("response_time", System.currentTimeMillis()+"");
      
      FileOutputStream outStream = new FileOutputStream(logFilePath);
      slackProperties.store(outStream,"Properties");
      outStream.close();
    }
    catch(Exception e)
    {
      logger.error("Exception in writing in file: {}",logFilePath, e);
    }
    finally
    {
      rwlObj.writeLock().unlock(); 
      logger.trace("write lock released{}" ,Thread.currentThread().getName());
    }
  }

  public void loadProperties()
  {
    try
    {
      if(slackProperties == null )
          slackProperties = new Properties();
      
      logger.trace("Going to take read lock {}", Thread.currentThread().getName());
      rwlObj.readLock().lock();
      logger.trace("read lock taken {}" ,Thread.currentThread().getName());
      
      File file = new File(logFilePath);
      // An empty file is created on first use so that the FileInputStream below can open it.
      if(!file.exists())
        file.createNewFile();
      FileInputStream inputStream = new FileInputStream(logFilePath);
      slackProperties.load(inputStream);
      
      logger.info("After loading property file : {}", slackProperties.stringPropertyNames());
      inputStream.close();
    }
    catch(Exception e)
    {
      logger.error("Exception in loading :", e);
    }
    finally
    {
      rwlObj.readLock().unlock(); 
      logger.trace("read lock released{}" ,Thread.currentThread().getName());
    }
  }

  public String getAccessProperty(String key)
  {
    // Reloads on each call so that values written to the file since the last load are seen; an
    // absent key gives null.
    loadProperties(); 

    return slackProperties.getProperty(key);
  }
}
