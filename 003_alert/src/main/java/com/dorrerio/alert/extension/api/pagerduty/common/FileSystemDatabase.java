/*
 * Singleton store that keeps long-keyed string records in a MapDB file under the extension path.
 * Every public accessor is synchronized and reopens the file when the handle is null or closed.
 * Writes and deletes commit and then close the file, so the next call reopens it.
 */
package com.dorrerio.alert.extension.api.pagerduty.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;

import java.util.concurrent.ConcurrentMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

public enum FileSystemDatabase {

	
	INSTANCE;
	
	private DB db;
	private ConcurrentMap<Long, String> db_map;
	
	private String DB_FILE_NAME = "pagerduty.db";
	
	/**
	 * Construction never throws: if the open fails, db is left null or closed, and the next
	 * accessor tries to open it again.
	 */
	private FileSystemDatabase() {
		
		try {
			openConnection();
		} catch(IllegalStateException e) {
			// Left unopened here; the next call tries to open it again.
		}
	}
	
	/**************** Open the Database Connection *****************/
	
	private void openConnection() {
		try {
			String dbFilePath = CavExtensionsUtility.getCavExtensionPath() + "/" +  DB_FILE_NAME;
			db = DBMaker.fileDB(dbFilePath).make();
			db_map=db.hashMap("map", Serializer.LONG, Serializer.STRING).createOrOpen();
		} catch(Exception e) {
			// Closing before rethrowing releases a file that was opened before the map step
			// failed.
			closeDB();
			throw new IllegalStateException("Unable to open " + DB_FILE_NAME, e);
		}
	}
	
	public synchronized String  getRecordFromDB(long key) {
		if(db == null || db.isClosed()) {
			openConnection();
		}
		
		return db_map.get(key);
	}
	
	public synchronized void addRecordInDB(long key, String value) {
		if(db == null || db.isClosed()) {
			openConnection();
		}

		db_map.put(key, value);
		
	   // The commit must come before closeDB so the put reaches the file; the close then releases
	   // it until the next call.
	   db.commit();
		closeDB ();
	}
	
	public synchronized void deleteRecordFromDB(long key) {
		if(db == null || db.isClosed()) {
			openConnection();
		}
		
		db_map.remove(key);
		db.commit();
		closeDB();
	}
	
	public synchronized String getAllRecords() {
		if(db == null || db.isClosed()) {
			openConnection();
		}
		
		return db_map.entrySet().toString();
	}
	
	/**
	 * Below method is used to close current database connection.
	 */
	public synchronized void closeDB() {
		if(db != null) {
			db.close();
		}
	}
}
