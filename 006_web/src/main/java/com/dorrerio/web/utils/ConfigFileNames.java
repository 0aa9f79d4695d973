/*
 * Maps each constant to a fixed file name, directory name or name fragment, and builds paths by
 * joining the work directory from Config.getWorkPath() with fixed folders and, for some methods,
 * that name. fileName() returns the bare name and relativePathFromControllerWithFileName() puts it
 * under /webapps/sys/unifiedConfig/; the get...Path methods add the work directory in front. The
 * dashboard, unified dashboard, custom layout and property path methods ignore the constant and
 * return the same folder for every constant.
 */
package com.dorrerio.web.utils;

import pac1.Bean.Config;

public enum ConfigFileNames
{
  ALERT_MAINTENACE_TABLE("alert/alert_maintanance.json"),
  
  ALERT_RULE_TABLE("alert/alert_rule.json"),
  
  ACTIVE_ALERT_TABLE("alert/alert_active.json"),
  
  ACTIVE_HISTORY_TABLE("alert/alert_history.json"),
  
  ALERT_ACTION_TABLE("alert/alert_action.json"),
  
  NON_BUSINESS_HOUR_TABLE("nonbusinesshour/nonbusinesshour.json"),

  ALERT_ACTION_REMEDIATION("alert/remediation/remediationScript.json"),
  
  ALERT_ACTION_HISTORY_TABLE("alert/alert_action_history.json"),

  ALERT_EXTENSIONS_CONFIG_FILE("alertExtensionsConfig.json"),
  
  AIOPS_CONFIG_SETTING_FILE("aiops/configSettings.json"),

  AIOPS_DEBUG_MODE_CONFIG_FILE("aiops/DebugModeConfig.json"),

  AIOPS_IMAGE_SUGGESTION_FILE("aiops/imageSuggestion.json"),

  AIOPS_MACHINE_CREDENTIALS_FILE("aiops/MachineCredentials.json"),

  AIOPS_LOGIN_FILE("aiops/login.json"),

  GLOBAL_TIME_MENU("global_time_menu.json"),

  GLOBAL_TIME_MENU_NS("global_time_menu_NS.json"),

  USER_MENU("user_menu.json"),

  THEME_MENU("theme_menu.json"),

  CHILD_DASHBOARD_MAPPING("child_dashboard_mapping.json"),

  DEFAULT_NETCLOUD_GROUP_FAVORITE_NAME("NCDefaultForGroupBased.json"),

  DEFAULT_NETCLOUD_FAVORITE_NAME("NCDefault.json"),

  DEFAULT_NDE_GROUP_FAVORITE_NAME("NDEDefaultForGroupBased.json"),

  DEFAULT_NDE_FAVORITE_NAME("NDEDefault.json"),

  /**
   * Has the same value as DEFAULT_NDE_FAVORITE_NAME, so both constants resolve to the same file;
   * the constants differ as enum values, but their fileName() results are equal.
   */
  DEFAULT_FAVORITE_NAME("NDEDefault.json"),
  
  DEFAULT_LOAD_FAV_FOR_MOCK("demo_fav.json"),

  /**
   * Has no .json extension, so every path built from it ends in the bare name.
   */
  DEFAULT_LOAD_DATA_FOR_MOCK("demo_data"),

  EVENT_ALL("event.json"),

  MONITOR_ALL("monitor.json"),

  AUDIT_LOG("audit_log.json"),

  SPLUNK_CREDENTIAL_LOG_FILE_NAME("splunk_credential_log.json"),

  GEO_MAP_JSON_DATA_FILE_NAME("geoMapJsonData.json"),

  NF_CREDENTIAL_LOG_FILE_NAME("nf_credential_log.json"),

  ENVELOP_NS_CONFIGURATION("envelopConf.json"),

  SPLUNK_HEADER_LOG_FILE_NAME("splunk_header_log.json"),
  
  NF_HEADER_LOG_FILE_NAME("nf_header_log.json"),

  DEFAULT_DASHBOARD_DIR_ROOT_NAME("dashboards"),
  
  /**
   * Ends with a slash, so a file name can be appended directly, e.g. getAbsolutePath() gives
   * <work>/webapps/sys/unifiedConfig/custom/.
   */
  DEFAULT_CUSTOM_DASHBOARD_LAYOUT_DIR_ROOT_NAME("custom/"),

