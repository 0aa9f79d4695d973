package com.dorrerio.alert.extension.api.servicenow.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;

import java.util.concurrent.ConcurrentMap;

import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

/**
 * MapDB file "servicenow.db", shared as a single enum instance. It holds the map "map" from alert
 * ID to incident JSON.
 */
public enum FileSystemDatabase {
    INSTANCE;

    private DB db;
    private ConcurrentMap<Long, String> db_map;

    private FileSystemDatabase() {
        try {
            String dbFilePath = new StringBuilder().append(CavExtensionsUtility.getCavExtensionPath()).append("/").append("servicenow.db").toString();
            // Opened once, when the enum is first used. If this fails, the stack trace is printed
            // and close is attempted.
            db = DBMaker.fileDB(dbFilePath).make();
            db_map = openConnection();
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
        }
    }

    private ConcurrentMap<Long, String> openConnection() {
        return db.hashMap("map", Serializer.LONG, Serializer.STRING)
                .createOrOpen();
    }

    public String getRecordFromDB(long key) {
        return db_map.get(key);
    }


    public void addRecordInDB(long key, String value) {
        if (db.isClosed()) {
            db_map = openConnection();
        }
        db_map.put(key, value);
        // Commit happens before close so the record is written to the file.
        db.commit();
        closeDB();
    }

    public void deleteRecordFromDB(long key) {
        db_map.remove(key);
        db.commit();
        closeDB();
    }

    public String getAllRecords() {
        return db_map.entrySet().toString();
    }

    public void closeDB() {
        db.close();
    }
}
