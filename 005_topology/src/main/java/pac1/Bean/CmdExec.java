package pac1.Bean;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Runs a product command and collects its output lines (standard output and error, merged).
 * With option PRODUCT_CMD the command is taken from $NS_WDIR/bin when it is there, else from
 * the PATH; with SYSTEM_CMD it is taken from the PATH only. The arguments are one string read
 * by the shell, so callers quote values that hold spaces. The product and run-as user are
 * logged: the command runs as the user of this process.
 */
public class CmdExec
{
  private static final String className = "CmdExec";
  public static final int PRODUCT_CMD = 0;
  public static final int SYSTEM_CMD = 1;

  /**
   * Returns the output lines, or null when the command could not be run or exited with an
   * error status.
   */
  public Vector<String> getResultByCommand(String command, String args, int option, String product, String runAsUser)
  {
    Vector<String> output = new Vector<String>();
    if (!getResultByCommand(output, command, args, option, product, runAsUser))
      return null;
    return output;
  }

  /**
   * Adds the output lines to output (when not null) and returns true when the command exited
   * with status 0.
   */
  public boolean getResultByCommand(Vector<String> output, String command, String args, int option, String product, String runAsUser)
  {
    String path = getCommandPath(command, option);
    // A path from the work directory is quoted, as it may hold spaces.
    String cmdLine = (path.equals(command) ? command : "'" + path.replace("'", "'\\''") + "'") + (args == null ? "" : " " + args);
    Log.debugLog(className, "getResultByCommand", "", "", "Running '" + cmdLine + "', product = " + product + ", user = " + runAsUser);
    try
    {
      ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", cmdLine);
      builder.redirectErrorStream(true);
      Process process = builder.start();
      process.getOutputStream().close();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream())))
      {
        String line;
        while ((line = reader.readLine()) != null)
        {
          if (output != null)
            output.add(line);
        }
      }
      int exitValue = process.waitFor();
      if (exitValue != 0)
        Log.errorLog(className, "getResultByCommand", "", "", "Command '" + cmdLine + "' exited with status " + exitValue);
      return exitValue == 0;
    }
    catch (Exception e)
    {
      Log.stackTraceLog(className, "getResultByCommand", "", "", "Error in running command '" + cmdLine + "'", e);
      return false;
    }
  }

  /** The command's file in $NS_WDIR/bin when the option asks for it and it is there, else the command. */
  static String getCommandPath(String command, int option)
  {
    if (option == PRODUCT_CMD && !command.contains("/"))
    {
      File productCommand = new File(Config.getWorkPath() + "/bin/" + command);
      if (productCommand.canExecute())
        return productCommand.getAbsolutePath();
    }
    return command;
  }
}
