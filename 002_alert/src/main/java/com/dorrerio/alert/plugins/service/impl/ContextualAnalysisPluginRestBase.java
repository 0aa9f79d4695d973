/*
 * Base for plugins that fetch their analysis over HTTP. process asks the subclass for an endpoint
 * path, sends the request through CommonUtility, and flattens the reply into string pairs.
 * Subclasses supply getEndpoint and supports, and may override postProcess to shape the result.
 */
package com.dorrerio.alert.plugins.service.impl;

import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.plugins.service.ContextualAnalysisPlugin;
import com.github.wnameless.json.flattener.JsonFlattener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ContextualAnalysisPluginRestBase implements ContextualAnalysisPlugin {
    private static final Logger logger = LogManager.getLogger(ContextualAnalysisPluginRestBase.class);

    protected abstract String getEndpoint(ActiveEvent activeEvent);

    /**
     * Parses the response's string form as JSON and flattens nested keys into dotted paths, so
     * {"a":{"b":1}} becomes a.b=1. JSON nulls stay null values, and a parse failure is logged and
     * yields null.
     */
    protected Map<String, String>  postProcess(Object dorrerioResponse) {
        try {
            logger.debug("Response from Dorrerio is {}", dorrerioResponse);
            String json = String.valueOf(dorrerioResponse);
            Map<String, Object> values = JsonFlattener.flattenAsMap(json);
            Map<String, String> stringMap = new HashMap<>();
            values.forEach((k, v) -> {
                String s = stringMap.put(k, v == null ? null : v.toString());
            });
            return stringMap;
        } catch (Exception ex) {
            logger.error("Exception in postProcess of ContextualAnalysisPluginRestBase, error is {}", ex.getMessage());
        }
        return null;
    }


    /**
     * Blocks on task[0].get() until the request finishes. Any failure while starting or waiting is
     * logged with the URL, and null is returned.
     */
    protected Object getDorrerioResponse(String url) {
        logger.debug("Going to hit URL {}", url);
        Object obj = null;
        try {
            FutureTask[] task = new FutureTask[1];
            new CommonUtility().createThreadForAnyRequest(null, new CommonUtility().getBaseURL(url), task, 0, (byte) 0);
            try {
                obj = task[0].get();
            } catch (Exception ex) {
                logger.error("Exception while hitting URL {} , error is {}", url, ex.getMessage());
            }
        } catch (Exception ex) {
            logger.error("Exception while hitting URL {} , error is {}", url, ex.getMessage());
        }
        return obj;
    }

    @Override
    public Map<String, String>  process(ActiveEvent activeEvent) {
        String url = getEndpoint(activeEvent);
        Object dorrerioResponse = getDorrerioResponse(url);
        return postProcess(dorrerioResponse);
    }
}
