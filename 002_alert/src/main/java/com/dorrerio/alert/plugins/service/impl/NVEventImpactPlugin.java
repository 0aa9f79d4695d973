/*
 * Counts the sessions and visitors hit by an event and builds a dashboard link that opens them.
 * getEndpoint turns the event's time window and its Page, Event and Browser tags into a
 * session-filter query, and keeps the tag sets and the event in fields. postProcess sums the trend
 * counts in the reply and reads those same fields to build the link. The inherited process calls
 * getEndpoint first, so postProcess must run after it on the same instance.
 */
package com.dorrerio.alert.plugins.service.impl;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.rule.dto.HierarchyInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class NVEventImpactPlugin extends ContextualAnalysisPluginRestBase {

    /**
     * Set by getEndpoint and read by postProcess for the link's time window. The prototype scope
     * gives each lookup its own instance for this state.
     */
    private ActiveEvent activeEvent = null;
    Set<String> pageValues = null;
    Set<String> eventValues =null;
    Set<String> browserValues =null;
    private static final Logger logger = LogManager.getLogger(NVEventImpactPlugin.class);
    @Override
    public boolean supports(int mgId, int metricId) {
        // Accepts only five fixed mgId and metricId pairs and rejects every other pair.
        return (mgId == 10743 && metricId == 1)||
                (mgId == 10225 && metricId ==1 )||
                (mgId == 10488 && metricId == 1 )||
                (mgId == 10218 && metricId == 3 )||
                (mgId == 10208 && metricId == 2 );
    }

    @Override
    protected String getEndpoint(ActiveEvent activeEvent) {
        this.activeEvent = activeEvent;
        JSONObject filterCriteriaObj = new JSONObject();
        filterCriteriaObj.put("offset",0);
        filterCriteriaObj.put("sessionCount",true);
        JSONObject timefilterObj = new JSONObject();
        timefilterObj.put("last","");
        timefilterObj.put("startTime",activeEvent.getSt());
        timefilterObj.put("endTime",activeEvent.getEt());
        filterCriteriaObj.put("timeFilter",timefilterObj);
        // Fresh sets are made on every call, so tags from an earlier event never carry into this
        // one. LinkedHashSet drops repeated values and keeps first-seen order.
        pageValues = new LinkedHashSet<>();
        eventValues = new LinkedHashSet<>();
        browserValues = new LinkedHashSet<>();

        // Tags with other keys are only logged. For example, Page=home, Page=cart, Page=home and
        // Browser=Chrome give pageNames "home,cart" and browserNames "Chrome", with no
        // specificEventsNames key.
        for(HierarchyInfo tag : activeEvent.getCommonSubject().getTags()){
            switch (tag.getKey())
            {
                case "Page":
                    pageValues.add(tag.getValue());
                    break;
                case "Event":
                    eventValues.add(tag.getValue());
                    break;
                case "Browser":
                    browserValues.add(tag.getValue());
                    break;
                default:
                    logger.debug("Default Tag Key is {}",tag.getKey());

            }
        }
        // An empty group adds no key at all, so the filter only narrows on tags the event actually
        // has.
        if(!pageValues.isEmpty()){
            String pageStr = String.join(",",pageValues);
            filterCriteriaObj.put("pageNames",pageStr);
        }
        if(!eventValues.isEmpty()){
        String eventStr = String.join(",",eventValues);
        filterCriteriaObj.put("specificEventsNames",eventStr);
        }
        if(!browserValues.isEmpty()){
            String browserStr = String.join(",",browserValues);
            filterCriteriaObj.put("browserNames",browserStr);
        }
        // The filter object is appended in its JSON text form, and the query asks for a count with
        // limit 15 from offset 0.
        String endPointUrl = "/netvision/rest/webapi/pluginsessionfilter?filterCriteria="+filterCriteriaObj+"&offset=0&limit=15&channel=undefined&opcode=count";


        return endPointUrl;
    }
    @Override
    public Map<String, String> postProcess(Object response) {

        logger.debug("Start processing NV Response {}",response);

        Map<String, String> result = new HashMap<>();
        // A null reply, as returned when the request fails, gives an empty map.
        if (response == null) return result;

        try {
            String jsonResponse;
            if (response instanceof String) {
                jsonResponse = (String) response;
            } else {
                jsonResponse = response.toString();
            }

            JsonObject sessionFilerResponse = new JsonParser().parse(jsonResponse).getAsJsonObject();
            JsonObject data = sessionFilerResponse.getAsJsonObject("data");
            // A missing data object makes this line throw, which the catch turns into an empty
            // result. A missing trend array only leaves both counts at zero.
            JsonArray trend = data.getAsJsonArray("trend");

            long impactedSession = 0;
            long impactedVisitor =0;

            if (trend != null) {
                for (JsonElement elem : trend) {
                    JsonObject trendObj = elem.getAsJsonObject();
                    // Absent or JSON-null counts add zero. For example, trend
                    // [{count:3,visitorcount:2},{count:5}] gives 8 sessions and 2 visitors.
                    long count = trendObj.has("count") && !trendObj.get("count").isJsonNull() ? trendObj.get("count").getAsLong() : 0;
                    impactedSession += count;
                    long visitorcount = trendObj.has("visitorcount") && !trendObj.get("visitorcount").isJsonNull() ? trendObj.get("visitorcount").getAsLong() : 0;
                    impactedVisitor += visitorcount;
                }
            }
            // Tag values are JSON-escaped before being spliced into the hand-built filter text.
            String pagePart = (pageValues != null && !pageValues.isEmpty())
                    ? ",\"pageWithEvent\":\"" + JSONObject.escape(String.join(",", pageValues)) + "\""
                    : "";

            String eventPart = (eventValues != null && !eventValues.isEmpty())
                    ? ",\"sessionsWithSpecificEvents\":\"" + JSONObject.escape(String.join(",", eventValues)) + "\""
                    : "";

            String browserPart = (browserValues != null && !browserValues.isEmpty())
                    ? ",\"browser\":\"" + JSONObject.escape(String.join(",", browserValues)) + "\""
                    : "";

            String filterCriteria = "{" + "\"limit\":\"" + impactedSession
                    + "\",\"timeFilter\":" + "{" + "\"last\":\"\"," + "\"startTime\":\"" +  activeEvent.getSt() + "\"," + "\"endTime\":\""
                    +  activeEvent.getEt() + "\""  +  "}"
                    + pagePart + eventPart + browserPart + "}";
            // URLEncoder writes spaces as +, so each + is turned into %20. A literal plus in the
            // data is already %2B, so only spaces change.
            String finalUrl = "/UnifiedDashboard/share.html?open=session" + "&filterCriteria="
                    + URLEncoder.encode(filterCriteria, "UTF-8").replace("+", "%20") + "&from=eventPlugin";
            CommonUtility commonUtility = new CommonUtility();
            String sessionURL = commonUtility.getBaseURLFromMongo() + finalUrl;

            //impacted session count and url
            result.put("impactedSession", String.valueOf(impactedSession));
            result.put("impactedSessionURL", sessionURL);
            //impacted visitor
            result.put("impactedVisitor", String.valueOf(impactedVisitor));
        } catch (Exception ex) {
            // All puts come after every step that can fail, so any exception leaves the returned
            // map empty rather than partly filled.
            logger.error("Error in parsing NV response {}", ex);
        }
        logger.debug("Response from NV URL  is {}",result);
        return result;
    }

}
