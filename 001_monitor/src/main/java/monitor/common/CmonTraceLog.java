/*
 * Appends monitor trace lines (timestamp, monitor, api, length, message) to CavMonAgentTrace.log
 * in the logs folder of the agent work path, and rolls the file to one .prev copy once it passes
 * getMaxTraceLogSize. The stage argument is accepted but not written. Output goes only where
 * logDestinationMode says console, LogFile or both, with case ignored. Write failures reach the
 * console at most once per five minutes, along with the count of failures skipped in between.
 */
package monitor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CmonTraceLog 
{
  CmonConfig cmonConfig = null;
  /**
   * Static counters shared by all instances, separate from the ones in CmonLog.
   */
  static long logFailledCount = 0;
  static long lastFailedLogTimeStamp = -1;
  static long maxLogFailedDuration = 5 * 60 * 1000;

  public CmonTraceLog(CmonConfig cmonConfig) {
    this.cmonConfig = cmonConfig;
  }

  private String  getDateTime() {
    SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    Date now = new Date();
    return sdfDate.format(now);
  }

  private String getLogFileName() {
    return "CavMonAgentTrace.log";
  }

  public String getLogFilePath() {
    return CmonConfig.getCmonWorkPath();
  }

  public void monitorLog(String monitorName, String apiName, int length, String message, String stage) {

    String line = getDateTime() + "|" + monitorName + "|" + apiName + "|" + length + "|" + message;
    // The location is fixed at the work path plus /logs/ and does not depend on CmonLog's
    // logFilePath setting.
    writeToFile(getLogFilePath() + "/logs/" + getLogFileName(), "Monitor", line);
  }
 
  /**
   * Synchronized per instance, so two instances writing the same file are not ordered against each
   * other.
   */
  private synchronized void writeToFile(String fileName, String level, String line) {
    try {
      //extract logDestinationMode from config
  
      String logDestinationMode = cmonConfig.getValue("logDestinationMode");
      //write to console, log file or both places
      if(logDestinationMode.equalsIgnoreCase("console") || logDestinationMode.equalsIgnoreCase("both"))
        if(level.equals("debug"))
          System.out.println(line);
        else 
          System.err.println(line);

      if(logDestinationMode.equalsIgnoreCase("LogFile") || logDestinationMode.equalsIgnoreCase("both"))
      {
        File f = new File(fileName);
        java.io.FileOutputStream fos = new FileOutputStream(f, true);
        PrintStream p = new PrintStream(fos );
        p.println(line);
        p.close();
        fos.close();
        //check log size and switch trace log
        if (f.length() > cmonConfig.getMaxTraceLogSize()) {
        //maintaining only previous log
          File f1 = new File(fileName + ".prev");
          // Keeps only one older generation, deleting the previous .prev first.
          if (f1.exists()) {
            f1.delete();
          }
          if (!f.renameTo(f1)) {
            System.out.println("ERROR in renaming log file to prev file");
          }
          // Opening without append leaves an empty file at the original name for the next line.
          new FileOutputStream(f).close();
        }
      }
    }
    catch(Exception e) {
      // The first failure is always reported, since the timestamp starts at -1; later failures
      // within 300 seconds only raise the count, which the next report prints and then resets.
      if((System.currentTimeMillis() - lastFailedLogTimeStamp) > maxLogFailedDuration) {

        System.out.println("Last Log Timestamp = " + lastFailedLogTimeStamp + ", Current Timestamp = " + System.currentTimeMillis() + " , Number of logs failed to write = " +  logFailledCount + ", Max Skip Log Ineterval = " +maxLogFailedDuration/1000 +  " secs.");
        System.out.println(line);
        e.printStackTrace();
        logFailledCount = 0;
        lastFailedLogTimeStamp  = System.currentTimeMillis();
      }else
        logFailledCount++;
    }
  }

  public static void main(String args[]) {
    CmonConfig config = new CmonConfig();
      //create trace log object
    CmonTraceLog traceLog = new CmonTraceLog(config);
    traceLog.monitorLog("", "NA", -1, "Test Debug log", "");
    
   }
}
