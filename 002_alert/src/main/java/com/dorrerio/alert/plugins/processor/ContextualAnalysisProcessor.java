/*
 * Runs each available contextual analysis plugin against an alert event and merges the plugins'
 * key-value outputs into one map. A plugin runs at most once per event, and only if some metric of
 * the event carries a measure whose group and metric ids it supports.
 */
package com.dorrerio.alert.plugins.processor;

import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.plugins.service.ContextualAnalysisPlugin;
import com.dorrerio.alert.rule.dto.GraphMeasure;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

@Component
public class ContextualAnalysisProcessor {
    private static final Logger logger = LogManager.getLogger(ContextualAnalysisProcessor.class);

    private final ObjectProvider<ContextualAnalysisPlugin> pluginProvider;

    public ContextualAnalysisProcessor(ObjectProvider<ContextualAnalysisPlugin> pluginProvider) {
        this.pluginProvider = pluginProvider;
    }

    public Map<String, String> process(ActiveEvent event) {
        Map<String, String> results = new HashMap<>();
        for (ContextualAnalysisPlugin plugin : pluginProvider) {
            logger.debug("Found plugin: " + plugin.getClass().getName());
            boolean supported = false;
            for (Metric metric : event.getMetrics()) {
                GraphMeasure measure = metric.getMeasure();
                // A metric without a measure cannot be matched, so it is skipped rather than
                // passed to supports.
                if (measure == null) {
                    continue;
                }
                supported = plugin.supports(measure.getMgId(), measure.getMetricId());
                if (supported) break;
            }
            if (supported) {
                // Later plugins overwrite keys already set by earlier ones, and with no matching
                // plugin the map stays empty.
                results.putAll(plugin.process(event));
            }
        }
        return results;
    }
}
