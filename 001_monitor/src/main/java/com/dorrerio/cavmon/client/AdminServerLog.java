/*
 * Appends timestamped, pipe-separated lines to a debug file and an error file in the work path's
 * logs directory. When the work path is null or empty, a relative logs directory is used instead.
 * The four public writers differ only in target file and in whether the enabled flag is checked.
 * All of them funnel into write, which opens, appends and closes the file for each line.
 */
package com.dorrerio.cavmon.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Debug and error log files of the server admin client, under <work path>/logs. Lines are
 * date|class|method|stage|record|message. debugLog writes only while logging is enabled;
 * debugLogAlways, errorLog and stackTraceLog always write.
 */
public class AdminServerLog
{
  private File debugFile;
  private File errorFile;
  private boolean isLoggingEnabled;

  public AdminServerLog(String debugFileName, String errorFileName, String workPath, boolean isLoggingEnabled)
  {
    String logDir = (workPath == null || workPath.isEmpty()) ? "logs" : workPath + File.separator + "logs";
    this.debugFile = new File(logDir, debugFileName);
    this.errorFile = new File(logDir, errorFileName);
    this.isLoggingEnabled = isLoggingEnabled;
  }

  public void setLoggingEnabled(boolean isLoggingEnabled)
  {
    this.isLoggingEnabled = isLoggingEnabled;
  }

  public void debugLog(String className, String methodName, String stage, String record, String msg)
  {
    if(isLoggingEnabled)
      debugLogAlways(className, methodName, stage, record, msg);
  }

  public void debugLogAlways(String className, String methodName, String stage, String record, String msg)
  {
    write(debugFile, className, methodName, stage, record, msg);
  }

  public void errorLog(String className, String methodName, String stage, String record, String msg)
  {
    write(errorFile, className, methodName, stage, record, msg);
  }

  public void stackTraceLog(String className, String methodName, String stage, String record, String msg, Exception e)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    // The message is followed directly by the exception's own text, then a line break and the full
    // stack trace.
    write(errorFile, className, methodName, stage, record, msg + e + "\n" + trace);
  }

  /**
   * Synchronized so that lines from threads sharing one instance can't interleave. The file is
   * reopened in append mode on every call, so no stream is held between lines.
   */
  private synchronized void write(File file, String className, String methodName, String stage, String record, String msg)
  {
    String line = new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date()) + "|" + className + "|" + methodName + "|" + stage + "|" + record + "|" + msg;
    // Created on each write, so the first line, or a line written after the directory was removed,
    // still has a place to go.
    file.getParentFile().mkdirs();
    try (PrintStream out = new PrintStream(new FileOutputStream(file, true)))
    {
      out.println(line);
    }
    catch(Exception ex)
    {
      // A log line that can't be written must not stop the command.
    }
  }
}
