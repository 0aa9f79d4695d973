/*
 * Holds monitor settings in an in-memory Properties table filled through addConfigParam, and
 * resolves the agent work directory once per process. getValue turns a missing key into an empty
 * trimmed string, so callers can compare it without a null check, and getValueWithPath puts the
 * work directory in front of it. The two log size limits read a count of megabytes, take a value
 * set through setLogFileSize ahead of the table, and fall back to a default when the value is
 * missing or not an integer.
 */
package monitor.common;

import java.util.Properties;

public class CmonConfig
{
  private Properties configProp = null;
  static String className = "CmonConfig";
  /**
   * Static cache shared by every instance; once it is set, later changes to the CAV_MON_HOME
   * property have no effect.
   */
  private static String cmonWorkPath = null;
  private String logFileSize = null;

  public CmonConfig()
  {
    configProp = new Properties();
  }

  public String getLogFileSize()
  {
    return logFileSize;
  }

  public void setLogFileSize(String logFileSize)
  {
    this.logFileSize = logFileSize;
  }

  public static String getCmonWorkPath()
  {
    if(cmonWorkPath != null)
     return cmonWorkPath;

    // Resolution order: the CAV_MON_HOME system property, else on Windows the parent of the
    // working directory (C:\mon\bin gives C:\mon\bin\..\), else a fixed Unix path.
    String OS_NAME = System.getProperty("os.name").trim().toLowerCase();
    cmonWorkPath = System.getProperty("CAV_MON_HOME");

    if(cmonWorkPath == null)
    {
      if(OS_NAME.startsWith("win"))
      {
         String currDir = System.getProperty("user.dir");
         cmonWorkPath = currDir + "\\..\\";
      }
      else
        cmonWorkPath = "/home/dorrerio/monitors";
    }
    return cmonWorkPath;
  }

  public long getMaxTraceLogSize()
  {
    String value = null;

    if(getLogFileSize() == null)
      value = configProp.getProperty("maxTraceLogSize");
    else
      value = getLogFileSize();

    if (value == null) {
      // Default of 1 MB; getMaxLogSize uses 10 MB instead.
      return 1024 * 1024;
    }

    try {
      // The value counts megabytes: "5" gives 5 * 1024 * 1024 = 5242880 bytes, and the long
      // factors keep the product in long arithmetic.
      return Integer.parseInt(value) * 1024L * 1024L;
    } catch (Exception e) {
      return 1024 * 1024;
    }
  }

  
  public long getMaxLogSize()
  {
    String value = null;

    if(logFileSize == null)
      value = configProp.getProperty("maxLogSize");
    else
      value = logFileSize;

    if (value == null) {
      return 10 * 1024 * 1024;
    }

    try {
      return Integer.parseInt(value) * 1024L * 1024L;
    } catch (Exception e) {
      return 10 * 1024 * 1024;
    }
  }

  public String getValue(String key) {

    String val =  configProp.getProperty(key);
    if(val == null) val="";
    return val.trim();
  }

  public String getValueWithPath(String key) {

    // An unset key still yields the work path followed by "/".
    String val = getCmonWorkPath() + "/"+  getValue(key);
    return val.trim();
  }

  public void addConfigParam(String key, String value) {
     configProp.setProperty(key, value);
  }

  public static void main(String[] args) {

    CmonConfig config = new CmonConfig();
    System.out.println("scenarioPath is " + config.getValueWithPath("XYZ"));
  }
}