  TIMEZONE_LIST("timezone_list.json"),

  WIDGETSETTING_DEFAULTS("widgetsetting_defaults.json"),

  DASHBOARD_MAPPING("dashboardMapping.json"),

  SYSTEM_FAVORITE_LIST("systemFavList.json"),

  DEFAULT_NS_GROUP_FAVORITE_NAME("NSDefaultForGroupBased.json"),

  DEFAULT_NS_FAVORITE_NAME("NSDefault.json"),

  NS_FAVORITE_NAME("netstorm.json"),

  COMPARE_DATA("compareData"),
  
  TREE_MENU("TreeMenu.json"),

  DERIVED_MENU("DerivedMenu.json"),

  DEFAULT_NV_FAVORITE_NAME("netvision.json"),

  /**
   * Holds only an extension, so joining it after a name such as System_unified gives
   * System_unified.prop.
   */
  PROP_FILE_EXTN(".prop"),

  SYSTEM_PROP_FILE("System_unified"),

  DEFAULT_NO_FAVORITE_NAME("NODefault.json"),

  DEFAULT_NCH_FAVORITE_NAME("NCHDefault.json"),

  DEFAULT_PROFILE_NAME("default"),

  DEFAULT_SYSTEM_DIR_ROOT_PATH("/dashboards/system/"),
  
  DEFAULT_DASHBOARD_LAYOUT_DIR_ROOT_NAME("default/"),

  Catalogue_Mangement("catalogueMangement"),

  CUSTOM_EVENTS("CustomEvent.json"),

  Catalogue("catalogue"),
  
  DASHBOARD_COLLECTION_NAME("dashboard_list"),

  USER_CONF_SETTINGS("user_settings"),

  SYSTEM_SETTINGS("system_settings");

  /**
   * Set once by the constructor and never reassigned here; each method that uses it appends it
   * after a fixed folder.
   */
  private String type;

  private ConfigFileNames(final String type)
  {
    this.type = type;
  }

  public String fileName()
  {
    return type;
  }
  
  public String relativePathFromControllerWithFileName()
  {
    // Has no work-path prefix, e.g. AUDIT_LOG gives /webapps/sys/unifiedConfig/audit_log.json.
    return "/webapps/sys/unifiedConfig/" + type; 
  }

  public String getAbsolutePath()
  {
    // Example: with work path /home/w, ALERT_RULE_TABLE gives
    // /home/w/webapps/sys/unifiedConfig/alert/alert_rule.json.
    return Config.getWorkPath() + "/webapps/sys/unifiedConfig/" + type;
  }

  public String getCatalogueOldUiPath()
  {
    // Skips the unifiedConfig folder, e.g. Catalogue gives <work>/webapps/sys/catalogue.
    return Config.getWorkPath() + "/webapps/sys/" + type;
  }
  
  public String getDashboardPath()
  {
    // Ignores the constant and returns the same string as the static getDashboardFavPath(), which
    // needs no instance.
    return Config.getWorkPath() + "/webapps/sys/webdashboard";
  }

  public static String getDashboardFavPath()
  {
    return Config.getWorkPath() + "/webapps/sys/webdashboard";
  }
  
  public String getUnifiedDashboardPath() {
	  return Config.getWorkPath() + "/webapps/UnifiedDashboard/config";
  }

  public String getDashboardCustomLayoutPath()
  {
    return Config.getWorkPath() + "/webapps/sys/webdashboard/dashboardLayouts/";
  }
  
  public String getPropFilePath()
  {
    // Ends with a slash and ignores the constant, e.g. appending System_unified and .prop gives
    // <work>/webapps/sys/properties/System_unified.prop.
    return Config.getWorkPath() + "/webapps/sys/properties/" ;
  }

  public String getSplunkConfPath()
  {
    // Builds the same string as getAbsolutePath() for every constant.
    return Config.getWorkPath() + "/webapps/sys/unifiedConfig/" + type;
  }

  public String getGeoMapJSONDataPath()
  {
    // Also identical to getAbsolutePath(), e.g. GEO_MAP_JSON_DATA_FILE_NAME gives
    // <work>/webapps/sys/unifiedConfig/geoMapJsonData.json.
    return Config.getWorkPath() + "/webapps/sys/unifiedConfig/" + type;
  }
  
}
