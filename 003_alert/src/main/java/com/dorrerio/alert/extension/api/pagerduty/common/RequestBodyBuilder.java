package com.dorrerio.alert.extension.api.pagerduty.common;

import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.ConditionDTO;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds PagerDuty event JSON for single and multi condition alerts, in the Events API v1 layout
 * (incident_key, service_key, event_type) or the v2 layout (dedup_key, routing_key, event_action,
 * payload).
 */
public class RequestBodyBuilder {

	private static final Logger logger = LogManager.getLogger(RequestBodyBuilder.class);

	private static final String SPACE = " ";

	/**
	 * This will use create a request body that will be passed as part of the
	 * request to PagerDuty, in case of Multi Condition.
	 */

	public static String createAddUpdateRequestBodyMulti(MultiConditionAlert alertObj, JsonObject config, String incidentKey) {
		// Multi condition v1 body. Top-level keys sit in a HashMap, so their order in the output
		// JSON is not fixed.
		HashMap<String, Object> body = new HashMap<String, Object>();

		try {
			// If the incident key is blank then it should not be passed as part of the JSON.
			if (incidentKey != null) {
				body.put("incident_key", incidentKey);
			}

			// If service key is passed, then it should be a part of JSON body otherwise, it should be ignored.
			if (config.get("serviceKey") != null) {
				body.put("service_key", config.get("serviceKey").getAsString());
			}

			// Event type should br part of the Json, If the event type is resolve then in PagerDuty it will closes the incident
			body.put("event_type", getEventType(alertObj.getSeverity()));

			// Following method will create the description of the incident.
			body.put("description", getDescriptionForMulti(alertObj));

			// If the passed client is not blank then it will be a part of request. If it is blank, then it will ignored.
			if (config.get("client") != null) {
				body.put("client", config.get("client").getAsString());
			}

			// If the passed client url is not blank then it will be a part of request. If it is blank, then it will ignored.
			String clientUrl = null;
			if (config.get("clientUrl") != null) {
				clientUrl = config.get("clientUrl").getAsString();
				body.put("client_url", clientUrl);
			}

			// If the contexts is not null 
			JsonElement conElement = config.get("contexts");

			// Each context keeps only type, href, text and src where present; an entry with none
			// of them still yields an empty object.
			if (conElement != null) {
				JsonArray arrContext = conElement.getAsJsonArray();
				JsonObject obj;
				HashMap<String, Object> contextObj;
				ArrayList<HashMap<String, Object>> objList = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < arrContext.size(); i++) {
					obj = arrContext.get(i).getAsJsonObject();

					contextObj = new HashMap<String, Object>();
					JsonElement contextType = obj.get("type");
					if (contextType != null) {
						contextObj.put("type", contextType.getAsString());
					}

					JsonElement contextHref = obj.get("href");
					if(contextHref != null) {
						contextObj.put("href", contextHref.getAsString());
					}

					JsonElement contextText = obj.get("text");
					if(contextText != null) {
						contextObj.put("text", contextText.getAsString());
					}

					JsonElement contextSrc = obj.get("src");
					if(contextSrc != null) {
						contextObj.put("src", contextSrc.getAsString());
					}

					objList.add(contextObj);
				}
				body.put("contexts", objList);
			}

			HashMap<String, Object> detailMap = new HashMap<String, Object>();
			detailMap.put("ruleName", alertObj.getRuleName());
			StringBuilder groupNames = new StringBuilder();
			StringBuilder graphNames = new StringBuilder();
			// Joins the names of all conditions with ", ", e.g. groups A and B give "A, B"; graph
			// names follow the same order.
			for(ConditionDTO conditionDTO: alertObj.getConditionList()) {
				if(groupNames.length() == 0) {
					groupNames.append(conditionDTO.getGroupInfo().getName());
					graphNames.append(conditionDTO.getGraphInfo().getName());
				} else {
					groupNames.append(", ").append(conditionDTO.getGroupInfo().getName());
					graphNames.append(", ").append(conditionDTO.getGraphInfo().getName());
				}

			}
			// Gson writes these StringBuilder values as plain JSON strings.
			detailMap.put("metricGroup", groupNames);
			detailMap.put("metricGraph", graphNames);
			// Throws when attrMapping is absent; the catch below then returns the fields added so
			// far, without details or extra fields.
			detailMap.put("Severity", getSeverity(alertObj.getSeverity(), config.get("attrMapping").getAsJsonArray()));
			body.put("details", detailMap);

			JsonElement extraFields = config.get("additionalFields");
			if(extraFields != null) {

				JsonArray arrFields = extraFields.getAsJsonArray();
				JsonObject element;

				for (JsonElement jsonElement : arrFields) {

					element = jsonElement.getAsJsonObject();

					// Extra fields are top-level keys here, so a name like "event_type" replaces
					// the value set above. Each entry needs string "name" and "value".
					body.put(element.get("name").getAsString(), element.get("value").getAsString());
				}

			}

		} catch (Exception e) {
			// Any failure is only logged; the method still returns the JSON of whatever was put in
			// body before it.
			logger.error("Exception:",e);
		}

