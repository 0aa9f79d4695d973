package com.dorrerio.topology.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import pac1.Bean.Log;

/**
 * this class is java representation of DBInstance.conf
 */
public class DBInstance implements Serializable {

	/**
	 * When true, toString converts the last connected and last disconnected
	 * times from millisecond to date time; false by default
	 */
	boolean isDateConverttoDate = false;

	/**
	 * The flag decides only how toString prints lastConTime and lastDisConTime; the stored strings
	 * are never changed.
	 */
	public DBInstance(boolean isDateConverttoDate) {
		this.isDateConverttoDate = isDateConverttoDate;
	}

	/**
	 * One-way switch: nothing in this class sets the flag back to false.
	 */
	public void setDateMStoDate() {
		this.isDateConverttoDate = true;
	}

	private String instanceName = null; // Name of the DB
	private String instanceDisplayName = null;// Display name of the instance.
	private String instanceDescription = null; // Description of the instance.
	private String instanceType = null; // Type of the instance.
	/**
	 * The ids start at -1 until a parsed line supplies a value.
	 */
	private int instanceId = -1; // Instance id of the database
	private int serverId = -1; // Server id of the server. With refrence to server.conf
	private int tierId = -1; // Tier id of the tier. With refrence to tier.conf
	private String userName = null; // Username of the instance.
	private String password = null; // Password of the instance.
	private String appName = null; // Application name.
	private String bciPort = null; // BCI port number.
	private String jmxPort = null; // JMX port number.
	private String javaVersion = null; // Version of the java to connect.
	private String jvmType = null; // Oracle,OpenJdk.
	private String searchPattern = null;
	private String gcFileName = null; // GC file name.
	/**
	 * The time and state fields start as "NA", a value both converters return unchanged.
	 */
	private String discoveryTime = "NA"; // Discovery time
	private String lastConTime = "NA"; // the last connected time
	private String lastDisConTime = "NA"; // the last disconnected time
	private String inactive = "NA"; // 0 or 1 or NA
	private String instUsedBy = "NA"; // use of the instance

	/**
	 * @return the instUsedBy
	 */
	public String getInstUsedBy() {
		return instUsedBy;
	}

	/**
	 * @param instUsedBy the instUsedBy to set
	 */
	public void setInstUsedBy(String instUsedBy) {
		this.instUsedBy = instUsedBy;
	}
	/**
	 * @return the instanceName
	 */
	public String getInstanceName() {
		return instanceName;
	}

	/**
	 * @param instanceName
	 *            the instanceName to set
	 */
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	/**
	 * @return the instanceDisplayName
	 */
	public String getInstanceDisplayName() {
		return instanceDisplayName;
	}

	/**
	 * @param instanceDisplayName
	 *            the instanceDisplayName to set
	 */
	public void setInstanceDisplayName(String instanceDisplayName) {
		this.instanceDisplayName = instanceDisplayName;
	}

	/**
	 * @return the instanceDescription
	 */
	public String getInstanceDescription() {
		return instanceDescription;
	}

	/**
	 * @param instanceDescription
	 *            the instanceDescription to set
	 */
	public void setInstanceDescription(String instanceDescription) {
		this.instanceDescription = instanceDescription;
	}

	/**
	 * @return the instanceType
	 */
	public String getInstanceType() {
		return instanceType;
	}

	/**
	 * @param instanceType
	 *            the instanceType to set
	 */
	public void setInstanceType(String instanceType) {
		this.instanceType = instanceType;
	}

	/**
	 * @return the instanceId
	 */
	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * @param instanceId
	 *            the instanceId to set
	 */
	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * @return the serverId
	 */
	public int getServerId() {
		return serverId;
	}

	/**
	 * @param serverId
	 *            the serverId to set
	 */
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * @return the tierId
	 */
	public int getTierId() {
		return tierId;
	}

