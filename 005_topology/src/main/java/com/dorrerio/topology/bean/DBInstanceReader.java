/*
 * Reads DBInstance.conf for one topology and returns the instances that sit on a given server id
 * and tier id. getDBInstanceList first builds the file path from the work path and topology name,
 * then checks that the file exists, then scans it line by line. Each usable line is split on '|'
 * and turned into a DBInstance by setDBInstanceData; rejected lines and duplicates are described
 * in a shared StringBuffer, which is logged once as an error after the scan. The debug level is
 * read from config when the object is built and only turns on extra logging.
 */
package com.dorrerio.topology.bean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import pac1.Bean.Config;
import pac1.Bean.Log;

public class DBInstanceReader {

    private String topologyName;
    private final String className = "DBInstanceReader";
    /**
     * Fixed when the object is built, from Config.getWorkPath(); the per-topology paths below stay
     * empty until setDBInstancePath runs.
     */
    private String topologyDirPath = Config.getWorkPath() + "/topology";
    private String topologyNameDirPath = "";
    private String DbInstanceFilePath = "";
    private int debugLevel = 0;
    /**
     * Column positions of a '|' separated line in DBInstance.conf; indices 0 to 15 are required,
     * and 16 to 20 fall back to "NA" when the line is shorter.
     */
    private static final byte INSTANCE_NAME_INDEX = 0;
    private static final byte INSTANCE_DISPLAY_NAME_INDEX = 1;
    private static final byte INSTANCE_DESCRIPTION_INDEX = 2;
    private static final byte INSTANCE_TYPE_INDEX = 3;
    private static final byte INSTANCE_ID_INDEX = 4;
    private static final byte INSTANCE_SERVER_ID_INDEX = 5;
    private static final byte INSTANCE_TIER_ID_INDEX = 6;
    private static final byte USER_NAME_INDEX = 7;
    private static final byte INSTANCE_PASSWORD_INDEX = 8;
    private static final byte INSTANCE_AppName_INDEX = 9;
    private static final byte BCI_PORT_INDEX = 10;
    private static final byte JMX_PORT_INDEX = 11;
    private static final byte JAVA_VERSION_INDEX = 12;
    private static final byte JVM_TYPE_INDEX = 13;
    private static final byte SEARCH_PATTERN_INDEX = 14;
    private static final byte GC_FILE_NAME_INDEX = 15;
    private static final byte DISCOVERY_TIME_INS_INDEX = 16;
    private static final byte LAST_CON_TIME_INS_INDEX = 17;
    private static final byte LAST_DISCON_TIME_INS_INDEX = 18;
    private static final byte INACTIVE_INS_INDEX = 19;
    private static final byte INSTANCE_USED_BY = 20;
    private static final int INSTANCE_LENGTH = 21;
    /**
     * A line with 18 fields, for example, is kept and gets "NA" for the last disconnected time,
     * inactive and used-by fields.
     */
    private static final int OLD_INSTANCE_LENGTH = 18;    // minimum number of fields accepted in a line


    public DBInstanceReader(String topologyName) {
        this.topologyName = topologyName;
        setDebugLevelFrmConfig();
    }
    /**
     * A missing or non-numeric "debuglevel" value only logs a stack trace and leaves debugLevel at
     * 0, so the extra logging stays off.
     */
    private void setDebugLevelFrmConfig() {
        try {
            debugLevel = Integer.parseInt(Config.getValue("debuglevel"));
            Log.debugLogAlways(className, "setDebugLevelFrmConfig", "", "", "debugLevel - " + debugLevel);
        } catch (Exception e) {
            Log.stackTraceLog(className, "setDebugLevelFrmConfig", "", "", "Exception in debug level:", e);
        }
    }

    /**
     * Returns null only when the file is missing; otherwise it returns a list, possibly empty,
     * whose entries match both ids. The path is rebuilt on each call, so it must be set before
     * validateFiles reads it.
     */
    public ArrayList<DBInstance> getDBInstanceList(int serverId,int TierId) {
        setDBInstancePath();
        StringBuffer buffer = new StringBuffer();
        if (validateFiles()) {
            ArrayList<DBInstance> instanceList = getInstanceListBasedOnServerAndTierId(buffer,serverId,TierId);
            if (buffer.length() > 0) {
                Log.errorLog(className, "getDBInstanceList", "", "", buffer.toString());
            }
            return instanceList;
        } else {
            return null;
        }
    }

