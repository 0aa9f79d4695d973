package com.dorrerio.alert.extension.api.pagerduty.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;

import java.util.concurrent.ConcurrentMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

/**
 * Enum singleton: the MapDB file opens when INSTANCE is first used.
 */
public enum FileSystemDatabase {

	
	INSTANCE;
	
	private DB db;
	private ConcurrentMap<Long, String> db_map;
	
	private String DB_FILE_NAME = "pagerduty.db";
	
	private FileSystemDatabase() {
		
		openConnection();
	}
	
	/**************** Open the Database Connection *****************/
	
	private void openConnection() {
		try {
			String dbFilePath = CavExtensionsUtility.getCavExtensionPath() + "/" +  DB_FILE_NAME;
			db = DBMaker.fileDB(dbFilePath).make();
			// createOrOpen reuses the stored map, so records survive restarts.
			db_map=db.hashMap("map", Serializer.LONG, Serializer.STRING).createOrOpen();
		} catch(Exception e) {
			closeDB();
		}
	}
	
	public String  getRecordFromDB(long key) {
		// Writes close the file after committing, so each call reopens it first.
		if(db.isClosed()) {
			openConnection();
		}
		
		return db_map.get(key);
	}
	
	public void addRecordInDB(long key, String value) {
		if(db.isClosed()) {
			openConnection();
		}

		db_map.put(key, value);
		
	   // Commit before close so the change reaches the file.
	   db.commit();
		closeDB ();
	}
	
	public void deleteRecordFromDB(long key) {
		if(db.isClosed()) {
			openConnection();
		}
		
		db_map.remove(key);
		db.commit();
		closeDB();
	}
	
	public String getAllRecords() {
		if(db.isClosed()) {
			openConnection();
		}
		
		return db_map.entrySet().toString();
	}
	
	/**
	 * Below method is used to close current database connection.
	 */
	public void closeDB() {
		db.close();
	}
}
