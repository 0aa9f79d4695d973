/*
 * Defines the string keys and prefixes used to name topology, tier, server and instance
 * attributes, plus a few sentinel keys.
 */
package com.dorrerio.topology.bean;

public class TopologyConstants
{
  public static final String TOPOLOGY               = "topology";
  /**
   * TOPOLOGY_UNDERSCORE equals TOPOLOGY followed by UNDERSCORE_SEPARATOR; change one and the other
   * no longer matches the joined text.
   */
  public static final String TOPOLOGY_UNDERSCORE    = "topology_";
  public static final String UNDERSCORE_SEPARATOR   = "_";
  
  public static final String COMPONENT_TIER         = "tier";
  public static final String COMPONENT_SERVER       = "server";
  public static final String COMPONENT_INSTANCE     = "instance";
  public static final String NAME                   = "name";
  public static final String ID                     = "id";
  public static final String DESCRIPTION            = "desc";
  public static final String TIER_DEPTH             = "depth";
  
  /**
   * From here most values are short strings that differ from the constant names, e.g. DESCRIPTION
   * is "desc", so match stored data by the value and not by the name.
   */
  public static final String DISPLAY_NAME           = "dispName";
  public static final String USE_CMON               = "useCmon";
  public static final String SSH_ENABLE             = "sshEnable";
  public static final String USERNAME               = "userName";
  /**
   * PASSWORD is "pass" while INST_PASSWORD is "password"; they are different keys, and swapping
   * them reads a different field.
   */
  public static final String PASSWORD               = "pass";
  public static final String JAVA_HOME              = "javaHome";
  public static final String CAV_MON_HOME           = "cavMonHome";
  public static final String IS_AGENTLESS           = "isAgentless";
  public static final String MACHINE_TYPE           = "machineType";
  public static final String AUTO_SCALE             = "autoScaleServer";
  public static final String DISCOVERY_TIME         = "discoveryTime";
  public static final String LAST_CONNECTED_TIME    = "lastConnectTime";
  public static final String LAST_DISCONNECTED_TIME = "lastDisconnectTime";
  /**
   * INACTIVE holds the key "status", so code reading "status" and code using INACTIVE refer to the
   * same field.
   */
  public static final String INACTIVE               = "status";
  public static final String INSTANCE_TYPE          = "type";
  public static final String SERVER_ID              = "serverId";
  public static final String INSTANCE_APPNAME       = "appName";
  public static final String BCI_PORT               = "bciPort";
  public static final String JMX_PORT               = "jmxPort";
  public static final String JAVA_VERSION           = "javaVer";
  public static final String JVM_TYPE               = "jvmType";
  public static final String SEARCH_PATTERN         = "searchPat";
  public static final String GC_FILE_NAME           = "gcFileName";
  /**
   * NA is the literal value "NA" rather than a field key.
   */
  public static final String NA                     = "NA";
  public static final String TIER_ID                = "tierId";
  public static final String CTRL_CON               = "ctrlConFlag";
  public static final String INST_PREFIX            = "instPrefix";
  public static final String SERVER_NAME_MODE       = "serverNameMode";
  public static final String TIER_POLICY            = "tierPolicy";
  public static final String VERSION                = "version";
  
  /**
   * These keys differ from NAME ("name"), so a tier's own name and a tierName reference on another
   * record are separate fields.
   */
  public static final String TIER_NAME              = "tierName";
  public static final String SERVER_NAME            = "serverName";
  public static final String INST_PASSWORD          = "password";
  
  
  /**
   * The leading double underscore sets these three keys apart from every attribute key above.
   */
  public static final String TIER_MAX_VALUE         = "__tierMaxVal";
  public static final String SERVER_MAX_VALUE       = "__serverMaxVal";
  public static final String INSTANCE_MAX_VALUE     = "__instanceMaxVal";
  
  /**
   * Ends in an underscore, so it is a prefix meant to have further text appended.
   */
  public static final String CAV_STD_MON_COLLECTION = "cav_std_mon_";
}
