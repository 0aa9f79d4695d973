/*
 * Holds the shared numeric and string codes that alert extension code compares against: alert,
 * threshold, condition, operator, graph and data types, rule and severity settings, HTTP status
 * codes, change-event codes and message placeholders. Every field of an interface is implicitly
 * public, static and final, so these are compile-time constants that any implementing class can
 * use without qualification. Most groups restart at 0 or 1, so the same byte means different
 * things in different groups, and a code is only meaningful together with the field it was read
 * from.
 */
package com.dorrerio.alert.extension.common;

/**
 * Has no methods; the nested interfaces only add a qualifying name, as in
 * SEVERITY_NUMERIC.CRITICAL, so their members are reached through that prefix rather than
 * directly.
 */
public interface CavExtensionConstants
{
	/*************************************** Alert Type ******************************************/
	public static final byte CAPACITY_ALERT = 0;
	/**
	 * Alert types run 0 to 2, with ALL_ALERT as a third value rather than a combination of the
	 * other two.
	 */
	public static final byte BEHAVIORAL_ALERT = 1;
	public static final byte ALL_ALERT = 2;

	/********************************** Threshold Type **************************************/
	public static final byte AVERAGE_THRESH_TYPE = 0;
	/**
	 * Threshold types are numbered 0 to 4 and do not overlap with any other group's meaning, even
	 * though the numbers do.
	 */
	public static final byte MOVING_AVERAGE_THRESH_TYPE = 1;
	public static final byte FIXED_TIME_THRESH_TYPE = 2;
	public static final byte MOVING_AVERAGE_ALL_THRESH_TYPE = 3;
	public static final byte MOVING_AVERAGE_ADVANCE_THRESH_TYPE = 4;
	
	/*************************************** Conditions Type ***********************************/
	public static final byte PCT_INCREASE_FROM_BASELINE = 0;
	/**
	 * Condition types form three families of three, increase, decrease and change, for percent
	 * (0–2), absolute (3–5) and standard deviation (6–8), so value / 3 gives the family and value
	 * % 3 the direction, e.g. 7 gives family 2 and direction 1, a standard deviation decrease.
	 */
	public static final byte PCT_DECREASE_FROM_BASELINE = 1;
	public static final byte PCT_CHANGE_FROM_BASELINE = 2;
	public static final byte ABSOLUTE_INCREASE_FROM_BASELINE = 3;
	public static final byte ABSOLUTE_DECREASE_FROM_BASELINE = 4;
	public static final byte ABSOLUTE_CHANGE_FROM_BASELINE = 5;
	public static final byte SD_INCREASE_FROM_BASELINE = 6;
	public static final byte SD_DECREASE_FROM_BASELINE = 7;
	public static final byte SD_CHANGE_FROM_BASELINE = 8;
	
	/*********************************** Condition Operators ***********************************/
	public static final byte lessThan = 0;
	/**
	 * These comparison codes run 0 to 12 and number operators differently from the OPERATOR_ group
	 * below, where 0 is an increase from baseline rather than lessThan, so the two sets must not
	 * be mixed.
	 */
	public static final byte greaterThan = 1;
	public static final byte lessThanEqual = 2;
	public static final byte greaterThanEqual = 3;
	public static final byte equalTo = 4;
	public static final byte equalToNoDataAvailable = 5;
	public static final byte notEqual = 6;
	public static final byte absoluteIncrease = 7;
	public static final byte absoluteDecrease = 8;
	public static final byte absoluteChange = 9;
	public static final byte percentIncrease = 10;
	public static final byte percentDecrease = 11;
	public static final byte percentChange = 12;
	
	/*************************************** Graph Type ****************************************/
	public static final byte AVERAGE_GRAPH = 0;
	public static final byte SIMPLE_GRAPH = 1;
	public static final byte DERIVED_GRAPH = 2;
	
	/**************************************** Data Type ****************************************/
	public static final byte AVERAGE_DATA_TYPE = 0;
	public static final byte COUNT_DATA_TYPE  = 1;
	public static final byte SUM_DATA_TYPE  = 2;
	public static final byte MINIMUM_DATA_TYPE  = 3;
	public static final byte MAXIMUM_DATA_TYPE  = 4;
	public static final byte VECTOR_COUNT_DATA_TYPE  = 5;
	
