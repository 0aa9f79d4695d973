/*
 * Holds one server's identity, access settings, connection times and instances, and round-trips
 * its core fields through a pipe-delimited line. toString writes 17 fields, and setData reads them
 * back by the same indices, so the two must change together. A flag set at construction, or later
 * by setDateMStoDate, makes toString write the two connection times as formatted date text instead
 * of milliseconds. changeDateTimeToMillisec and changeMillisecTODateTime convert between that text
 * and epoch milliseconds. Most string setters ignore null, so a partial update keeps earlier
 * values. Equality and hashing use serverDisplayName only.
 */
package com.dorrerio.topology.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import pac1.Bean.Log;

public class Server implements Serializable
{
  /**
   * Fixed by the constructor and afterwards only ever switched on, by setDateMStoDate. When true,
   * toString writes lastConTime and disConTime through changeMillisecTODateTime instead of as raw
   * numbers.
   */
  boolean isDateConverttoDate = false;
  public Server(boolean isDateConverttoDate)
  {
    this.isDateConverttoDate = isDateConverttoDate;
  } 
  
  private String serverName         = null;
  private String serverDisplayName  = null; //name shown in UI
  private int    serverId           = -1;   
  private int    tierId             = -1;
  private String useCmon          = null;
  private String sshEnable      = null;
  private String username       = null;
  private String password       = null;
  private String javaHome       = null;
  private String cavMonHome     = null;
  private String isAgentless    = null;
  private String machineType    = null;
  /**
   * checkAndSetAutoScaleBit ORs bits into this value. The default -1 has every bit set, so ORing
   * leaves it at -1 until setAutoScale or setData stores a real mask.
   */
  private int    autoScale      = -1;
  
  
  /**
   * Stays "NA" until a non-null value arrives through the setter or setData. toString writes it as
   * field 13.
   */
  private String discoveryTime = "NA";
  
  /**
   * -1 is the unset value. setLastConTime refuses to store it, so a later -1 never erases a known
   * time, while setDisConTime stores any value, including -1.
   */
  private long   lastConTime  = -1L; // last connect time
  private long   disConTime  = -1L; // disconnect time
  private int    inactive    = -1;
  
  /**
   * Starts empty, so addInInstList works at once. instanceMap and dbInstanceMap stay null until
   * their setters run, and none of the three appears in toString.
   */
  private ArrayList<Instance> instList  = new ArrayList<Instance>();
  private LinkedHashMap<Integer,Instance> instanceMap = null;
  private LinkedHashMap<Integer,DBInstance> dbInstanceMap;
  
  private String version      = "NA";
  private String tierName     = null;
  
  private int autoRegister = 0;
  
  private boolean isCmonServer = false;

 public String getDiscoveryTime() {
    return discoveryTime;
  }
  /**
   * Like most string setters here, a null argument is ignored and the previous value stays.
   * setServerName, setServerDisplayName and setUseCmon are the exceptions and store null as given.
   */
  public void setDiscoveryTime(String discoveryTime) {
    if (discoveryTime != null)
      this.discoveryTime = discoveryTime;
  }
  public ArrayList<Instance> getInstList() {
    return instList;
  }
  /**
   * Replaces the list that addInInstList appends to; passing null makes the next addInInstList
   * throw NullPointerException.
   */
  public void setInstList(ArrayList<Instance> instList) {
    this.instList = instList;
    
  }
  
  public void addInInstList(Instance inst) {
    instList.add(inst);
  }
  public long getLastConTime() {
    return lastConTime;
  }
  public void setLastConTime(long lastConTime) {
    
    Log.debugLogAlways("Server", "setLastConTime", "", "", "lastConTime = " + lastConTime);
    
    if (lastConTime != -1L)
      this.lastConTime = lastConTime;
  }
  
  public long getDisConTime() {
    return disConTime;
  }
  public void setDisConTime(long disConTime) {
    this.disConTime = disConTime;
  }
  public int getInactive() {
    return inactive;
  }
  public void setInactive(int inactive) {
    this.inactive = inactive;
  }
  
  
  public int getAutoScale() {
    return autoScale;
  }
  
  public void setAutoScale(int autoScale) {
    this.autoScale = autoScale;
  }
  


  public String getServerName() {
    return serverName;
  }


  public void setServerName(String serverName) {
    this.serverName = serverName;
  }


  public String getServerDisplayName() {
    return serverDisplayName;
  }


