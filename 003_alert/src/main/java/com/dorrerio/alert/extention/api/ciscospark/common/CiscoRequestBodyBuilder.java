/*
 * Turns alert objects into an HTML-formatted text message and builds the JSON body for an OAuth
 * refresh-token request, all through static methods that share nothing but the logger and the
 * markup constants. createMessageBody handles single-condition Alert objects and
 * createMessageBodyForMulti handles MultiConditionAlert objects. Both first turn the threshold
 * type and time window into a label and a duration string. They then append a bold header followed
 * by italic "label: value" fields joined by ", ", and getAlertOperator supplies the condition text
 * for single-condition alerts. Formatting never throws: an exception is logged and whatever text
 * was built so far is returned.
 */
package com.dorrerio.alert.extention.api.ciscospark.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.Alert;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CiscoRequestBodyBuilder {

	private static final Logger logger = LogManager.getLogger(CiscoRequestBodyBuilder.class);
	/**
	 * Each field is written as ITALIC_OPEN label ITALIC_CLOSE FIELD_SAPERATOR value, and every
	 * field after the first is preceded by MESSAGE_SAPERATOR, giving text such as
	 * "<i>Severity</i>: X, <i>IDC</i>: Y".
	 */
	private static final String HEAD_OPEN = "<h3>";
	private static final String HEAD_CLOSE = "</h3>";
	private static final String ITALIC_OPEN = "<i>";
	private static final String ITALIC_CLOSE = "</i>";
	private static final String FIELD_SAPERATOR = ": ";
	private static final String MESSAGE_SAPERATOR = ", ";

	/**
	 * Unlike createMessageBody, this also shows rule level, description, recommendation, alert
	 * status and expression, and it takes the alert value as a ready string. It shows thresholds
	 * only for level 0 rules. The buffer is returned even if a step throws, so a failure yields a
	 * shortened message rather than null.
	 */
	public static String createMessageBodyForMulti(MultiConditionAlert alertObj) {
		logger.debug("Going to create message body.");
		StringBuffer messageText = new StringBuffer();
		try {
			String threshTypeName = "";
			byte threshType = alertObj.getThreshType();
			String strTime = "";
			// Only types 1, 2 and 4 get a label and a duration here. Any other type, including 0
			// and 3, leaves both strings empty, and the type field later still prints as "<i></i>:
			// ".
			switch (threshType) {
			case 1:
				threshTypeName = "Moving window on every sample";
				// The window in seconds is split only into minutes and seconds, so minutes are not
				// capped: 3725 gives "62 Minute(s) 5 Second(s)", 60 gives "1 Minute(s) " with a
				// trailing space, and 0 gives empty text.
				int minute = alertObj.getTimeWindow() / 60;
				int seconds = alertObj.getTimeWindow() % 60;
				if (minute > 0) {
					strTime = strTime + minute + " Minute(s) ";
				}
				if (seconds > 0) {
					strTime = strTime + seconds + " Second(s)";
				}
				break;
			case 2:
				threshTypeName = "Moving window after a gap";
				int min = alertObj.getTimeWindow() / 60;
				int sec = alertObj.getTimeWindow() % 60;
				int hr = 0;
				int day = 0;
				// Seconds roll up into days, hours and minutes. For example, 90061 gives 1 day, 1
				// hour, 1 minute and 1 second, printed as "1 Day(s) 1 Hour(s) 1 Minute(s) 1
				// Second(s)" with a space between the parts. A window of 0 gives empty text.
				if (min>=60) {
					hr = min/60;
					min = min%60;
				}
				if (hr>=24) {
					day = hr/24;
					hr = hr%24;
				}
				if (day>0) {
					strTime = strTime + day + " Day(s) ";
				}
				if (hr>0) {
					strTime = strTime + hr + " Hour(s) ";
				}
				if (min>0) {
					strTime = strTime + min + " Minute(s) ";
				}
				if (sec>0) {
					strTime = strTime + sec + " Second(s)";
				}
				break;
			case 4:
				threshTypeName = "Moving window individually";
				int minute2 = alertObj.getTimeWindow() / 60;
				int seconds2 = alertObj.getTimeWindow() % 60;
				if (minute2 > 0) {
					strTime = strTime + minute2 + " Minute(s) ";
				}
				if (seconds2 > 0) {
					strTime = strTime + seconds2 + " Second(s)";
				}
				break;
			default :
				threshTypeName = "";
			}

			// The header repeats the severity name in bold and the alert message inside an h3, and
			// both appear again below as ordinary fields.
			messageText.append(HEAD_OPEN).append("<b>")
					.append(CavExtensionsUtility.getSeverity(alertObj.getSeverity())).append("</b>").append(FIELD_SAPERATOR)
					.append(alertObj.getAlertMsg()).append(HEAD_CLOSE);
			messageText.append(ITALIC_OPEN).append("Severity").append(ITALIC_CLOSE).append(FIELD_SAPERATOR)
					.append(CavExtensionsUtility.getSeverity(alertObj.getSeverity()));

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("IDC").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getIdcName());

			// The Server field is skipped only on null; an empty string still prints the label.
			if (alertObj.getServerIP() != null) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Server").append(ITALIC_CLOSE)
						.append(FIELD_SAPERATOR).append(alertObj.getServerIP());
			}

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Rule Name").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getRuleName());

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Rule Level").append(ITALIC_CLOSE)
			.append(FIELD_SAPERATOR).append(CavExtensionsUtility.getRuleLevel(alertObj.getLevel()));

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Message").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getAlertMsg());

			// Description and Recommendation need a non-empty value, unlike Server, which only
			// checks for null.
			if (alertObj.getRuleDesc()!=null && alertObj.getRuleDesc().length() > 0)
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Description")
				.append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getRuleDesc());

			if (alertObj.getRecommendation()!=null && alertObj.getRecommendation().length() > 0)
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Recommendation")
				.append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getRecommendation());

			// The status text depends on both the event type and the event status, which the
			// shared utility combines.
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Status").append(ITALIC_CLOSE)
			.append(FIELD_SAPERATOR)
			.append(CavExtensionsUtility.getAlertStatus(alertObj.getEventType(), alertObj.getEventStatus()));

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Time").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getAlertTime());

			// Start and end times are joined with " to " exactly as the getters return them, with
			// no formatting here.
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Time Range").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getStartTime() + " to " + alertObj.getEndTime());

			// The label and duration worked out in the switch above; both are empty for an
			// unmatched type.
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append(threshTypeName).append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(strTime);

			// A null alert value string is shown as "-", so the Alert Value field is always
			// present.
			if(alertObj.getAlertGenValueStr() == null) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Value").append(ITALIC_CLOSE)
				.append(FIELD_SAPERATOR).append("-");
			}
			else {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Value").append(ITALIC_CLOSE)
				.append(FIELD_SAPERATOR).append(alertObj.getAlertGenValueStr());
			}
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Expression").append(ITALIC_CLOSE)
			.append(FIELD_SAPERATOR).append(alertObj.getRuleExpression());
			// Severity level and the three thresholds are shown only for level 0 rules, and a
			// threshold of -1 drops that threshold's field.
			if(alertObj.getLevel() == 0){
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Severity Level").append(ITALIC_CLOSE)
						.append(FIELD_SAPERATOR).append(CavExtensionsUtility.getTierSeverityLevelStr(alertObj.getSeverityLevel()));

				// -1 marks a threshold that is not set
				if (alertObj.getCriticalThreshHold() != -1) {
					messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Critical Threshold").append(ITALIC_CLOSE)
							.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getCriticalThreshHold()));
				}

				if (alertObj.getMajorThreshHold() != -1) {
					messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Major Threshold").append(ITALIC_CLOSE)
							.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getMajorThreshHold()));
				}
				if (alertObj.getMinorThreshHold() != -1) {
					messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Minor Threshold").append(ITALIC_CLOSE)
							.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getMinorThreshHold()));
				}
			}
			// Condition details are shown for any severity other than 0 and combine the condition
			// list with the rule expression.
			if(alertObj.getSeverity() != 0) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Condition Information").append(ITALIC_CLOSE)
				.append(FIELD_SAPERATOR).append(CavExtensionsUtility.getConditionStringForCiscoSparkMsg(alertObj.getConditionList(), alertObj.getRuleExpression()));
			}
			// Vector Name is always the last field, so the text ends without a trailing separator.
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Vector Name").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getVectorName());

		} catch (Exception e) {
			// Every exception is caught here, so the caller always gets a string; the partial
			// buffer is still returned below.
			logger.error("Exception:", e);
		}
		return messageText.toString();
	}

	/**
	 * Builds the JSON body for an OAuth2 refresh_token grant from the extension configuration.
	 * client_id, client_secret and refresh_token are checked in that order, and the first missing
	 * key stops the build with an info log and a null result, so callers must handle null. Any
	 * exception while reading values or serializing is logged and also yields null. Only an absent
	 * key counts as missing; an empty string passes.
	 */
	public static String createAccessTokenBody(JsonObject config) {
		logger.debug("Going to create request body");
		String body = null;
		try {
			HashMap<String, Object> bodyContent = new HashMap<>();

			bodyContent.put("grant_type", "refresh_token");

			if(config.get("client_id") == null) {
				logger.info("Please provide client id in cisco spark extension configuration.");
				return body;
			} else {
				bodyContent.put("client_id", config.get("client_id").getAsString());
			}

			if(config.get("client_secret") == null) {
				logger.info("Please provide client secreat key in cisco spark extension configuration.");
				return body;
			} else {
				bodyContent.put("client_secret", config.get("client_secret").getAsString());
			}

			if(config.get("refresh_token") == null) {
				logger.info("Please provide refresh token in cisco spark extension configuration.");
				return body;
			} else {
				bodyContent.put("refresh_token", config.get("refresh_token").getAsString());
			}

			// Gson writes the map as a flat JSON object with the keys grant_type, client_id,
			// client_secret and refresh_token. Key order follows HashMap iteration and is not
			// fixed.
			body = new GsonBuilder().create().toJson(bodyContent);

		} catch (Exception e) {
			logger.error("Exception:", e);
		}
		return body;
	}


	/**
	 * Maps a multi-condition operator code to display text ending in a space, so a value can
	 * follow directly. Codes 0 to 2 are relative to a baseline, 3 to 5 are plain changes and 6 and
	 * 7 are comparisons. Any other code gives an empty string rather than null.
	 */
	public static String getAlertOperatorStrForMulti(byte operator) {
		String operatorStr = null;
		switch(operator) {
		case 0:
			operatorStr = "Increases from baseline ";
			break;
		case 1:
			operatorStr = "Decreases from baseline ";
			break;
		case 2:
			operatorStr = "Changes from baseline ";
			break;
		case 3:
			operatorStr = "Increases ";
			break;
		case 4:
			operatorStr = "Decreases ";
			break;
		case 5:
			operatorStr = "Changes ";
			break;
		case 6:
			operatorStr = "is Greater Than Equals to ";
			break;
		case 7:
			operatorStr = "is Less Than Equals to ";
			break;
		default:
			operatorStr = "";
			break;
		}
		return operatorStr;
	}

	/**
	 * Uses the same header and field layout as createMessageBodyForMulti but names the threshold
	 * types differently and also handles types 0 and 3. It shows the numeric alert value rounded
	 * by convertUpto3Decimal and a Condition field from getAlertOperator. Thresholds are checked
	 * only against -1, whatever the level, and a Metric Name field is added.
	 */
	public static String createMessageBody(Alert alertObj) {
		logger.debug("Going to create message body.");
		StringBuffer messageText = new StringBuffer();
		try {
			String threshTypeName = "";
			byte threshType = alertObj.getThreshType();
			String strTime = "";
			switch (threshType) {
			// Type 0 prints the raw window in seconds without splitting it, so 300 gives "300
			// Seconds".
			case 0:
				threshTypeName = "Average Time Window";
				strTime = alertObj.getTimeWindow() + " Seconds";
				break;
			case 1:
				threshTypeName = "Moving Average Time Window";
				int minute = alertObj.getTimeWindow() / 60;
				int seconds = alertObj.getTimeWindow() % 60;
				if (minute > 0) {
					strTime = strTime + minute + " Minute(s) ";
				}
				if (seconds > 0) {
					strTime = strTime + seconds + " Second(s)";
				}
				break;
			// Fixed windows roll up into days, hours, minutes and seconds. For example, 3661 gives
			// min 61 and sec 1, then hr 1 and min 1, printed as "1 Hour(s) 1 Minute(s) 1
			// Second(s)".
			case 2:
				threshTypeName = "Fixed Time Window";
				int min = alertObj.getTimeWindow() / 60;
				int sec = alertObj.getTimeWindow() % 60;
				int hr = 0;
				int day = 0;
				if (min>=60) {
					hr = min/60;
					min = min%60;
				}
				if (hr>=24) {
					day = hr/24;
					hr = hr%24;
				}
				if (day>0) {
					strTime = strTime + day + " Day(s) ";
				}
				if (hr>0) {
					strTime = strTime + hr + " Hour(s) ";
				}
				if (min>0) {
					strTime = strTime + min + " Minute(s) ";
				}
				if (sec>0) {
					strTime = strTime + sec + " Second(s)";
				}
				break;
			case 3:
				threshTypeName = "Moving All";
				int minute1 = alertObj.getTimeWindow() / 60;
				int seconds1 = alertObj.getTimeWindow() % 60;
				if (minute1 > 0) {
					strTime = strTime + minute1 + " Minute(s) ";
				}
				if (seconds1 > 0) {
					strTime = strTime + seconds1 + " Second(s)";
				}
				break;
			case 4:
				threshTypeName = "Moving Advance";
				int minute2 = alertObj.getTimeWindow() / 60;
				int seconds2 = alertObj.getTimeWindow() % 60;
				if (minute2 > 0) {
					strTime = strTime + minute2 + " Minute(s) ";
				}
				if (seconds2 > 0) {
					strTime = strTime + seconds2 + " Second(s)";
				}
				break;
			default :
				threshTypeName = "";
			}

			messageText.append(HEAD_OPEN).append("<b>")
					.append(CavExtensionsUtility.getSeverity(alertObj.getSeverity())).append("</b>").append(FIELD_SAPERATOR)
					.append(alertObj.getAlertMsg()).append(HEAD_CLOSE);
			messageText.append(ITALIC_OPEN).append("Severity").append(ITALIC_CLOSE).append(FIELD_SAPERATOR)
					.append(CavExtensionsUtility.getSeverity(alertObj.getSeverity()));

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("IDC").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getIdcName());

			if (alertObj.getServerIP() != null) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Server").append(ITALIC_CLOSE)
						.append(FIELD_SAPERATOR).append(alertObj.getServerIP());
			}

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Rule Name").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getRuleName());

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Message").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getAlertMsg());

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Time").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getAlertTime());

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Time Range").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getStartTime() + " to " + alertObj.getEndTime());

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append(threshTypeName).append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(strTime);

			// -1.0 marks a missing alert value, which is shown as "-"; any other value is rounded
			// to three decimals.
			if(alertObj.getAlertGenValue() != -1.0) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Value").append(ITALIC_CLOSE)
				.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getAlertGenValue()));
			}
			else {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Value").append(ITALIC_CLOSE)
				.append(FIELD_SAPERATOR).append("-");
			}

			// The condition text depends on the alert type as well as the operator code, so the
			// same code reads differently for type 0 and for other types.
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Condition").append(ITALIC_CLOSE)
			.append(FIELD_SAPERATOR).append(getAlertOperator(alertObj.getAlertType(), alertObj.getAlertCondition()));

			// Each threshold field is left out when its value is -1.
			if (alertObj.getCriticalThreshHold() != -1) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Critical Threshold").append(ITALIC_CLOSE)
						.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getCriticalThreshHold()));
			}
			if (alertObj.getMajorThreshHold() != -1) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Major Threshold").append(ITALIC_CLOSE)
						.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getMajorThreshHold()));
			}
			if (alertObj.getMinorThreshHold() != -1) {
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Minor Threshold").append(ITALIC_CLOSE)
						.append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getMinorThreshHold()));
			}
			// The metric name joins the group name and the graph names as "group - graphs".
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Metric Name").append(ITALIC_CLOSE)
			.append(FIELD_SAPERATOR).append(alertObj.getGroupName() + " - " + alertObj.getGraphNames());

			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Vector Name").append(ITALIC_CLOSE)
					.append(FIELD_SAPERATOR).append(alertObj.getVectorName());
		} catch (Exception e) {
			logger.error("Exception:", e);
		}
		return messageText.toString();
	}

	/**
	 * Type 0 gives plain comparisons: code 4 means Equal To, codes 2 and 3 are the inclusive forms
	 * and code 5 means no data. Every other type gives wording relative to a baseline for codes 0
	 * to 8, in groups of three (percent, absolute, SD), and each group runs increase, decrease,
	 * change. Unmatched codes return an empty string, never null.
	 */
	public static String getAlertOperator(byte alertType, byte operator) {
		String operatorType = "";
		if(alertType == 0) {
			if (operator == 0)
				operatorType = "Less Than"; // Less than
			else if (operator == 1)
				operatorType = "Greater Than"; // Greater than
			else if (operator == 4)
				operatorType = "Equal To"; // equal to
			else if (operator == 2)
				operatorType = "Less Than Equal"; // Less than equal to
			else if (operator == 3)
				operatorType = "Greater Than Equal"; //greater than equal to
			else if (operator == 5)
				operatorType = "No Data Available"; // No data available
		}
		else {
			if (operator == 0)
				operatorType = "% increase from baseline";
			else if (operator == 1)
				operatorType = "% decrease from baseline";
			else if (operator == 2)
				operatorType = "% change(+/-) from baseline";
			else if (operator == 3)
				operatorType = "absolute increase from baseline";
			else if (operator == 4)
				operatorType = "absolute decrease from baseline";
			else if (operator == 5)
				operatorType = "absolute change(+/-) from baseline";
			else if (operator == 6)
				operatorType = "SD increase from baseline";
			else if (operator == 7)
				operatorType = "SD decrease from baseline";
			else if (operator == 8)
				operatorType = "SD change(+/-) from baseline";
		}
		return operatorType;
	}
	
}
