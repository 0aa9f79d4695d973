/*
 * Writes pipe-separated lines (timestamp, test run, component, api, stage, record, message) to a
 * debug file and an error file under the configured log directory, to the console, or to both, as
 * logDestinationMode says. The Logger and MonitorLogger methods feed into debugLog,
 * debugLogAlways, errorLog and stackTraceLog, which write through the synchronized writeToFile,
 * apart from the stack trace text itself. Each file rolls to one .prev copy once it passes the
 * configured size. clearLogs walks a directory tree deleting files older than a retention period
 * while sparing reserved names, and a map from key to timestamp lets callers limit repeated
 * exception dumps.
 */
package monitor.common;

import com.dorrerio.commons.agent.api.Logger;
import com.dorrerio.commons.monitors.jmxmon.monitors.MonitorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class CmonLog implements Logger, MonitorLogger
{
  private String debugLogFileName = "NA";
  private String errorLogFileName = "NA";
  CmonConfig cmonConfig = null;
  /**
   * Exact file names that clearLogs skips at every directory level, so the agent's current and
   * rolled logs and the running_tests entry survive cleanup.
   */
  ArrayList clearLogsFilterList = new ArrayList(); 
  private CmonTraceLog cmonTraceLog = null;
  public CmonLog(String debugLogFileName, String errorLogFileName, CmonConfig cmonConfig) {
    this.debugLogFileName = debugLogFileName;
    this.errorLogFileName = errorLogFileName;
    this.cmonConfig = cmonConfig;
    clearLogsFilterList.add("CavMonAgentDebug.log");
    clearLogsFilterList.add("CavMonAgentTrace.log");
    clearLogsFilterList.add("CavMonAgentError.log");
    clearLogsFilterList.add("CavMonAgentError.log.prev");
    clearLogsFilterList.add("CavMonAgentTrace.log.prev");
    clearLogsFilterList.add("CavMonAgentDebug.log.prev");
    clearLogsFilterList.add("cmon.log");
    clearLogsFilterList.add("running_tests");
    cmonTraceLog = new CmonTraceLog(cmonConfig);
  }
  private String testRun = "NA";
  /**
   * Static and shared by all instances: counts write failures kept off the console since the last
   * report, while lastFailedLogTimeStamp and maxLogFailedDuration (5 minutes) allow at most one
   * such report per window.
   */
  static long logFailledCount = 0;
  static long lastFailedLogTimeStamp = -1;
  static long maxLogFailedDuration = 5 * 60 * 1000;

  public boolean isDebugEnable() {
    // True only when debugFlag is exactly "on"; a missing key reads as an empty string, so the
    // result is false.
    return  (cmonConfig.getValue("debugFlag").equals("on"))? true : false;
  }
  /**
   * Starts at FATAL (0); any higher level turns on debugLog output even when debugFlag is off.
   */
  public byte debugLevel = FATAL; 
  public static byte FATAL = 0;
  public static byte ERROR = 1;
  public static byte WARN = 2;
  public static byte INFO = 3;
  public static byte DEBUG = 4;
  public static byte TRACE = 5;

  /*Period during which a repeated error prints only its message instead of the exception*/
  private long errorDumpTime = TimeUnit.MINUTES.toMillis(30);
  /*Wait time used to clear older entries from Error Map*/
  private long errorWaitTime = errorDumpTime*2;
  /**
   * Return codes of addUpdateErrorTime: print the full exception, or print only its message.
   */
  public static int PRINT_EXCEPTION = 0;
  public static int PRINT_ERROR_MESSAGE  = 1;
  /**
   * Maps an error key to the time its full exception was last reported; addUpdateErrorTime reads
   * and updates it, and clearErrorMap prunes it.
   */
  public ConcurrentHashMap<String,Long > errorVsTimerMap = new ConcurrentHashMap<String,Long>();


  public void setDebugLevel(byte level) {

    debugLevel = level;
  }

  public byte getDebugLevel(){
    return debugLevel;
  }
  
  public long getErrorWait() {
    return errorWaitTime;
  }
  
  /**
   * Takes milliseconds and stores them as given, unlike setErrorDumpTime, which converts minutes.
   */
  public void setErrorWait(long min) {
    errorWaitTime = min;
  }
  
  public long getErrorDumpTime() {
    return errorDumpTime;
  }
  
  public void setErrorDumpTime(long min) {
    // Minutes become milliseconds, so 10 gives 600000; errorWaitTime was computed once at
    // construction and does not follow this change.
    this.errorDumpTime = TimeUnit.MINUTES.toMillis(min);
  }

  private String  getDateTime() {
    // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing one.
    SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    Date now = new Date();
    return sdfDate.format(now);
  }

  private String getLogFileName(String fileName) {

    return fileName;
  }

  public String getLogFilePath() {
    // A relative logFilePath resolves under the work path, so "logs" gives <work>/logs.
    String fName = cmonConfig.getValueWithPath("logFilePath");

    if(fName.length() == 0) fName = System.getProperty("user.dir");
    return fName;
  }

  public void debugLog(String component, String api, String stage, String record, String message) {
    String debug = cmonConfig.getValue("debugFlag");
    // Either condition is enough: a numeric level above FATAL, or debugFlag set to on.
    if(debugLevel > FATAL || debug.equals("on")) {
      debugLogAlways(component, api, stage, record, message);
    }
  }

  public void debugLogStackTrace(String component, String api, String stage, String record, String message, Exception e) {
    // Only debugFlag controls this method; debugLevel is not consulted.
    String debug = cmonConfig.getValue("debugFlag");
    if(debug.equals("on"))
    {
      StringWriter writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      e.printStackTrace(printWriter);

      // The stack trace is appended to the message and written as a single entry, spanning several
      // lines.
      debugLogAlways(component, api, stage, record, message + writer.getBuffer().toString());
    }
  }

  public void debugLogAlways(String component, String api, String stage, String record, String message) {
    String line = getDateTime() + "|" + testRun + "|" +component + "|" + api + "|"  + stage + "|" + record + "|" + message;
    // Written whatever debugFlag or debugLevel say.
    writeToFile(getLogFilePath() + "/" + getLogFileName(debugLogFileName), "Debug", line);
  }
  

  public void errorLog(String component, String api, String stage, String record, String message) {

    String line = getDateTime() + "|" + testRun + "|" +component + "|" + api + "|" + stage + "|" + record + "|" + message;
    writeToFile(getLogFilePath() + "/" + getLogFileName(errorLogFileName), "Error", line);
  }

  public void stackTraceLog(String component, String api, String stage, String record, String message, Exception e) {
    // Writes a header line through writeToFile, then appends the trace to the same error file
    // through its own stream, outside the writeToFile lock. A failure here is shown on the console
    // at most once per 5-minute window, together with the count of failures skipped since the last
    // report.
    try {
     
      String fileName = getLogFilePath() + "/" + getLogFileName(errorLogFileName);

      String logDestinationMode = cmonConfig.getValue("logDestinationMode");
      if(logDestinationMode == null || logDestinationMode.trim().equals(""))
        logDestinationMode = "logFile";

      String line = getDateTime() + "|" + testRun + "|" +component + "|" + api + "|" + stage + "|" + record + "|" + message + "|Following is the stack trace:";
      writeToFile(fileName, "Error", line);

      if(logDestinationMode.equalsIgnoreCase("console") || logDestinationMode.equalsIgnoreCase("both"))
        e.printStackTrace();

      if(logDestinationMode.equalsIgnoreCase("logFile") || logDestinationMode.equalsIgnoreCase("both"))
      {
        File f = new File(fileName);
        java.io.FileOutputStream fos = new FileOutputStream(f, true);
        PrintStream p = new PrintStream(fos );
        e.printStackTrace(p);
        p.close();
        fos.close();
      }
    } catch(Exception ex) {

      if((System.currentTimeMillis() - lastFailedLogTimeStamp) > maxLogFailedDuration) {

        System.out.println("Last Log Timestamp = " + lastFailedLogTimeStamp + ", Current Timestamp = " + System.currentTimeMillis() + ", Number of logs failed to write = " +  logFailledCount + ", Max Skip Log Ineterval = " +maxLogFailedDuration/1000 +  " secs."); 
        System.out.println(message);
        ex.printStackTrace();

        logFailledCount = 0;
        lastFailedLogTimeStamp  = System.currentTimeMillis();
      }else
        logFailledCount++;
    }
  }

  /**
   * Synchronized so that one instance's append, size check and roll do not interleave. An empty
   * logDestinationMode means the file only.
   */
  private synchronized void writeToFile(String fileName, String level, String line) {
    try {
      
      String logDestinationMode = cmonConfig.getValue("logDestinationMode");
      if(logDestinationMode == null || logDestinationMode.trim().equals(""))
        logDestinationMode = "LogFile";

      // On the console, a line goes to standard output only when the level is the lowercase string
      // "debug"; any other level goes to standard error.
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
        // The stream is closed before f.length() is read, so the size includes this line.
        p.println(line);
        p.close();
        fos.close();

        //check log size and switch log currently it having debugLog and errorLog 
        if (f.length() > cmonConfig.getMaxLogSize()) {
        //maintaining only previous log
          File f1 = new File(fileName + ".prev");
          // Only one older generation is kept: the old .prev is deleted before the current file is
          // renamed onto that name.
          if (f1.exists()) {
            f1.delete();
          }
          if (!f.renameTo(f1)) {
            System.out.println("ERROR in renaming log file to prev file");
          }
          // Opening without append leaves an empty file at the original name; if the rename
          // failed, this truncates the current file.
          new FileOutputStream(f).close();
        }
      }
    } catch(Exception e) {
      // A failed debug write is reported through errorLog to the error file; a failed error write
      // goes to the rate-limited console report, so the error path never calls itself.
      if(level.equals("Debug")) {
        errorLog("Log", "writeToFile","", "","Exception - " +e);
     } else {
        if((System.currentTimeMillis() - lastFailedLogTimeStamp) > maxLogFailedDuration) {
          System.out.println("Last Log TimeStamp = " + lastFailedLogTimeStamp + ", Current TimeStamp = " + System.currentTimeMillis() + ", Number of logs failed to write = " +  logFailledCount + ", Max Skip Log Ineterval = " +maxLogFailedDuration/1000 +  " secs."); 
          System.out.println(line);
          logFailledCount = 0;
          lastFailedLogTimeStamp  = System.currentTimeMillis();
        }else {
          logFailledCount++;
        }
      }
    }
  }

  public void setTestRun(String testRunNum) {

    testRun = testRunNum;
  }

  public String getTestRun() {

    return testRun;
  }
  /*
   * newFile= log file or directory have to be clear
   * logsToBeRetentedPeriod= log files to be retend period, log files retent older from req period will be deleted.
   * cmonTraceLog= trace logs are required and logging in trace 
   *   return boolean value, which is ture or false for, output after clear logs
   */
  public boolean clearLogs(long logsToBeRetentedPeriod, File newFile, CmonTraceLog cmonTraceLog) {
    // Recursive: each subdirectory is walked with the same period and trace log, and a file is
    // deleted when now minus its last-modified time is above the period, so with a 7-day period a
    // file last touched 8 days ago is removed and one touched 6 days ago stays.
    debugLog("CmonLog", "clearLogs", "", "", "Method called. File Path = " +newFile.getAbsolutePath()+ " logsToBeRetentedPeriod = " + logsToBeRetentedPeriod + " ms"); 
    try {
      File[] fleList =  newFile.listFiles();

      for (int i = 0; i < fleList.length; i++) {
        if(clearLogsFilterList.indexOf(fleList[i].getName()) > -1) {
          cmonTraceLog.monitorLog("NA", "NA", -1, "following file = " +fleList[i].getName()+" is filtered due to reserved file or directory.", "");
          continue;
        }

        // Matched by substring rather than by exact name, so any name containing the events file
        // name that EventsLogger writes is also spared.
        if(fleList[i].getName().indexOf("GKE_event_log") > -1) {
          cmonTraceLog.monitorLog("NA", "NA", -1, "following file = " +fleList[i].getName()+" is filtered due to reserved file or directory.", "");
          continue;
        }

        if(fleList[i].isDirectory()) {
          // Directories themselves are never deleted, only the files inside them.
          clearLogs( logsToBeRetentedPeriod,  fleList[i], cmonTraceLog);
        } else {
            long retentedTime = System.currentTimeMillis() - fleList[i].lastModified();

            if (retentedTime > logsToBeRetentedPeriod) {
              if(fleList[i].delete()) {
                cmonTraceLog.monitorLog("NA", "NA", -1, "Log file = " +fleList[i].getName()+" is deleted, because last modification elapsed time is \""+ CmonUtils.convTimeToStr(retentedTime)+"\" and log retention period is \""+CmonUtils.convTimeToStr(logsToBeRetentedPeriod)+"\".", "");
                debugLog("CmonLog", "clearLogs", "", "", "Log file = " +fleList[i].getName()+" is deleted, because last modification elapsed time is \""+ CmonUtils.convTimeToStr(retentedTime)+"\" and log retention period is "+CmonUtils.convTimeToStr(logsToBeRetentedPeriod)+"\".");
              } else {
                cmonTraceLog.monitorLog("NA", "NA", -1, "Error is deleting Log file = " +fleList[i].getName()+" , because last modification elapsed time is \""+ CmonUtils.convTimeToStr(retentedTime)+"\" and log retention period is "+CmonUtils.convTimeToStr(logsToBeRetentedPeriod)+"\".", "");
                errorLog("CmonLog", "clearLogs", "", "", "Error is deleting Log file = " +fleList[i].getName()+" , because last modification elapsed time is \""+ CmonUtils.convTimeToStr(retentedTime)+"\" and log retention period is "+CmonUtils.convTimeToStr(logsToBeRetentedPeriod)+"\".");
              }
            } else {
              cmonTraceLog.monitorLog("NA", "NA", -1, "Log file = " +fleList[i].getName()+" is not deleted, because last modification elapsed time is \""+ CmonUtils.convTimeToStr(retentedTime)+"\" and log retention period is "+CmonUtils.convTimeToStr(logsToBeRetentedPeriod)+"\".", "");
              debugLog("CmonLog", "clearLogs", "", "", "Log file = " +fleList[i].getName()+" is not deleted, because last modification elapsed time is \""+ CmonUtils.convTimeToStr(retentedTime)+"\" and log retention period is "+CmonUtils.convTimeToStr(logsToBeRetentedPeriod)+"\".");
            }
        }
      }return true;
    }
    catch(Exception ex) {
      // An exception ends only the current directory's walk: a recursive caller ignores the
      // returned false and goes on with the remaining entries, and files already deleted stay
      // deleted.
      stackTraceLog("CmonLog", "clearLogs", "", "", "Exception occurs in cleat logs -", ex); 
      return false;
    }
  }
  public static void main(String args[]) {

    CmonConfig config = new CmonConfig();
    config.addConfigParam("logFilePath","logs");
    config.addConfigParam("debugFlag","on");
    CmonLog log =  new CmonLog("testDebug.log", "testError.log", config);
    log.debugLog("Log", "main","", "", "Test Debug log");
    log.errorLog("Log", "main","", "", "Test Error log");
  }

