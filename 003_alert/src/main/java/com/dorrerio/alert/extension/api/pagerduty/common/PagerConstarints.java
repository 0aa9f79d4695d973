/*
 * String constants for a property file name, the priority labels returned by the request builder,
 * and the event types it sends: resolve for severity 0, trigger otherwise.
 */
package com.dorrerio.alert.extension.api.pagerduty.common;

public interface PagerConstarints {

	public static String LOG_FILE_NAME = ".pagerduty.property";
	
	public static interface PRIORITY{
		public String CRITICAL = "Critical";
		public String HIGH  = "High";
		public String MODRATE = "Medium";
		public String LOW = "Low";
		public String PLANNING = "Planning";
	}
	
	public static interface EVENT_TYPE {

		public String RESOLVE = "resolve";
		public String TRIGGER = "trigger";
		public String ACKNOWLEDGE = "acknowledge";
		
	}
}
