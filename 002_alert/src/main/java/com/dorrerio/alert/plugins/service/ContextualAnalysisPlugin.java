package com.dorrerio.alert.plugins.service;

import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.Map;

/**
 * A pluggable source of extra key-value context for an active event.
 */
public interface ContextualAnalysisPlugin {

    /**
     * Returns true if the plugin supports the given mgId and metricId.
     */
    boolean supports(int mgId, int metricId);

    /**
     * Processes the given event and returns the contextual analysis results as key-value pairs.
     */
    Map<String, String> process(ActiveEvent activeEvent);
}
