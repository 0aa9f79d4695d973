package com.dorrerio.cavmon.client;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server admin client shares: the work path, the user check, the connection to the agent
 * (directly or through the NDC relay), the line messages of the agent protocol and the servers of
 * a topology (<work path>/topology/<name>/Server.conf).
 */
public class AdminServerHelper
{
  private final static String className = "AdminServerHelper";
  private AdminServerLog log;
  private StringBuffer outMsg;

  public AdminServerHelper(AdminServerLog log, StringBuffer outMsg)
  {
    if(log == null)
      log = new AdminServerLog("serverAdminDebug.log", "serverAdminError.log", getWorkPath(), false);
    this.log = log;
    this.outMsg = outMsg;
  }

  /** The work directory: environment variable NS_WDIR, else the system property NS_WDIR, else "". */
  public static String getWorkPath()
  {
    String workPath = System.getenv("NS_WDIR");
    if(workPath == null || workPath.isEmpty())
      workPath = System.getProperty("NS_WDIR", "");
    return workPath;
  }

  /**
   * Upgrade and restart are for the 'root' or 'admin' user only, unless -l 1 allowed all users
   * (AdminServerExecutor.checkUser).
   */
  public static boolean checkUser()
  {
    if(AdminServerExecutor.checkUser == AdminServerExecutor.ALLUSER)
      return true;
    String user = System.getProperty("user.name");
    return "root".equals(user) || "admin".equals(user);
  }

  /**
   * Connects to the agent at host:port or, when ndcHost is given, to the NDC at ndcHost:ndcPort,
   * which relays the session to the server named in the START_SESSION request. A timeout of -1
   * means none. Returns null, with the reason in the message buffer, when the connection fails.
   */
  public Socket createConnection(String host, int port, int timeout, String ndcHost, int ndcPort)
  {
    String connHost = (ndcHost != null) ? ndcHost : host;
    int connPort = (ndcHost != null) ? ndcPort : port;
    log.debugLog(className, "createConnection", "", "", "Connecting to " + connHost + ":" + connPort + (ndcHost != null ? " (NDC for server " + host + ")" : "") + ", timeout = " + timeout);

    Socket socket = new Socket();
    try
    {
      socket.connect(new InetSocketAddress(connHost, connPort), timeout > 0 ? timeout : 0);
      if(timeout > 0)
        socket.setSoTimeout(timeout);
      return socket;
    }
    catch(Exception ex)
    {
      outMsg.append("ERROR: Unable to connect to server (" + connHost + ":" + connPort + "). " + ex.getMessage());
      log.stackTraceLog(className, "createConnection", "", "", "Unable to connect to " + connHost + ":" + connPort + " - ", ex);
      try { socket.close(); } catch(IOException e) { }
      return null;
    }
  }

  public boolean sendMessage(DataOutputStream out, String msg)
  {
    try
    {
      log.debugLog(className, "sendMessage", "", "", "Sending message - " + msg.trim());
      out.writeBytes(msg);
      out.flush();
      return true;
    }
    catch(Exception ex)
    {
      outMsg.append("ERROR: Exception in sending message to cmon. Exception is: " + ex.getMessage());
      log.stackTraceLog(className, "sendMessage", "", "", "Caught exception in send message - ", ex);
      return false;
    }
  }

  /** Reads one line and checks that it is the expected message; err tells what failed if not. */
  public boolean readMessage(BufferedReader in, String expected, String err)
  {
    try
    {
      return checkMessage(in.readLine(), expected, err);
    }
    catch(Exception ex)
    {
      return readFailed(ex);
    }
  }

  @SuppressWarnings("deprecation")
  public boolean readMessage(DataInputStream in, String expected, String err)
  {
    try
    {
      return checkMessage(in.readLine(), expected, err);
    }
    catch(Exception ex)
    {
      return readFailed(ex);
    }
  }

  private boolean checkMessage(String inputMsg, String expected, String err)
  {
    log.debugLog(className, "readMessage", "", "", "Message received - " + inputMsg + ", expected - " + expected);
    if(inputMsg == null)
    {
      outMsg.append("ERROR: Connection closed from other side.");
      log.errorLog(className, "readMessage", "", "", "Connection closed by CavMonAgent for msg - " + err);
      return false;
    }
    if(!inputMsg.trim().equals(expected))
    {
      outMsg.append("ERROR: " + err + " Getting msg from cmon: " + inputMsg);
      log.errorLog(className, "readMessage", "", "", err + " Message received - " + inputMsg);
      return false;
    }
    return true;
  }

  private boolean readFailed(Exception ex)
  {
    if(ex instanceof SocketTimeoutException)
      outMsg.append("ERROR: Socket Timeout Exception is coming in reading message from cmon. Exception is: " + ex.getMessage());
    else
      outMsg.append("ERROR: Exception is coming in reading message from cmon. Exception is: " + ex.getMessage());
    log.stackTraceLog(className, "readMessage", "", "", "Caught Exception in read message - ", ex);
    return false;
  }

  /**
   * The servers of the topology, one per line of its Server.conf (name|display name|id|tier id|
   * use cmon|ssh|user|password|java home|cmon home|...); blank and '#' lines are skipped. Returns
   * null, with the reason in the message buffer, when the file can't be read.
   */
  public List<ServerInfo> getAllServers(String topologyName)
  {
    File serverConf = new File(getWorkPath() + File.separator + "topology" + File.separator + topologyName + File.separator + "Server.conf");
    log.debugLog(className, "getAllServers", "", "", "Reading servers of topology " + topologyName + " from " + serverConf);

    List<ServerInfo> servers = new ArrayList<ServerInfo>();
    try
    {
      for(String line : Files.readAllLines(serverConf.toPath()))
      {
        if(line.trim().isEmpty() || line.trim().startsWith("#"))
          continue;
        String[] fields = line.trim().split("\\|");
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setServerName(fields[0]);
        if(fields.length > 1) serverInfo.setServerDisplayName(fields[1]);
        if(fields.length > 8) serverInfo.setJavaHome(fields[8]);
        if(fields.length > 9) serverInfo.setCmonHome(fields[9]);
        serverInfo.setFromTopology(true);
        servers.add(serverInfo);
      }
    }
    catch(Exception ex)
    {
      outMsg.append("ERROR: Unable to read servers of topology (" + topologyName + ") from " + serverConf + ". " + ex);
      log.stackTraceLog(className, "getAllServers", "", "", "Error in reading " + serverConf + " - ", ex);
      return null;
    }
    return servers;
  }

  /** The topology's entry for the server (by name or display name), or null when it has none. */
  public ServerInfo verifyServerAndGetCmonHome(String topologyName, String server) throws Exception
  {
    List<ServerInfo> servers = getAllServers(topologyName);
    if(servers == null)
      throw new Exception("Servers of topology (" + topologyName + ") can't be read.");
    for(ServerInfo serverInfo : servers)
    {
      if(serverInfo.getServerName().equals(server) || serverInfo.getServerDisplayName().equals(server))
        return serverInfo;
    }
    return null;
  }
}
