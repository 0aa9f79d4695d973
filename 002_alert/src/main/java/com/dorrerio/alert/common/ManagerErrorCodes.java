/*
 * Collects the status codes and message texts shared across the alert module as static constants
 * with no behaviour of their own. Codes below 200 cover the manager and its database operations,
 * and codes prefixed AE_ start at 1000. Within a group, the tens digit marks the feature area and
 * the units digit the operation. Most codes sit directly above an error text, and some operations
 * also have a success text. Nothing here ties a code to its text, so callers pick both.
 */
package com.dorrerio.alert.common;

/**
 * Only public static final fields are declared, so no instance is needed. Because primitive and
 * String constants are copied into the classes that use them, a value changed here reaches other
 * classes only after they are rebuilt too.
 */
public class ManagerErrorCodes {

  /**
   * An int code that falls between the two numbered bands, above the codes below 200 and below
   * 1000, and no message constant goes with it.
   */
  public static final int TSDB_QUERY_ERROR_OP_CODE = 999;
  /**
   * Zero is the single success code, and every other code in this class is non-zero; OK_MESSAGE is
   * the text paired with it.
   */
  public static final int OK_CODE = 0;
  public static final String OK_MESSAGE = "OK";
  
//*****************************  Alert Manager error codes *********************************//
  public static final int ALERT_MANAGER_GENERAL_ERROR_CODE = 119;
  /**
   * Text for the general manager code 119 on the line above. That code, like 999, 0, 180 and 181,
   * is declared int rather than short.
   */
  public static final String ALERT_MANAGER_GENERAL_ERROR_MESSAGE = "Alert Manager general error";
  
  //*****************************  Database error codes *********************************//

  public static final int DB_CONNECTION_ERROR = 180;
  public static final String DB_CONNECTION_ERROR_MESSAGE = "Unable to connect with Database";
  /**
   * 180 and 181 are int constants. They fit a short, and constant narrowing lets them be assigned
   * to a short variable, but passing them to a method that takes a short needs an explicit cast.
   */
  public static final int DB_NO_RECORD_FOUND_ERROR = 181;
  public static final String DB_NO_RECORD_FOUND_ERROR_MESSAGE = "No Record found in Database ";

  /**
   * From here on the codes are short, whose range tops out at 32767, so every value declared
   * below, up to 1062, fits without loss.
   */
  public static final short INIT_ALERT_ENGINE_ERROR_CODE = 190;
  public static final String INIT_ALERT_ENGINE_ERROR_MESSAGE = "Unable to init Alert Engine";
  /**
   * Success text for engine start-up. It has no numeric partner of its own, and OK_CODE is the
   * only code declared for success.
   */
  public static final String INIT_ALERT_ENGINE_MESSAGE = "Alert Engine initilization completed successfully";

  //*****************************  For Config Error codes *********************************//

  public static final short DB_GET_CONFIG_ERROR = 100;
  /**
   * Config group: 100 for fetching, 101 for applying and 102 for updating. The mail/SMS group at
   * 160–162 and the AE config group at 1000–1002 follow the same order.
   */
  public static final String DB_GET_CONFIG_ERROR_MESSAGE = "Unable to get configuration from Database";

  public static final short DB_APPLY_CONFIG_ERROR = 101;
  public static final String DB_APPLY_CONFIG_ERROR_MESSAGE = "Unable to apply configuration";

  public static final short DB_UPDATE_CONFIG_ERROR = 102;
  public static final String DB_UPDATE_CONFIG_ERROR_MESSAGE = "Unable to update configuration";

  
  //*****************************  For Maintenance Error codes *********************************//

  public static final short DB_GET_MAINTENANCES_ERROR = 110;
  /**
   * Maintenance group: 110 get, 111 add, 112 update, 113 delete, 114 import, 115 export. The
   * baseline group at 120–125 uses the same units digits for the same operations, so a new
   * operation can take the next free digit and leave existing values as they are.
   */
  public static final String DB_GET_MAINTENANCES_ERROR_MESSAGE = "Unable to get maintenance configuration from Database";

  public static final short DB_ADD_MAINTENANCE_ERROR = 111;
  public static final String DB_ADD_MAINTENANCE_ERROR_MESSAGE = "Unable to add maintenance configuration";