  public void setServerDisplayName(String serverDisplayName) {
    this.serverDisplayName = serverDisplayName;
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


  public String getUseCmon() {
    return useCmon;
  }


  public void setUseCmon(String useCmon) {
    this.useCmon = useCmon;
  }


  public String isSshEnable() {
    return sshEnable;
  }


  public void setSshEnable(String sshEnable) {
    if (sshEnable != null)
      this.sshEnable = sshEnable;
  }


  public String getUsername() {
    return username;
  }


  public void setUsername(String username) {
    if (username != null)
      this.username = username;
  }


  public String getPassword() {
    return password;
  }


  public void setPassword(String password) {
    if (password != null)
      this.password = password;
  }


  public String getJavaHome() {
    return javaHome;
  }


  public void setJavaHome(String javaHome) {
    if (javaHome != null)
      this.javaHome = javaHome;
  }


  public String getCavMonHome() {
    return cavMonHome;
  }


  public void setCavMonHome(String cavMonHome) {
    if (cavMonHome != null)
      this.cavMonHome = cavMonHome;
  }


  public String isIsAgentless() {
    return isAgentless;
  }


  public void setIsAgentless(String isAgentless) {
    if (isAgentless != null)
      this.isAgentless = isAgentless;
  }


  public String getMachineType() {
    return machineType;
  }


  public void setMachineType(String machineType) {
    if (machineType != null)
      this.machineType = machineType;
  }

  public LinkedHashMap<Integer, Instance> getInstanceMap() {
    return instanceMap;
  }
  
  public LinkedHashMap<Integer, DBInstance> getDBInstanceMap() {
    return dbInstanceMap;
  }
  
  public void setInstanceMap(LinkedHashMap<Integer, Instance> instanceMap) {
    this.instanceMap = instanceMap;
  }
  
  public void setDBInstanceMap(LinkedHashMap<Integer, DBInstance> instanceMap) {
    this.dbInstanceMap = instanceMap;
  }
  
  
  public String getVersion() {
    return version;
  }


  public void setVersion(String version) {
   if(version != null)
    this.version = version;
  }
  
  public String getTierName() {
    return tierName;
  }


  public void setTierName(String tierName) {
    if (tierName != null)
      this.tierName = tierName;
  }

  public int getAutoRegister() {
	return autoRegister;
  }
	  
  public void setAutoRegister(int autoRegister) {
	this.autoRegister = autoRegister;
  }
	
  @Override
  public String toString() {

    // Writes indices 0 to 16 in the order setData reads them. A null field becomes the text
    // "null", which setData reads back as that string, not as null, and a value containing "|"
    // shifts every later field.
    StringBuffer sb = new StringBuffer();
    sb.append(serverName);
    sb.append("|");
    sb.append(serverDisplayName);
    sb.append("|");
    sb.append(serverId);
    sb.append("|");
    sb.append(tierId);
    sb.append("|");
    sb.append(useCmon);
    sb.append("|");
    sb.append(sshEnable);
    sb.append("|");
    sb.append(username);
    sb.append("|");
    sb.append(password);
    sb.append("|");
    sb.append(javaHome);
    sb.append("|");
    sb.append(cavMonHome);
    sb.append("|");
    sb.append(isAgentless);
    sb.append("|");
    sb.append(machineType);
    sb.append("|");
    sb.append(autoScale);
    sb.append("|");
    
    sb.append(discoveryTime);
    sb.append("|");
    
    // With the flag on, 0 is written as "0", but the default -1 is not special-cased and is
    // formatted as a date like any other number.
    if (isDateConverttoDate)
      sb.append(changeMillisecTODateTime(String.valueOf(lastConTime)));
    else
      sb.append(lastConTime);
    
    
    sb.append("|");
    if (isDateConverttoDate)
      sb.append(changeMillisecTODateTime(String.valueOf(disConTime)));
    else
      sb.append(disConTime);
    
    sb.append("|");
    sb.append(inactive);

    return sb.toString();

  }
  /**
   * Parses "MM/dd/yy HH:mm:ss" in the JVM's default time zone and returns epoch milliseconds as
   * text. "NA" passes through, unparsable text yields "NA", and a null argument throws
   * NullPointerException at the equals call.
   */
  public String changeDateTimeToMillisec(String date_time)
  {
    Log.debugLogAlways("Server", "changeDateTimeToMillisecond", "", "", "Flag = "+ isDateConverttoDate);
    Log.debugLogAlways("Server", "changeDateTimeToMillisecond", "", "", "Date time value = "+ date_time);
    
    if(!date_time.equals("NA"))
    {
      // A new formatter is built on each call because SimpleDateFormat is not thread-safe. Its
      // default lenient parsing rolls out-of-range parts, such as month 13, into the next unit.
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
      try
      {
        Date date = sdf.parse(date_time);
        return String.valueOf(date.getTime());
        }
      catch(ParseException e)
      {
        Log.errorLog("Server", "changeDateTimeToMillisecond", "", "","Exception in converting date to millisecond  = "+ e);
        return "NA";
      }
    }
    return date_time;
  }
  
  
  /**
   * Returns "0" and "NA" unchanged and formats any other parsable long as "MM/dd/yy HH:mm:ss" in
   * the default time zone. Text that is not a long gives "NA", and null throws
   * NullPointerException.
   */
  public String changeMillisecTODateTime(String milisecond)
  {
    Log.debugLogAlways("Server", "changeMillisecTODateTime", "", "", "Flag = "+ isDateConverttoDate);
    Log.debugLogAlways("Server", "changeMillisecTODateTime", "", "", "Date value in millisecond = "+ milisecond);
    
    if(!milisecond.equals("0") && !milisecond.equals(0))
    {
      if(!milisecond.equals("NA"))
      { 
        try
        {  
          SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
          long  mili = Long.parseLong(milisecond);
          Date date = new Date(mili);
          String format = formatter.format( date );
          
          Log.debugLogAlways("Server", "changeMillisecTODateTime", "", "", "DateFormatted = "+ format);
          return format;
        }
        catch(NumberFormatException e)
        {
          Log.errorLog("Server", "changeMillisecTODateTime", "", "", "Exception in converting millisecond to date = "+ e);
          return "NA";
        }
        
      }
      return milisecond;
    }
    return milisecond;
  }
 
 
 /**
  * Switches date rendering on for every later toString; nothing turns it back off.
  */
 public void setDateMStoDate()
  {
    isDateConverttoDate = true;
  }
  
 /**
   * This function splits the data and set all the field values
   * @param data 
   * @return boolean value
   */
  public boolean setData(String data)
  {
    // Fields are assigned one by one, so a failure part-way, such as fewer than 12 fields or a
    // non-numeric id, returns false but leaves the fields already assigned changed. Null data also
    // returns false.
    try{
    String str[];
    Log.debugLogAlways("server", "setData","","", "Data to be Split, length == " + data.length());
    // split takes a regex, so the pipe must be escaped. Trailing empty strings are dropped, so a
    // line whose last values are empty yields fewer elements and may skip the time block.
    str = data.split("\\|");
    
    serverName = str[0];
    serverDisplayName = str[1];
    serverId = Integer.parseInt(str[2]);
    tierId = Integer.parseInt(str[3]);
    useCmon =  String.valueOf(str[4]);
    sshEnable = str[5];
    username = str[6];
    password = str[7];
    javaHome = str[8];
    cavMonHome = str[9]; 
    isAgentless = str[10]; 
    machineType = str[11];
    
    // This branch reads up to index 16, so it runs only when all 17 fields are there; a shorter
    // line keeps the current values. Index 12 (autoScale) is not read. Long.valueOf needs
    // milliseconds here, so text written with date rendering on makes this return false.
    if(str.length > 16)
    {
      discoveryTime = str[13];
      lastConTime = Long.valueOf(str[14]);
      disConTime = Long.valueOf(str[15]);
      inactive = Integer.valueOf(str[16]);
    }
    
  }catch(Exception e)
  {
    return false;
  }
    return true;
  }
  public boolean isCmonServer() {
    return isCmonServer;
  }
 
  public void setCmonServer(boolean isCmonServer) {
    this.isCmonServer = isCmonServer;
  }

  /**
   * ORs the bit into autoScale and narrows to short, so only the low 16 bits survive. From 0, bits
   * 4 then 1 give 5, while from the default -1 the value stays -1.
   */
  public void checkAndSetAutoScaleBit(short i_auto_scale_bit)
  {
    autoScale = (short) (autoScale | i_auto_scale_bit);
  }

  /**
   * Hashes serverDisplayName alone, matching equals: two servers with the same display name but
   * different ids are equal, and renaming a server held in a hash set or as a map key breaks
   * lookups.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    
    result = prime * result + ((serverDisplayName == null) ? 0 : serverDisplayName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Server other = (Server) obj;
    if (serverDisplayName == null)
    {
      if (other.serverDisplayName != null)
        return false;
    }
    else if (!serverDisplayName.equals(other.serverDisplayName))
      return false;
    return true;
  }

}
