/*
 * Turns active alert events into outbound notifications and, separately, into HTTP calls driven by
 * a JSON extension configuration. call() resolves a fixed table of placeholder templates against
 * each event with ExtensionsUtility.getReplacement, adds tag and contextual-analysis maps, and
 * passes one map per event to SendNotification. mapExtensionConfiguration walks the configuration
 * keys in their JSON order: connection fields feed createRequestURL, tokenConfig makes
 * generateAccessToken refresh and store tokens, and default_msg_format builds a message. Each
 * appConfig element that is not skipped then becomes one OkHttp request, and selected response
 * values are written through FileProperties for later "#" lookups. The fields events, action and
 * actionName must be set through the setters before either path runs.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventConditions;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.extension.config.dto.ExtensionConfig;
import com.dorrerio.alert.extension.config.dto.ExtensionRequest;
import com.dorrerio.alert.extension.config.dto.ExtensionResponse;
import com.dorrerio.alert.extension.config.dto.ExtensionsUtility;
import com.dorrerio.alert.extension.config.dto.FileProperties;
import com.dorrerio.alert.plugins.processor.ContextualAnalysisProcessor;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.GraphMeasure;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.alert.rule.dto.ThresholdType;
import com.dorrerio.common.dto.Cctx;
import com.dorrerio.extension.enums.ExtensionEventID;
import com.dorrerio.extension.sendNotification.SendNotification;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import pac1.Bean.ExecutionDateTime;

/**
 * This class is defined to send events to extensions. 
 *
 */
@Component
@Scope("prototype")
public class ExtensionSender implements ActionProvider
{

	private static final Logger logger = LogManager.getLogger(ExtensionSender.class);
	/**
	 * Built once when the instance is created, so the timezone entry is captured at construction
	 * time rather than at send time; the other values are templates that call() resolves per
	 * event.
	 */
	private final Map<String, Object> alertParamMap = getAlertParamMap();
	
	/**
	 * Set by setEvent and read both by call() and by the message-content-type 3 branch of
	 * mapExtensionConfiguration, which uses every event in this list and not only the one passed
	 * in.
	 */
	private List<ActiveEvent> events;
	/**
	 * Supplies the notification settings used in call() and the allowed extension keys checked for
	 * each appConfig element, so it must be set before either runs.
	 */
	private ActionType action;
	private String actionName;
	
	/**
	 * Injected by Spring; an instance built with new, as in main, leaves it null.
	 */
	@Autowired
	  ContextualAnalysisProcessor contextualAnalysisProcessor;
	
	/**
	 * Each key becomes a payload key in the notification map. Each value is a template that
	 * ExtensionsUtility.getReplacement resolves against one event, except timezone, which is
	 * already a literal zone string.
	 */
	private Map<String, Object> getAlertParamMap()
	{
		// A HashMap, so the order of keys in the resulting payload is not fixed.
		Map<String, Object> alertParamMap = new HashMap<>();
		//put event/alert level parameters map here. Value should be supported by ExtensionsUtility.getReplacement method
		alertParamMap.put("severity", "$severity");// alert severity
		alertParamMap.put("rule_name", "$r_name");// used rule name
		alertParamMap.put("subject", "$indices");// subject string
		alertParamMap.put("event_time", "$a_time");// time when event occur
		alertParamMap.put("conditions", "$c_info");// condition information
		alertParamMap.put("rule_msg", "$r_msg");// rule message
		alertParamMap.put("rule_desc", "$r_desc");// rule description
		alertParamMap.put("exp", "$exp");// rule expression
		alertParamMap.put("event_time_range", "$at_range");// Event Time range
		alertParamMap.put("status", "$a_status");// Event status
		alertParamMap.put("value", "$d_a_value");// Event Current value
		alertParamMap.put("timezone", ExecutionDateTime.getSystemTimeZoneInStr());// system time zone
		alertParamMap.put("alert_id", "$a_id");// alert ID
		alertParamMap.put("nd_ip", "$nd_ip");// NetDiagnostics IP
		alertParamMap.put("rule_id", "$r_id");// Rule ID
		
		return alertParamMap;
	}

	/**
	 * Returns null on every path, because extRes is never assigned. The work is done as a side
	 * effect through one SendNotification call per event, bracketed by two history entries.
	 */
	@Override
	public String call()
	{
		String extRes = null;
		// Written before any send. actionCompleted is reached even when events is null, but not if
		// a send throws.
		actionStarted();
		logger.debug("@@Going to send Action {} ,  eventsName {} ",action,actionName);
		if(events != null)
		{
			logger.debug("Going to send {} events", events.size());

			String uniqueId;
			
			//send each event in a separate notification
			for(ActiveEvent activeEvent : events)
			{
				// Identifies the notification per event and rule, for example active id 12345 and
				// rule id 7 give "12345_7".
				uniqueId = activeEvent.getActiveId() + "_" + activeEvent.getRuleId();
				// Builds a fresh map for every event, so tags and plugin entries never carry over
				// to the next event. Collectors.toMap throws NullPointerException if any
				// replacement comes back null.
				Map<String, Object> data = alertParamMap.entrySet().stream().collect(Collectors.toMap(Entry::getKey, entry -> ExtensionsUtility.getReplacement(entry.getValue().toString(), activeEvent)));
			
				// Add custom tags if any
				Map tagMap = CommonUtility.getTagsMap(activeEvent.getMetrics(), activeEvent.getRuleTags());
				// The tags key is added only for a non-empty map. Its size is read directly, so
				// getTagsMap is expected to return a map and not null.
				if(tagMap.size()>0)
				  data.put("tags", tagMap);
				
				
				// Now populate contextual analysis data if any
				Map pluginMap = contextualAnalysisProcessor.process(activeEvent);
				// The processor may return null or an empty map, and in both cases the plugin key
				// is left out.
				if (pluginMap != null && pluginMap.size()>0) {
				  data.put("plugin", pluginMap);
				  logger.debug("Contextual Analysis Plugin data : {}",pluginMap);
				}
				
				// Sends one notification for each event, under the ALERT event id and with the
				// notification settings taken from the current action.
				SendNotification.sendNotification(data, ExtensionEventID.ALERT.getEventId(), uniqueId, action.getNotification());
			}
		}	
		else
		{
			// With no event list nothing is sent, but both history entries are still written.
			logger.error("Active events are null so that not sending any extension");
		}
		
		actionCompleted();
		return extRes;
	}