  public static final short DB_UPDATE_MAINTENANCE_ERROR = 112;
  public static final String DB_UPDATE_MAINTENANCE_ERROR_MESSAGE = "Unable to update maintenance configuration";

  public static final short DB_DELETE_MAINTENANCE_ERROR = 113;
  public static final String DB_DELETE_MAINTENANCE_ERROR_MESSAGE = "Unable to delete maintenance configuration";

  public static final short DB_IMPORT_MAINTENANCE_ERROR = 114;
  public static final String DB_IMPORT_MAINTENANCE_ERROR_MESSAGE = "Unable to import maintenance configuration";

  public static final short DB_EXPORT_MAINTENANCE_ERROR = 115;
  public static final String DB_EXPORT_MAINTENANCE_ERROR_MESSAGE = "Unable to export maintenance configuration";

  //*****************************  For BaseLines Error codes *********************************//
  
  public static final short DB_GET_BASELINES_ERROR = 120;
  public static final String DB_GET_BASELINES_ERROR_MESSAGE = "Unable to get baseline configuration";

  public static final short DB_ADD_BASELINE_ERROR = 121;
  public static final String DB_ADD_BASELINE_ERROR_MESSAGE = "Unable to add baseline configuration";

  public static final short DB_UPDATE_BASELINE_ERROR = 122;
  public static final String DB_UPDATE_BASELINE_ERROR_MESSAGE = "Unable to update baseline configuration";

  public static final short DB_DELETE_BASELINE_ERROR = 123;
  public static final String DB_DELETE_BASELINE_ERROR_MESSAGE = "Unable to delete baseline configuration";

  public static final short DB_IMPORT_BASELINE_ERROR = 124;
  public static final String DB_IMPORT_BASELINE_ERROR_MESSAGE = "Unable to import baseline configuration";

  public static final short DB_EXPORT_BASELINE_ERROR = 125;
  public static final String DB_EXPORT_BASELINE_ERROR_MESSAGE = "Unable to export baseline configuration";

// *****************************  For Rules Error codes *********************************//

  public static final short DB_GET_RULES_ERROR = 130;
  /**
   * Rule group 130–137 puts enable at 133 and disable at 134. This pushes delete, import and
   * export to units 5, 6 and 7 instead of 3, 4 and 5 as in the maintenance and baseline groups.
   */
  public static final String DB_GET_RULES_ERROR_MESSAGE = "Unable to get rules form Database";

  public static final short DB_ADD_RULE_ERROR = 131;
  public static final String DB_ADD_RULE_ERROR_MESSAGE = "Unable to save rule in Database";

  public static final short DB_UPDATE_RULE_ERROR = 132;
  public static final String DB_UPDATE_RULE_ERROR_MESSAGE = "Unable to update rule in Database";

  public static final short DB_ENABLE_RULE_ERROR = 133;
  public static final String DB_ENABLE_RULE_ERROR_MESSAGE = "Unable to enable rule in Database";

  public static final short DB_DISABLE_RULE_ERROR = 134;
  public static final String DB_DISABLE_RULE_ERROR_MESSAGE = "Unable to disable rule in Database";

  public static final short DB_DELETE_RULE_ERROR = 135;
  public static final String DB_DELETE_RULE_ERROR_MESSAGE = "Unable to delete rule in Database";

  public static final short DB_IMPORT_RULE_ERROR = 136;
  public static final String DB_IMPORT_RULE_ERROR_MESSAGE = "Unable to import rule in Database";

  public static final short DB_EXPORT_RULE_ERROR = 137;
  public static final String DB_EXPORT_RULE_ERROR_MESSAGE = "Unable to export rule in Database";
  
  // ***************************** For Actions Error codes *******************************//

  public static final short DB_GET_ACTIONS_ERROR = 140;
  /**
   * Action group at 140–145: get, add, update and delete each come with both an error text and a
   * success text, while import at 144 and export at 145 have only error texts.
   */
  public static final String DB_GET_ACTIONS_ERROR_MESSAGE = "Unable to get actions from Database";
  public static final String DB_GET_ACTIONS_MESSAGE = "Action got successfully";

