/*
 * Keeps key/value data in properties files under the extension directory: each method reloads the
 * named file, sets keys taken from a JSON response or from event and config data, then writes the
 * whole set back. A ThreadLocal gives each thread its own instance, so the loaded Properties and
 * file path are per thread, while a static lock serialises the load-and-store in three writing
 * methods. Two helpers search nested JSON for a field by name. Failures in the file methods are
 * logged, not thrown.
 */
package com.dorrerio.alert.extension.config.dto;

import com.dorrerio.alert.event.dto.ActiveEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProperties {
	private final static Logger logger = LogManager.getLogger(FileProperties.class);
	/**
	 * Set by loadProperties and reused by each caller's store step, so every write goes to the
	 * file most recently loaded on this thread.
	 */
	private String logFilePath = null;
	private Properties properties = null;
	/**
	 * Static, so it is shared by every thread's instance and orders their file rewrites.
	 */
	private static final Object FILE_LOCK = new Object();

	private static ThreadLocal<FileProperties> fileProperties = new ThreadLocal<FileProperties>() {
		@Override
		protected FileProperties initialValue() {
			return new FileProperties();
		}
	};

	private FileProperties() {
	}

	public static FileProperties getInstance() {
		return fileProperties.get();
	}

	/**
	 * tokenRes entries are handled in iteration order, so the expiry name must come before the
	 * unit and the flag for the parsed value to be scaled and stored; e.g. expires_in of 3600 with
	 * unit 1 becomes 3600000 ms, with unit 2 it becomes 216000000.
	 */
	public void appendAlertInFile(String tokenFileName, JsonObject authResponse, JsonObject tokenRes) {
		synchronized (FILE_LOCK) {
		try {
			loadProperties(tokenFileName);
			long tokenExpTime = 0;
			String tokenExpiryName = "expires_in";
			String responseTimeName = "response_time";
			for (Map.Entry<String, JsonElement> tokenResEntry : tokenRes.entrySet()) {
				// The entry's value names a field in authResponse; that same name becomes the
				// property key and the field's text the property value.
				if (tokenResEntry.getKey().equals("accessTokenName")) {
					properties.setProperty(tokenResEntry.getValue().getAsString(),
							authResponse.get(tokenResEntry.getValue().getAsString()).getAsString());
				}
				// If authResponse lacks the field, tokenExpTime stays 0, but the custom name is
				// still used for the stored expiry.
				if (tokenResEntry.getKey().equals("tokenExpiryName")) {
					tokenExpiryName = tokenResEntry.getValue().getAsString();
					if (authResponse.get(tokenResEntry.getValue().getAsString()) != null)
						tokenExpTime = Long.parseLong(authResponse.get(tokenResEntry.getValue().getAsString()).getAsString());
				}
				// Unit codes 1 to 5 scale seconds, minutes, hours, days or 365-day years to
				// milliseconds; any other code leaves the value unchanged.
				if (tokenResEntry.getKey().equals("tokenExpiryUnit")) {
					if (tokenResEntry.getValue().getAsInt() == 1) {
						tokenExpTime = tokenExpTime * 1000;
					} else if (tokenResEntry.getValue().getAsInt() == 2) {
						tokenExpTime = tokenExpTime * 60 * 1000;
					} else if (tokenResEntry.getValue().getAsInt() == 3) {
						tokenExpTime = tokenExpTime * 60 * 60 * 1000;
					} else if (tokenResEntry.getValue().getAsInt() == 4) {
						tokenExpTime = tokenExpTime * 24 * 60 * 60 * 1000;
					} else if (tokenResEntry.getValue().getAsInt() == 5) {
						tokenExpTime = tokenExpTime * 365 * 24 * 60 * 60 * 1000;
					}
				}
				// A flag of 0 stores the value minus the current time in milliseconds; any other
				// flag stores the scaled value as is.
				if (tokenResEntry.getKey().equals("tokenExpiryTime")) {
					if (tokenResEntry.getValue().getAsInt() == 0) {
						properties.setProperty(tokenExpiryName, tokenExpTime - System.currentTimeMillis() + "");
					} else {
						properties.setProperty(tokenExpiryName, tokenExpTime + "");
					}
				}
				if (tokenResEntry.getKey().equals("tokenExpiredRespnseTime")) {
					responseTimeName = tokenResEntry.getValue().getAsString();
				}
				// Written on every entry, so the current time goes under response_time until the
				// custom name is read, and under that name afterwards.
				properties.setProperty(responseTimeName, System.currentTimeMillis() + "");
			}
			FileOutputStream outStream = new FileOutputStream(logFilePath);
			properties.store(outStream, "Properties");
			outStream.close();
		} catch (Exception e) {
			logger.error("Exception in writing in file : {}", logFilePath, e);
		}
		}
	}

	/**
	 * Starts from an empty set on each call and creates the file if absent, so a missing file
	 * loads as no keys; errors are only logged.
	 */
	public void loadProperties(String fileName) {
		try {
			if (properties == null) {
				properties = new Properties();
			} else {
				properties.clear();
			}
			logFilePath = ExtensionsUtility.getExtensionPath() + "/" + fileName;
			File file = new File(logFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream inputStream = new FileInputStream(logFilePath);
			properties.load(inputStream);
			logger.debug("After loading of file {}, and property count is : {}", logFilePath, properties.size());
			inputStream.close();
		} catch (Exception e) {
			logger.error("Exception in loading :", e);
		}
	}

	/**
	 * Rereads the file on each call and returns null when the key is absent.
	 */
	public String getAccessProperty(String fileName, String key) {
		try {
			loadProperties(fileName);
			return properties.getProperty(key);
		} catch (Exception e) {
			logger.error("Exception in loading :", e);
		}
		return null;
	}

	/**
	 * A nested-object entry has a key of the form name or name:field; with a field, lookups go
	 * into that child object of responseBodyObj. A missing field throws, ending the loop in the
	 * catch before the file is written.
	 */
	public void appendAlertIdAndIncedentKeyInFile(ActiveEvent activeEvent, String fileName, JsonObject responseBodyObj, JsonObject serverRes) {
		try {
			loadProperties(fileName);
			String propertyKey = null;
			Object propertyValue = null;
			for (Map.Entry<String, JsonElement> serverResEntry : serverRes.entrySet()) {
				if (serverResEntry.getValue() instanceof JsonObject) {
					String[] keys = serverResEntry.getKey().split(":");
					propertyKey = keys[0];
					// Only the last inner entry's lookup is kept as the value for this key.
					for (Map.Entry<String, JsonElement> serverResEntrys : serverResEntry.getValue().getAsJsonObject().entrySet()) {
						if (keys.length > 1) {
							propertyValue = responseBodyObj.get(keys[1]).getAsJsonObject().get(serverResEntrys.getValue().getAsString()).getAsString();
						} else {
							propertyValue = responseBodyObj.get(serverResEntrys.getValue().getAsString()).getAsString();
						}
					}
				} else {
					propertyKey = serverResEntry.getKey();
					propertyValue = responseBodyObj.get(serverResEntry.getValue().getAsString()).getAsString();
				}
				properties.setProperty(String.valueOf(ExtensionsUtility.getReplacement(propertyKey, activeEvent)), (String) propertyValue);
			}
			FileOutputStream outStream = new FileOutputStream(logFilePath);
			properties.store(outStream, "Properties");
			outStream.close();
		} catch (Exception e) {
			logger.error("Exception in writing in file: {}", logFilePath, e);
		}
	}

	/**
	 * Records usage under keys of the form replaced $a_id, then &&, config id and &&AppUsedFor or
	 * &&VarUsedFor; a value of -1 skips that key.
	 */
	public void addAndUpdatePropertiFiles(ExtensionConfig config, byte appUsedFor, byte varUsedFor, ActiveEvent alertObj, String fileName) {
		synchronized (FILE_LOCK) {
		try {
			loadProperties(fileName);
			if (appUsedFor != -1) {
				properties.setProperty(String.valueOf(ExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + config.getId() + "&&AppUsedFor",
						appUsedFor + "");
			}
			if (varUsedFor != -1) {
				properties.setProperty(String.valueOf(ExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + config.getId() + "&&VarUsedFor",
						varUsedFor + "");
			}
			FileOutputStream outStream = new FileOutputStream(logFilePath);
			properties.store(outStream, "Properties");
			outStream.close();
		} catch (Exception e) {
			logger.error("Exception in writing in file: {}", logFilePath, e);
		}
		}
	}

	/**
	 * Each serverRes value names a field found anywhere in responseBodyObj, then the usage keys
	 * are added, all in one locked load-and-store.
	 */
	public void appendAlertIdAndIncedentKeyInFile(ExtensionConfig config, byte appUsedFor, byte varUsedFor, ActiveEvent alertObj, String fileName,
			JsonObject responseBodyObj, JsonObject serverRes) {
		synchronized (FILE_LOCK) {
		try {
			loadProperties(fileName);
			String propertyKey = null;
			Object propertyValue = null;
			for (Map.Entry<String, JsonElement> serverResEntry : serverRes.entrySet()) {
				propertyKey = serverResEntry.getKey();
				propertyValue = getTokenDataFromMap(responseBodyObj, serverResEntry.getValue().getAsString());
				// The key is the replaced name plus "&&" and the encoded field name. A field that
				// is not found gives null and is skipped.
				if (propertyValue != null)
					properties.setProperty(String.valueOf(ExtensionsUtility.getReplacement(propertyKey, alertObj)) + "&&"
							+ ExtensionsUtility.getInCodedFormOfChars(serverResEntry.getValue().getAsString()), (String) propertyValue);
			}

			if (appUsedFor != -1) {
				properties.setProperty(String.valueOf(ExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + config.getId() + "&&AppUsedFor",
						appUsedFor + "");
			}
			if (varUsedFor != -1) {
				properties.setProperty(String.valueOf(ExtensionsUtility.getReplacement("$a_id", alertObj)) + "&&" + config.getId() + "&&VarUsedFor",
						varUsedFor + "");
			}

			FileOutputStream outStream = new FileOutputStream(logFilePath);
			properties.store(outStream, "Properties");
			outStream.close();
		} catch (Exception e) {
			logger.error("Exception in writing in file: {}", logFilePath, e);
		}
		}
	}

	/**
	 * Depth-first search over entries in order: a nested array or object is searched before the
	 * entry's own key is compared, and the first hit wins. E.g. with key id,
	 * {"a":{"id":"7"},"id":"9"} gives 7. Returns null if nothing matches.
	 */
	public String getTokenDataFromMap(JsonObject authResponse, String tokenKey) {
		String value = null;
		for (Map.Entry<String, JsonElement> jsonObjEntry : authResponse.entrySet()) {
			String key = jsonObjEntry.getKey();
			if (jsonObjEntry.getValue() instanceof JsonArray) {
				value = getTokenDataFromList((JsonArray) jsonObjEntry.getValue(), tokenKey);
			} else if (jsonObjEntry.getValue() instanceof JsonObject) {
				value = getTokenDataFromMap((JsonObject) jsonObjEntry.getValue(), tokenKey);
			}
			if ((value == null) && key.equals(tokenKey)) {
				return jsonObjEntry.getValue().getAsString();
			} else if (value != null) {
				return value;
			}
		}
		return value;
	}

	/**
	 * Searches each element that is an array or object in order, skipping plain values, and
	 * returns the first match or null.
	 */
	public String getTokenDataFromList(JsonArray array, String tokenKey) {
		String data = null;
		for (int i = 0; i < array.size(); i++) {
			Object value = array.get(i);
			if (value instanceof JsonArray) {
				data = getTokenDataFromList((JsonArray) value, tokenKey);
			} else if (value instanceof JsonObject) {
				data = getTokenDataFromMap((JsonObject) value, tokenKey);
			}
			if (data != null) {
				return data;
			}
		}
		return data;
	}
}
