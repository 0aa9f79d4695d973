/*
 * Holds one monitored instance as a serializable bean that converts to and from a 21-field
 * pipe-separated line. setData reads the fields by position and toString writes them in the same
 * order, so a line written with date conversion off can be read back. With date conversion on, the
 * two connection times are written as MM/dd/yy HH:mm:ss text, which setData cannot parse unless
 * the time was 0. changeMillisecTODateTime and changeDateTimeToMillisec convert between epoch
 * milliseconds and that text, passing "NA" through. Fields such as server name, tier name, server
 * IP, pid and version are set only through setters and appear in neither line.
 */
package com.dorrerio.topology.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pac1.Bean.Log;

public class Instance implements Serializable
{

  /**
   * When true, toString writes lastConTime and lastDisConTime as formatted dates instead of
   * milliseconds. It is set by the constructor or setDateMStoDate, and nothing here clears it once
   * true.
   */
  boolean isDateConverttoDate = false;
  
  /**
   * There is no no-argument constructor, so every Instance is created with its date-conversion
   * choice already made.
   */
  public Instance(boolean converttoDate)
  {
    this.isDateConverttoDate = converttoDate;
  }
  
  private static final long serialVersionUID = 5504126992127865082L;
  /**
   * instanceName starts null, so toString writes "null" in the first field until a name is set,
   * while most text fields start as "NA".
   */
  private String instanceName = null;
  private String instanceDisplayName = "NA";
  private String instanceDescription = "NA";
  private int instanceType;
  private int iType = 1;
  private int autoScale = 2;
  private int instanceId;
  private int serverId;
  private int tierId;
  private String userName = "NA";
  private String password = "NA";
  private String appName = "NA";
  private int bciPort = -1;
  private int jmxPort = -1;
  private String javaVersion = "NA";
  private String jvmType = "NA";
  private String searchPattern = "NA";
  private String gcFileName = "NA";
  private String discoveryTime = "NA";
  /**
   * Both connection times default to -1. With date conversion on, -1 is formatted as one
   * millisecond before the epoch in local time, because only "0" and "NA" pass through
   * unformatted.
   */
  private long lastConTime = -1;
  private long lastDisConTime = -1;
  private int inactive = -1;
  private String instUsedBy = "NA";
  private String serverName = "NA";
  private String tierName = "NA";
  private int ctrlConFlag = -1;
  private String serverIp = "NA";
  /**
   * pid and version start at 0 and null, and neither toString nor setData carries them.
   */
  private int pid;
  private String version;
  
  public int getAutoScale() {
    return autoScale;
  }

  public void setAutoScale(int autoScale) {
    this.autoScale = autoScale;
  }

  public int getiType() {
    return iType;
  }
  
  public void setiType(int iType) {
    this.iType = iType;
  }

  public String getServerIp() {
    return serverIp;
  }

  public void setServerIp(String serverIp) {
    this.serverIp = serverIp;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    // A null argument is ignored, keeping the previous value or the "NA" default. The other String
    // setters that check for null behave the same way, while setInstUsedBy, setServerIp and
    // setVersion store whatever they get.
    if(serverName != null){
    this.serverName = serverName;
    }
  }

  public String getTierName() {
    return tierName;
  }

  public void setTierName(String tierName) {
    if(tierName != null){
    this.tierName = tierName;
    }
  }

  public int getCtrlConFlag() {
    return ctrlConFlag;
  }

  public void setCtrlConFlag(int ctrlConFlag) {
    this.ctrlConFlag = ctrlConFlag;
  }

  public String getInstUsedBy() {
    return instUsedBy;
  }

  public void setInstUsedBy(String instUsedBy) {
    this.instUsedBy = instUsedBy;
  }

  public String getDiscoveryTime() {
    return discoveryTime;
  }

  public void setDiscoveryTime(String discoveryTime) {
    if(discoveryTime != null){
    this.discoveryTime = discoveryTime;
    }
  }

  public long getLastConTime() {
    return lastConTime;
  }

  public void setLastConTime(long lastConTime) {
    this.lastConTime = lastConTime;
  }

  public long getLastDisConTime() {
    return lastDisConTime;
  }

  public void setLastDisConTime(long lastDisConTime) {
    this.lastDisConTime = lastDisConTime;
  }

  public int getInactive() {
    return inactive;
  }

