/*
 * Builds the JSON body of a MessageCard post from a MultiConditionAlert. createTextMessage sets
 * the card type, a theme colour chosen by severity and the summary, then adds one section from
 * createSectionsAlertMsg. That section's title joins the severity text with the result of
 * updateDefaultSummary. Its facts come from createAlertMsg as an ordered list of name/value maps,
 * several of which hold inline HTML. Gson serializes the nested maps and lists into the final
 * string.
 */
package com.dorrerio.alert.extension.api.teams.common;

import com.dorrerio.alert.extension.common.CavExtensionsUtility;
import com.dorrerio.alert.extension.dto.MultiConditionAlert;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TeamsRequestBodyBuilder {
    private static final Logger logger = LogManager.getLogger(TeamsRequestBodyBuilder.class);

    public static String createTextMessage(MultiConditionAlert alertObj) {
        try {
            logger.debug("Going to create message body.");
            // HashMap keeps no insertion order, so the order of the card's top-level JSON keys is
            // not fixed.
            Map<String, Object> teamsMsgFormat = new HashMap<>();
            teamsMsgFormat.put("@type", "MessageCard");
            
            // Severities 3, 2 and 1 get fixed colours; any other value, including 0, falls back to
            // the default colour.
            if (alertObj.getSeverity() == 3)
                teamsMsgFormat.put("themeColor", "#b60308");
            else if (alertObj.getSeverity() == 2)
                teamsMsgFormat.put("themeColor", "#fe5400");
            else if (alertObj.getSeverity() == 1)
                teamsMsgFormat.put("themeColor", "#ffbb00");
            else
                teamsMsgFormat.put("themeColor", "0076D7");
            
            teamsMsgFormat.put("summary", alertObj.getAlertMsg());
            teamsMsgFormat.put("sections", createSectionsAlertMsg(alertObj));
            // Gson writes the StringBuilder stored as activityTitle as a plain JSON string.
            String messageBody = new GsonBuilder().create().toJson(teamsMsgFormat);
            logger.trace("message body of microsoft Teams: {}", messageBody);
            return messageBody;
        } catch (Exception e) {
            logger.error("Error in creating Microsoft Teams Msg Format.", e);
        }
        return null;
    }
 
    /**
     * Returns the alert message unchanged unless it is exactly "-", in which case it fills a
     * template. Take rule description "nf" in any case, rule id 5, alert type 1, no derived
     * expression and vector "v1". These give "NF  Behavior  Alert for one of the severity affected
     * indices v1", with doubled spaces from the padded type word.
     */
    private static String updateDefaultSummary(MultiConditionAlert activeAlertObj) {
      
        String summary = "$PRODUCT_NAME $ALERT_TYPE Alert for one of the severity affected indices ";
        if (activeAlertObj.getAlertMsg().equals("-")) {
            // The derived expression is used only when it starts with "$DERIVED_"; otherwise the
            // vector name is appended.
            if (activeAlertObj.getDerivedExpression() != null && activeAlertObj.getDerivedExpression().length() > 1 && activeAlertObj.getDerivedExpression().startsWith("$DERIVED_")) {
                summary += activeAlertObj.getDerivedExpression();
            } else {
                summary += activeAlertObj.getVectorName();
            }

            if (activeAlertObj.getRuleDesc() != null && activeAlertObj.getRuleDesc().toLowerCase().equals("nf")) {
                // The patterns escape $ because replaceAll takes a regex, and the replacement
                // strings hold no $ or backslash, so they are inserted literally.
                summary = summary.replaceAll("\\$PRODUCT_NAME", "NF");
            } else {
                summary = summary.replaceAll("\\$PRODUCT_NAME", "NDE");
            }
            
            // Rule id -3 marks an NM prediction event
            if (activeAlertObj.getRuleId() == -3) {
                // Prediction is inserted without the surrounding spaces that the other type words
                // carry.
                summary = summary.replaceAll("\\$ALERT_TYPE", "Prediction");
                
            }else {
                // Alert type 0 maps to Capacity, 1 to Behavior, and any other value to All.
                summary = summary.replaceAll("\\$ALERT_TYPE", (activeAlertObj.getAlertType() == 0) ? " Capacity " : (activeAlertObj.getAlertType() == 1) ? " Behavior " : " All ");
            }
            
            return summary;
        } else {
            return activeAlertObj.getAlertMsg();
        }
       
    }
    
    public static ArrayList<Map<String, Object>> createSectionsAlertMsg(MultiConditionAlert alertObj) {
        ArrayList<Map<String, Object>> sectionList = new ArrayList<>();
        Map<String, Object> sectionMsgFormat = new HashMap<>();
        // The title reads "<severity text> : <summary>" inside a fixed-width div.
        sectionMsgFormat.put("activityTitle", new StringBuilder().append("<div style='width:685px'>").append(CavExtensionsUtility.getSeverity(alertObj.getSeverity())).append(" : ").append(updateDefaultSummary(alertObj)).append("</div>"));
        sectionMsgFormat.put("activityImage", "https://assets.vendor.example/images/logo-32x32.png");
        sectionMsgFormat.put("facts", createAlertMsg(alertObj));
        sectionList.add(sectionMsgFormat);
        return sectionList;
    }
    
    /**
     * Facts appear in the order added. Identity and rule rows are always present. Server appears
     * only when known, per-tier thresholds only for level 0 rules, and condition details only for
     * non-zero severity. Message, description and recommendation appear only when non-empty, each
     * wrapped in a white-space: pre paragraph so their line breaks are kept.
     */
    public static ArrayList<Map<String, Object>> createAlertMsg(MultiConditionAlert alertObj) {
        String[] threshTypeAndTime = getThreshTypeAndTime(alertObj);
        ArrayList<Map<String, Object>> fieldList = new ArrayList<>();
        fieldList.add(getFieldObject("Data Centre", alertObj.getIdcName()));
        fieldList.add(getFieldObject("Rule Name", ("<p>" + alertObj.getRuleName() + "</p>")));
        fieldList.add(getFieldObject("Rule Level", CavExtensionsUtility.getRuleLevel(alertObj.getLevel())));
        // For an unknown threshold type, both name and value are empty strings, yet the row is
        // still added.
        fieldList.add(getFieldObject(threshTypeAndTime[0], threshTypeAndTime[1]));
        
        if (alertObj.getServerIP() != null) {
          fieldList.add(getFieldObject("Server", alertObj.getServerIP()));  
        }
        fieldList.add(getFieldObject("Indices", alertObj.getVectorName()));
        fieldList.add(getFieldObject("Alert Time", alertObj.getAlertTime()));
        fieldList.add(getFieldObject("Alert Status", CavExtensionsUtility.getAlertStatus(alertObj.getEventType(), alertObj.getEventStatus())));
        // Each newline becomes a break plus an em-space indent, so a multi-line value shows as
        // indented lines.
        fieldList.add(getFieldObject("Alert Value", alertObj.getAlertGenValueStr().replace("\n", "<br>&emsp;")));
        fieldList.add(getFieldObject("Time Range", alertObj.getStartTime() + " to " + alertObj.getEndTime()));
        if (alertObj.getLevel() == 0) {
            fieldList.add(getFieldObject("Severity Level", CavExtensionsUtility.getTierSeverityLevelStr(alertObj.getSeverityLevel())));
            // -1 marks an unset threshold; only set ones are listed, formatted by
            // convertUpto3Decimal.
            if(alertObj.getCriticalThreshHold() != -1) {
              fieldList.add(getFieldObject("Critical Threshold", CavExtensionsUtility.convertUpto3Decimal(alertObj.getCriticalThreshHold())));
            }
            if(alertObj.getMajorThreshHold() != -1) {
              fieldList.add(getFieldObject("Major Threshold", CavExtensionsUtility.convertUpto3Decimal(alertObj.getMajorThreshHold())));
            }
            if(alertObj.getMinorThreshHold() != -1) {
              fieldList.add(getFieldObject("Minor Threshold", CavExtensionsUtility.convertUpto3Decimal(alertObj.getMinorThreshHold())));
            }
        }
        fieldList.add(getFieldObject("Expression", alertObj.getRuleExpression()));
        if (alertObj.getSeverity() != 0) {
            fieldList.add(getFieldObject("Condition Information", CavExtensionsUtility.getConditionStringForCiscoSparkMsg(alertObj.getConditionList(), alertObj.getRuleExpression())));
        }

        if (alertObj.getAlertMsg() != null && alertObj.getAlertMsg().length() > 0) {
            fieldList.add(getFieldObject("Message", "<p style='white-space: pre;'>" + alertObj.getAlertMsg() + "</p>"));
        }
        
        if (alertObj.getRuleDesc() != null && alertObj.getRuleDesc().length() > 0) {
            fieldList.add(getFieldObject("Description", "<p style='white-space: pre;'>" + alertObj.getRuleDesc() + "</p>"));
        }
        if (alertObj.getRecommendation() != null && alertObj.getRecommendation().length() > 0) {
            fieldList.add(getFieldObject("Recommendation", "<p style='white-space: pre;'>" + alertObj.getRecommendation() + "</p>"));
        }
        return fieldList;
    }

    /**
     * Returns {name, duration} for threshold types 1, 2 and 4. Types 1 and 4 split the window into
     * minutes and seconds only, so 3700 gives "61 Minute(s) 40 Second(s)". Zero parts are omitted,
     * so 120 gives "2 Minute(s) " with a trailing space, and 0 gives an empty string.
     */
    private static String[] getThreshTypeAndTime(MultiConditionAlert alertObj) {
        byte threshType = alertObj.getThreshType();
        String threshTypeName = "";
        String strTime = "";
        switch (threshType) {
            case 1: {
                threshTypeName = "Moving window on every sample";
                int minute = alertObj.getTimeWindow() / 60;
                int seconds = alertObj.getTimeWindow() % 60;
                if (minute > 0) {
                    strTime = strTime + minute + " Minute(s) ";
                }
                if (seconds > 0) {
                    strTime = strTime + seconds + " Second(s)";
                }
                break;
            }
            // Unlike types 1 and 4, type 2 also rolls minutes into hours and hours into days.
            case 2: {
                threshTypeName = "Moving window after a gap";
                int min = alertObj.getTimeWindow() / 60;
                int sec = alertObj.getTimeWindow() % 60;
                int hr = 0, day = 0;

                // 90061 seconds gives "1 Day(s) 1 Hour(s) 1 Minute(s) 1 Second(s)", with a space
                // between units.
                if (min >= 60) {
                    hr = (min / 60);
                    min = min % 60;
                }

                if (hr >= 24) {
                    day = (hr / 24);
                    hr = hr % 24;
                }

                if (day > 0)
                    strTime = strTime + day + " Day(s) ";
                if (hr > 0)
                    strTime = strTime + hr + " Hour(s) ";
                if (min > 0)
                    strTime = strTime + min + " Minute(s) ";
                if (sec > 0)
                    strTime = strTime + sec + " Second(s)";
                break;
            }
            case 4: {
                threshTypeName = "Moving window individually";
                int minute = alertObj.getTimeWindow() / 60;
                int seconds = alertObj.getTimeWindow() % 60;
                if (minute > 0) {
                    strTime = strTime + minute + " Minute(s) ";
                }
                if (seconds > 0) {
                    strTime = strTime + seconds + " Second(s)";
                }
                break;
            }
            default:
                threshTypeName = "";
        }
        String[] data = new String[2];
        data[0] = threshTypeName;
        data[1] = strTime;
        return data;
    }
    
    /**
     * Builds one fact entry, serialized as {"name": ..., "value": ...}.
     */
    private static Map<String, Object> getFieldObject(String fieldName, String fieldValue) {
        Map<String, Object> field = new HashMap<>();
        field.put("name", fieldName);
        field.put("value", fieldValue);
        return field;
    }
}