	/*************************************** Operator ***********************************/
	public static final byte OPERATOR_INCREASE_FROM_BASELINE = 0;
	/**
	 * The baseline operators take 0–2 and the absolute operators take 3–11, with the comparison
	 * forms from 6 upward.
	 */
	public static final byte OPERATOR_DECREASE_FROM_BASELINE = 1;
	public static final byte OPERATOR_CHANGE_FROM_BASELINE = 2;
	public static final byte OPERATOR_ABSOLUTE_INCREASE = 3;
	public static final byte OPERATOR_ABSOLUTE_DECREASE = 4;
	public static final byte OPERATOR_ABSOLUTE_CHANGE = 5;
	public static final byte OPERATOR_ABSOLUTE_GREATERTHEN_EQUAL = 6;
	public static final byte OPERATOR_ABSOLUTE_LESSTHEN_EQUAL = 7;
	public static final byte OPERATOR_ABSOLUTE_GREATERTHAN = 8;
	public static final byte OPERATOR_ABSOLUTE_LESSTHAN = 9;
	public static final byte OPERATOR_ABSOLUTE_EQUALTO = 10;
	public static final byte OPERATOR_ABSOLUTE_NOT_EQUALTO = 11;
	
	/*************************************** Operator type ***********************************/
	public static final byte OPERATOR_DEFINITION_TYPE_PERCENTAGE = 0;
	public static final byte OPERATOR_DEFINITION_TYPE_ABSOLUTE = 1;
	public static final byte OPERATOR_DEFINITION_TYPE_PERCENTAGE_OF = 2;
	
	/*************************************** Rule level type ***********************************/
	public static final byte RULE_LEVEL_ON_TIER = 0;
	public static final byte RULE_LEVEL_ON_INDIVIDUAL = 1;
	
	
	/*************************************** Rule operator type ***********************************/
	public static final byte RULE_OPERATOR_TYPE_ANY = 0;
	public static final byte RULE_OPERATOR_TYPE_EVERY = 1;
	
	
	/*************************************** Severity decision type ***********************************/
	public static final byte SEVERIRTY_DECISION_ON_PERCENTAGE_OF_SERVER = 0;
	/**
	 * The severity decision modes are 0 to 3, choosing between a percentage of servers, a count of
	 * servers, an aggregate, or each server on its own.
	 */
	public static final byte SEVERIRTY_DECISION_ON_NUMBER_OF_SERVER = 1;
	public static final byte SEVERIRTY_DECISION_ON_AGGRIGATE_OF_SERVER = 2;
	public static final byte SEVERIRTY_DECISION_ON_INDIVIDUAL_SERVER = 3;

	/**
	 * These are the standard HTTP codes 200 OK, 201 Created and 202 Accepted, kept as int because
	 * they are compared with response codes.
	 */
	public static final int SUCCESS_STATUS_CODE_V2 = 202;
	public static final int CONNECTION_STABLISHED_STATUS_CODE = 201;
	public static final int SUCCESS_STATUS_CODE = 200;
	
	public static final byte CHECK_DATA_POINT_TYPE_LAST = 0;
	public static final byte CHECK_DATA_POINT_TYPE_ANY = 1;
	
	/**
	 * These type codes run 0 to 10 and name what kind of object a change applies to; the per-type
	 * action codes further down reuse small numbers, so a change is identified by the pair of type
	 * and action.
	 */
	public static final byte TYPE_ALERT = 0;
	public static final byte TYPE_RULE = 1;
	public static final byte TYPE_BASELINE = 2;
	public static final byte TYPE_ALERT_SETTING = 3;
	public static final byte TYPE_NONE = 4;
	public static final byte TYPE_TOMCAT = 5;
	public static final byte TYPE_MAINTENANCE = 6;
	public static final byte TYPE_TEST = 7;
	public static final byte TYPE_MAIL_SETTING = 8;
	public static final byte TYPE_POLICY = 9;
	public static final byte TYPE_ACTION = 10;
	
	interface EVENT_STATE
	{
		/**
		 * The open and resolved states start at 1, not 0, and hold the same values as OPENED_STATE
		 * and RESOLVED_STATE in CavExtension.
		 */
		public static final byte OPENED_STATE = 1;
		public static final byte RESOLVED_STATE = 2;
	}

	/**
	 * The lifecycle event codes run 1 to 7; they share the values 1–5 with the rule, policy and
	 * setting action codes, so they cannot be told apart by value alone.
	 */
	public static final byte Started = 1;
	public static final byte Continues = 2;
	public static final byte Ended = 3;
	public static final byte Upgraded = 4;
	public static final byte Downgraded = 5;
	public static final byte ForceClear = 6;
	public static final byte ClearDueToRuleChange = 7;


	interface SEVERITY_NUMERIC
	{
		/**
		 * The levels rise with severity from NORMAL 0 to CRITICAL 3, so they can be compared
		 * numerically; ALL_SEVERITY 4 and ALL_INCREASING_CRITICALLY 5 lie above that scale, and
		 * the values match the severity bytes in CavExtension.
		 */
		public static final byte CRITICAL = 3;
		public static final byte MAJOR = 2;
		public static final byte MINOR = 1;
		public static final byte NORMAL = 0;
		public static final byte ALL_SEVERITY = 4;
		public static final byte ALL_INCREASING_CRITICALLY = 5;
	}