  public void setInactive(int inactive) {
    this.inactive = inactive;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public void setInstanceName(String instanceName) {
    if(instanceName != null){
    this.instanceName = instanceName;
    }
  }

  public String getInstanceDisplayName() {
    return instanceDisplayName;
  }

  public void setInstanceDisplayName(String instanceDisplayName) {
    if(instanceDisplayName != null){
    this.instanceDisplayName = instanceDisplayName;
    }
  }

  public String getInstanceDescription() {
    return instanceDescription;
  }

  public void setInstanceDescription(String instanceDescription) {
    if(instanceDescription != null){
    this.instanceDescription = instanceDescription;
    }
  }

  public int getInstanceType() {
    return instanceType;
  }

  public void setInstanceType(int instanceType) {
    this.instanceType = instanceType;
  }
  
  public int getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(int instanceId) {
    this.instanceId = instanceId;
  }

  public int getServerId() {
    return serverId;
  }

  public void setServerId(int serverId) {
    this.serverId = serverId;
  }

  public int getTierId() {
    return tierId;
  }

  public void setTierId(int tierId) {
    this.tierId = tierId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    if(userName != null){
    this.userName = userName;
    }
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    if(password != null){
    this.password = password;
    }
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    if(appName != null){
    this.appName = appName;
    }
  }

  public int getBciPort() {
    return bciPort;
  }

  public void setBciPort(int bciPort) {
    this.bciPort = bciPort;
  }

  public int getJmxPort() {
    return jmxPort;
  }

  public void setJmxPort(int jmxPort) {
    this.jmxPort = jmxPort;
  }

  public String getJavaVersion() {
    return javaVersion;
  }

  public void setJavaVersion(String javaVersion) {
    if(javaVersion != null){
    this.javaVersion = javaVersion;
    }
  }

  public String getJvmType() {
    return jvmType;
  }

  public void setJvmType(String jvmType) {
    if(jvmType != null){
    this.jvmType = jvmType;
    }
  }

  public String getSearchPattern() {
    return searchPattern;
  }

  public void setSearchPattern(String searchPattern) {
    if(searchPattern != null){
    this.searchPattern = searchPattern;
    }
  }

  public String getGcFileName() {
    return gcFileName;
  }

  public void setGcFileName(String gcFileName) {
    if(gcFileName != null){
    this.gcFileName = gcFileName;
    }
  }
  
  @Override
  public String toString() {
    // The field order here matches setData's indices 0 to 20, so changing one without the other
    // breaks reading back a written line.
    StringBuffer buffer = new StringBuffer();
    buffer.append(instanceName);
    buffer.append("|");
    buffer.append(instanceDisplayName);
    buffer.append("|");
    buffer.append(instanceDescription);
    buffer.append("|");
    buffer.append(instanceType);
    buffer.append("|");
    buffer.append(instanceId);
    buffer.append("|");
    buffer.append(serverId);
    buffer.append("|");
    buffer.append(tierId);
    buffer.append("|");
    buffer.append(userName);
    buffer.append("|");
    buffer.append(password);
    buffer.append("|");
    buffer.append(appName);
    buffer.append("|");
    buffer.append(bciPort);
    buffer.append("|");
    buffer.append(jmxPort);
    buffer.append("|");
    buffer.append(javaVersion);
    buffer.append("|");
    buffer.append(jvmType);
    buffer.append("|");
    buffer.append(searchPattern);
    buffer.append("|");
    buffer.append(gcFileName);
    buffer.append("|");
    buffer.append(discoveryTime);
    buffer.append("|");
    if(isDateConverttoDate)
      buffer.append(changeMillisecTODateTime(String.valueOf(lastConTime)));
    else
      buffer.append(lastConTime);
    buffer.append("|");
    if(isDateConverttoDate)
      buffer.append(changeMillisecTODateTime(String.valueOf(lastDisConTime)));
    else
      buffer.append(lastDisConTime);
    buffer.append("|");
    buffer.append(inactive);
    buffer.append("|");
    buffer.append(instUsedBy);
    
    return buffer.toString();
  }
  public void setDateMStoDate() {
    isDateConverttoDate = true;
  }
  
  
  /**
   * Parses MM/dd/yy HH:mm:ss text in the default time zone and returns epoch milliseconds as a
   * string. "NA" comes back unchanged, and text that fails to parse is logged and gives "NA".
   * SimpleDateFormat resolves the two-digit year relative to the current date.
   */
  public String changeDateTimeToMillisec(String dateTimeStr){
    
    String miliSeconds = "NA";
    Log.debugLogAlways("Instance", "changeDateTimeToMillisecond", "", "", "Flag = " + isDateConverttoDate);
    Log.debugLogAlways("Instance", "changeDateTimeToMillisecond", "", "", "Date time value = " + dateTimeStr);
    if(!dateTimeStr.equals("NA")){
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    Date date;
        try {
          date = sdf.parse(dateTimeStr);
          miliSeconds = String.valueOf(date.getTime());
        } catch (ParseException e) {
          Log.errorLog("Instance", "changeDateTimeToMillisecond", "", "", "Exception in converting date to millisecond  = " + e);
        }
    }else{
      miliSeconds = dateTimeStr;
    }   
    return miliSeconds;
  }
  
  
  
  /**
   * "0" and "NA" are returned unchanged, a numeric string is formatted in the default time zone,
   * and a non-numeric one is logged and gives "NA". The pattern has no milliseconds, so a round
   * trip through changeDateTimeToMillisec drops them; for example, 1500 comes back as 1000.
   */
  public String changeMillisecTODateTime(String miliSecStr){
    
    String dateFormatted = "NA";
    Log.debugLogAlways("Instance", "changeMillisecTODateTime", "", "", "Flag = " + isDateConverttoDate);
    Log.debugLogAlways("Instance", "changeMillisecTODateTime", "", "", "Date value in millisecond = " + miliSecStr);
   
     if(miliSecStr.equals("0") || miliSecStr.equals(0)){
      return miliSecStr;
    }
    
    if(!miliSecStr.equals("NA")){
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("MM/dd/yy HH:mm:ss");
    try {
      dateFormatted = simpleDateFormat.format(Long.parseLong(miliSecStr));
      Log.debugLogAlways("Instance", "changeMillisecTODateTime", "", "", "DateFormatted = " + dateFormatted);
    } catch (NumberFormatException e) {
      Log.errorLog("Instance", "changeMillisecTODateTime", "", "", "Exception in converting millisecond to date = " + e);
    }
    }else{
      dateFormatted = miliSecStr;
    }
    return dateFormatted;
  }
  
  /**
   * Reads a pipe-separated line. Indices 0 to 15 are required, and indices 16 to 20 are read when
   * all 21 fields are present. Returns false on a missing field or a bad number,
   * and fields set before the failure keep their new values.
   */
  public boolean setData(String data)
  {
    try {
      // The pipe is escaped because split takes a regex, where a bare | would split between every
      // character. Trailing empty fields are dropped, so a line ending in an empty instUsedBy
      // yields 20 elements and skips the block below.
      String[] dataArray = data.split("\\|");
  
      this.instanceName = dataArray[0];
      this.instanceDisplayName = dataArray[1];
      this.instanceDescription = dataArray[2];
      this.instanceType = Integer.parseInt(dataArray[3]);
      this.instanceId = Integer.parseInt(dataArray[4]);
      this.serverId = Integer.parseInt(dataArray[5]);
      this.tierId = Integer.parseInt(dataArray[6]);
      this.userName = dataArray[7];
      this.password = dataArray[8];
      this.appName = dataArray[9];
      this.bciPort = Integer.valueOf(dataArray[10]);
      this.jmxPort = Integer.valueOf(dataArray[11]);
      this.javaVersion = dataArray[12];
      this.jvmType = dataArray[13];
      this.searchPattern = dataArray[14];
      this.gcFileName = dataArray[15];
      // A line of fewer than 21 fields leaves the discovery, connection and usage fields at their
      // current values.
      if(dataArray.length > 20){
      this.discoveryTime = dataArray[16];
      // A non-numeric time, such as the date text toString writes with conversion on, fails here
      // after discoveryTime has already been overwritten.
      this.lastConTime = Long.valueOf(dataArray[17]);
      this.lastDisConTime = Long.valueOf(dataArray[18]);
      this.inactive = Integer.valueOf(dataArray[19]);
      this.instUsedBy = dataArray[20];
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  public int getPid() {
    return pid;
  }
  public void setPid(int pid) {
    this.pid = pid;
  }

  public String getVersion() {
    return version;
  }
  public void setVersion(String version) {
    this.version = version;
  }

}