  public static final short DB_ADD_ACTIONS_ERROR = 141;
  public static final String DB_ADD_ACTIONS_ERROR_MESSAGE = "Unable to add actions in Database";
  public static final String DB_ADD_ACTIONS_MESSAGE = "Action added successfully";

  public static final short DB_UPDATE_ACTIONS_ERROR = 142;
  public static final String DB_UPDATE_ACTIONS_ERROR_MESSAGE = "Unable to update actions in Database";
  public static final String DB_UPDATE_ACTIONS_MESSAGE = "Action updated successfully";

  public static final short DB_DELETE_ACTIONS_ERROR = 143;
  public static final String DB_DELETE_ACTIONS_ERROR_MESSAGE = "Unable to delete actions in Database";
  public static final String DB_DELETE_ACTIONS_MESSAGE = "Action deleted successfully";

  public static final short DB_IMPORT_ACTIONS_ERROR = 144;
  public static final String DB_IMPORT_ACTIONS_ERROR_MESSAGE = "Unable to import actions in Database";

  public static final short DB_EXPORT_ACTIONS_ERROR = 145;
  public static final String DB_EXPORT_ACTIONS_ERROR_MESSAGE = "Unable to export actions in Database";
  
  public static final short DB_UPADTE_ALERT_HISTORY_FROM_ACTION = 146;
  /**
   * Code 146, on the line above, follows export in the action group and covers updating alert
   * history from an action.
   */
  public static final String DB_UPADTE_ALERT_HISTORY_FROM_ACTION_ERROR_MESSAGE = "Unable to update alert history from action in Database";

// *****************************  For Active events Error codes *********************************//
  
  public static final short DB_GET_ACTIVE_EVENTS_ERROR = 150;
  /**
   * The active-event codes run from 150 to 156 and cover fetching, generating, updating, force
   * clearing, acknowledging, importing, exporting and opening graphs.
   */
  public static final String DB_GET_ACTIVE_EVENTS_ERROR_MESSAGE = "Unable to get active events from Database";

  public static final short DB_GENERATE_EVENT_ERROR = 151;
  public static final String DB_GENERATE_EVENT_ERROR_MESSAGE = "Unable to generate events and store in Database";

  public static final short DB_UPDATE_EVENT_ERROR = 151;
  public static final String DB_UPDATE_EVENT_ERROR_MESSAGE = "Unable to update events and store in Database";

  public static final short DB_FORCE_CLEAR_EVENT_ERROR = 152;
  public static final String DB_FORCE_CLEAR_EVENT_ERROR_MESSAGE = "Unable to force clear events from Database";
  
  public static final short DB_ACK_ACTIVE_EVENT_ERROR = 153;
  public static final String DB_ACK_ACTIVE_EVENT_ERROR_MESSAGE = "Unable to acknowledge events";
  
  public static final short DB_IMPORT_ACTIVE_EVENT_ERROR = 154;
  public static final String DB_IMPORT_ACTIVE_EVENT_ERROR_MESSAGE = "Unable to imports events to Database";

  public static final short DB_EXPORT_ACTIVE_EVENT_ERROR = 155;
  public static final String DB_EXPORT_ACTIVE_EVENT_ERROR_MESSAGE = "Unable to export events from Database";

  public static final short DB_OPEN_ACTIVE_EVENT_GRAPH_ERROR = 156;
  public static final String DB_OPEN_ACTIVE_EVENT_GRAPH_ERROR_MESSAGE = "Unable to open active event graphs";

// *****************************  For History events Error codes *********************************//
  
  public static final short DB_GET_HISTORY_EVENTS_ERROR = 150;
  /**
   * History codes run from 150 to 155: fetch, detailed fetch, clear, import, export, then opening
   * graphs.
   */
  public static final String DB_GET_HISTORY_EVENTS_ERROR_MESSAGE = "Unable to get events history from Database";

  public static final short DB_GET_DETAILED_HISTORY_EVENTS_ERROR = 151;
  public static final String DB_GET_DETAILED_HISTORY_EVENTS_ERROR_MESSAGE = "Unable to get detailed events history from Database";

