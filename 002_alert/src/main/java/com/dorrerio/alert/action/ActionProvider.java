/*
 * Defines the common shape of every alert action handler. It is a Callable that returns a String,
 * and it must receive its events, config, action and name through the setters before it is run.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;

import java.util.List;
import java.util.concurrent.Callable;

public interface ActionProvider extends Callable<String> {

	public void actionStarted();
	public void actionCompleted();
	public void setEvent(List<ActiveEvent> event);
	public void setConfig(Config config);
	public void setAction(ActionType action);
	public void setActionName(String actionName);
}