	interface SEVERITY_STRING
	{
		/**
		 * The display strings are tied to SEVERITY_NUMERIC only by matching member names; nothing
		 * here maps one to the other.
		 */
		public static final String CRITICAL = "Critical";
		public static final String MAJOR = "Major";
		public static final String MINOR = "Minor";
		public static final String NORMAL = "Normal";
	}


	public static final byte AddRule = 1;
	public static final byte EditRule = 2;
	public static final byte DeleteRule = 3;
	public static final byte ActivateRule = 4;
	public static final byte InActivateRule = 5;


	/**
	 * Baseline actions use 1–4, and the load tier actions continue at 5–7, so a value from either
	 * set identifies its action without overlap.
	 */
	public static final byte AddBaseline = 1;
	public static final byte UpdateBaseline = 2;
	public static final byte DeleteBaseline = 3;
	public static final byte DefaultBaseline = 4;


	public static final byte AddLoadTier = 5;
	public static final byte EditLoadTier = 6;
	public static final byte deleteLoadTier = 7;

	public static final byte AlertOnOff = 1;
	public static final byte MailSetting = 2;
	public static final byte MaintenanceTime = 3;
	public static final byte SNMP = 4;

	/**
	 * The maintenance period actions start at 0, unlike the rule and policy action codes, which
	 * start at 1.
	 */
	public static final byte ADDED_MAINTENANCE_PERIOD = 0;
	public static final byte DELETE_AND_CREATE_DATA_FOR_MAINTENANCE_PERIOD = 1;
	public static final byte DELETE_WITHOUT_CREATE_DATA_FOR_MAINTENANCE_PERIOD = 2;
	public static final byte PURGE_MAINTENANCE_PERIOD = 3;
	public static final byte EDIT_MAINTENANCE_PERIOD = 4;

	public static final byte ADD_POLICY = 1;
	public static final byte EDIT_POLICY = 2;
	public static final byte DELETE_POLICY = 3;
	public static final byte ENABLE_POLICY = 4;
	public static final byte DISABLE_POLICY = 5;
	
	public static final byte ADD_ACTION = 1;
	public static final byte EDIT_ACTION = 2;
	public static final byte DELETE_ACTION = 3;
	
	public static final String FORWARD_SLASH = "/";
	
	interface MESSAGE_REPLACEMENT {
        /**
         * These are placeholders in message templates. "$server" is a prefix of "$server_ip", so
         * when substituting by plain text replacement, SERVER_IP must be replaced before SERVER,
         * or "$server_ip" becomes the server value followed by "_ip".
         */
        public static final String ALERT_ID = "$a_id";
        public static final String ALERT_VALUE = "$a_value";
        public static final String ALERT_DETAILED_VALUE = "$d_a_value";
        public static final String TEST_RUN_NUMBER = "$tr_num";
        public static final String ALERT_TYPE = "$a_type";
        public static final String ND_MACHINE_IP = "$nd_ip";
        public static final String ND_MACHINE_PORT = "$nd_port";
        public static final String POLICY_NAME = "$p_name";
        public static final String ALERT_SEVERITY = "$severity";
        public static final String RULE_TIME_WINDOW = "$rt_window";
        public static final String IDC = "$idc";
        public static final String SERVER = "$server";
        public static final String SERVER_IP = "$server_ip";
        public static final String RULE_NAME = "$r_name";
        public static final String RULE_LEVEL = "$r_level";
        public static final String RULE_MESSAGE = "$r_msg";
        public static final String RULE_DESCRIPTION = "$r_desc";
        public static final String RULE_RECOMMENDATION = "$r_recom";
        public static final String ALERT_TIME = "$a_time";
        public static final String ALERT_TIME_RANGE = "$at_range";
        public static final String THRESHOLD_TYPE = "$thresh_type";
        public static final String EXPRESSION = "$exp";
        public static final String CONDITION_INFO = "$c_info";
        public static final String SEVERITY_LEVEL = "$s_level";
        public static final String CRITICAL_THRESHOLD = "$c_thresh";
        public static final String MAJOR_THRESHOLD = "$maj_thresh";
        public static final String MINOR_THRESHOLD = "$min_thresh";
        public static final String INDICES = "$indices";
        public static final String PRODUCT_TYPE = "$p_type";
        public static final String ALERT_STATUS = "$a_status";
	}
	
	/**
	 * The CREATE and UPDATE codes are 0 and 1, the same values as several other groups, so they
	 * are only meaningful where an operation kind is expected.
	 */
	public static final byte CREATE = 0;
	public static final byte UPDATE = 1;
	
	interface MSG_CONTENT_TYPE
	{
		/**
		 * Selects the body format 0–3, where ALERTOBJ 3 stands for the alert object itself rather
		 * than a serialized text form.
		 */
		public static final byte JSON = 0;
		public static final byte XML = 1;
		public static final byte TEXT = 2;
		public static final byte ALERTOBJ = 3; 
	}

}