/*
*implements Logger interface methods
**/
  public void info(String component, String api, String message) {

    // Info has no level of its own and is gated like debug.
    debugLog(component, api, "NA", "NA", message);
  }
  
  public void debug(String component, String api, String message) {

    debugLog(component, api, "NA", "NA", message);
  }
 
  public void logAlways(String component, String api, String message) {

    debugLogAlways(component, api, "NA", "NA", message);
  }
    
  public void warn(String component, String api, String message) {

   // Warnings go to the error file, the same as errors.
   errorLog(component, api, "NA", "NA", message);
  }
  
  public void warn(String component, String api, String message, Throwable t) {

    // A Throwable that is not an Exception, such as an Error, is wrapped so that stackTraceLog can
    // print it; the printed trace then starts with the wrapper.
    stackTraceLog(component, api, "NA", "NA", message, (t instanceof Exception) ? (Exception) t : new Exception(t));
  }
   
  public void error(String component, String api, String message) {

    errorLog(component, api, "NA", "NA", message);
  }
  
  public void error(String component, String api, String message, Throwable t) {

    stackTraceLog(component, api, "NA", "NA", message, (t instanceof Exception) ? (Exception) t : new Exception(t));
  }
   
  public void trace(String component, String api, String message) {
    // Trace has no level of its own and shares debugLog's gating.
    debug(component, api, message);
  }
