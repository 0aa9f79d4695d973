/*
 * Keeps a shared Properties object in step with a hidden properties file in the extension
 * directory, which holds the latest access token, its expires_in value and the time it was
 * received. getInstance hands out one instance that is created eagerly. loadProperties reloads the
 * file under the read lock on every call. appendAlertInFile reloads the file, then updates the
 * three keys and rewrites the whole file under the write lock.
 */
package com.dorrerio.alert.extention.api.ciscospark.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProperties {
	private static final Logger logger = LogManager.getLogger(FileProperties.class);
	private static final String LOG_FILE_NAME = ".ciscospark.property";
	static String logFilePath = CavExtensionsUtility.getCavExtensionPath() + "/" +LOG_FILE_NAME;
	public Properties sparkProperties = new Properties();
	final ReentrantReadWriteLock rwlObj = new ReentrantReadWriteLock();

	private static volatile FileProperties fileProperties = new FileProperties();

	private FileProperties() {
	}

	public static FileProperties getInstance() {
		return fileProperties;
	}

	public void appendAlertInFile(JsonObject authResponse) {
		try {
			// This runs before the write lock is taken: loadProperties takes and releases the read
			// lock itself, and a thread holding a ReentrantReadWriteLock read lock cannot then
			// acquire the write lock. A key missing from the response throws; the exception is
			// logged and nothing is written.
			loadProperties();

			logger.trace("Going to take write lock{}", Thread.currentThread().getName());
			rwlObj.writeLock().lock();
			logger.trace("write lock taken{}", Thread.currentThread().getName());
			sparkProperties.setProperty("access_token", authResponse.get("access_token").getAsString());
			sparkProperties.setProperty("expires_in", authResponse.get("expires_in").getAsString());
			// Stored as epoch milliseconds in text form, next to expires_in from the same
			// response.
			sparkProperties.setProperty("response_time", System.currentTimeMillis() + "");

			try (FileOutputStream outStream = new FileOutputStream(logFilePath)) {
				sparkProperties.store(outStream, "Properties");
			}
		} catch (Exception e) {
			logger.error("Exception in writing in file: {}", logFilePath, e);
		} finally {
			rwlObj.writeLock().unlock();
			logger.trace("write lock released{}", Thread.currentThread().getName());
		}
	}


	public void loadProperties(){
		try {

			if (sparkProperties == null)
				sparkProperties = new Properties();
			logger.trace("Going to take read lock {}", Thread.currentThread().getName());
			rwlObj.readLock().lock();
			logger.trace("read lock taken {}", Thread.currentThread().getName());
			File file = new File(logFilePath);
			if (!file.exists())
				file.createNewFile();
			try (FileInputStream inputStream = new FileInputStream(logFilePath)) {
				// load adds to the existing entries and never clears keys, so a key that is absent
				// from the file keeps its old in-memory value.
				sparkProperties.load(inputStream);
				// only the keys are logged, the values hold the access token
				logger.debug("After loading property file : {}", sparkProperties.stringPropertyNames());
			}
		} catch (Exception e) {
			logger.error("Exception in loading :", e);
		} finally {
			rwlObj.readLock().unlock();
			logger.trace("read lock released{}", Thread.currentThread().getName());
		}
	}

	/**
	 * Rereads the file on each call, so changes written since the last read are seen. Returns null
	 * when the key is absent.
	 */
	public String getAccessProperty(String key){
		loadProperties();
		return sparkProperties.getProperty(key);
	}
}
