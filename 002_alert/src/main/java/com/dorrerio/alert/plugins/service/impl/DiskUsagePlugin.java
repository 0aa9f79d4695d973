/*
 * Plugin whose command is df -h /. supports rejects every mgId and metricId pair, so the processor
 * never calls its process.
 */
package com.dorrerio.alert.plugins.service.impl;

import com.dorrerio.alert.event.dto.ActiveEvent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class DiskUsagePlugin extends ContextualAnalysisPluginCommandLineBase {

    @Override
    public boolean supports(int mgId, int metricId) {
        return false;
    }

    @Override
    protected String getCommand(ActiveEvent activeEvent) {
        return "df -h /";
    }
}
