package pac1.Bean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs a command on monitored servers with nsu_server_admin (from $NS_WDIR/bin or the PATH),
 * one server after the other. Each server's output is left in &lt;workDir&gt;/server&lt;ip&gt;.info.
 */
public class ServerUtils
{
  private static final String className = "ServerUtils";
  private static final ServerUtils instance = new ServerUtils();

  public static ServerUtils getInstance()
  {
    return instance;
  }

  /**
   * Runs the command on every server of serverList. When a run fails, the matching buffer of
   * errList (same index, when there is one) gets the reason. Returns true only when every run
   * succeeded.
   */
  public boolean runNsuServerCommand(Vector<String> serverList, Vector<StringBuffer> errList, ServerCMD serverCMD)
  {
    boolean allDone = true;
    for (int i = 0; i < serverList.size(); i++)
    {
      String server = serverList.get(i);
      StringBuffer err = (errList != null && i < errList.size()) ? errList.get(i) : new StringBuffer();
      File outFile = new File(serverCMD.getWorkDir(), "server" + server + ".info");
      List<String> command = new ArrayList<String>();
      command.add(CmdExec.getCommandPath("nsu_server_admin", CmdExec.PRODUCT_CMD));
      command.add("-s");
      command.add(server);
      command.add("-g");
      if (serverCMD.getTimeout() > 0)
      {
        command.add("-T");
        command.add(String.valueOf(serverCMD.getTimeout()));
      }
      command.add("-c");
      command.add(serverCMD.getCommand());
      Log.debugLog(className, "runNsuServerCommand", "", "", "Running " + command + " output in " + outFile);
      try
      {
        outFile.getParentFile().mkdirs();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(outFile).start();
        process.getOutputStream().close();
        int exitValue = process.waitFor();
        if (exitValue != 0)
        {
          err.append("Command failed on server " + server + " (exit status " + exitValue + "): "
              + String.join(" ", Files.readAllLines(outFile.toPath())).trim());
          allDone = false;
        }
      }
      catch (Exception e)
      {
        Log.stackTraceLog(className, "runNsuServerCommand", "", "", "Error in running command on server " + server, e);
        err.append("Error in running command on server " + server + ": " + e.getMessage());
        allDone = false;
      }
    }
    return allDone;
  }
}