	/**
	 * Processes configuration keys in their JSON order, and that order matters. protocol,
	 * hostName, hostPort and apiVersion must come before tokenConfig and appConfig, because both
	 * build their URLs from these fields when they are reached. msgContentType and the two
	 * default_msg_format_ flags must come before default_msg_format, and that must come before
	 * appConfig. The method returns one ExtensionResponse for each appConfig element that was
	 * actually sent; the first exception adds a 500 entry and returns at once.
	 */
	public ArrayList<ExtensionResponse> mapExtensionConfiguration(JsonObject config, ActiveEvent activeEvent)
	{
		ArrayList<ExtensionResponse> arrCavExtensionResponse = new ArrayList<ExtensionResponse>();
		// Collects the connection and message settings as keys are seen; later keys read what
		// earlier keys stored here.
		ExtensionRequest extRequest = new ExtensionRequest();

		for (Map.Entry<String, JsonElement> entry : config.entrySet())
		{
			String key = entry.getKey();
			JsonElement value = entry.getValue();
			if (key.equals("protocol"))
			{
				extRequest.setProtocol(value.getAsString());
			}
			else if (key.equals("hostName"))
			{
				extRequest.setHostName(value.getAsString());
			}
			else if (key.equals("hostPort"))
			{
				extRequest.setHostPort(value.getAsString());
			}
			else if (key.equals("apiVersion"))
			{
				extRequest.setApiVersion(value.getAsString());
			}
			else if (key.equals("tokenConfig"))
			{
				// The token request URL is built from whatever protocol, host, port and API
				// version were set before this key.
				generateAccessToken(value, extRequest);
			}
			else if (key.equals("msgContentType"))
			{
				// Codes 0, 2, 3 and 4 each get a branch under default_msg_format; any other code
				// builds no default message.
				extRequest.setMsgContentType(value.getAsByte());
			}
			else if (key.equals("default_msg_format_newline_tag"))
			{
				// Used only as the separator between lines of the content type 2 text message.
				extRequest.setNewLineTag(value.getAsString());
			}
			else if (key.equals("default_msg_format_value_as_urlencoded"))
			{
				// Affects only default_msg_format values; appConfig bodies are not encoded by this
				// flag.
				extRequest.setValueAsUrlencoded(value.getAsBoolean());
			}
			else if (key.equals("default_msg_format"))
			{
				// Content type 0 produces an ordered map of format key to resolved value, which
				// the body builders later serialize to JSON for $default_msg_format.
				if (extRequest.getMsgContentType() == 0)
				{
					Map<String, Object> defaultJsonMsgFormat = new LinkedHashMap<String, Object>();
					JsonObject msgFormat = value.getAsJsonObject();
					for (Entry<String, JsonElement> appConfigObj : msgFormat.entrySet())
					{
						if (extRequest.isValueAsUrlencoded())
						{
							try
							{
								// UTF-8 is a charset every Java runtime must support, so the catch
								// branch only falls back to the unencoded value.
								defaultJsonMsgFormat.put(appConfigObj.getKey(), URLEncoder.encode(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent), "UTF-8"));
							}
							catch (UnsupportedEncodingException e)
							{
								logger.error("Exception occur while converting string into URLEncoder as UTF-8 : {}", e);
								defaultJsonMsgFormat.put(appConfigObj.getKey(), ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent));
							}
						}
						else
						{
							defaultJsonMsgFormat.put(appConfigObj.getKey(), ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent));
						}
					}
					extRequest.setDefaultJsonMsgFormat(defaultJsonMsgFormat);
				}
				else if (extRequest.getMsgContentType() == 2)
				{
					// Stays null until the first entry, so the separator goes only between lines.
					// For example, entries a→x and b→y with newline tag "<br>" give "a : x<br>b :
					// y".
					StringBuilder msgBuilder = null;
					JsonObject msgFormat = value.getAsJsonObject();
					for (Entry<String, JsonElement> appConfigObj : msgFormat.entrySet())
					{
						if (msgBuilder == null)
						{
							msgBuilder = new StringBuilder();
							if (extRequest.isValueAsUrlencoded())
							{
								try
								{
									msgBuilder.append(appConfigObj.getKey()).append(" : ").append(URLEncoder.encode(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent), "UTF-8"));
								}
								catch (UnsupportedEncodingException e)
								{
									logger.error("Exception occur while converting string into URLEncoder as UTF-8 : {}", e);
									msgBuilder.append(appConfigObj.getKey()).append(" : ").append(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent));
								}
							}
							else
							{
								msgBuilder.append(appConfigObj.getKey()).append(" : ").append(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent));
							}
						}
						else
						{
							if (extRequest.isValueAsUrlencoded())
							{
								try
								{
									msgBuilder.append(extRequest.getNewLineTag()).append(appConfigObj.getKey()).append(" : ").append(URLEncoder.encode(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent), "UTF-8"));;
								}
								catch (UnsupportedEncodingException e)
								{
									logger.error("Exception occur while converting string into URLEncoder as UTF-8 : {}", e);
									msgBuilder.append(extRequest.getNewLineTag()).append(appConfigObj.getKey()).append(" : ").append(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent));;
								}
							}
							else
							{
								msgBuilder.append(extRequest.getNewLineTag()).append(appConfigObj.getKey()).append(" : ").append(ExtensionsUtility.getReplacement(appConfigObj.getValue().getAsString(), activeEvent));;
							}
						}
					}
					extRequest.setDefaultTextMsgFormat(msgBuilder.toString());
				}
				else if (extRequest.getMsgContentType() == 3)
				{
					// Content type 3 serializes an EventRequest that holds every event in this
					// sender, not only activeEvent. getRequestPayload later sends that JSON in
					// place of each appConfig body.
					EventRequest eventRequest = new EventRequest();
					ArrayList<ActiveEvent> generatedEvents = new ArrayList<>();

					// Stamps each event with the source protocol, host and port taken from system
					// properties. This changes the shared event objects themselves.
					for (ActiveEvent event : events)
					{
						event.setSourceProtocol(System.getProperty("tomcat.client.protocol"));
						event.setSourceIP(System.getProperty("tomcat.client.host"));
						event.setSourcePort(System.getProperty("tomcat.client.port"));
						generatedEvents.add(event);
					}

					Cctx cctx = new Cctx();
					// Reads the first event, so this branch needs at least one event in the list.
					cctx.setCck("alertManager." + generatedEvents.get(0).getTr());
					cctx.setProdType("NetDiagnostics");

					// A fixed op type value, together with the context built above, is what the
					// receiving side gets with the events.
					eventRequest.setOpType((short) 51);
					eventRequest.setCctx(cctx);
					eventRequest.setEvents(generatedEvents);

					extRequest.setDefaultTextMsgFormat(CommonUtility.convertTOJSON(eventRequest));
				}
				else if (extRequest.getMsgContentType() == 4)
				{
					// Content type 4 sends a fixed test text instead of event data.
					extRequest.setDefaultTextMsgFormat("Testing message from Example Corp.");
				}
			}
			else if (key.equals("appConfig"))
			{
				// Each array element describes one HTTP call. The label lets the nested entry
				// loops skip straight to the next element without adding a response.
				JsonArray app_config = value.getAsJsonArray();
				appConfigLoop:
				for (int i = 0; i < app_config.size(); i++)
				{
					ExtensionResponse cavExtensionResponse = new ExtensionResponse();
					try
					{
						// A new client is created for each element, and the URL is rebuilt from
						// the base, so path and query parts never accumulate across elements.
						OkHttpClient client = new OkHttpClient();
						Request.Builder request = new Request.Builder();

						StringBuilder requestUrl = createRequestURL(extRequest);
						JsonObject serverRes = null;
						JsonObject serverHeaderRes = null;
						ExtensionConfig reqParamDTO = new ExtensionConfig();
						JsonObject appConfigJsonObj = app_config.get(i).getAsJsonObject();
						// Set when a "#" reference in path or query resolves to a stored value,
						// meaning an earlier response for this alert was saved. A body with
						// req_type_for_update then switches from POST to PUT.
						boolean updateMethod = false;

						// A value of -1 means not set. Both values are passed to FileProperties
						// when the response is stored.
						byte appUsedFor = -1;
						byte varUsedFor = -1;

						// Stays empty when the element has no body key; the builder then keeps
						// OkHttp's default GET method.
						String reqBody = "";

						// Entry order matters here as well. id and name must come before key,
						// app_used_for, path, query, header and body, because those read
						// reqParamDTO's id and name. path_variable or query_param must come before
						// body so that updateMethod is already set.
						for (Entry<String, JsonElement> appConfigObj : appConfigJsonObj.entrySet())
						{
							String appConfigEntryKey = appConfigObj.getKey();
							JsonObject appConfigEntryValue = null;
							// Only object values are captured here; header, res, header_res and
							// the object forms of path and query read this variable.
							if (appConfigObj.getValue() instanceof JsonObject)
								appConfigEntryValue = appConfigObj.getValue().getAsJsonObject();

							if (appConfigEntryKey.equals("id"))
							{
								reqParamDTO.setId(appConfigObj.getValue().getAsInt());
							}
							else if (appConfigEntryKey.equals("name"))
							{
								reqParamDTO.setName(appConfigObj.getValue().getAsString());
							}
							else if (appConfigEntryKey.equals("key"))
							{
								String extensionkey = appConfigObj.getValue().getAsString();
								// The element is sent only if the action's extension keys contain
								// this key or the element id as text. For example, keys ["7"] with
								// id 7 pass whatever the key string is.
								if (!(action.getExtensionKeys().contains(extensionkey) || action.getExtensionKeys().contains(reqParamDTO.getId() + "")))
								{
									logger.error("not going to send event in {} for key and id : {}", action.getExtensionName(), extensionkey, reqParamDTO.getId());
									continue appConfigLoop;
								}
							}
							else if (appConfigEntryKey.equals("app_used_for"))
							{
								// A non-negative value makes the code check the stored flag named
								// activeId&&id&&AppUsedFor, for example "12345&&7&&AppUsedFor". A
								// stored value of 0 or less skips the element. With nothing
								// stored, a configured 1 records the flag through FileProperties
								// and skips the element this time.
								if (appConfigObj.getValue().getAsInt() > -1)
								{
									String usedFor = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + reqParamDTO.getId() + "&&" + "AppUsedFor");
									if (usedFor != null)
									{
										appConfigObj.getValue().getAsByte();
										// A stored value that is not a number makes parseByte
										// throw, and the outer catch turns that into a 500 result.
										byte varUsed = Byte.parseByte(usedFor);
										if (varUsed <= 0)
										{
											continue appConfigLoop;
										}
									}
									else
									{
										appUsedFor = appConfigObj.getValue().getAsByte();
										if (appUsedFor == 1)
										{
											FileProperties.getInstance().addAndUpdatePropertiFiles(reqParamDTO, appUsedFor, (byte) -1, activeEvent, reqParamDTO.getName());
											continue appConfigLoop;
										}
									}
								}
							}
							else if (appConfigEntryKey.equals("res"))
							{
								// Describes which fields of a successful response get stored
								// through FileProperties.
								serverRes = appConfigEntryValue;
							}
							else if (appConfigEntryKey.equals("header_res"))
							{
								// When present, it replaces res after the response arrives, and
								// its values are read as header names.
								serverHeaderRes = appConfigEntryValue;
							}
							else if (appConfigEntryKey.equals("path_variable"))
							{
								// In the array form, each object's entries are read in order.
								// var_used_for works like app_used_for, but break only abandons
								// the rest of the current object, and continue stops the flag
								// value from being used as a path segment.
								if (appConfigObj.getValue() instanceof JsonArray)
								{
									JsonArray pathVariableList = appConfigObj.getValue().getAsJsonArray();
									for (int idx = 0; idx < pathVariableList.size(); idx++)
									{
										JsonObject pathVariableObj = pathVariableList.get(idx).getAsJsonObject();
										for (Map.Entry<String, JsonElement> pathVariableEntry : pathVariableObj.entrySet())
										{
											String tmpKey = pathVariableEntry.getKey();

											if (tmpKey.equals("var_used_for"))
											{
												if (pathVariableEntry.getValue().getAsInt() > -1)
												{
													String usedFor = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + reqParamDTO.getId() + "&&" + "VarUsedFor");
													if (usedFor != null)
													{
														pathVariableEntry.getValue().getAsByte();
														byte varUsed = Byte.parseByte(usedFor);
														if (varUsed <= 0)
														{
															break;
														}
													}
													else
													{
														varUsedFor = pathVariableEntry.getValue().getAsByte();
														if (varUsedFor == 1)
														{
															FileProperties.getInstance().addAndUpdatePropertiFiles(reqParamDTO, (byte) -1, varUsedFor, activeEvent, reqParamDTO.getName());
															break;
														}
													}
													continue;
												}
											}
											String tmpValue = pathVariableEntry.getValue().getAsString();
											// "#name" looks up the stored value under activeId&&
											// plus the encoded name. A hit is appended as a
											// segment and sets updateMethod; a miss appends
											// nothing.
											if (tmpValue.startsWith("#"))
											{
												String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + ExtensionsUtility.getInCodedFormOfChars(tmpValue.substring(1)));
												if (incedent_key != null)
												{
													updateRequestURL(requestUrl, incedent_key);
													updateMethod = true;
												}
											}
											else
											{
												// Literal segments are appended as they are, without
												// placeholder replacement, unlike query values.
												updateRequestURL(requestUrl, tmpValue);
											}
										}
									}
								}
								else
								{
									// The object form has the same "#" handling as the array form,
									// but no var_used_for check.
									for (Map.Entry<String, JsonElement> tokenPathVariableEntry : appConfigEntryValue.entrySet())
									{
										String tmpValue = tokenPathVariableEntry.getValue().getAsString();
										if (tmpValue.startsWith("#"))
										{
											String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + ExtensionsUtility.getInCodedFormOfChars(tmpValue.substring(1)));
											if (incedent_key != null)
											{
												updateRequestURL(requestUrl, incedent_key);
												updateMethod = true;
											}
										}
										else
										{
											updateRequestURL(requestUrl, tmpValue);
										}
									}
								}
							}
							else if (appConfigEntryKey.equals("query_param"))
							{
								if (appConfigObj.getValue() instanceof JsonArray)
								{
									JsonArray queryParamList = appConfigObj.getValue().getAsJsonArray();
									// Shared by every object in the array, so only the very first
									// parameter gets "?" and all later ones get "&".
									boolean addQuery = true;
									for (int idx = 0; idx < queryParamList.size(); idx++)
									{
										JsonObject queryParameObj = queryParamList.get(idx).getAsJsonObject();
										for (Map.Entry<String, JsonElement> queryEntry : queryParameObj.entrySet())
										{
											String tmpKey = queryEntry.getKey();
											if (tmpKey.equals("var_used_for"))
											{
												if (queryEntry.getValue().getAsInt() > -1)
												{
													String usedFor = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + reqParamDTO.getId() + "&&" + "VarUsedFor");
													if (usedFor != null)
													{
														queryEntry.getValue().getAsByte();
														byte varUsed = Byte.parseByte(usedFor);
														if (varUsed <= 0)
														{
															break;
														}
													}
													else
													{
														varUsedFor = queryEntry.getValue().getAsByte();
														if (varUsedFor == 1)
														{
															FileProperties.getInstance().addAndUpdatePropertiFiles(reqParamDTO, (byte) -1, varUsedFor, activeEvent, reqParamDTO.getName());
															break;
														}
													}
													continue;
												}
											}
											String tmpValue = queryEntry.getValue().getAsString();
											// Here "#" may appear mid-value. The text before it is
											// kept as a prefix and the text after it names the
											// stored key. For example "%22#inc" with stored "abc"
											// becomes "%22abc", and then "%22abc%22" because it
											// starts with %22, before getCharsFromIncoded converts
											// it. A miss leaves the raw value with its "#".
											if (tmpValue.contains("#"))
											{
												String[] tmpValueList = tmpValue.split("\\#");
												String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + ExtensionsUtility.getInCodedFormOfChars(tmpValueList[1]));
												if (incedent_key != null)
													incedent_key = tmpValueList[0] + incedent_key;
												if (incedent_key != null)
												{
													// restore the closing %22 of a quoted key
													if (incedent_key.startsWith("%22"))
														incedent_key = incedent_key + "%22";

													tmpValue = ExtensionsUtility.getCharsFromIncoded(incedent_key);
													updateMethod = true;
												}
											}
											else
											{
												// Values without "#" go through placeholder
												// replacement, and the parameter is appended without
												// any further encoding here.
												tmpValue = ExtensionsUtility.getReplacement(tmpValue, activeEvent);
											}
											if (addQuery)
											{
												requestUrl.append("?").append(queryEntry.getKey()).append("=").append(tmpValue);
												addQuery = false;
											}
											else
											{
												requestUrl.append("&").append(queryEntry.getKey()).append("=").append(tmpValue);
											}
										}
									}
								}
								else
								{
									// In the object form "#" is recognized only at the start, and
									// the stored value is used without the prefix handling or the
									// decoding of the array form.
									boolean addQuery = true;
									for (Map.Entry<String, JsonElement> queryEntry : appConfigEntryValue.entrySet())
									{
										String tmpValue = queryEntry.getValue().getAsString();
										if (tmpValue.startsWith("#"))
										{
											String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + ExtensionsUtility.getInCodedFormOfChars(tmpValue.substring(1)));
											if (incedent_key != null)
											{
												tmpValue = incedent_key;
												updateMethod = true;
											}
										}
										else
										{
											tmpValue = ExtensionsUtility.getReplacement(tmpValue, activeEvent);
										}
										if (addQuery)
										{
											requestUrl.append("?").append(queryEntry.getKey()).append("=").append(tmpValue);
											addQuery = false;
										}
										else
										{
											requestUrl.append("&").append(queryEntry.getKey()).append("=").append(tmpValue);
										}
									}
								}
							}
							else if (appConfigEntryKey.equals("header"))
							{
								for (Entry<String, JsonElement> appConfigHeaderEntry : appConfigEntryValue.entrySet())
								{
									String appConfigHeaderEntryKey = appConfigHeaderEntry.getKey();
									String appConfigHeaderEntryValue = appConfigHeaderEntry.getValue().getAsString();
									// A "#" value splits into a prefix and a stored name, looked
									// up in the file by the encoded name alone, with no active id.
									// For example "Bearer #tok" with stored "abc" sends "Bearer
									// abc". A miss sends the raw value unchanged.
									if (appConfigHeaderEntryValue.contains("#"))
									{
										String[] tmpValue = appConfigHeaderEntryValue.split("\\#");
										String storedValue = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), ExtensionsUtility.getInCodedFormOfChars(tmpValue[1]));
										request.addHeader(appConfigHeaderEntryKey, storedValue == null ? appConfigHeaderEntryValue : tmpValue[0] + storedValue);
									}
									else if (appConfigHeaderEntryValue.contains("$"))
									{
										// Only the first "$" matters: the text before it is kept
										// and the text after it is resolved as one placeholder.
										// For example "Alert $severity" becomes "Alert " plus the
										// resolved severity, and anything after a second "$" is
										// dropped.
										String[] tmpValue = appConfigHeaderEntryValue.split("\\$");
										request.addHeader(appConfigHeaderEntryKey, tmpValue[0] + tmpValue[1].replace(tmpValue[1], ExtensionsUtility.getReplacement("$" + tmpValue[1], activeEvent)));
									}
									else
									{
										request.addHeader(appConfigHeaderEntryKey, appConfigHeaderEntryValue);
									}

								}
							}
							else if (appConfigEntryKey.equals("body"))
							{
								// The presence of req_type_for_update is enough; its value is
								// never read.
								byte reqTypeForUpdate = 0;
								StringBuilder tokenBodyBuilder = null;
								MediaType mediaType = null;

								if (appConfigEntryValue.get("mediaType") == null)
								{
									mediaType = MediaType.parse("application/json; charset=utf-8");
								}
								else
								{
									mediaType = MediaType.parse(appConfigEntryValue.get("mediaType").getAsString());
								}

								if (appConfigEntryValue.get("req_type_for_update") != null)
								{
									reqTypeForUpdate = 1;
								}

								// The match is on the exact media type text, so a form type that
								// carries a charset parameter takes the JSON branch instead.
								if (mediaType.toString().equals("application/x-www-form-urlencoded"))
								{
									for (Entry<String, JsonElement> appConfigBodyEntry : appConfigEntryValue.entrySet())
									{
										String appConfigBodyEntryKey = appConfigBodyEntry.getKey();
										// Non-primitive values start as an empty string and are
										// filled by the nested-value branch below.
										String appConfigBodyEntryValue = appConfigBodyEntry.getValue().isJsonPrimitive() ? appConfigBodyEntry.getValue().getAsString() : "";

										if (appConfigBodyEntryKey.equals("mediaType") || appConfigBodyEntryKey.equals("req_type_for_update"))
										{
											continue;
										}
										else if (appConfigBodyEntry.getValue() instanceof JsonArray || appConfigBodyEntry.getValue() instanceof JsonObject)
										{
											// Runs toMap over the whole body object and keeps only
											// this key's converted value. Any URL changes toMap
											// makes for $incident_key therefore repeat for every
											// nested entry.
											Map<String, Object> defaultJsonMsgFormat = toMap(requestUrl, reqParamDTO, config, appConfigEntryValue, activeEvent, extRequest);

											appConfigBodyEntryValue = CommonUtility.convertTOJSON(defaultJsonMsgFormat.get(appConfigBodyEntryKey));
										}
										else if (appConfigBodyEntryValue.endsWith("$default_msg_format"))
										{
											// Uses the JSON map for content type 0 and the text
											// message for every other type.
											appConfigBodyEntryValue = extRequest.getMsgContentType() == 0 ? CommonUtility.convertTOJSON(extRequest.getDefaultJsonMsgFormat()) : extRequest.getDefaultTextMsgFormat();
										}
										else if (appConfigBodyEntryValue.endsWith("$incident_severity"))
										{
											// The key passed here is the outer configuration key,
											// which is "appConfig" in this branch, not the body
											// key.
											appConfigBodyEntryValue = CommonUtility.convertTOJSON(ExtensionsUtility.getIncidentSeverity(activeEvent, key, config.get("incident_severity").getAsJsonArray()));
										}
										else if (appConfigBodyEntryValue.endsWith("$update_incident_severity"))
										{
											appConfigBodyEntryValue = CommonUtility.convertTOJSON(ExtensionsUtility.getIncidentSeverity(activeEvent, key, config.get("update_incident_severity").getAsJsonArray()));
										}
										else if (appConfigBodyEntryValue.startsWith("#"))
										{
											// Unlike the path and query lookups, this one uses the
											// name without encoding it. A miss leaves the raw "#"
											// value in the body.
											String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + appConfigBodyEntryValue.substring(1));
											if (incedent_key != null)
											{
												appConfigBodyEntryValue = incedent_key;
											}
										}
										else
										{

											appConfigBodyEntryValue = ExtensionsUtility.getReplacement(appConfigBodyEntryValue, activeEvent);
										}

										// The first pair is always written. Later pairs with an
										// empty value are dropped, so a=1, b="", c=2 gives
										// "a=1&c=2".
										if (tokenBodyBuilder == null)
										{
											tokenBodyBuilder = new StringBuilder().append(appConfigBodyEntryKey).append("=").append(appConfigBodyEntryValue);
										}
										else if (!(appConfigBodyEntryValue.equals("")) && !(appConfigBodyEntryValue.equals("")))
										{
											tokenBodyBuilder = tokenBodyBuilder.append("&").append(appConfigBodyEntryKey).append("=").append(appConfigBodyEntryValue);
										}
									}
									reqBody = tokenBodyBuilder.toString();
								}

								else
								{
									// Every other media type gets a JSON body built from the whole
									// body object.
									Map<String, Object> defaultJsonMsgFormat = toMap(requestUrl, reqParamDTO, config, appConfigEntryValue, activeEvent, extRequest);
									reqBody = CommonUtility.convertTOJSON(defaultJsonMsgFormat);
								}

								// For content type 3 the event JSON replaces the body built above.
								RequestBody body = RequestBody.create(mediaType, getRequestPayload(reqBody,extRequest));
								// PUT is used only when a stored reference was resolved earlier in
								// this element and the body asked for update handling; every other
								// body is sent with POST.
								if (updateMethod && (reqTypeForUpdate == 1))
								{
									request.put(body);
								}
								else
								{
									request.post(body);
								}
							}
							else if (appConfigEntryKey.equals("custom_msg_format"))// Key used for custom_msg_format
							{
								// The resolved map is kept on reqParamDTO, which reaches
								// FileProperties only after a successful response; it is not added
								// to the request.
								if (appConfigEntryValue != null)// Check for support when json messsage format not match--
								{
									HashMap<String, String> customMsg = new HashMap<String, String>();
									for (Entry<String, JsonElement> appConfig : appConfigEntryValue.entrySet())
									{
										customMsg.put(appConfig.getKey(), ExtensionsUtility.getReplacement(appConfig.getValue().getAsString(), activeEvent));
									}
									reqParamDTO.setCustomMsgFormat(customMsg);
								}
							}
						}
						logger.info("Req Url is : {}, " + " Payload is : {}", requestUrl.toString(),getRequestPayload(reqBody, extRequest));
						request.url(requestUrl.toString());
						Request requests = request.build();
						// A blocking call. Network or I/O failures go to the catch below, which
						// ends the whole method.
						Response response = client.newCall(requests).execute();
						String responseBody = response.body().string();

						JsonObject responseBodyObj = null;
						logger.info("serverHeaderRes : {}", serverHeaderRes);
						logger.info("Body Resonse Status : {}", response);
						// //Check for header response
						// //If response has header and want some value from header that update in reponseObj
						if (serverHeaderRes != null)
						{
							// From here on the header mapping is also the mapping used for
							// storage, and the object's keys are the header names.
							serverRes = serverHeaderRes;
							responseBodyObj = new JsonObject();
							for (Entry<String, JsonElement> serverHeaderResEntry : serverHeaderRes.entrySet())
							{
								String h_value = serverHeaderResEntry.getValue().getAsString();
								if (h_value.equalsIgnoreCase("location"))
								{
									List<String> headerlocation = response.headers(h_value);
									if (headerlocation != null && headerlocation.size() > 0)
									{
										String[] tmp_Value = headerlocation.get(0).split("/");
										// keep only the last path segment of the location header
										responseBodyObj.addProperty(h_value, tmp_Value[tmp_Value.length - 1]);
									}
								}
								else
								{
									responseBodyObj.addProperty(h_value, response.headers(h_value).get(0));
								}
							}
						}
						else
						{
							// //Check for json response
							if (response.headers() != null && response.headers("Content-Type") != null && !response.headers("Content-Type").isEmpty() && response.headers("Content-Type").get(0).contains("json"))
							{
								if (new JsonParser().parse(responseBody).isJsonArray())
								{
									// The array is stored as its JSON text under data, not as a
									// parsed array.
									responseBodyObj = new JsonObject();
									// wrap a JSON array response as a single data property
									responseBodyObj.addProperty("data", responseBody);
								}
								else
								{
									responseBodyObj = new JsonParser().parse(responseBody).getAsJsonObject();
								}
							}
							else
							{
								// //Default format and its in text format
								responseBodyObj = new JsonObject();
								responseBodyObj.addProperty("data", responseBody);
							}
						}

						// Only 200, 201 and 202 lead to storage; any other code, including other
						// 2xx codes, is recorded without storing. Both branches add the response
						// to the result.
						if (response.code() == 200 || response.code() == 201 || response.code() == 202)
						{
							cavExtensionResponse.setResponseCode(response.code());
							cavExtensionResponse.setResponse(responseBodyObj);
							if (responseBodyObj != null && serverRes != null)
							{
								// Storage needs both a body object and a mapping from res or
								// header_res.
								FileProperties.getInstance().appendAlertIdAndIncedentKeyInFile(reqParamDTO, appUsedFor, varUsedFor, activeEvent, reqParamDTO.getName(), responseBodyObj, serverRes);
							}

						}
						else
						{
							cavExtensionResponse.setResponseCode(response.code());
							cavExtensionResponse.setResponse(responseBodyObj);
						}
						arrCavExtensionResponse.add(cavExtensionResponse);
					}
					catch (Exception e)
					{
						// Any failure in an element adds a 500 entry with the exception message
						// and returns at once. Later appConfig elements and later configuration
						// keys are not processed.
						logger.error("Wrong format is provided in extension configuration and its ST is--{}", e);
						cavExtensionResponse.setResponseCode(500);
						cavExtensionResponse.setErrorMessage(new StringBuffer().append(e.getMessage()));
						arrCavExtensionResponse.add(cavExtensionResponse);
						return arrCavExtensionResponse;
					}
				}
				logger.debug("arrCavExtensionResponse is: {}", arrCavExtensionResponse);
			}
		}
		return arrCavExtensionResponse;
	}

	
	/**
	 * Request Payload which we will send to notification server based on the content type
	 * if content type is 3 then return default message format
	 * otherwise return Request body of appConfig
	 * @param reqBody request body of appConfig
	 * @param extRequest extension request configuration
	 * @return payload to send
	 */
	private String getRequestPayload(String reqBody, ExtensionRequest extRequest)
	{
		// Used both for the sent body and for the request log line, so the log shows the payload
		// actually sent.
		if(extRequest.getMsgContentType() == 3)
		{
			return extRequest.getDefaultTextMsgFormat();
		}
		return reqBody;
	}

	/**
	 * Recursively turns a JSON body template into ordered Java maps and lists. Nested arrays and
	 * objects are converted first, and string values are checked in order for the special markers.
	 * Any marker or lookup that yields nothing leaves the key out of the result. It may also
	 * append to requestUrl, which is shared with the caller.
	 */
	public Map<String, Object> toMap(StringBuilder requestUrl, ExtensionConfig reqParamDTO, JsonObject config, JsonObject jsonobj, ActiveEvent activeEvent, ExtensionRequest extReqConfig)
	{
		Map<String, Object> defaultJsonMsgFormat = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> jsonObjEntry : jsonobj.entrySet())
		{
			String key = jsonObjEntry.getKey();
			Object value = null;
			if (jsonObjEntry.getValue() instanceof JsonArray)
			{
				value = toList(requestUrl, reqParamDTO, config, (JsonArray) jsonObjEntry.getValue(), activeEvent, extReqConfig);
			}
			else if (jsonObjEntry.getValue() instanceof JsonObject)
			{
				value = toMap(requestUrl, reqParamDTO, config, (JsonObject) jsonObjEntry.getValue(), activeEvent, extReqConfig);
			}
			// A null here means the value is a primitive, so string-based marker handling applies.
			if (value == null)
			{
				if (jsonObjEntry.getValue().getAsString().endsWith("$default_msg_format"))
				{
					// $default_msg_format is filled only for content types 0, 2 and 4; for any
					// other type the key is omitted.
					if (extReqConfig.getMsgContentType() == 0)
					{
						defaultJsonMsgFormat.put(key, extReqConfig.getDefaultJsonMsgFormat());
					}
					else if (extReqConfig.getMsgContentType() == 2 || extReqConfig.getMsgContentType() == 4)
					{
						defaultJsonMsgFormat.put(key, extReqConfig.getDefaultTextMsgFormat());
					}
				}
				else if (jsonObjEntry.getValue().getAsString().endsWith("$incident_severity"))
				{
					defaultJsonMsgFormat.put(key, ExtensionsUtility.getIncidentSeverity(activeEvent, key, config.get("incident_severity").getAsJsonArray()));
				}
				else if (jsonObjEntry.getValue().getAsString().endsWith("$incident_key"))
				{
					// Looked up by the event's id alone, not by activeId&& plus a name as the "#"
					// references are.
					String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getId() + "");
					if (incedent_key != null)
					{
						// The key url_key adds the stored value to the URL as a path segment
						// instead of the body.
						if (key.equals("url_key"))
							updateRequestURL(requestUrl, incedent_key);
						else
							defaultJsonMsgFormat.put(key, incedent_key);
					}
				}
				else if (jsonObjEntry.getValue().getAsString().endsWith("$update_incident_severity"))
				{
					defaultJsonMsgFormat.put(key, ExtensionsUtility.getIncidentSeverity(activeEvent, key, config.get("update_incident_severity").getAsJsonArray()));
				}
				else if (jsonObjEntry.getValue().getAsString().startsWith("#"))
				{
					// Looked up under activeId&& plus the raw name, without encoding.
					String incedent_key = FileProperties.getInstance().getAccessProperty(reqParamDTO.getName(), activeEvent.getActiveId() + "&&" + jsonObjEntry.getValue().getAsString().substring(1));
					if (incedent_key != null)
					{
						defaultJsonMsgFormat.put(key, incedent_key);
					}
				}
				else
				{
					// All other strings get plain placeholder replacement.
					defaultJsonMsgFormat.put(key, ExtensionsUtility.getReplacement(jsonObjEntry.getValue().getAsString(), activeEvent));
				}
			}
			else
			{
				defaultJsonMsgFormat.put(key, value);
			}
		}
		return defaultJsonMsgFormat;
	}

	/**
	 * Companion to toMap for arrays. Nested arrays and objects recurse, but primitive elements are
	 * kept as plain strings with no marker or placeholder handling, so numbers also become
	 * strings.
	 */
	public List<Object> toList(StringBuilder requestUrl ,ExtensionConfig reqParamDTO, JsonObject config, JsonArray array, ActiveEvent activeEvent, ExtensionRequest extReqConfig)
	{
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.size(); i++)
		{
			Object value = array.get(i);
			if (value instanceof JsonArray)
			{
				value = toList(requestUrl, reqParamDTO, config, (JsonArray) value, activeEvent, extReqConfig);
			}
			else if (value instanceof JsonObject)
			{
				value = toMap(requestUrl, reqParamDTO, config, (JsonObject) value, activeEvent, extReqConfig);
			}
			else
			{
				value = array.get(i).getAsString();
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * Builds the base URL from protocol, host name, port and API version.
	 */
	private static StringBuilder createRequestURL(ExtensionRequest extReqConfig)
	{
		StringBuilder urlBuilder = new StringBuilder();

		if (extReqConfig.getProtocol() != null && !(extReqConfig.getProtocol().equals("")))
		{
			urlBuilder.append(extReqConfig.getProtocol());
			// A protocol without a host gets ":/" here, because the "://" below is added only with
			// a host name.
			if (extReqConfig.getHostName() == null || (extReqConfig.getHostName().equals("")))
				urlBuilder.append(":/");
		}
		if (extReqConfig.getHostName() != null && !(extReqConfig.getHostName().equals("")))
		{
			urlBuilder.append("://").append(extReqConfig.getHostName());
		}
		if (extReqConfig.getHostPort() != null && !(extReqConfig.getHostPort().equals("")))
		{
			urlBuilder.append(":").append(extReqConfig.getHostPort());
		}
		if (extReqConfig.getApiVersion() != null && !(extReqConfig.getApiVersion().equals("")))
		{
			urlBuilder.append("/").append(extReqConfig.getApiVersion());
		}
		return urlBuilder;
	}

	/**
	 * Appends a path segment to the request URL.
	 */
	private static void updateRequestURL(StringBuilder requestUrl, String urlParam)
	{
		if (requestUrl.toString().equals(""))
			requestUrl.append(urlParam);
		else
			requestUrl.append("/").append(urlParam);
	}

	/**
	 * Never returns null: a missing file or a read error gives an empty JsonObject. JSON parse
	 * errors are not among the caught exceptions and reach the caller.
	 */
	public JsonObject readConfigurationFile(String fileName)
	{
		JsonObject config = null;
		try
		{
			File configFile = new File(fileName);
			if (!configFile.exists())
			{
				logger.info("Config file not present at {}", fileName);
				return new JsonObject();
			}
			FileInputStream layoutData = new FileInputStream(configFile);
			// available() sets the buffer size and one read fills it. The bytes are decoded with
			// the platform default charset.
			byte[] data = new byte[layoutData.available()];
			layoutData.read(data);
			layoutData.close();
			String configData = new String(data);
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

		if (config == null)
			config = new JsonObject();

		return config;
	}

	/**
	 * Works through each token element, decides from stored times whether a new token is needed,
	 * and if so sends one request and stores the 2xx response through FileProperties under the
	 * element's name. Entry order matters: res must come before name, because name reads the
	 * mapping, and name must come before path, query, header and body, because the expiry check
	 * uses the times read there. Any exception stops all remaining token elements, and
	 * mapExtensionConfiguration carries on with its other keys.
	 */
	private void generateAccessToken(JsonElement value, ExtensionRequest extReqConfig)
	{
		try
		{
			JsonArray token_config = value.getAsJsonArray();
			for (int i = 0; i < token_config.size(); i++)
			{
				OkHttpClient client = new OkHttpClient();
				Request.Builder request = new Request.Builder();
				StringBuilder requestUrl = createRequestURL(extReqConfig);
				String tokenFileName = null;
				String tokenName = null;
				// All start at 0. Until the name entry is read, the second clause of the expiry
				// check is true, so entries before name are always added to the request.
				long totalTimeLapse = 0, responseTime = 0, expiryTime = 0;
				JsonObject tokenRes = null;

				JsonObject tokenConfigJsonObj = token_config.get(i).getAsJsonObject();
				boolean isNeededForReq = false;
				for (Map.Entry<String, JsonElement> tokenConfigEntry : tokenConfigJsonObj.entrySet())
				{
					String tokenConfigEntryKey = tokenConfigEntry.getKey();
					if (tokenConfigEntryKey.equals("res"))
					{
						tokenRes = tokenConfigEntry.getValue().getAsJsonObject();
						continue;
					}
					else if (tokenConfigEntryKey.equals("name"))
					{
						tokenFileName = tokenConfigEntry.getValue().getAsString();
						String tmpExpiryTime = null, tmpResponseTime = null;
						for (Map.Entry<String, JsonElement> tokenResEntry : tokenRes.entrySet())
						{
							if (tokenResEntry.getKey().equals("accessTokenName"))
							{
								tokenName = tokenResEntry.getValue().getAsString();
							}
							else if (tokenResEntry.getKey().equals("tokenExpiredIn"))
							{
								// Both stored values are read from the token file using property
								// names given in res; a missing value counts as 0.
								tmpExpiryTime = FileProperties.getInstance().getAccessProperty(tokenFileName, tokenResEntry.getValue().getAsString());
							}
							else if (tokenResEntry.getKey().equals("tokenExpiredRespnseTime"))
							{
								tmpResponseTime = FileProperties.getInstance().getAccessProperty(tokenFileName, tokenResEntry.getValue().getAsString());
							}
						}
						if (tmpExpiryTime == null)
						{
							tmpExpiryTime = "0";
						}
						if (tmpResponseTime == null)
						{
							tmpResponseTime = "0";
						}
						responseTime = Long.parseLong(tmpResponseTime);
						expiryTime = Long.parseLong(tmpExpiryTime);
						// Elapsed time since the stored response, compared directly with the
						// stored expiry. For example now 1,000,000, stored 400,000 and expiry
						// 500,000 give 600,000 > 500,000, so a new token is requested. With no
						// stored response time the lapse is 0, so a request happens only if the
						// expiry is also 0.
						totalTimeLapse = System.currentTimeMillis() - responseTime;
						if (responseTime == 0)
							totalTimeLapse = 0;
						logger.info("ResponseTime:{}, ExpiryTime:{}, totalTimeLapse:{}", new Date(responseTime), expiryTime, totalTimeLapse);
					}

					if (totalTimeLapse > expiryTime || (responseTime == 0 && expiryTime == 0))
					{
						isNeededForReq = true;
						// token missing or expired: build the token request from path, query, header and body
						if (tokenConfigEntryKey.equals("path_variable"))
						{
							JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();
							for (Map.Entry<String, JsonElement> tokenPathVariableEntry : tokenConfigEntryValue.entrySet())
							{
								// Token path segments and query values are used literally, without
								// placeholder or stored-value handling.
								updateRequestURL(requestUrl, tokenPathVariableEntry.getValue().getAsString());
							}
						}
						if (tokenConfigEntryKey.equals("query_param"))
						{
							boolean addQuery = true;
							JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();
							for (Map.Entry<String, JsonElement> tokenQueryEntry : tokenConfigEntryValue.entrySet())
							{
								if (addQuery)
								{
									requestUrl.append("?").append(tokenQueryEntry.getKey()).append("=").append(tokenQueryEntry.getValue().getAsString());
									addQuery = false;
								}
								else
								{
									requestUrl.append("&").append(tokenQueryEntry.getKey()).append("=").append(tokenQueryEntry.getValue().getAsString());
								}
							}
						}
						if (tokenConfigEntryKey.equals("header"))
						{
							JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();
							for (Map.Entry<String, JsonElement> tokenheaderEntry : tokenConfigEntryValue.entrySet())
							{
								request.addHeader(tokenheaderEntry.getKey(), tokenheaderEntry.getValue().getAsString());
							}
						}
						if (tokenConfigEntryKey.equals("body"))
						{
							boolean isBodyDataPresent = false;
							JsonObject tokenConfigEntryValue = tokenConfigEntry.getValue().getAsJsonObject();
							StringBuilder tokenBodyBuilder = null;
							String reqBody = "";
							MediaType mediaType = null;
							if (tokenConfigEntryValue.get("mediaType") == null)
								mediaType = MediaType.parse("application/json; charset=utf-8");
							else
								mediaType = MediaType.parse(tokenConfigEntryValue.get("mediaType").getAsString());
							for (Map.Entry<String, JsonElement> tokenbodyEntry : tokenConfigEntryValue.entrySet())
							{
								// mediaType is skipped here only for form bodies; in the JSON
								// branch mapOfToken removes it instead.
								if (tokenbodyEntry.getKey().equals("mediaType") && mediaType.toString().equals("application/x-www-form-urlencoded"))
									continue;
								isBodyDataPresent = true;
								if (mediaType.toString().equals("application/x-www-form-urlencoded"))
								{
									if (tokenBodyBuilder == null)
									{
										// "$name" takes its value from the token file; replacing
										// the whole string with the stored value just yields that
										// value.
										if (tokenbodyEntry.getValue().getAsString().startsWith("$"))
										{
											String tmpValue = tokenbodyEntry.getValue().getAsString().substring(1);
											tokenBodyBuilder = new StringBuilder().append(tokenbodyEntry.getKey()).append("=").append(tokenbodyEntry.getValue().getAsString()
													.replace(tokenbodyEntry.getValue().getAsString(), FileProperties.getInstance().getAccessProperty(tokenFileName, tmpValue)));
										}
										else
										{
											tokenBodyBuilder = new StringBuilder().append(tokenbodyEntry.getKey()).append("=").append(tokenbodyEntry.getValue().getAsString());
										}
									}
									else
									{
										if (tokenbodyEntry.getValue().getAsString().startsWith("$"))
										{
											String tmpValue = tokenbodyEntry.getValue().getAsString().substring(1);
											tokenBodyBuilder = tokenBodyBuilder.append("&").append(tokenbodyEntry.getKey()).append("=").append(tmpValue.replace(tmpValue, FileProperties.getInstance().getAccessProperty(tokenFileName, tmpValue)));
										}
										else
										{
											tokenBodyBuilder = tokenBodyBuilder.append("&").append(tokenbodyEntry.getKey()).append("=").append(tokenbodyEntry.getValue().getAsString());
										}
									}
								}
								else
								{
									if (tokenbodyEntry.getValue().getAsString().startsWith("$"))
									{
										String tmpValue = tokenbodyEntry.getValue().getAsString().substring(1);
										// In the JSON branch, the resolved value is written back
										// into the configuration object itself, so later uses of
										// that object no longer see the "$" reference.
										tokenConfigEntryValue.addProperty(tokenbodyEntry.getKey(), tokenbodyEntry.getValue().getAsString()
												.replace(tokenbodyEntry.getValue().getAsString(), FileProperties.getInstance().getAccessProperty(tokenFileName, tmpValue)));
									}
								}
							}
							// Set by any entry except the skipped mediaType. Without body data no
							// body is attached, and the token request stays a GET.
							if (isBodyDataPresent)
							{
								if (mediaType.toString().equals("application/x-www-form-urlencoded"))
								{
									reqBody = tokenBodyBuilder.toString();
								}
								else
								{
									reqBody = CommonUtility.convertTOJSON(mapOfToken(tokenConfigEntryValue));
								}
								RequestBody body = RequestBody.create(mediaType, reqBody);
								request.post(body);
								logger.info("Token Req Url is : {}", requestUrl.toString());
							}
						}
					}
				}
				// At most one request per token element, sent after all of its entries have shaped
				// the URL, headers and body.
				if (isNeededForReq)
				{
					request.url(requestUrl.toString());
					Request requests = request.build();

					Response responses = client.newCall(requests).execute();
					String responseBody = responses.body().string();
					logger.info("Token Resonse Status : {}", responses.code());
					JsonObject authResponse;
					// A non-JSON response is stored whole under the accessTokenName taken from
					// res.
					if (responses.headers("Content-Type").get(0).contains("json"))
						authResponse = new JsonParser().parse(responseBody).getAsJsonObject();
					else
					{
						authResponse = new JsonObject();
						authResponse.addProperty(tokenName, responseBody);
					}

					if (authResponse != null)
					{
						logger.debug("Access Token Res received");
						// Only 2xx responses are stored, using res as the mapping from response
						// fields to stored properties.
						if (responses.code() >= 200 && responses.code() < 300)
							FileProperties.getInstance().appendAlertInFile(tokenFileName, authResponse, tokenRes);
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("unable to get auth_token", ex);
		}
	}

	/**
	 * Turns a token body object into plain Java values for serialization. Booleans stay booleans,
	 * numbers become BigDecimal so their exact value is kept, and other primitives become strings.
	 * mediaType keys with primitive values are dropped at every depth.
	 */
	public Map<String, Object> mapOfToken(JsonObject config)
	{
		Map<String, Object> defaultJsonMsgFormat = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> jsonObjEntry : config.entrySet())
		{
			String key = jsonObjEntry.getKey();
			Object value = null;
			if (jsonObjEntry.getValue() instanceof JsonArray)
			{
				value = listOfToken((JsonArray) jsonObjEntry.getValue());
			}
			else if (jsonObjEntry.getValue() instanceof JsonObject)
			{
				value = mapOfToken((JsonObject) jsonObjEntry.getValue());
			}
			else if (key.equals("mediaType"))
			{
				continue;
			}
			else if (jsonObjEntry.getValue().isJsonPrimitive())
			{
				JsonPrimitive primitive = jsonObjEntry.getValue().getAsJsonPrimitive();
				if (primitive.isBoolean())
					value = primitive.getAsBoolean();
				else if (primitive.isNumber())
					value = primitive.getAsBigDecimal();
				else
					value = primitive.getAsString();
			}
			defaultJsonMsgFormat.put(key, value);
		}
		return defaultJsonMsgFormat;
	}

	/**
	 * Nested arrays and objects are converted, but primitive elements are added as their Gson
	 * element objects, unlike mapOfToken.
	 */
	public List<Object> listOfToken(JsonArray array)
	{
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.size(); i++)
		{
			Object value = array.get(i);
			if (value instanceof JsonArray)
			{
				value = listOfToken((JsonArray) value);
			}
			else if (value instanceof JsonObject)
			{
				value = mapOfToken((JsonObject) value);
			}
			list.add(value);
		}
		return list;
	}
	
	@Override
	public void actionStarted()
	{
		// Both history entries are logged with a Success status whether or not any notification
		// went out.
		ActionHistoryLogger.logAction(events, action, "Notifying event", actionName, "Success");		
	}

	@Override
	public void actionCompleted()
	{
		ActionHistoryLogger.logAction(events, action, "Notification completed", actionName, "Success");		
	}

	@Override
	public void setEvent(List<ActiveEvent> e)
	{
		// Keeps the caller's list itself, so the content type 3 branch changes the same event
		// objects the caller holds.
		this.events = e;		
		
	}

	/**
	 * Configuration is not used by this action.
	 */
	@Override
	public void setConfig(Config config)
	{}
	
	/**
	 * Builds a sample event and a sender without Spring, sets the action and events, and only logs
	 * the event list; nothing is sent.
	 */
	public static void main(String[] args)
	{
		ActiveEvent activeEvent = new ActiveEvent();
	    activeEvent.setTr(2451);
	    activeEvent.setType((byte) 1);
	    activeEvent.setRuleName("Service Rule");
	    activeEvent.setActiveId(12345L);
	    activeEvent.setMsg("msg");
	    activeEvent.setDescription("description");
	    activeEvent.setRecomendation("recomendation");
	    activeEvent.setAck(false);
	    activeEvent.setSeverity((byte)2);
	    activeEvent.setPrevSeverity((byte)3);
	    activeEvent.setCurrentValue("0");
	    activeEvent.setPrevValue("0");
	    activeEvent.setState((byte)1);
	    activeEvent.setReason((byte)1);
	    activeEvent.setSourceProtocol(System.getProperty("tomcat.client.protocol"));
	    activeEvent.setSourceIP(System.getProperty("tomcat.client.host"));
	    activeEvent.setSourcePort(System.getProperty("tomcat.client.port"));
	  
	    activeEvent.setSt(1615545778355L);
	    activeEvent.setEt(1615545778355L);
	    EventConditions conditions = new EventConditions();
	    conditions.setCondition("C1");
	    Condition condition = new Condition();
	    condition.setId(1);
	    condition.setName("C1");
	    condition.setmName("A");
	    condition.setType((byte)0);
	    ThresholdType thresholdType = new ThresholdType();
	    thresholdType.setDataType((byte) 5);
	    thresholdType.setOperator((byte) 0);
	    thresholdType.setfThreshold((double) 20);
	    thresholdType.setWindowType((byte) 0);
	    thresholdType.setFrThreshold((double) 30);
	    condition.setThresholdType(thresholdType);
	    // Double-brace initialization creates an anonymous ArrayList subclass holding the single
	    // condition.
	    conditions.setConditionList(new ArrayList<Condition>() {{add(condition);}});
	    activeEvent.setConditions(conditions);
	    
	    Metric metric = new Metric();
	    metric.setName("A");
	    GraphMeasure measure = new GraphMeasure();
	    measure.setMetric("Processes Waiting For Run Time");
	    measure.setMetricId(1);
	    measure.setMg("SysStats Linux Extended");
	    measure.setMgId(10108);
	    measure.setMgType("System Metrics");
	    measure.setMgTypeId(-1);
	    metric.setMeasure(measure);
	    Subject subject = new Subject();
	    ArrayList<HierarchyInfo> tags = new ArrayList<HierarchyInfo>();
	    HierarchyInfo tag = new HierarchyInfo();
	    tag.setKey("Tier");
	    tag.setMode((byte) 1);
	    tag.setValue("AppTier");
	    tags.add(tag);
	    tag = new HierarchyInfo();
	    tag.setKey("Server");
	    tag.setMode((byte) 1);
	    tag.setValue("QAServer2");
	    tags.add(tag);
	    subject.setTags(tags);
	    List<Subject> subjects = new ArrayList<Subject>();
	    subjects.add(subject);
	    metric.setSubject(subjects);
	    activeEvent.setCommonSubject(subject);
	    activeEvent.setMetrics(new ArrayList<Metric>() {{add(metric);}});

	    List<ActiveEvent> eventList = new ArrayList<ActiveEvent>();
	    eventList.add(activeEvent);
	    ExtensionSender extension = new ExtensionSender();
	    ActionType actionType = new ActionType();
	    actionType.setExtensionName("ciscospark");
	    extension.setAction(actionType);
	    extension.setEvent(eventList);
	    // Reads the private field directly, which is allowed from within the class.
	    logger.info("activeEvent :{}",extension.events);
	}

	@Override
	public void setAction(ActionType action)
	{
		this.action = action;		
	}

	@Override
	public void setActionName(String actionName)
	{
		// An empty name is replaced by a default label; a null name throws NullPointerException on
		// length().
		if(actionName.length() == 0)
		 actionName = "Rule-based Action";
		this.actionName = actionName;
	}
	
}
