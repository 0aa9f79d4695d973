/*
 * Keeps the map from alert ID to incident in a MapDB file named servicenow.db in the extension
 * path, used when logToDB is "1". The enum holds one DB handle and its hash map "map" from long
 * keys to string values. Every method is synchronized on the single constant and reopens the file
 * when it is closed. Each write commits and then closes the file, so it is released between
 * alerts.
 */
package com.dorrerio.alert.extension.api.servicenow.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;

import java.util.concurrent.ConcurrentMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

public enum FileSystemDatabase {
    INSTANCE;

    private DB db;
    private ConcurrentMap<Long, String> db_map;

    private FileSystemDatabase() {
        try {
            // Opened when the enum is first used. If this fails, the stack trace is printed
            // and close is attempted.
            db_map = openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }

    /** Every write closes the file, so each use opens it again when it is closed. */
    private ConcurrentMap<Long, String> openConnection() {
        db = DBMaker.fileDB(CavExtensionsUtility.getCavExtensionPath() + "/servicenow.db").make();
        return db.hashMap("map", Serializer.LONG, Serializer.STRING)
                .createOrOpen();
    }

    public synchronized String getRecordFromDB(long key) {
        if (db == null || db.isClosed()) {
            // Reopening replaces db_map, so a map from a closed DB is never read.
            db_map = openConnection();
        }
        return db_map.get(key);
    }


    public synchronized void addRecordInDB(long key, String value) {
        if (db == null || db.isClosed()) {
            db_map = openConnection();
        }
        db_map.put(key, value);
        // The commit makes the put durable before closeDB releases the file.
        db.commit();
        closeDB();
    }

    public synchronized void deleteRecordFromDB(long key) {
        if (db == null || db.isClosed()) {
            db_map = openConnection();
        }
        db_map.remove(key);
        db.commit();
        closeDB();
    }

    public synchronized String getAllRecords() {
        if (db == null || db.isClosed()) {
            db_map = openConnection();
        }
        return db_map.entrySet().toString();
    }

    /**
     * Closes whatever handle is current; the other methods reopen the file on their next call.
     */
    public synchronized void closeDB() {
        if (db != null) {
            db.close();
        }
    }
}
