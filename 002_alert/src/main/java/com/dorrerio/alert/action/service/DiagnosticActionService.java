/*
 * Contract for sending diagnostic commands for alert events and for handling the diagnostic tool's
 * later result callback.
 */
package com.dorrerio.alert.action.service;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.DiagnosticResponse;
import com.dorrerio.alert.diagnostic.DiagnosticEnum;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;

public interface DiagnosticActionService {
	
	void fireCommand(List<ActiveEvent> events, ActionType action, String actionName,DiagnosticEnum diagnosticType);

	void diagnosticResponse(DiagnosticResponse diagnosticResponse);
}
