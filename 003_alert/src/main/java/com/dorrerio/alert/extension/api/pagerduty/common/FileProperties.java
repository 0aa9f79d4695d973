/*
 * Keeps the alert ID to incident key pairs in a hidden properties file, shared through a single
 * instance. Each read first reloads the file into the in-memory Properties, and each write reloads
 * the file, sets one entry and rewrites the whole file. A read-write lock guards the file access,
 * and a synchronized block guards the lazy creation of the Properties object.
 */
package com.dorrerio.alert.extension.api.pagerduty.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is created to handle Properties file which saves the hash map (alert ID, incident Key)
 */
public class FileProperties {
	
	private static final Logger logger = LogManager.getLogger(FileProperties.class);

	/**
	 * The file is ".pagerduty.property" under the extension path, joined with "/".
	 */
	static String logFilePath = new StringBuilder().append(CavExtensionsUtility.getCavExtensionPath()).append("/").append(".pagerduty.property").toString();
	public Properties propPager = null;
	final ReentrantReadWriteLock rwlObj = new ReentrantReadWriteLock();
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static volatile FileProperties fileProperties = new FileProperties();
	
	private FileProperties()
	{
		
	}
	
	public static FileProperties getInstance() {
		return fileProperties;
	}
	
	public void appendAlertInFile(long alertID, String incidentKey)
	{
		try 
		{
			// Loading first merges the file's current entries into memory, so the store below
			// writes them back along with the new one. A null incidentKey makes setProperty throw,
			// and that error is only logged.
			loadProperties();
			logger.trace("Going to take write lock{}",Thread.currentThread().getName());
			rwlObj.writeLock().lock();
			logger.trace("write lock taken{}",Thread.currentThread().getName());
			propPager.setProperty(String.valueOf(alertID), incidentKey);
			try (FileOutputStream outStream = new FileOutputStream(logFilePath)) {
				propPager.store(outStream, "Properties");
			}
		} catch (Exception ex) {
			logger.error("Exception in writing in file: {}", logFilePath,ex);
		}finally {
			rwlObj.writeLock().unlock();
			logger.trace("write lock released{}",Thread.currentThread().getName());
		}
	}

	public void loadProperties()
	{
		try 
		{
			synchronized (this) {
				// The first caller creates the shared Properties. Later loads add to it rather
				// than replacing it.
				if (propPager == null) {
					propPager = new Properties();
				}
			}
			logger.trace("Going to take read lock{}",Thread.currentThread().getName());
			rwlObj.readLock().lock();	
			logger.trace("read lock taken{}",Thread.currentThread().getName());
			File file = new File(logFilePath);
			// Creating an empty file lets the first lookup load nothing and return null instead of
			// failing.
			if (!file.exists())
				file.createNewFile();
			try (FileInputStream inputStream = new FileInputStream(logFilePath)) {
				propPager.load(inputStream);
				logger.info("After loading property file : {}",propPager);
			}
		} catch (Exception e) {
			logger.info("Exception in loading :",e);
		}finally
		{
			rwlObj.readLock().unlock();
			logger.trace("read lock released{}",Thread.currentThread().getName());
		}
	}
	
	public String getIncidentKey(long alertID)
	{
		loadProperties();
		return propPager.getProperty(String.valueOf(alertID));
	}
}
