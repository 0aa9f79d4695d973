package com.dorrerio.alert.config.service;

import com.dorrerio.alert.action.ExtensionSender;
import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.ManagerErrorCodes;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.dto.ConfigResponse;
import com.dorrerio.alert.config.dto.ExtensionAppConfig;
import com.dorrerio.alert.config.dto.GenericExtensionConfig;
import com.dorrerio.alert.config.processor.ConfigProcessor;
import com.dorrerio.alert.extension.config.dto.ExtensionResponse;
import com.dorrerio.alert.extension.config.dto.ExtensionsUtility;
import com.dorrerio.common.dto.Status;
import com.dorrerio.schedule.CavScheduleTaskMessage;
import com.dorrerio.schedule.processor.handler.CavScheduleProcessorHandler;
import com.dorrerio.schedule.schedule.CavSchedulePreview;
import com.dorrerio.schedule.schedule.CavScheduleStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfigServiceImpl {

	private static final Logger log = LogManager.getLogger(ConfigServiceImpl.class);

	@Autowired
	ConfigTransactionService ctService;

	@Autowired
	ConfigProcessor configProcessor;
	
	@Autowired 
	ExtensionSender extensionSender;

	/**
	 * The request is ignored.
	 */
	public ConfigResponse getConfiguration(ConfigRequest req) {
		return getConfiguration();
	}

	public <T> CavScheduleTaskMessage<T> getScheduleMap(String scheduleIds) {

		CavScheduleTaskMessage<T> cavScheduleMap = new CavScheduleTaskMessage<>();
		// LinkedHashMap keeps ids in the order they are first met. One preview can be listed under
		// several ids.
		Map<String, List<CavSchedulePreview>> map = new LinkedHashMap<>();

		// scheduleIds is matched as one whole id, not split into several.
		if (scheduleIds != null) {
			for (String scheduleId : Arrays.asList(scheduleIds)) {
				Iterator<Map.Entry<CavSchedulePreview, Set<String>>> itr = CavScheduleProcessorHandler.schedulepreviewMap.entrySet().iterator();
				while (itr.hasNext()) {
					// taking key->value present in map
					Map.Entry<CavSchedulePreview, Set<String>> previewMap = itr.next();

					// if associate scheduleId is found with CavSchedulepreview object, then put in map
					// associate CavSchedulePreview with their unique scheduleId.
					if (previewMap.getValue().contains(scheduleId)) {
						if (map.get(scheduleId) == null) {
							List<CavSchedulePreview> previewList = new ArrayList<>();
							previewList.add(previewMap.getKey());
							map.put(scheduleId, previewList);
						} else {
							map.get(scheduleId).add(previewMap.getKey());
						}
					}
				}
			}
		} else {
			// if scheduleId is not present then map each scheduleId with its associate
			// CavSchedulePreview object.
			Iterator<Map.Entry<CavSchedulePreview, Set<String>>> itr = CavScheduleProcessorHandler.schedulepreviewMap.entrySet().iterator();
			while (itr.hasNext()) {
				// taking key->value present in map
				Map.Entry<CavSchedulePreview, Set<String>> previewMap = itr.next();
				// Without an id, every id of every preview gets an entry.
				for (String scheduleId : previewMap.getValue()) {
					if (map.get(scheduleId) == null) {
						List<CavSchedulePreview> previewList = new ArrayList<>();
						previewList.add(previewMap.getKey());
						map.put(scheduleId, previewList);
					} else {
						map.get(scheduleId).add(previewMap.getKey());
					}
				}
			}
		}

		// Finally setting the object with all values.
		cavScheduleMap.setScheduleMap(map);
		cavScheduleMap.setStatus(new CavScheduleStatus(200, 200, "Today Schedule Map."));

		return cavScheduleMap;
	}

	public ConfigResponse getConfiguration() {
		// Generating the ConfigResponse
		ConfigResponse res = new ConfigResponse();

		// fetching the configuration from the database
		try {
			// PSQLException is reported with code 100 and any other failure with 119. Either way
			// the response carries no config.
			Config rules = ctService.getConfig();
			res.setConfig(rules);
		} catch (PSQLException e) {
			res.setStatus(new Status(500, ManagerErrorCodes.DB_GET_CONFIG_ERROR, ManagerErrorCodes.DB_GET_CONFIG_ERROR_MESSAGE, e.getMessage()));
			return res;
		} catch (Exception e) {
			log.error("Exception has occured in getting configuration method", e);
			res.setStatus(new Status(500, ManagerErrorCodes.ALERT_MANAGER_GENERAL_ERROR_CODE, ManagerErrorCodes.ALERT_MANAGER_GENERAL_ERROR_MESSAGE, "Exception has occured in getting configuration method" + e.getMessage()));
			return res;
		}

		res.setStatus(new Status(200, 0, "OK", "Alert Configurations loaded successfully"));
		return res;
	}

	public ConfigResponse addConfiguration(ConfigRequest req) {
		// Generating the ConfigResponse
		ConfigResponse res = new ConfigResponse();
		Config config;
		// parsing the data coming from client side and putting them 
		//into entity object to save
		try {
			config = ctService.addConfig(req);
		} catch (IllegalArgumentException e) {
			res.setStatus(new Status(500, ManagerErrorCodes.DB_APPLY_CONFIG_ERROR, ManagerErrorCodes.DB_APPLY_CONFIG_ERROR_MESSAGE, e.getMessage()));
			return res;
		} catch (Exception e) {
			log.error("Exception has occured in addConfiguration method", e);
			res.setStatus(new Status(500, ManagerErrorCodes.ALERT_MANAGER_GENERAL_ERROR_CODE, ManagerErrorCodes.ALERT_MANAGER_GENERAL_ERROR_MESSAGE, "Exception has occured in addConfiguration method" + e.getMessage()));
			return res;
		}

		res.setConfig(config);
		res.setStatus(new Status(200, 0, "OK", "Configuration Added Successfully and saved in Database"));

		// Extension files are updated only after the save succeeds. A failure there is only logged
		// and leaves the success status as it is.
		if(config.getExtension() != null) {

			//calling this method to update each extension's config.json file with the settings specified in UI
			updateExtensionConfigBasedOnUserConfig(config);
		}
		return res;
	}

	public ConfigResponse updateConfiguration(ConfigRequest req) {
		// Generating the ConfigResponse
		ConfigResponse res = new ConfigResponse();
		
		// Read before the patch is applied, so the patch base and the prev* values copied below
		// both come from the stored config, not from the request.
		ConfigResponse oldConfigRes = getConfiguration();


		if(req.getUpdate()!=null){
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			JsonObject originalJson = gson.toJsonTree(oldConfigRes).getAsJsonObject();
			JsonObject patchJson = gson.toJsonTree(req.getUpdate()).getAsJsonObject();

			try {
				// Only the "config" member of the serialized response is patched. The merged tree
				// replaces req's config entirely.
				JsonObject patchedJson = patchJson(originalJson.get("config").getAsJsonObject(), patchJson);

				 Config updatedConfig = gson.fromJson(patchedJson,Config.class);
				 req.setConfig(updatedConfig);
			} catch (IllegalArgumentException e) {
				res.setStatus(new Status(400, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR_MESSAGE, e.getMessage()));
				return res;
			} catch (Exception e) {
				res.setStatus(new Status(500, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR_MESSAGE, e.getMessage()));
				return res;
			}
		}
		// setting previous value of some of the field in config
		if (oldConfigRes.getConfig() == null) {
			res.setStatus(new Status(500, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR_MESSAGE, "Stored configuration is not available"));
			return res;
		}

		req.getConfig().setPrevEnable(oldConfigRes.getConfig().isEnable());
		req.getConfig().setPrevClearEvent(oldConfigRes.getConfig().isClearEvent());
		req.getConfig().setPrevClearRestEvent(oldConfigRes.getConfig().isClearRestEvent());
		req.getConfig().setPrevClearRestEventOnInterval(oldConfigRes.getConfig().isClearRestEventOnInterval());
		req.getConfig().setPrevClearRestEventInterval(oldConfigRes.getConfig().getClearRestEventInterval());

		// parsing the data coming from client side and putting them 
		//into entity object to update
		Config config;
		try { 
			config = ctService.updateConfig(req);
		} catch (IllegalArgumentException e) {
			res.setStatus(new Status(500, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR, ManagerErrorCodes.DB_UPDATE_CONFIG_ERROR_MESSAGE, e.getMessage()));
			return res;
		} catch (Exception e) {
			log.error("Exception has occured in updateConfiguration method", e);
			res.setStatus(new Status(500, ManagerErrorCodes.ALERT_MANAGER_GENERAL_ERROR_CODE, ManagerErrorCodes.ALERT_MANAGER_GENERAL_ERROR_MESSAGE, "Exception has occured in updateConfiguration method" + e.getMessage()));
			return res;
		}
		res.setConfig(config);
		res.setStatus(new Status(200, 0, "OK", "Configuration updated Successfully and saved in Database"));
		if(config.getExtension() != null) {

			//calling this method to update each extension's config.json file with the settings specified in UI
			updateExtensionConfigBasedOnUserConfig(config);
		}
		return res;
	}

	/**
	 * Each extension's file is read, merged with the user values and written back. One extension
	 * failing does not stop the others.
	 */
	public void updateExtensionConfigBasedOnUserConfig(Config config) {

		Map<String, GenericExtensionConfig> userConfigExtension = config.getExtension();

		Iterator<String> extensionItr = userConfigExtension.keySet().iterator();

		while (extensionItr.hasNext()) {

			String extensionName = extensionItr.next();

			getUpdateExtensionConfigBasedOnUserConfig(userConfigExtension.get(extensionName), extensionName,true);
		}
	}

	/**
	 * Any failure, including the path check, is logged and yields null. With needToSave false the
	 * file is only read, never written.
	 */
	public GenericExtensionConfig getUpdateExtensionConfigBasedOnUserConfig(GenericExtensionConfig userExtensionConfig, String extensionName,boolean needToSave) {

		try {
			log.debug("extensionName: {}, needToSave: {}, userExtensionConfig is: {}",extensionName,needToSave,userExtensionConfig);

			String baseDir = new StringBuffer().append(ExtensionsUtility.getWorkPath()).append("/").append("webapps").append("/").append("sys").append("/").append("CavExtensionsConfig").toString();
			String filePath = new StringBuffer().append(baseDir).append("/").append(extensionName).append("/").append("config.json").toString();

			// the extension config file must stay inside the extensions config folder
			Path basePath = Paths.get(baseDir).toAbsolutePath().normalize();
			// Normalizing resolves "..", so an extensionName such as "../x" lands outside
			// CavExtensionsConfig and is rejected before any file is read.
			if (!Paths.get(filePath).toAbsolutePath().normalize().startsWith(basePath)) {
				throw new IllegalArgumentException("Invalid extension name: " + extensionName);
			}

			// read file from server
			GenericExtensionConfig extensionConfig = CommonUtility.readJsonFileAndMapToClass(new GenericExtensionConfig(), filePath);
			log.debug("extensionConfig read from filePath is : {} , and output is : {}", filePath, extensionConfig);

			// updating file with user config
			updateMicrosoftTeamsAppChannels(extensionConfig, userExtensionConfig);
			log.debug("updated extensionConfig : {}", extensionConfig);

			// writing the updated config back to the file on server
			if(needToSave)
				CommonUtility.writeDataByExcludingFieldsWithNullValue(extensionConfig, filePath);

			return extensionConfig;

		} catch (Exception e) {
			log.error("Exception has occured while update Extension Configuration Based On User Config of {}: ", extensionName, e);
		}
		return null;
	}

	/**
	 * Merges user settings into the config read from file. Only non-null user values overwrite, so
	 * an absent field keeps the file's value.
	 */
	private static void updateMicrosoftTeamsAppChannels(GenericExtensionConfig genericExtensionConfig, GenericExtensionConfig userExtensionConfig) {

		// copy only the values the user has set into the extension config
		if(userExtensionConfig.getProtocol() != null) {
			genericExtensionConfig.setProtocol(userExtensionConfig.getProtocol());
		}

		if (userExtensionConfig.getHostName() != null) {
			genericExtensionConfig.setHostName(userExtensionConfig.getHostName());
		}

		if(userExtensionConfig.getApiVersion() != null ) {
			genericExtensionConfig.setApiVersion(userExtensionConfig.getApiVersion());
		}

		if(userExtensionConfig.getDefault_msg_format_newline_tag() != null) {
			genericExtensionConfig.setDefault_msg_format_newline_tag(userExtensionConfig.getDefault_msg_format_newline_tag());
		}

		//here user sent all the default_msg_format_value_as_urlencoded value as false, so it will reset it
		//only when user send the data(true), because we are getting only boolean value from UI. whether it is
		// true or false, by default it will false so, when false it will not enter in this request and not 
		//reset it.
		if(userExtensionConfig.isDefault_msg_format_value_as_urlencoded()) {
			genericExtensionConfig.setDefault_msg_format_value_as_urlencoded(userExtensionConfig.isDefault_msg_format_value_as_urlencoded());
		}

		// App entries are matched by position. The file's entry at index i receives the user's
		// entry at index i.
		if(userExtensionConfig.getAppConfig() != null) { 	//if null then no value selected by user so we will reset it

			int appConfigIdx = 0; //this will contains number of end of the loop and it will contains extra app in ext. config
			int appConfigSize = genericExtensionConfig.getAppConfig().size();
			Iterator<ExtensionAppConfig> appConfigItr = userExtensionConfig.getAppConfig().iterator();
			while(appConfigItr.hasNext()) {
				// appConfigSize is fixed before the loop. Once the user sends more apps than the
				// file holds, every later slot is a new entry cloned from the one before it.
				ExtensionAppConfig extensionAppConfig = appConfigIdx < appConfigSize? genericExtensionConfig.getAppConfig().get(appConfigIdx):null;
				if(extensionAppConfig == null) { //i.e not found any app in ext config.

					extensionAppConfig = getUpdatedExtensionAppConfig(genericExtensionConfig, appConfigIdx);
				}

				ExtensionAppConfig exAppConfigItem = appConfigItr.next();
				extensionAppConfig.setId(exAppConfigItem.getId());
				extensionAppConfig.setKey(exAppConfigItem.getKey());
				extensionAppConfig.setApp_used_for(exAppConfigItem.getApp_used_for());

				Map<String, String> genPath_VarMap = extensionAppConfig.getPath_variable();

				/* it will check for getPath_variable having value or not, if having data then in built var will 
				   not present while user has selected channel and set label, either this will not be null.
				   it will help when user directly set empty channel and lable then it won't reset it for channel
				   and lable path in ext config file 
				   also it will check the user channelId and its corresponding label name if both available then will 
				   set it, if any of them not found then it will set nothing in ext config for corresponding channel
				   and lable.	
				*/	
				if(exAppConfigItem.getPath_variable() != null && genPath_VarMap != null) {

					Iterator<Map.Entry<String, String>> pathVarIterator = exAppConfigItem.getPath_variable().entrySet().iterator();

					while(pathVarIterator.hasNext()) {

						Map.Entry<String, String> pathVarEntry = pathVarIterator.next();

						// Only path variables already present in the file are overwritten. New
						// keys from the user are ignored.
						if(pathVarEntry != null && genPath_VarMap.get(pathVarEntry.getKey()) != null) { //it will check the user sended cahnnelId in ext config or not, 
							genPath_VarMap.put(pathVarEntry.getKey(), pathVarEntry.getValue());			// if not there, then there will be nothing
						}
					}
				}
				appConfigIdx += 1;
			}

			// Removal runs from the end so the remaining indices stay valid. Example: the file has
			// 3 apps and the user sends 1, so indices 2 and then 1 are removed.
			if(appConfigSize > appConfigIdx) {	//this will truncate the extra app data in ext config which remains because the data send by user is less.
				for(int idx = (appConfigSize - 1); idx >= appConfigIdx; idx--) {

					genericExtensionConfig.getAppConfig().remove(idx);	//it will remove extra unused appConfigData in ext config
				}
			}
		}
	}

	private static ExtensionAppConfig getUpdatedExtensionAppConfig(GenericExtensionConfig genericExtensionConfig, int appConfigIdx) {

		// Needs an entry at appConfigIdx-1. When the file has no app entries, index -1 throws and
		// the caller returns null.
		ExtensionAppConfig extensionAppConfig = genericExtensionConfig.getAppConfig().get(appConfigIdx-1).copyExtensionAppConfig();
		genericExtensionConfig.getAppConfig().add(extensionAppConfig);

		return extensionAppConfig;
	}

	/**
	 * Tests each extension without saving its file. The status is overwritten on each pass, so
	 * with several extensions the last one decides the result.
	 */
	public ConfigResponse extensionTest(Map<String, GenericExtensionConfig> userConfigExtension) {

		// Generating the ConfigResponse
		ConfigResponse res = new ConfigResponse();
		Iterator<String> extensionItr;

		try {

			extensionItr = userConfigExtension.keySet().iterator();

			while(extensionItr.hasNext()) {

				String extensionName = extensionItr.next();

				ActionType actionType = new ActionType();
				actionType.setExtensionName(extensionName);

				GenericExtensionConfig userExtensionConfig = userConfigExtension.get(extensionName);

				Iterator<ExtensionAppConfig> appConfigItr = userExtensionConfig.getAppConfig().iterator();
				List<Object> keys = new ArrayList<>();

				while(appConfigItr.hasNext()) {

					ExtensionAppConfig appConfig = appConfigItr.next();
					if(appConfig.getKey() != null)
						keys.add(appConfig.getKey());
				}

				// A null return here fails on the next line and is reported through the outer
				// catch as 500.
				GenericExtensionConfig updatedUserExtensionConfig = getUpdateExtensionConfigBasedOnUserConfig(userExtensionConfig, extensionName,false);

				updatedUserExtensionConfig.setMsgContentType(4); //setting contant type to 4 for extension 
				actionType.setExtensionKeys(keys);		//user sended app name for this extension
				extensionSender.setAction(actionType);

				JsonObject config = new JsonParser().parse(new GsonBuilder().disableHtmlEscaping().create().toJson(updatedUserExtensionConfig)).getAsJsonObject();
				ArrayList<ExtensionResponse> response = extensionSender.mapExtensionConfiguration(config,null);
			
				// Only the first response is examined. An empty list throws and ends up in the
				// outer catch.
				if(response.get(0) != null) {

					if(response.get(0).getResponseCode() == 500) //extension gives 500 responseCode if it has error like 400, BadRequest
						res.setStatus(new Status(500, 500, response.get(0).getErrorMessage().toString(), "Exception occured due to some server side error"));
					else if(response.get(0).getResponseCode() == 200 || response.get(0).getResponseCode() == 201 || response.get(0).getResponseCode() == 202){
						// 200, 201 and 202 all count as success.
						res.setStatus(new Status(200, response.get(0).getResponseCode(), "Test Extension of "+ extensionName +" successfully done.", "Test Extension of "+ extensionName +" successfully done."));
					}
					else {
						//this responseCode may will contains 403 or anything, typecasting to JsonObject because it will get JsonObject response from extension
						JsonObject jsonObject = new JsonParser().parse(response.get(0).getResponse().toString()).getAsJsonObject();
						// For other codes, the response body must be a JSON object with a string
						// "data" member.
						String msg = jsonObject.get("data").getAsString();
						res.setStatus(new Status(response.get(0).getResponseCode(), response.get(0).getResponseCode(), msg, msg));
						if(msg == null || msg.equals("")) {

							res.getStatus().setMsg("Unable to get a valid response from "+extensionName);
							res.getStatus().setDetailedMsg("Unable to get a valid response from "+extensionName);
						}
					}
				}
				else {
					log.error("Error occur while testing extension: {}", response);
					res.setStatus(new Status(500, 500, "Error occur while testing extension.", ""));
				}
			}
		} catch (Exception e) {
			log.error("Error occur while testing extension: ", e);
			res.setStatus(new Status(500, 500, "Error occur while testing extension.", e.getMessage()));
			return res;
		}

		return res;
	}
	
	/**
	 * Merges patch into original in place and returns original. Nested objects are merged key by
	 * key. Any other value, including arrays and nulls, replaces the old value whole. Example:
	 * original {"a":{"b":1,"c":2}} with patch {"a":{"b":5}} gives {"a":{"b":5,"c":2}}.
	 */
	public static JsonObject patchJson(JsonObject original, JsonObject patch) {
        for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
            String key = entry.getKey();
            JsonElement patchValue = entry.getValue();
            // Every key in the patch, at every depth, must already exist in original. An unknown
            // key throws IllegalArgumentException, which updateConfiguration reports as 400.
            if (!original.has(key)) {
                throw new IllegalArgumentException("Invalid configuration in the request: the key '" + key + "' is not valid.");
            }

            JsonElement originalValue = original.get(key);
            if (originalValue.isJsonObject() && patchValue.isJsonObject()) {
                patchJson(originalValue.getAsJsonObject(), patchValue.getAsJsonObject());
            } else {
                original.add(key, patchValue);
            }
        }
        return original;
    }
}