		return new GsonBuilder().create().toJson(body);
	}

	/**
	 * v2 layout for multi condition alerts: alert fields go inside "payload" and extra fields
	 * inside custom_details.
	 */
	public static String createAddUpdateMultiRequestBodyForV2(MultiConditionAlert alertObj, JsonObject config, String incidentKey) {
		HashMap<String, Object> body = new HashMap<String, Object>();

		try {
			// If the incident key is blank then it should not be passed as part of the JSON.
			if (incidentKey != null) {
				body.put("dedup_key", incidentKey);
			}

			// If service key is passed, then it should be a part of JSON body otherwise, it should be ignored.
			if (config.get("serviceKey") != null) {
				body.put("routing_key", config.get("serviceKey").getAsString());
			}

			// Event type should br part of the Json, If the event type is resolve then in PagerDuty it will closes the incident
			body.put("event_action", getEventType(alertObj.getSeverity()));

			HashMap<String, Object> detailMap = new HashMap<String, Object>();
			detailMap.put("summary", getDescriptionForMulti(alertObj));
			// Source is the IP and port joined by a colon.
			detailMap.put("source", alertObj.getSourceIP() + ":" + alertObj.getSourcePort());
			
			// Severity name is lowercased for v2, e.g. "Critical" becomes "critical"; a null
			// mapping leaves the key out.
			String v2severity = getSeverity(alertObj.getSeverity(), config.get("attrMapping").getAsJsonArray());
			if(v2severity!=null)
			  detailMap.put("severity", v2severity.toLowerCase());
			
			long timeInLong = alertObj.getAlertTimeLong();
			
			// Minute precision in the JVM default time zone, with an offset such as +0530 and no
			// seconds.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
			String alertTime = df.format(new Date(timeInLong));
			
			detailMap.put("timestamp", alertTime);
			detailMap.put("component", alertObj.getVectorName());
			
			StringBuilder groupNames = new StringBuilder();
			StringBuilder graphNames = new StringBuilder();
			for(ConditionDTO conditionDTO: alertObj.getConditionList()) {
				if(groupNames.length() == 0) {
					groupNames.append(conditionDTO.getGroupInfo().getName());
					graphNames.append(conditionDTO.getGraphInfo().getName());
				} else {
					groupNames.append(", ").append(conditionDTO.getGroupInfo().getName());
					graphNames.append(", ").append(conditionDTO.getGraphInfo().getName());
				}

			}
			detailMap.put("group", groupNames);
			detailMap.put("class", graphNames);
			
			
			// LinkedHashMap keeps insertion order: the four fixed entries first, then extra
			// fields; an extra field with the same name replaces the fixed value in place.
			LinkedHashMap<String, Object> custom_details = new LinkedHashMap<String, Object>();
			custom_details.put("Rule Name", alertObj.getRuleName());
			custom_details.put("Group Name", groupNames);
			custom_details.put("Graph Name", graphNames);
			custom_details.put("Severity", getSeverity(alertObj.getSeverity(), config.get("attrMapping").getAsJsonArray()));

			// If extra fields are defined then they become a part of the custom details in the payload.
			
			JsonElement extraFields = config.get("additionalFields");
			if(extraFields != null) {

				JsonArray arrFields = extraFields.getAsJsonArray();
				JsonObject element;

				for (JsonElement jsonElement : arrFields) {

					element = jsonElement.getAsJsonObject();

					custom_details.put(element.get("name").getAsString(), element.get("value").getAsString());
				}

			}
			
			detailMap.put("custom_details", custom_details);
			
			// Below detailMap which contains custom detail will be the part of payload
			body.put("payload", detailMap);
			// If the passed client is not blank then it will be a part of request. If it is blank, then it will ignored.
			if (config.get("client") != null) {
				body.put("client", config.get("client").getAsString());
			}

			// If the passed client url is not blank then it will be a part of request. If it is blank, then it will ignored.
			String clientUrl = null;
			if (config.get("clientUrl") != null) {
				clientUrl = config.get("clientUrl").getAsString();
				body.put("client_url", clientUrl);
			}
		}catch (Exception e) {
			logger.error("Exception: ", e);
			throw new IllegalStateException("Could not build PagerDuty request body", e);
		}
		return new GsonBuilder().create().toJson(body);
	}

	private static String getDescriptionForMulti(MultiConditionAlert alertObj) {
		// E.g. rule "CPU" on vector "host1" at severity 2 gives "Rule 'CPU' for 'host1' is
		// violated"; severity 0 gives "ended".
		StringBuilder sb = new StringBuilder("Rule");

		sb.append(SPACE).append("'").append(alertObj.getRuleName()).append("'");
		sb.append(SPACE).append("for").append(SPACE).append("'").append(alertObj.getVectorName()).append("'").append(SPACE).append("is").append(SPACE);

		if (alertObj.getSeverity() == 0) {
			sb.append("ended");
		} else {
			sb.append("violated");
		}

		return sb.toString();
	}


	/**
	 * This will use create a request body that will be passed as part of the
	 * request to PagerDuty, in case of Normal Condition.
	 */
	public static String createAddUpdateRequestBody(Alert alertObj, JsonObject config, String incidentKey) {

		// Same v1 layout as the multi variant, but group and graph names come straight from the
		// alert.
		HashMap<String, Object> body = new HashMap<String, Object>();

		try {
			// If the incident key is blank then it should not be passed as part of the JSON.
			if (incidentKey != null) {
				body.put("incident_key", incidentKey);
			}

			// If service key is passed, then it should be a part of JSON body otherwise, it should be ignored.
			if (config.get("serviceKey") != null) {
				body.put("service_key", config.get("serviceKey").getAsString());
			}

			// Event type should br part of the Json, If the event type is resolve then in PagerDuty it will closes the incident
			body.put("event_type", getEventType(alertObj.getSeverity()));

			// Following method will create the description of the incident.
			body.put("description", getDescription(alertObj));

			// If the passed client is not blank then it will be a part of request. If it is blank, then it will ignored.
			if (config.get("client") != null) {
				body.put("client", config.get("client").getAsString());
			}

			// If the passed client url is not blank then it will be a part of request. If it is blank, then it will ignored.
			String clientUrl = null;
			if (config.get("clientUrl") != null) {
				clientUrl = config.get("clientUrl").getAsString();
				body.put("client_url", clientUrl);
			}

			// If the contexts is not null 
			JsonElement conElement = config.get("contexts");

			// Same context copying as in the multi variant.
			if (conElement != null) {
				JsonArray arrContext = conElement.getAsJsonArray();
				JsonObject obj;
				HashMap<String, Object> contextObj;
				ArrayList<HashMap<String, Object>> objList = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < arrContext.size(); i++) {
					obj = arrContext.get(i).getAsJsonObject();

					contextObj = new HashMap<String, Object>();
					JsonElement contextType = obj.get("type");
					if (contextType != null) {
						contextObj.put("type", contextType.getAsString());
					}

					JsonElement contextHref = obj.get("href");
					if(contextHref != null) {
						contextObj.put("href", contextHref.getAsString());
					}

					JsonElement contextText = obj.get("text");
					if(contextText != null) {
						contextObj.put("text", contextText.getAsString());
					}

					JsonElement contextSrc = obj.get("src");
					if(contextSrc != null) {
						contextObj.put("src", contextSrc.getAsString());
					}

					objList.add(contextObj);
				}
				body.put("contexts", objList);
			}

			HashMap<String, Object> detailMap = new HashMap<String, Object>();
			detailMap.put("ruleName", alertObj.getRuleName());
			detailMap.put("metricGroup", alertObj.getGroupName());
			detailMap.put("metricGraph", alertObj.getGraphNames());
			// Missing attrMapping throws here and leaves details and extra fields out of the
			// returned JSON.
			detailMap.put("Severity", getSeverity(alertObj.getSeverity(), config.get("attrMapping").getAsJsonArray()));
			body.put("details", detailMap);

			JsonElement extraFields = config.get("additionalFields");
			if(extraFields != null) {

				JsonArray arrFields = extraFields.getAsJsonArray();
				JsonObject element;

				for (JsonElement jsonElement : arrFields) {

					element = jsonElement.getAsJsonObject();

					// Extra fields are top-level keys and can replace any key set above.
					body.put(element.get("name").getAsString(), element.get("value").getAsString());
				}

			}

		} catch (Exception e) {
			logger.error("Exception: ", e);
		}
		return new GsonBuilder().create().toJson(body);
	}


	/**
	 * This method is used to create request body for pagerduty request of version 2 api.
	 */
	public static String createAddUpdateRequestBodyForV2(Alert alertObj, JsonObject config, String incidentKey) {

		// v2 single-condition body: summary, source, severity, timestamp and custom_details go
		// under payload.
		HashMap<String, Object> body = new HashMap<String, Object>();

		try {
			// If the incident key is blank then it should not be passed as part of the JSON.
			if (incidentKey != null) {
				body.put("dedup_key", incidentKey);
			}

			// If service key is passed, then it should be a part of JSON body otherwise, it should be ignored.
			if (config.get("serviceKey") != null) {
				body.put("routing_key", config.get("serviceKey").getAsString());
			}

			// Event type should br part of the Json, If the event type is resolve then in PagerDuty it will closes the incident
			body.put("event_action", getEventType(alertObj.getSeverity()));

			HashMap<String, Object> detailMap = new HashMap<String, Object>();
			detailMap.put("summary", getDescription(alertObj));
			detailMap.put("source", alertObj.getSourceIP() + ":" + alertObj.getSourcePort());
			String v2severity = getSeverity(alertObj.getSeverity(), config.get("attrMapping").getAsJsonArray());
			if(v2severity!=null)
			  detailMap.put("severity", v2severity.toLowerCase());
			long timeInLong = alertObj.getAlertTimeLong();

			// Minute precision, default JVM time zone, offset like +0530.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
			String alertTime = df.format(new Date(timeInLong));

			detailMap.put("timestamp", alertTime);
			detailMap.put("component", alertObj.getVectorName());
			detailMap.put("group", alertObj.getGroupName());
			detailMap.put("class", alertObj.getGraphNames());
			// Insertion-ordered, so custom details keep fixed entries first, then extra fields.
			LinkedHashMap<String, Object> custom_details = new LinkedHashMap<String, Object>();
			custom_details.put("Rule Name", alertObj.getRuleName());
			custom_details.put("Group Name", alertObj.getGroupName());
			custom_details.put("Graph Name", alertObj.getGraphNames());
			custom_details.put("Severity", getSeverity(alertObj.getSeverity(), config.get("attrMapping").getAsJsonArray()));

			JsonElement extraFields = config.get("additionalFields");
			if(extraFields != null) {

				JsonArray arrFields = extraFields.getAsJsonArray();
				JsonObject element;

				for (JsonElement jsonElement : arrFields) {

					element = jsonElement.getAsJsonObject();

					custom_details.put(element.get("name").getAsString(), element.get("value").getAsString());
				}

			}

			detailMap.put("custom_details", custom_details);

			// Below detailMap which contains custom detail will be the part of payload
			body.put("payload", detailMap);

			// If the passed client is not blank then it will be a part of request. If it is blank, then it will ignored.
			if (config.get("client") != null) {
				body.put("client", config.get("client").getAsString());
			}

			// If the passed client url is not blank then it will be a part of request. If it is blank, then it will ignored.
			String clientUrl = null;
			if (config.get("clientUrl") != null) {
				clientUrl = config.get("clientUrl").getAsString();
				body.put("client_url", clientUrl);
			}

		} catch (Exception e) {
			logger.error("Exception: ", e);
			throw new IllegalStateException("Could not build PagerDuty request body", e);
		}
		return new GsonBuilder().create().toJson(body);

	}

	/**
	 * This method is used to create description message for the incident that will be created in PagerDuty
	 * for Normal Condition.
	 */
	private static String getDescription(Alert alertObj) {

		// Severity 0 reads "ended", anything else "violated".
		StringBuilder sb = new StringBuilder("Rule");

		sb.append(SPACE).append("'").append(alertObj.getRuleName()).append("'");
		sb.append(SPACE).append("for").append(SPACE).append("'").append(alertObj.getVectorName()).append("'").append(SPACE).append("is").append(SPACE);

		if (alertObj.getSeverity() == 0) {
			sb.append("ended");
		} else {
			sb.append("violated");
		}

		return sb.toString();

	}
    
	/**
	 * Return the event type: resolve for a normal (severity 0) alert, trigger otherwise.
	 */
	private static String getEventType(byte severity) {

		// Only severity 0 resolves; 1 to 3 and any other value trigger.
		if (severity == 0) {
			return PagerConstarints.EVENT_TYPE.RESOLVE;
		} else {
			return PagerConstarints.EVENT_TYPE.TRIGGER;
		}
	}

	/**
	 * Return the PagerDuty severity mapped in the configuration for the given alert severity.
	 */
	private static String getSeverity(byte severity, JsonArray jsonAttrArray) {

		// Alert severity codes: 0 Normal, 1 Minor, 2 Major, 3 Critical.
		JsonObject attrObj;
		String pagerSeverity = null;
		// With a mapping, matching is case-sensitive and the last matching entry wins since the
		// loop never breaks; no match returns null. Every entry needs "severity", and a matched
		// one needs "pagerSeverity".
		if (jsonAttrArray != null && jsonAttrArray.size() > 0) {
			for (int i = 0; i < jsonAttrArray.size(); i++) {
				attrObj = jsonAttrArray.get(i).getAsJsonObject();
				String configSeverity = attrObj.get("severity").getAsString();

				if ((severity == 0 && configSeverity.equals("Normal")) || (severity == 3 && configSeverity.equals("Critical")) || (severity == 2 && configSeverity.equals("Major")) || (severity == 1 && configSeverity.equals("Minor")))
					pagerSeverity = attrObj.get("pagerSeverity").getAsString();    
			}
		} else {
			// Without a mapping the alert severity name is used as is; codes outside 0 to 3 give
			// null.
			if (severity == 3) {
				pagerSeverity = "Critical";
			} else if (severity == 2) {
				pagerSeverity = "Major";
			} else if (severity == 1) {
				pagerSeverity = "Minor";
			} else if (severity == 0) {
				pagerSeverity = "Normal";
			}     
		}
		return pagerSeverity;
	}

	/**
	 * Maps alert severity to a priority name from attrMapping, comparing case-insensitively; the
	 * first matching entry returns. Severity 0 never matches, and no match gives Low.
	 */
	private static String getPriority(JsonObject config , byte severity){

		JsonArray arrAttr = config.get("attrMapping").getAsJsonArray(); JsonObject impactObj;
		// An empty mapping falls back to fixed priorities: 3 Critical, 2 High, otherwise Low.
		if(arrAttr != null && arrAttr.size() > 0 ) { 
			for (JsonElement jsonElement : arrAttr) { 
				impactObj = jsonElement.getAsJsonObject(); 
				String configseverity = impactObj.get("severity").getAsString().toLowerCase(); 
				String priority = impactObj.get("priority").getAsString().toLowerCase(); 
				System.out.println("severity ==== " + severity + "==priority === " + priority); 
				if((severity == 3 && configseverity.equals("critical")) || (severity == 2 && configseverity.equals("major")) || (severity == 1 && configseverity.equals("minor"))) {
					if(priority.equals("critical"))
						return PagerConstarints.PRIORITY.HIGH;
					else if(priority.equals("high"))
						return PagerConstarints.PRIORITY.HIGH;
					else if(priority.equals("moderate"))
						return PagerConstarints.PRIORITY.MODRATE;
					else if(priority.equals("low"))
						return PagerConstarints.PRIORITY.LOW;
					else
						return PagerConstarints.PRIORITY.PLANNING;
				} 
			} 
		} else { if (severity == 3) { 
			  return PagerConstarints.PRIORITY.CRITICAL;
			} else if (severity == 2) 
			  return PagerConstarints.PRIORITY.HIGH;
		} 			
		return PagerConstarints.PRIORITY.LOW; 
    }
}
