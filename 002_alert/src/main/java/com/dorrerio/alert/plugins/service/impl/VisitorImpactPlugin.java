/*
 * REST plugin pointing at the fixed path /monitor/info/testNV. supports returns false for every id
 * pair, so the processor never runs it.
 */
package com.dorrerio.alert.plugins.service.impl;

import com.dorrerio.alert.event.dto.ActiveEvent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class VisitorImpactPlugin extends ContextualAnalysisPluginRestBase {

    @Override
    public boolean supports(int mgId, int metricId) {
        return false;
    }

    @Override
    protected String getEndpoint(ActiveEvent activeEvent) {
        return "/monitor/info/testNV";
    }
}