  public static final short DB_CLEAR_FROM_HISTORY_ERROR = 152;
  public static final String DB_CLEAR_FROM_HISTORY_ERROR_MESSAGE = "Unable to force clear events from history Database";

  public static final short DB_IMPORT_HISTORY_EVENT_ERROR = 153;
  public static final String DB_IMPORT_HISTORY_EVENT_ERROR_MESSAGE = "Unable to imports events to history Database";

  public static final short DB_EXPORT_HISTORY_EVENT_ERROR = 154;
  public static final String DB_EXPORT_HISTORY_EVENT_ERROR_MESSAGE = "Unable to export events from history Database";
  
  public static final short DB_OPEN_HISTORY_EVENT_GRAPH_ERROR = 155;
  public static final String DB_OPEN_HISTORY_EVENT_GRAPH_ERROR_MESSAGE = "Unable to open event graphs";

//*****************************  For MailSMS config Error codes ***********//  

  public static final short DB_GET_MAIL_SMS_CONFIG_ERROR = 160;
  public static final String DB_GET_MAIL_SMS_CONFIG_ERROR_MESSAGE = "Unable to get mail/sms configuration from Database";

  public static final short DB_APPLY_MAIL_SMS_CONFIG_ERROR = 161;
  public static final String DB_APPLY_MAIL_SMS_CONFIG_ERROR_MESSAGE = "Unable to apply mail/sms configuration";

  public static final short DB_UPDATE_MAIL_SMS_CONFIG_ERROR = 162;
  public static final String DB_UPDATE_MAIL_SMS_CONFIG_ERROR_MESSAGE = "Unable to update mail/sms configuration";

//*****************************  For Actions History Error codes *********************************//
  
  public static final short DB_GET_ACTION_HISTORY_ERROR = 160;
  /**
   * Action history has only the fetch code 160 and its error text.
   */
  public static final String DB_GET_ACTION_HISTORY_ERROR_MESSAGE = "Unable to get action history from Database";

//*****************************  Alert Engine  Error codes *********************************//

//*****************************  For Config Error codes ***********// 

 public static final short AE_GET_CONFIG_ERROR = 1000;
 /**
  * AE_ codes begin here at 1000 and step by ten per area: config 1000, maintenance 1010, baseline
  * 1020, rules 1030, active events 1050 and history 1060.
  */
 public static final String AE_GET_CONFIG_ERROR_MESSAGE = "Unable to get config form AlertEngine";

 public static final short AE_APPLY_CONFIG_ERROR = 1001;
 public static final String AE_APPLY_CONFIG_ERROR_MESSAGE = "Unable to apply config to AlertEngine";
 /**
  * Apply and update in the AE config group each carry a success text alongside the error text,
  * while fetch at 1000 has only an error text.
  */
 public static final String AE_APPLY_CONFIG_MESSAGE = "Config applied successfully";

 public static final short AE_UPDATE_CONFIG_ERROR = 1002;
 public static final String AE_UPDATE_CONFIG_ERROR_MESSAGE = "Unable to update config to AlertEngine";
 public static final String AE_UPDATE_CONFIG_MESSAGE = "Config Updated successfully";

 //*****************************  For Maintenance Error codes ***********//  

 public static final short AE_GET_MAINTENANCES_ERROR = 1010;
 /**
  * Engine-side maintenance covers only get, add, update and delete at 1010–1013, without the
  * import and export codes of the database group. Add, update and delete also have success texts.
  */
 public static final String AE_GET_MAINTENANCES_ERROR_MESSAGE = "Unable to get maintenance";

 public static final short AE_ADD_MAINTENANCE_ERROR = 1011;
 public static final String AE_ADD_MAINTENANCE_ERROR_MESSAGE = "Unable to add maintenance";
 public static final String AE_ADD_MAINTENANCE_MESSAGE = "maintenance added successfully";

 public static final short AE_UPDATE_MAINTENANCE_ERROR = 1012;
 public static final String AE_UPDATE_MAINTENANCE_ERROR_MESSAGE = "Unable to update maintenance";
 public static final String AE_UPDATE_MAINTENANCE_MESSAGE = "maintenance updated successfully";