    /**
     * Only checks that the file exists; a file that exists but can't be read is handled by the
     * catch block in the scan.
     */
    private boolean validateFiles() {
        Log.debugLog(className, "validateFiles", "", "", "Method Started");
        if (debugLevel > 0) {
            Log.debugLogAlways(className, "validateFiles", "", "", "Method Started");
        }
        File serverFile = new File(DbInstanceFilePath);
        if (!serverFile.exists()) {
            Log.debugLog(className, "validateFiles", "", "", "Server.conf does not exist for topology " + topologyName);
            return false;
        }
        return true;
    }

    private void setDBInstancePath() {
        Log.debugLog(className, "setDBInstancePath", "", "", "Method Started" );
        topologyNameDirPath = topologyDirPath + "/" + topologyName;
        DbInstanceFilePath = topologyNameDirPath + "/" + "DBInstance.conf";
    }

    /**
     * Id and name uniqueness are checked for every parsed line before the server and tier filter,
     * so a duplicate is rejected even when both lines belong to other servers. The first line with
     * a given id or name wins.
     */
    private ArrayList<DBInstance> getInstanceListBasedOnServerAndTierId(StringBuffer buffer,int ServerId,int TierId) {
        if (debugLevel > 0) {
            Log.debugLogAlways(className, "getInstanceListBasedOnServerAndTierId", "", "", "Method Started for topology " + topologyName);
        }
        
        // contains compares with equals, so the boxed ids compare by value; each check scans the
        // whole list.
        ArrayList instanceIdList = new ArrayList();
        ArrayList instanceNameList = new ArrayList();
        ArrayList<DBInstance> InstanceList = new ArrayList<DBInstance>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(DbInstanceFilePath));
            if (reader == null) {
                Log.errorLog(className, "getInstanceListBasedOnServerAndTierId", "", "", "Error in creating instance for file - " + DbInstanceFilePath + " for topology " + topologyName);
                buffer.append("Error in creating instance for Instance.conf for topology " + topologyName);
                return null;
            }
            String data;
            int lineNumber = 0;
            DBInstance dbInstance = null;
            // lineNumber goes up only after a line passes every check; comment, blank, invalid and
            // duplicate lines continue before the increment. The reported number is therefore the
            // count of lines accepted so far, starting at 0, not the position in the file.
            while ((data = reader.readLine()) != null) {
                if (debugLevel > 0) {
                    Log.debugLogAlways(className, "getInstanceListBasedOnServerAndTierId", "", "", "Reading Instance.conf file at line number" + lineNumber + " for topology " + topologyName);
                }
                // Only a '#' in the first column marks a comment; a line such as " #x" is parsed
                // as data.
                if (data.startsWith("#") || data.trim().equals("")) {//Ignore the comments and blanck line
                    continue;
                } else {                                                       
                    dbInstance = setDBInstanceData(data,buffer,lineNumber);
                    // Invalid lines are already reported in buffer
                    if (dbInstance == null) {
                        continue;
                    }
                    // The id is checked first; a line rejected for a duplicate id never adds its
                    // name, so a later line may still use that name.
                    if (!instanceIdList.contains(dbInstance.getInstanceId())) {                        
                        instanceIdList.add(dbInstance.getInstanceId());
                    } else {
                        buffer.append("Duplicate DBinstance id in DBInstance.conf = " + dbInstance.getInstanceId() + " at line number" + lineNumber + " for topology " + topologyName);
                        continue;
                    }
                    if (!instanceNameList.contains(dbInstance.getInstanceName())) {                        
                        instanceNameList.add(dbInstance.getInstanceName());
                    } else {                        
                        buffer.append("Duplicate DBinstance name in DBInstance.conf = " + dbInstance.getInstanceName() + " at line number" + lineNumber + " for topology " + topologyName);
                        continue;
                    }
                    // Both ids must match; for example, with serverId 2 and tierId 1, a line with
                    // server 2 and tier 3 is read and checked for duplicates but not returned.
                    if(dbInstance.getServerId() == ServerId && dbInstance.getTierId() == TierId)
                        InstanceList.add(dbInstance);                            
                }                
                lineNumber++;
            }
            reader.close();
            Log.debugLog(className, "createInstanceDataArrayList", "", "", "Array instance list size == " + InstanceList.size());
        } catch (Exception e) {
            Log.stackTraceLog(className, "createInstanceDataArrayList", "", "", "Caught Exception for topology = " + topologyName, e);
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                Log.stackTraceLog(className, "createInstanceDataArrayList", "", "", "Exception in closing reader for topology = " + topologyName, ex);
            }
            return InstanceList;
        }
        return InstanceList;
    }

    /**
     * Returns null for fewer than 18 fields or a non-integer id, server id or tier id, with a
     * message in the buffer. Any other exception also returns null but only logs a stack trace.
     * The instance is built with date conversion on, so its toString prints the two time fields as
     * date text.
     */
    private DBInstance setDBInstanceData(String data,StringBuffer buffer,int lineNumber) {
        if (debugLevel > 0) {
            Log.debugLog(className, "setDBInstanceData", "", "", "Method Started");
        }
              
        DBInstance dbInstance=null;
        try {
            String splitStr[] = getTokenizeData(data);
            if (splitStr.length <OLD_INSTANCE_LENGTH) {
                buffer.append("Invalid format of DBInstance.conf at line number" + lineNumber + " for topology " + topologyName);
                return null;
            }
            dbInstance = new DBInstance(true);
            //Set all the feilds of instance
            dbInstance.setInstanceName(splitStr[INSTANCE_NAME_INDEX]);
            dbInstance.setInstanceDisplayName(splitStr[INSTANCE_DISPLAY_NAME_INDEX]);
            dbInstance.setInstanceDescription(splitStr[INSTANCE_DESCRIPTION_INDEX]);
            dbInstance.setInstanceType(splitStr[INSTANCE_TYPE_INDEX]);
            // This separate try lets the buffer message name the instance whose ids failed to
            // parse.
            try {
                dbInstance.setInstanceId(Integer.parseInt(splitStr[INSTANCE_ID_INDEX]));
                dbInstance.setServerId(Integer.parseInt(splitStr[INSTANCE_SERVER_ID_INDEX]));
                dbInstance.setTierId(Integer.parseInt(splitStr[INSTANCE_TIER_ID_INDEX]));
            } catch (Exception ex) {
                Log.stackTraceLog(className, "setDBInstanceData", "", "", "Exception in format of Id in Instance.conf - ", ex);
                buffer.append("Invalid format of Id in DBInstance.conf for instance " + splitStr[INSTANCE_NAME_INDEX] + " at line number" + lineNumber + " for topology " + topologyName);
                return null;
            }
            dbInstance.setUserName(splitStr[USER_NAME_INDEX]);
            dbInstance.setPassword(splitStr[INSTANCE_PASSWORD_INDEX]);
            dbInstance.setAppName(splitStr[INSTANCE_AppName_INDEX]);
            dbInstance.setBciPort(splitStr[BCI_PORT_INDEX]);
            dbInstance.setJmxPort(splitStr[JMX_PORT_INDEX]);
            dbInstance.setJavaVersion(splitStr[JAVA_VERSION_INDEX]);
            dbInstance.setJvmType(splitStr[JVM_TYPE_INDEX]);
            dbInstance.setSearchPattern(splitStr[SEARCH_PATTERN_INDEX]);
            dbInstance.setGcFileName(splitStr[GC_FILE_NAME_INDEX]);
            // Each optional field is read only when the line is long enough; otherwise it is set
            // to "NA" explicitly.
            if (splitStr.length > 16) {
              dbInstance.setDiscoveryTime(splitStr[DISCOVERY_TIME_INS_INDEX]);
            }else {
              dbInstance.setDiscoveryTime("NA");
            }  
            if (splitStr.length > 17) {
              dbInstance.setLastConTime(splitStr[LAST_CON_TIME_INS_INDEX]);
            }else {
              dbInstance.setLastConTime("NA");
            }  
            if (splitStr.length > 18) {
              dbInstance.setLastDisConTime(splitStr[LAST_DISCON_TIME_INS_INDEX]);
            }else {
              dbInstance.setLastDisConTime("NA");
            }  
            if (splitStr.length > 19) {
              dbInstance.setInactive(splitStr[INACTIVE_INS_INDEX]);
            }else {
              dbInstance.setInactive("NA");
            }
            if (splitStr.length > 20) {
             dbInstance.setInstUsedBy(splitStr[INSTANCE_USED_BY]);
            }else {
             dbInstance.setInstUsedBy("NA");
            }

        } catch (Exception e) {
            Log.stackTraceLog(className, "setDBInstanceData", "", "", "Exception in setting DBInstance values ", e);
            return null;
        }
          return dbInstance;
    }

    /**
     * The '|' is escaped because split takes a regex. Trailing empty fields are dropped, so a
     * 21-field line ending in "|||" gives 18 values and is accepted with "NA" in the last three
     * fields.
     */
    private String[] getTokenizeData(String data) {
        //Fields are separated by '|'
        String[] splitData = data.split("\\|");
        return splitData;
    }
}
