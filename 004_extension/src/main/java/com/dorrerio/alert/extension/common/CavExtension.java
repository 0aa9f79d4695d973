package com.dorrerio.alert.extension.common;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.dorrerio.alert.extension.interfaces.AlertExtensionInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base extension whose alert hooks return null. Subclasses override process or
 * processMultiCondition and can load their settings with readConfigurationFile.
 */
public class CavExtension implements AlertExtensionInterface
{
	private static final Logger logger = LogManager.getLogger(CavExtension.class);
	
	/**
	 * Severity codes run NORMAL 0, MINOR 1, MAJOR 2, CRITICAL 3, with 4 and 5 after them. These
	 * match CavExtensionConstants.SEVERITY_NUMERIC.
	 */
	public static final byte NORMAL = 0;
	public static final byte MAJOR = 2;
	public static final byte CRITICAL = 3;
	public static final byte MINOR = 1;
	public static final byte ALL_SEVERITY = 4;
	public static final byte ALL_INCREASING_CRITICALLY = 5;
	
	public static final byte OPENED_STATE = 1;
	public static final byte RESOLVED_STATE = 2;

	/**
	 * This method use to read configuration file.
	 * 
	 * @param fileName path of the JSON configuration file
	 * @return parsed configuration, or an empty object if it could not be read
	 */
	public JsonObject readConfigurationFile(String fileName)
	{
		JsonObject config = null;
		try
		{
			File configFile = new File(fileName);
			
			// A missing file is not treated as an error and yields an empty object.
			if (!configFile.exists())
			{
				logger.info("Config file not present at {}", fileName);
				return new JsonObject();
			}
			
			FileInputStream configStream = new FileInputStream(configFile);
			byte[] data = new byte[configStream.available()];
	
			configStream.read(data);
			configStream.close();
			String configData = new String(data);
	
			// Malformed JSON, or a top level that is not an object, throws from Gson here and is
			// not caught by the handlers below.
			config = new JsonParser().parse(configData).getAsJsonObject();
			logger.debug("config : {}", config);
		}
		catch (FileNotFoundException e)
		{
			logger.error("File Not Found at path {}", fileName, e);
		}
		catch (IOException e)
		{
			logger.error("Unable to read config file at path {}", fileName, e);
		}
		// Reached after a caught I/O error, so callers get an empty object rather than null.
		if (config == null)
			config = new JsonObject();
		return config;
	}
	
	
	/**
	 * This method is used to execute the extension.
	 */
	@Override
	public Object process(Alert alertObj)
	{
		logger.info("Please override this method to execute extension.");
		return null;
	}
	
	/**
	 * This method is used to execute the extension.
	 */
	@Override
	public Object processMultiCondition(MultiConditionAlert multiConditionObj)
	{
		return null;
	}
}