	/**
	 * @param tierId
	 *            the tierId to set
	 */
	public void setTierId(int tierId) {
		this.tierId = tierId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the bciPort
	 */
	public String getBciPort() {
		return bciPort;
	}

	/**
	 * @param bciPort
	 *            the bciPort to set
	 */
	public void setBciPort(String bciPort) {
		this.bciPort = bciPort;
	}

	/**
	 * @return the jmxPort
	 */
	public String getJmxPort() {
		return jmxPort;
	}

	/**
	 * @param jmxPort
	 *            the jmxPort to set
	 */
	public void setJmxPort(String jmxPort) {
		this.jmxPort = jmxPort;
	}

	/**
	 * @return the javaVersion
	 */
	public String getJavaVersion() {
		return javaVersion;
	}

	/**
	 * @param javaVersion
	 *            the javaVersion to set
	 */
	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	/**
	 * @return the jvmType
	 */
	public String getJvmType() {
		return jvmType;
	}

	/**
	 * @param jvmType
	 *            the jvmType to set
	 */
	public void setJvmType(String jvmType) {
		this.jvmType = jvmType;
	}

	/**
	 * @return the searchPattern
	 */
	public String getSearchPattern() {
		return searchPattern;
	}

	/**
	 * @param searchPattern
	 *            the searchPattern to set
	 */
	public void setSearchPattern(String searchPattern) {
		this.searchPattern = searchPattern;
	}

	/**
	 * @return the gcFileName
	 */
	public String getGcFileName() {
		return gcFileName;
	}

	/**
	 * @param gcFileName
	 *            the gcFileName to set
	 */
	public void setGcFileName(String gcFileName) {
		this.gcFileName = gcFileName;
	}

	/**
	 * @return the discoveryTime
	 */
	public String getDiscoveryTime() {
		return discoveryTime;
	}

	/**
	 * @param discoveryTime
	 *            the discoveryTime to set
	 */
	public void setDiscoveryTime(String discoveryTime) {
		this.discoveryTime = discoveryTime;
	}

	/**
	 * @return the lastConTime
	 */
	public String getLastConTime() {
		return lastConTime;
	}

	/**
	 * @param lastConTime
	 *            the lastConTime to set
	 */
	public void setLastConTime(String lastConTime) {
		this.lastConTime = lastConTime;
	}

	/**
	 * @return the lastDisConTime
	 */
	public String getLastDisConTime() {
		return lastDisConTime;
	}

	/**
	 * @param lastDisConTime
	 *            the lastDisConTime to set
	 */
	public void setLastDisConTime(String lastDisConTime) {
		this.lastDisConTime = lastDisConTime;
	}

	/**
	 * @return the inactive
	 */
	public String getInactive() {
		return inactive;
	}

	/**
	 * @param inactive
	 *            the inactive to set
	 */
	public void setInactive(String inactive) {
		this.inactive = inactive;
	}

	@Override
	public String toString() {
		// Fields are written in the same order that setDBInstanceData reads them, joined by '|'.
		// The output reads back only when the flag is false; otherwise the two times come out as
		// MM/dd/yy text rather than milliseconds. Null fields are written as "null".
		StringBuffer td = new StringBuffer();
		char seperate = '|';
		td.append(instanceName).append(seperate);
		td.append(instanceDisplayName).append(seperate);
		td.append(instanceDescription).append(seperate);
		td.append(instanceType).append(seperate);
		td.append(instanceId).append(seperate);
		td.append(serverId).append(seperate);
		td.append(tierId).append(seperate);
		td.append(userName).append(seperate);
		td.append(password).append(seperate);
		td.append(appName).append(seperate);
		td.append(bciPort).append(seperate);
		td.append(jmxPort).append(seperate);
		td.append(javaVersion).append(seperate);
		td.append(jvmType).append(seperate);
		td.append(searchPattern).append(seperate);
		td.append(gcFileName).append(seperate);
		td.append(discoveryTime).append(seperate);

		// When the flag is set, "0" and "NA" are printed as is, and a non-numeric value becomes
		// "NA".
		if (isDateConverttoDate)
			td.append(changeMillisecTODateTime(lastConTime))
					.append(seperate);
		else
			td.append(lastConTime).append(seperate);
		if (isDateConverttoDate)
			td.append(changeMillisecTODateTime(lastDisConTime)).append(
					seperate);
		else
			td.append(lastDisConTime).append(seperate);
		// instUsedBy is last and gets no trailing separator, so a full record has 21 fields.
		td.append(inactive).append(seperate);
		td.append(instUsedBy);
		return td.toString();
	}

	/**
	 * The split pattern escapes '|' because String.split takes a regex. The input must have at
	 * least 16 fields; fields 16 to 20 are read only when all 21 are there. Fewer fields, a
	 * non-integer id, or null data returns false. Fields assigned before the failure keep their
	 * new values. Trailing empty fields are dropped by split, which lowers the count.
	 */
	public boolean setDBInstanceData(String data) {
		try {
			// Split the data by thier index value and set to the Instance object
 			String[] values = data.split("\\|");
			instanceName = values[0];
			instanceDisplayName = values[1];
			instanceDescription = values[2];
			instanceType = values[3];
			instanceId = Integer.parseInt(values[4]);
			serverId = Integer.parseInt(values[5]);
			tierId = Integer.parseInt(values[6]);
			userName = values[7];
			password = values[8];
			appName = values[9];
			bciPort = values[10];
			jmxPort = values[11];
			javaVersion = values[12];
			jvmType = values[13];
			searchPattern = values[14];
			gcFileName = values[15];
 			// Fields 16 to 20 are read together, only when the line has all 21 fields.
 			if (values.length > 20){
				discoveryTime = values[16];
				lastConTime = values[17];
				lastDisConTime = values[18];
				inactive = values[19];
				instUsedBy = values[20];
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	public String changeDateTimeToMillisec(String dateTimeValue) {
		Log.debugLogAlways("Instance", "changeDateTimeToMillisecond", "", "",
				"Flag = " + isDateConverttoDate);
		Log.debugLogAlways("Instance", "changeDateTimeToMillisecond", "", "",
				"Date time value = " + dateTimeValue);
		// A null argument throws NullPointerException because equals is called on it.
		if (!dateTimeValue.equals("NA")) {
			// A new formatter is made on each call because a SimpleDateFormat instance must not be
			// shared across threads. Parsing uses the default time zone, and "yy" is placed within
			// 80 years before and 20 years after now.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
			try {
				String millsecondValue = "" + format.parse(dateTimeValue).getTime();
				return millsecondValue;
			} catch (ParseException exception) {
				Log.errorLog("Instance", "changeDateTimeToMillisecond", "", "",
						"Exception in converting date to millisecond  = "
								+ exception);
				// Unparseable text becomes "NA" rather than being passed through.
				return "NA";
			}
		} else {
			return dateTimeValue;
		}
	}

	/**
	 * Inverse of changeDateTimeToMillisec, also in the default time zone. For example, "1000" in a
	 * UTC zone gives "01/01/70 00:00:01".
	 */
	public String changeMillisecTODateTime(String millisecondValue) {
		Log.debugLogAlways("Instance", "changeMillisecTODateTime", "", "",
				"Flag = " + isDateConverttoDate);
		Log.debugLogAlways("Instance", "changeMillisecTODateTime", "", "",
				"Date value in millisecond = " + millisecondValue);
		// "0" is returned unchanged, so an unset time is not shown as the epoch.
		if (!millisecondValue.equals("0") && !millisecondValue.equals(0)) {
			if (!millisecondValue.equals("NA")) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM/dd/yy HH:mm:ss");
				try {
					String DateFormatted = dateFormat.format(Long.parseLong(millisecondValue));
					Log.debugLogAlways("Instance",
							"changeMillisecTODateTime", "", "",
							"DateFormatted = " + DateFormatted);
					return DateFormatted;
				} catch (NumberFormatException exception) {
					Log.errorLog("Instance", "changeMillisecTODateTime", "",
							"", "Exception in converting millisecond to date = "
									+ exception);
					return "NA";
				}
			} else {
				return millisecondValue;
			}
		} else {
			return millisecondValue;
		}
	}
}
