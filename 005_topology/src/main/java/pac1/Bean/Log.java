package pac1.Bean;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Product log. Debug lines go to $NS_WDIR/webapps/netstorm/logs/guiDebug.log and errors with
 * stack traces to guiError.log in the same folder (the file the GUI clients point users at).
 * debugLog writes only when the "debuglevel" setting is above 0, read once; the other debug
 * methods always write. Without a work directory, lines go to standard error.
 */
public class Log
{
  private static final String LOG_DIR = "/webapps/netstorm/logs/";
  private static Integer debugLevel = null;

  public static void debugLog(String className, String methodName, String s1, String s2, String msg)
  {
    if (getDebugLevel() > 0)
      write("guiDebug.log", "DEBUG", className, methodName, msg, null);
  }

  public static void debugLogAlways(String className, String methodName, String s1, String s2, String msg)
  {
    write("guiDebug.log", "DEBUG", className, methodName, msg, null);
  }

  public static void debugLogProfile(String className, String methodName, String s1, String s2, String msg)
  {
    write("guiDebug.log", "PROFILE", className, methodName, msg, null);
  }

  public static void errorLog(String className, String methodName, String s1, String s2, String msg)
  {
    write("guiError.log", "ERROR", className, methodName, msg, null);
  }

  public static void stackTraceLog(String className, String methodName, String s1, String s2, String msg, Exception e)
  {
    write("guiError.log", "ERROR", className, methodName, msg, e);
  }

  private static int getDebugLevel()
  {
    if (debugLevel == null)
    {
      try
      {
        debugLevel = Integer.parseInt(Config.getIntValue("debuglevel", "0"));
      }
      catch (NumberFormatException e)
      {
        debugLevel = 0;
      }
    }
    return debugLevel;
  }

  private static synchronized void write(String fileName, String level, String className, String methodName, String msg, Exception e)
  {
    String line = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS").format(new Date()) + "|" + level + "|"
        + Thread.currentThread().getName() + "|" + className + "|" + methodName + "|" + msg;
    String workPath = Config.getWorkPath();
    try
    {
      if (workPath.isEmpty())
        throw new IllegalStateException("NS_WDIR is not set");
      File dir = new File(workPath + LOG_DIR);
      dir.mkdirs();
      try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, fileName), true)))
      {
        out.println(line);
        if (e != null)
          e.printStackTrace(out);
      }
    }
    catch (Exception ex)
    {
      System.err.println(line);
      if (e != null)
        e.printStackTrace();
    }
  }
}
