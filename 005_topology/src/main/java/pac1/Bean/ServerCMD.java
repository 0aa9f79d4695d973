package pac1.Bean;

/**
 * A command to run on monitored servers through nsu_server_admin: the folder that receives each
 * server's output (server&lt;ip&gt;.info), the command line, its timeout in milliseconds (0 for
 * the tool's default) and the time the request was made.
 */
public class ServerCMD
{
  private final String workDir;
  private final String command;
  private final int timeout;
  private final long timeStamp;

  public ServerCMD(String workDir, String command, int timeout, long timeStamp)
  {
    this.workDir = workDir;
    this.command = command;
    this.timeout = timeout;
    this.timeStamp = timeStamp;
  }

  public String getWorkDir()
  {
    return workDir;
  }

  public String getCommand()
  {
    return command;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public long getTimeStamp()
  {
    return timeStamp;
  }
}