 public static final short AE_DELETE_MAINTENANCE_ERROR = 1013;
 public static final String AE_DELETE_MAINTENANCE_ERROR_MESSAGE = "Unable to delete maintenance";
 public static final String AE_DELETE_MAINTENANCE_MESSAGE = "maintenance deleted successfully";
 
//*****************************  For BaseLine Error codes ***********//  

 public static final short AE_GET_BASELINES_ERROR = 1020;
 /**
  * Baseline codes 1020–1023 keep the maintenance order of get, add, update and delete, and have no
  * success texts.
  */
 public static final String AE_GET_BASELINES_ERROR_MESSAGE = "Unable to get baseline";

 public static final short AE_ADD_BASELINE_ERROR = 1021;
 public static final String AE_ADD_BASELINE_ERROR_MESSAGE = "Unable to add baseline";

 public static final short AE_UPDATE_BASELINE_ERROR = 1022;
 public static final String AE_UPDATE_BASELINE_ERROR_MESSAGE = "Unable to update baseline";

 public static final short AE_DELETE_BASELINE_ERROR = 1023;
 public static final String AE_DELETE_BASELINE_ERROR_MESSAGE = "Unable to delete baseline";

 //*****************************  For Rules  Error codes ***********// 
 
 public static final short AE_GET_RULES_ERROR = 1030;
 /**
  * Rule codes 1030–1033 keep get, add, update and delete. Unlike the database rule group, there
  * are no enable or disable codes here, so delete stays at units digit 3.
  */
 public static final String AE_GET_RULES_ERROR_MESSAGE = "Unable to get rules";

 public static final short AE_ADD_RULE_ERROR = 1031;
 public static final String AE_ADD_RULE_ERROR_MESSAGE = "Unable to add rules";
 public static final String AE_ADD_RULE_MESSAGE = "Rule Added successfully";

 public static final short AE_UPDATE_RULE_ERROR = 1032;
 public static final String AE_UPDATE_RULE_ERROR_MESSAGE = "Unable to update rules";
 public static final String AE_UPDATE_RULE_MESSAGE = "Rule Updated successfully";

 public static final short AE_DELETE_RULE_ERROR = 1033;
 public static final String AE_DELETE_RULE_ERROR_MESSAGE = "Unable to delete rules";
 public static final String AE_DELETE_RULE_MESSAGE = "Unable to delete rules";  

// *****************************  For Active events Error codes ***********// 
  
  public static final short AE_GET_ACTIVE_EVENTS_ERROR = 1050;
  /**
   * Active-event codes: 1050 get, 1051 force clear, 1052 acknowledge and 1055 open graph; 1053 and
   * 1054 are not assigned in this class.
   */
  public static final String AE_GET_ACTIVE_EVENTS_ERROR_MESSAGE = "Unable to get active events";
  
  public static final short AE_FORCE_CLEAR_EVENT_ERROR = 1051;
  public static final String AE_FORCE_CLEAR_EVENT_ERROR_MESSAGE = "Unable to force clear active events";
  
  public static final short AE_ACK_ACTIVE_EVENT_ERROR = 1052;
  public static final String AE_ACK_ACTIVE_EVENT_ERROR_MESSAGE = "Unable to acknowledge active events";
  
  public static final short AE_OPEN_ACTIVE_EVENT_GRAPH_ERROR = 1055;
  public static final String AE_OPEN_ACTIVE_EVENT_GRAPH_ERROR_MESSAGE = "Unable to open active event graph";
  
// *****************************  For History events Error codes ***********// 
  
  public static final short AE_GET_HISTORY_EVENTS_ERROR = 1060;
  /**
   * History codes 1060–1062 close the AE band, and 1062 is the highest value declared in this
   * class.
   */
  public static final String AE_GET_HISTORY_EVENTS_ERROR_MESSAGE = "Unable to get active events from history";
  
  public static final short AE_GET_DETAILED_HISTORY_EVENTS_ERROR = 1061;
  public static final String AE_GET_DETAILED_HISTORY_EVENTS_ERROR_MESSAGE = "Unable to delete events from history";
  
  public static final short AE_OPEN_HISTORY_EVENT_GRAPH_ERROR = 1062;
  public static final String AE_OPEN_HISTORY_EVENT_GRAPH_ERROR_MESSAGE = "Unable to open history graph";
}
