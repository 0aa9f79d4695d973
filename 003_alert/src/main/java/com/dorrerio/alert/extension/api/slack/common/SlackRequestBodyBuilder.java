package com.dorrerio.alert.extension.api.slack.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SlackRequestBodyBuilder
{

	private static final Logger logger = LogManager.getLogger(SlackRequestBodyBuilder.class);
	private static final byte FORMAT_TYPE_BLOCK = 1;
	private static final byte FORMAT_TYPE_TABULAR = 2;
	private static final String BOLD = "*";
	private static final String ITALIC_OPEN = "_";
	private static final String NORMAL_BLOCK_QUOTES = "\n";
	private static final String BLOCK_QUOTES = NORMAL_BLOCK_QUOTES + ">" ;
	private static final String ITALIC_CLOSE = "_";
	private static final String FIELD_SAPERATOR = ": ";
	private static final String MESSAGE_SAPERATOR = ", ";

	/**
	 * This method is used to create the text message part: the severity in bold and the alert message,
	 * followed by the alert details on a new line.
	 */
	static public String createTextMessage(MultiConditionAlert alertObj)
	{
		logger.trace("Going to create message body.");
		StringBuilder messageText = new StringBuilder();
		messageText.append(BOLD).append(CavExtensionsUtility.getSeverity(alertObj.getSeverity())).append(BOLD).append(FIELD_SAPERATOR).append(alertObj.getAlertMsg());
		// createAlertMsg appends the details to messageText itself
		createAlertMsg(alertObj, messageText, (byte)0);
		// The result starts with "&text=", so it is meant to be appended after other URL parameters
		// rather than sent on its own; the text is URL-encoded, since it may hold '&', '%' or '#'.
		return "&text=" + URLEncoder.encode(messageText.toString(), StandardCharsets.UTF_8);
	}
	
	/**
	 * This method is used to get threshold type and time.
	 * @param alertObj alert to read the threshold type and time window from
	 * @return threshold type name and time window text
	 */
	private static String[] getThreshTypeAndTime(MultiConditionAlert alertObj)
	{
		byte threshType = alertObj.getThreshType();
		String threshTypeName = "";
		String strTime = "";
		switch(threshType)
		{
		 	case 1:
			threshTypeName = "Moving window on every sample";
			// Only minutes and seconds are shown here, with no hours. For example, a window of
			// 3725 seconds gives "62 Minute(s) 5 Second(s)", and a window of 0 gives an empty time
			// text.
			int minute = alertObj.getTimeWindow() / 60;
			int seconds = alertObj.getTimeWindow() % 60;
			if (minute > 0)
			{
				strTime += minute + " Minute(s) ";
			}
			if (seconds > 0)
			{
				strTime += seconds + " Second(s)";
			}
			break;
		 	case 2:
			threshTypeName = "Moving window after a gap";
			// This type splits the window into days, hours, minutes and seconds. For example,
			// 90061 seconds gives 1501 min and 1 sec, then 25 hr and 1 min, then 1 day and 1 hr.
			int min = alertObj.getTimeWindow() / 60;//min
			int sec = alertObj.getTimeWindow() % 60;//sec
			int hr = 0;//hours
			int day = 0;//days

			if (min >= 60)
			{
				hr = min/60;
				min = min%60;
			}

			if (hr >= 24)//checking hours is less than 24 we remove all hours into days and rest are again in hour format
			{
				day=hr/24;
				hr = hr%24;
			}

			// The parts are joined with a space between them, so 90061 gives "1 Day(s) 1 Hour(s) 1
			// Minute(s) 1 Second(s)".
			if(day > 0)
			{
		  		strTime += day+" Day(s) ";//showing in days
			}
			if(hr > 0)
			{
		  		strTime += hr+" Hour(s) ";//showing in hours
			}
			if(min > 0)
			{
				strTime += min+" Minute(s) ";//else showing minutes
			}
			if(sec > 0)
			{
				strTime += sec+" Second(s)";//write in seconds
			}
			break;
		 	case 4:
			threshTypeName = "Moving window individually";
			// The minute and seconds variables are declared under case 1, but their scope is the
			// whole switch block, so this case only assigns them.
			minute = alertObj.getTimeWindow() / 60;
			seconds = alertObj.getTimeWindow() % 60;
			if (minute > 0)
			{
				strTime += minute + " Minute(s) ";
			}
			if (seconds > 0)
			{
				strTime += seconds + " Second(s)";
			}
			break;
		}
		// Any other threshold type leaves both entries as empty strings, so callers always get a
		// non-null two-element array.
		String[] data = new String[2];
		data[0] = threshTypeName;
		data[1] = strTime;
		return data;
	}

	/**
	 * This method is used to append the alert details to the given message.
	 * @param alertObj alert to describe
	 * @param messageText message to append to
	 * @param formatType greater than 0 starts the details as a block quote
	 * @return the whole message text
	 */
	static private String createAlertMsg(MultiConditionAlert alertObj, StringBuilder messageText, byte formatType)
	{
		// Any exception is logged and not rethrown, so the caller gets whatever text was appended
		// before the failure.
		try
		{
			String[] threshTypeAndTime = getThreshTypeAndTime(alertObj);
			if(formatType > 0)
				messageText.append(BLOCK_QUOTES);
			else
				messageText.append(NORMAL_BLOCK_QUOTES);
			messageText.append(ITALIC_OPEN).append("Severity").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.getSeverity(alertObj.getSeverity()));
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("IDC").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getIdcName());
			// The server field is left out when there is no server IP. Description and
			// recommendation are also left out when they are null or empty.
			if(alertObj.getServerIP() != null)
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Server").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getServerIP());
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Rule Name").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getRuleName());
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Rule Level").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.getRuleLevel(alertObj.getLevel()));
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Message").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getAlertMsg());
			if(alertObj.getRuleDesc() != null && alertObj.getRuleDesc().length() > 0)
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Description").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getRuleDesc());
			if(alertObj.getRecommendation() != null && alertObj.getRecommendation().length() > 0)
			  	messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Recommendation").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getRecommendation());
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Time").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getAlertTime());
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Status").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.getAlertStatus(alertObj.getEventType(), alertObj.getEventStatus()));
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Time Range").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getStartTime() + " to " + alertObj.getEndTime());
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append(threshTypeAndTime[0]).append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(threshTypeAndTime[1]);
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Alert Value").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getAlertGenValueStr());
			messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Expression").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(alertObj.getRuleExpression());
			// Severity level and thresholds are only shown for rule level 0. A threshold of -1
			// means it is not set, so that field is skipped.
			if(alertObj.getLevel() == 0)
			{
			  	messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Severity Level").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.getTierSeverityLevelStr(alertObj.getSeverityLevel()));
			  	if(alertObj.getCriticalThreshHold() != -1)
			  	{
			  		messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Critical Threshold").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getCriticalThreshHold()));	
			  	}
			  	if(alertObj.getMajorThreshHold() != -1)
			  	{
			  		messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Major Threshold").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getMajorThreshHold()));	
			  	}
			  	if(alertObj.getMinorThreshHold() != -1)
				{
			  		messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Minor Threshold").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.convertUpto3Decimal(alertObj.getMinorThreshHold()));	
				}
			}
			// Condition information is added only for a non-zero severity.
			if(alertObj.getSeverity() != 0)
			{
				messageText.append(MESSAGE_SAPERATOR).append(ITALIC_OPEN).append("Condition Information").append(ITALIC_CLOSE).append(FIELD_SAPERATOR).append(CavExtensionsUtility.getConditionStringForCiscoSparkMsg(alertObj.getConditionList(), alertObj.getRuleExpression()));
			}
		}
		catch(Exception e)
		{
			logger.error("Exception:",e);
		}
		return messageText.toString();
	}
	
	private static Map<String, Object> getFieldObject(String fieldName, String fieldValue, boolean isShort)
	{
		// Creates a field object for the attachment json; short fields may be shown side by side.
		Map<String, Object> field = new HashMap<>();
		field.put("title", fieldName);
		field.put("value", fieldValue);
		field.put("short", isShort);
		
		return field;
	}
	
	// Creates the attachment json for the given format type.
	static public String createAttachmentString(MultiConditionAlert alertObj, byte formatType)
	{
		// Slack takes attachments as a JSON array, so the single attachment is wrapped in a list.
		ArrayList<SlackMessageFormat> message = new ArrayList<>();
		SlackMessageFormat slackMsgFormat = new SlackMessageFormat();
		
		// Required plain-text summary of the attachment.
		slackMsgFormat.setFallback("Required plain-text summary of the attachment.");
		
		//set the color of the ribbon that appears at the left side of attachment
		if(alertObj.getSeverity() == 3)
		{
			slackMsgFormat.setColor("#b60308");
		}
		else if(alertObj.getSeverity() == 2)
		{
			slackMsgFormat.setColor("#fe5400");
		}
		else if(alertObj.getSeverity() == 1)
		{
			slackMsgFormat.setColor("#ffbb00");
		}
		else
		{
			slackMsgFormat.setColor("#00aacc");
		}
		// this text would contain the actual message that has to be displayed instead of simple text.
		slackMsgFormat.setPretext("*" + CavExtensionsUtility.getSeverity(alertObj.getSeverity()) + ": " + alertObj.getAlertMsg() + "*");

		slackMsgFormat.setFooter("Alert Time");
		
		slackMsgFormat.setFooter_icon("https://img.icons8.com/small/16/000000/alarm.png");
		
		// timestamp of alert time in seconds
		slackMsgFormat.setTs(alertObj.getAlertTimeLong()/1000);
		
		//Block message, use simple text
		if(formatType == FORMAT_TYPE_BLOCK)
		{
			// In block format the details go into the attachment text as a quoted block, because a
			// format type greater than 0 starts them with ">".
			slackMsgFormat.setPretext("*" + CavExtensionsUtility.getSeverity(alertObj.getSeverity()) + ": " + alertObj.getAlertMsg() + "*");
			StringBuilder tmpMsgText = new StringBuilder();
			createAlertMsg(alertObj, tmpMsgText, formatType);
			slackMsgFormat.setText(tmpMsgText.toString());
		}
		//Tabular message.
		else if(formatType == FORMAT_TYPE_TABULAR)
		{
			// If building the fields fails, the error is logged and the attachment is still
			// returned, just without any fields.
			try
			{
				String[] threshTypeAndTime = getThreshTypeAndTime(alertObj);
				ArrayList<Map<String, Object>> fieldList = new ArrayList<Map<String, Object>>();
				fieldList.add(getFieldObject("Data Centre", alertObj.getIdcName(), true));
				if(alertObj.getServerIP() != null)
				{
					fieldList.add(getFieldObject("Server", alertObj.getServerIP(), true));
				}
				fieldList.add(getFieldObject("Rule Name", alertObj.getRuleName(), true));
				fieldList.add(getFieldObject("Rule Level", CavExtensionsUtility.getRuleLevel(alertObj.getLevel()), true));
				fieldList.add(getFieldObject("Alert Time", alertObj.getAlertTime(), true));
				fieldList.add(getFieldObject("Alert Status", CavExtensionsUtility.getAlertStatus(alertObj.getEventType(), alertObj.getEventStatus()), true));
				fieldList.add(getFieldObject("Indices", alertObj.getVectorName(), false));
				fieldList.add(getFieldObject("Alert Value", alertObj.getAlertGenValueStr(), false));
				fieldList.add(getFieldObject("Time Range", alertObj.getStartTime() + " to " + alertObj.getEndTime(), false));

				if(alertObj.getLevel() == 0)
				{
					fieldList.add(getFieldObject("Severity Level", CavExtensionsUtility.getTierSeverityLevelStr(alertObj.getSeverityLevel()), true));
					if(alertObj.getCriticalThreshHold() != -1)
					{
						fieldList.add(getFieldObject("Critical Threshold", CavExtensionsUtility.convertUpto3Decimal(alertObj.getCriticalThreshHold()), true));
					}
					if(alertObj.getMajorThreshHold() != -1)
					{
						fieldList.add(getFieldObject("Major Threshold", CavExtensionsUtility.convertUpto3Decimal(alertObj.getMajorThreshHold()), true));
					}
					if(alertObj.getMinorThreshHold() != -1)
					{
						fieldList.add(getFieldObject("Minor Threshold", CavExtensionsUtility.convertUpto3Decimal(alertObj.getMinorThreshHold()), true));
					}
				}

				fieldList.add(getFieldObject("Expression", alertObj.getRuleExpression(), false));
				if(alertObj.getSeverity() != 0)
				{
					fieldList.add(getFieldObject("Condition Information", CavExtensionsUtility.getConditionStringForCiscoSparkMsg(alertObj.getConditionList(), alertObj.getRuleExpression()), false));
				}

				// In tabular format the message, description and recommendation are only added
				// when they are non-empty, and they come after the expression and conditions.
				if(alertObj.getAlertMsg() != null && alertObj.getAlertMsg().length() > 0)
					fieldList.add(getFieldObject("Message", alertObj.getAlertMsg(), false));

				if(alertObj.getRuleDesc() != null && alertObj.getRuleDesc().length() > 0)
					fieldList.add(getFieldObject("Description", alertObj.getRuleDesc(), false));

				if(alertObj.getRecommendation() != null && alertObj.getRecommendation().length() > 0)
					fieldList.add(getFieldObject("Recommendation", alertObj.getRecommendation(), false));
				
				fieldList.add(getFieldObject(threshTypeAndTime[0], threshTypeAndTime[1], false));
				slackMsgFormat.setFields(fieldList);
			}
			catch(Exception e)
			{
				logger.error("Error in creating slackMsgFormat for format type "+formatType+":", e);
			}
		}
		
		// A format type other than block or tabular gives an attachment with only the color,
		// pretext, footer and timestamp, and no text or fields.
		logger.debug("slackMsgFormat : {}", slackMsgFormat);
		message.add(slackMsgFormat);
		return new GsonBuilder().create().toJson(message);
	}

	/**
	 * This method is used to create access token generation request body.
	 * @param config extension configuration holding client id, client secret and refresh token
	 * @return request body json, or null if a value is missing
	 */
	static public String createAccessTokenBody(JsonObject config)
	{
		logger.trace("Going to create request body");
		// HashMap does not keep insertion order, so the key order in the JSON is not fixed.
		HashMap<String, Object> bodyContent = new HashMap<String, Object>();
		String body = null;
		try
		{
			bodyContent.put("grant_type", "refresh_token");
			// The values are checked in the order client id, client secret, refresh token. The
			// first missing one is logged and null is returned.
			if(config.get("client_id") == null)
			{
				logger.info("Please provide client id in cisco spark extension configuration.");
				return body;
			}
			// A value that getAsString cannot convert throws, and that exception is caught below,
			// so the method returns null. A null config is handled the same way.
			bodyContent.put("client_id", config.get("client_id").getAsString());
			if(config.get("client_secret") == null)
			{
				logger.info("Please provide client secreat key in cisco spark extension configuration.");
				return body;
			}
			bodyContent.put("client_secret", config.get("client_secret").getAsString());

			if(config.get("refresh_token") == null)
			{
				logger.info("Please provide refresh token in cisco spark extension configuration.");
				return body;
			}
			bodyContent.put("refresh_token", config.get("refresh_token").getAsString());

			body =  new GsonBuilder().create().toJson(bodyContent);
		}
		catch(Exception e)
		{
			logger.error("Exception:",e);
		}
		return body;
	}
}