/**
 *implements MonitorLogger method
 **/
  public void logMbeanTrace(String component, String api, String message) {

    logMbeanDebug(component, api, message);
  }

  public void logMbeanDebug(String component, String api, String message) {

    debugLog(component, api, "NA", "NA", message);
  }

  public void logMbeanError(String component, String api, String message) {

    errorLog(component, api, "NA", "NA", message);
  }

  public void logMbeanError(String component, String api, String message, Throwable t) {

    stackTraceLog(component, api, "NA", "NA", message, (t instanceof Exception) ? (Exception) t : new Exception(t));
  }

  public int addUpdateErrorTime(String key) { 
    
    long currTime = System.currentTimeMillis();
    // Every null key shares the single "ERROR" entry.
    if(key == null)//check the validation
      key = "ERROR";
 
    if(errorVsTimerMap.get(key) != null) {
      int isPrintMsg = isErrorDumpTime(key, currTime);
      if(isPrintMsg == PRINT_ERROR_MESSAGE)
        return PRINT_ERROR_MESSAGE;
      else
        return PRINT_EXCEPTION;
    } else { //due to first time exception
      errorVsTimerMap.put(key, currTime);
      return PRINT_EXCEPTION;
    }
  }


  private int isErrorDumpTime(String key, long currTime) {
    Long mapTime = this.errorVsTimerMap.get(key);
    // An entry removed between the caller's check and this read counts as overdue, through
    // Long.MAX_VALUE.
    long time = (mapTime == null) ? Long.MAX_VALUE : (currTime - mapTime);

    if(time < getErrorDumpTime()) { //Its less than dumptime
      return PRINT_ERROR_MESSAGE; 
    } else {//more than dumptime
      // Only a full dump resets the timestamp, so printing just the message does not extend the
      // window.
      errorVsTimerMap.put(key, currTime);
      return PRINT_EXCEPTION; 
    }
  }
  
  public void clearErrorMap() {
    // Drops keys whose last full dump is at least errorWaitTime old (60 minutes by default), so a
    // key seen again afterwards counts as a first sighting. ConcurrentHashMap iterators allow
    // concurrent updates, so removing through the iterator can go on while other threads log.
    if(errorVsTimerMap != null) {
      long currTime = System.currentTimeMillis();
      Iterator it = errorVsTimerMap.entrySet().iterator();
      while(it.hasNext()) {
        Map.Entry<String, Long> entry = (Map.Entry<String, Long>)it.next();
        long diff = (currTime- entry.getValue());
        if(diff >= errorWaitTime) {
          it.remove();
        }
      }
    }
  }
}
