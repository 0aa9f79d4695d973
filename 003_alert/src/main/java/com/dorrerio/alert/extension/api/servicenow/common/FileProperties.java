/*
 * Keeps the map from alert ID to incident as a Java properties file named .servicenow.property in
 * the extension path, used when logToDB is not "1". One eagerly created singleton holds a single
 * Properties object. Every lookup reloads the file into that object under the read lock. Every
 * write reloads the file, sets the key and rewrites the whole file under the write lock.
 */
package com.dorrerio.alert.extension.api.servicenow.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProperties {

    private final static Logger logger = LogManager.getLogger(FileProperties.class);
    /**
     * Resolved once when the class loads, so the extension path is read only at that time.
     */
    static String logFilePath = new StringBuilder().append(CavExtensionsUtility.getCavExtensionPath()).append("/").append(".servicenow.property").toString();
    public Properties propPager = new Properties();
    final ReentrantReadWriteLock rwlObj = new ReentrantReadWriteLock();


    private static volatile FileProperties fileProperties = new FileProperties();

    private FileProperties() {
    }

    public static FileProperties getInstance() {
        return fileProperties;
    }

    /**
     * The key is the alert ID in decimal, so 42 becomes "42", and an existing entry for that ID is
     * replaced. Failures are only logged, and the method returns normally.
     */
    public void appendAlertInFile(long alertID, String incidentKey) {
            try
            {
                    this.loadProperties();
                    logger.trace("Going to take write lock" + Thread.currentThread().getName());
                    rwlObj.writeLock().lock();
                    logger.trace("write lock taken" + Thread.currentThread().getName());
                    propPager.setProperty(String.valueOf(alertID), incidentKey);
                    FileOutputStream outStream = new FileOutputStream(logFilePath);
                    propPager.store(outStream, "Properties");
                    outStream.close();
            }
            catch(Exception ex)
            {
                logger.error("Exception in writing in file: {}", logFilePath, ex);
            }
            finally
            {
                    rwlObj.writeLock().unlock();
                    logger.trace("write lock released" + Thread.currentThread().getName());
            }
    }

    /**
     * Properties.load adds to the entries already in memory without clearing them, so an entry
     * removed from the file stays visible in this object.
     */
    public void loadProperties() {
            try
            {
                    if(propPager == null)
                            propPager = new Properties();
                    logger.trace("Going to take read lock" + Thread.currentThread().getName());
                    rwlObj.readLock().lock();
                    logger.trace("read lock taken" + Thread.currentThread().getName());
                    File file = new File(logFilePath);
                    // An empty file is created on first use so the first lookup loads nothing
                    // instead of failing.
                    if(!file.exists())
                            file.createNewFile();
                    FileInputStream inputStream = new FileInputStream(logFilePath);
                    propPager.load(inputStream);
                    inputStream.close();
            }
            catch(Exception ex)
            {
                logger.error("Exception in loading: ",  ex);
            }
            finally
            {
                    rwlObj.readLock().unlock();
                    logger.trace("read lock released" + Thread.currentThread().getName());
            }
    }

    /**
     * Returns null when the ID has no entry, which makes the executor create a new incident.
     */
    public String getIncidentKey(long alertID){
        this.loadProperties();
        return propPager.getProperty(String.valueOf(alertID));
    }
}
