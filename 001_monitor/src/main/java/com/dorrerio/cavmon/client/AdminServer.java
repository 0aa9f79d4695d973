/*
 * Drives a line-based TCP protocol with a monitoring agent on one target server, either directly
 * or through an NDC relay when ndcHost is set. The protocol is used to run commands, start,
 * restart or upgrade the agent, and move files in both directions. Nearly every remote operation
 * follows the same path: AdminServerHelper.createConnection stores a fresh socket in the shared
 * socket field, a START_SESSION exchange follows, then one request is sent and the reply is read
 * until "Command executed successfully" or an error marker appears, and finally CLOSE_SESSION and
 * closeSession end it. Errors are appended to the caller's outMsg buffer and logged, while results
 * come back as boolean or byte codes. The socket, isBinaryDataSent, CAV_MON_HOME and the stream
 * fields are shared between methods, so calls on one instance must not overlap.
 */
package com.dorrerio.cavmon.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Each instance is built for one target server. The constructors differ only in how the target and
 * relay are found: either they are given directly, or they are resolved from a test-run
 * description through getAndSetConnectionMode.
 */
public class AdminServer implements AdminServerInterf
{
	private final static String className = "AdminServer";
	public static int IN_BOUND_MODE = 0; //When NDC and Agent communication initiated from NDC
	public static int OUT_BOUND_MODE = 1; //When NDC and Agent communication initiated from Agent
	/**
	 * The autoScale constructor switches cMode to this value whenever autoScale is anything other
	 * than -1.
	 */
	public static int TOPOLOGY_MODE = 2; //Used to specify that topology is send in the request
	public static int DEFAULT_BOUND_MODE = 3;
	private String serverAddress;
	/**
	 * This default is kept by the test-run constructors that take no port; every other constructor
	 * overwrites it.
	 */
	private int port = 7891;
  
	/**
	 * Holds the connection of the operation in progress. Each operation replaces it with the
	 * result of createConnection, and closeSession closes it and sets it back to null.
	 */
	private Socket socket = null;
	
	/**
	 * Agent install directory on the remote side, used to build bin/cmon command paths and passed
	 * to AdminServerCmonUpgrade. It stays ".." unless verifyServerAndSetCmonHome finds a topology
	 * entry whose home is not NA.
	 */
	private String CAV_MON_HOME = "..";	
	/**
	 * When this is null, verifyServerAndSetCmonHome skips the server lookup entirely; only the two
	 * constructors that take a topology name set it.
	 */
	private String topologyName = null;
	private AdminServerLog log = null;
	private AdminServerHelper adminServerHelper = null;
  private boolean isIgnoreServer = false;
  /**
   * Buffer owned by the caller that collects ERROR: and SUCCESS text; this class only appends to
   * it, so messages from successive calls pile up.
   */
  private StringBuffer outMsg = null;
  /**
   * Socket timeout handed to createConnection. Log and error messages divide it by 1000 to show
   * seconds, which makes the default read as 100 seconds.
   */
  private int TIME_OUT = 100000;
  /**
   * A non-null value makes session openers use the nsu_server_admin_req wrapper, and it is passed
   * to createConnection together with ndcPort.
   */
  private String ndcHost = null;
  private int ndcPort = -1;
  /**
   * Picks dataType=binary instead of text in the relayed START_SESSION line. The upload, upgrade
   * and restart paths set it to true and nothing here sets it back, so later sessions on the same
   * instance keep announcing binary.
   */
  private boolean isBinaryDataSent = false;
	
	//Added for SSH Option
	private String remoteServerIP;
	/**
	 * Together with remoteServerIP, these fields make up the pipe-separated RUN_CMD_SSH and
	 * SFTPFile requests. A non-null remoteServerIP is what switches runCommand to the SSH form,
	 * and unset String fields go out as the text null.
	 */
	private int remoteServerPort;
	private String remoteUser;
	private String remotePassword;
	private String cipherSuite;
	private String remoteTech;
	private String remotePublicKey;
	private String remotePrivateKey;
	private String remotePassphrase;
	private String proxyIP;
	private int proxyPort;
	private String proxyUsername;
	private String proxyPassword;
  private boolean isCommandAsBG;
	private String  monitorName = "NA";//For runtime debug level with ssh
  /**
   * Sent together with monitorName as RUNTIME_DEBUGLEVEL:<monitor>|<level>; for example, monitor
   * m1 with level 4 produces RUNTIME_DEBUGLEVEL:m1|4.
   */
  private int debugLevel;
  /**
   * These streams are shared by runCmdDownloadFile, readRunCmdResp, writeDataToFile and
   * delDumpFile instead of being passed as arguments. delDumpFile reassigns out and dis, and
   * closeResource nulls only its own array slots, so these fields keep pointing at closed streams
   * until they are next assigned.
   */
  private FileOutputStream fos = null;
  private BufferedOutputStream bos = null;
  private DataOutputStream out = null;
  private DataInputStream dis = null;
  /**
   * Set by chkFileExistStatus from the remote file name and read afterwards by runCmdDownloadFile
   * to decide whether that name must be URL-encoded.
   */
  private boolean winPathStatus = false;
  
  /**
   * Negative sentinels returned by writeToPrintStream. They cannot be confused with its other
   * results, which are always non-negative offsets into the accumulated reply.
   */
  private int SUCCESS = -1;
  private int FAILURE = -2;

  
	/**
	 * Takes the target and relay directly with no DTO lookup. ndcInfoDTO therefore keeps its
	 * default values, and those are what getAsyncCommand would put into Tier, Server and TestRun.
	 */
	public AdminServer(String p_serverAddress, int p_port, StringBuffer outMsg, boolean isLoggingEnabled, String ndcHost, int ndcPort)
	{
		this.serverAddress = p_serverAddress;
		this.port = p_port;	
	  this.outMsg = outMsg;
	  this.ndcHost = ndcHost;
	  this.ndcPort = ndcPort;
	  
		// The logger is created before the helper because AdminServerHelper receives it along with
		// outMsg.
		this.log = new AdminServerLog("serverAdminDebug.log", "serverAdminError.log", AdminServerHelper.getWorkPath(), isLoggingEnabled);
		adminServerHelper = new AdminServerHelper(log, outMsg);
	}
	
	/**
	 * Field initialisers run before every constructor body even though this one sits between
	 * constructors; only the test-run constructors fill the DTO.
	 */
	private NDCInfoDTO ndcInfoDTO = new NDCInfoDTO();
	/**
	 * Resolves the relay and the server address from a test-run description. An autoScale other
	 * than -1 forces TOPOLOGY_MODE and records the value in the DTO before resolution happens.
	 */
	public AdminServer(int testRun, String topolgy, String tier, String serverIp, String server, int cMode, String ndcIp, int ndcPort, StringBuffer outMsg, boolean isLoggingEnabled, int autoScale)
	{
		this.log = new AdminServerLog("serverAdminDebug.log", "serverAdminError.log", AdminServerHelper.getWorkPath(), isLoggingEnabled);
		adminServerHelper = new AdminServerHelper(log, outMsg);
		this.serverAddress = serverIp;
		this.outMsg = outMsg;
		
		ndcInfoDTO.setTestRun(testRun);
		ndcInfoDTO.setTopolgy(topolgy);
		ndcInfoDTO.setTier(tier);
		ndcInfoDTO.setServer(server);
		ndcInfoDTO.setServerIp(serverIp);
		ndcInfoDTO.setcMode(cMode);
		ndcInfoDTO.setNdcIp(ndcIp);
		ndcInfoDTO.setNdcPort(ndcPort);
		
		if(autoScale != -1)
		{
		  ndcInfoDTO.setcMode(TOPOLOGY_MODE);
		  ndcInfoDTO.setAutoScale(autoScale);
		}
		
		// Must run after every DTO field is set, because getNDCPortByShell reads the DTO and
		// serverAddress may then be replaced from its result.
		getAndSetConnectionMode(ndcInfoDTO);
	}
	
	/**
	 * Delegates with autoScale -1 and only afterwards assigns the port, so the value given here
	 * replaces the default 7891.
	 */
	public AdminServer(int testRun, String topolgy, String tier, String serverIp, String server, int cMode, String ndcIp, int ndcPort, int port, StringBuffer outMsg, boolean isLoggingEnabled)
	{
    this(testRun, topolgy, tier, serverIp, server, cMode, ndcIp, ndcPort, outMsg, isLoggingEnabled, -1);
    
    this.port = port; 
	}
	
	/**
	 * Same as the autoScale constructor called with -1, so the given cMode is kept and the port
	 * stays at 7891.
	 */
	public AdminServer(int testRun, String topolgy, String tier, String serverIp, String server, int cMode, String ndcIp, int ndcPort, StringBuffer outMsg, boolean isLoggingEnabled)
	{
	  this(testRun, topolgy, tier, serverIp, server, cMode, ndcIp, ndcPort, outMsg, isLoggingEnabled, -1);
	}
	
	/**
	 * No relay is set here; ndcHost stays null, so sessions begin with the plain START_SESSION
	 * line.
	 */
	public AdminServer(String p_serverAddress, int p_port, StringBuffer outMsg, boolean isLoggingEnabled)
	{
		this.log = new AdminServerLog("serverAdminDebug.log", "serverAdminError.log", AdminServerHelper.getWorkPath(), isLoggingEnabled);
		adminServerHelper = new AdminServerHelper(log, outMsg);
		this.serverAddress = p_serverAddress;
		this.port = p_port;	
    this.outMsg = outMsg;
	}
	
	
	/**
	 * Adds a topology name on top of the relay constructor, so verifyServerAndSetCmonHome really
	 * checks the server and may change CAV_MON_HOME.
	 */
	public AdminServer(String p_topologyName, String p_serverAddress, int p_port, StringBuffer outMsg, boolean isLoggingEnabled, String ndcHost, int ndcPort)
	{
		this(p_serverAddress, p_port, outMsg, isLoggingEnabled, ndcHost, ndcPort);		
		this.topologyName = p_topologyName;
	}
	
	public AdminServer(String p_topologyName, String p_serverAddress, int p_port, StringBuffer outMsg, boolean isLoggingEnabled)
	{
		this(p_serverAddress, p_port, outMsg, isLoggingEnabled);		
		this.topologyName = p_topologyName;
	}
	
	public boolean isIgnoreServer()
  {
    return this.isIgnoreServer;
  }

  @Override
  @Deprecated
  public void setIgnoreServer(boolean isIgnoreServer)
  {
    this.isIgnoreServer = isIgnoreServer;
  }
  
  @Override
  public void setLoggingEnable(boolean isLoggingEnabled)
  {
    this.log.setLoggingEnabled(isLoggingEnabled);
  }
	
	/**
	 * Zero or negative values are ignored and the previous timeout stays in force. A new value
	 * only affects connections opened after this call.
	 */
	@Override
	public void setTimeout(int timeout)
	{
	  if(timeout > 0)
	  {
	    TIME_OUT = timeout;
	    log.debugLog(className, "setTimeout", "", "", "Timeout set is - " + TIME_OUT);
	  }
	}
	
	public int getTimeout()
	{
	  return TIME_OUT;
	}
	
	/**
	 * A failed shell lookup only appends an ERROR line; the method still copies whatever host,
	 * port and address the DTO holds. When both are present, serverIp wins over the server name.
	 */
	private void getAndSetConnectionMode(NDCInfoDTO ndcInfoDTO)
  {
    log.debugLogAlways(className, "getAndSetConnectionMode", "", "", "Method Called.");
    AdminServerUtility.getNDCPortByShell(ndcInfoDTO, log);
    
    if(!ndcInfoDTO.isSuccess())
      outMsg.append("ERROR:" + ndcInfoDTO.getErrMsg());
    
    this.ndcHost = ndcInfoDTO.getNdcIp();
    this.ndcPort = ndcInfoDTO.getNdcPort();
    if(ndcInfoDTO.getServerIp() != null)
      this.serverAddress = ndcInfoDTO.getServerIp();
    else if(ndcInfoDTO.getServer() != null)
      this.serverAddress = ndcInfoDTO.getServer();
  }
	
	/**
	 * Returns true without any lookup when no topology name is set. Otherwise, an unknown server
	 * or any exception, including a null home from the lookup, returns false after appending an
	 * ERROR line.
	 */
	private boolean verifyServerAndSetCmonHome()
	{
		log.debugLog(className, "verifyServerAndSetCmonHome", "", "", "method called.");

		try
		{
			ServerInfo serverInfo = null;
			if(topologyName == null)
			  return true;
			
			serverInfo = adminServerHelper.verifyServerAndGetCmonHome(topologyName, serverAddress);
			if(serverInfo == null)
			{
				outMsg.append("ERROR: Server (" + serverAddress + ") not found.");
				log.debugLog(className, "verifyServerAndSetCmonHome", "", "", "Given server (" + serverAddress + ") is not found in servers.dat or Server.conf");
				return false;
			}
			else  
			{  
				// A home of NA leaves the current value in place, which is either the default ".."
				// or one set by an earlier call.
				if(!serverInfo.getCmonHome().equals("NA"))
				  CAV_MON_HOME = serverInfo.getCmonHome();
			}
		}
		catch(Exception ex)
		{
			outMsg.append("ERROR: Exception in Verify Server (" + serverAddress + ") :- " + ex.getMessage());
			log.stackTraceLog(className, "verifyServerAndSetCmonHome", "", "", "Caught exception in set Cmon Home for server (" + serverAddress + ") - ", ex);
			return false;
		}
	
		return true;
	}
	
	/**
	 * Sends the session opener and waits for SESSION_STARTED through the helper. A failed send or
	 * a missing acknowledgement closes the socket before returning false, while an exception only
	 * records the error.
	 */
	private boolean startSession(DataOutputStream out, BufferedReader in)
	{
	  log.debugLog(className, "startSession", "", "", "method called.");

		try
		{
			String msg = "START_SESSION\n";
			
			// Through the relay, the opener names the target server and the payload type; for
			// example, server host1 with text data gives
			// nsu_server_admin_req;Msg=START_SESSION;Server=host1;dataType=text.
			if(ndcHost != null)
			{
			  if(!isBinaryDataSent)
			    msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "dataType=text\n";
			  else
			    msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "dataType=binary\n";
			}
			
			if(!adminServerHelper.sendMessage(out, msg))
			{
				closeSession();
				return false;
			}

			if(!adminServerHelper.readMessage(in, "SESSION_STARTED", "Acknowlege Message is not received from server."))
			{
				closeSession();					
				return false;
			}

			log.debugLog(className, "startSession", "", "", "Session started successfully on socket - " + socket);
		}
		catch(Exception ex)
		{
		   
			outMsg.append("ERROR: Exception in started session with cmon.Exception is: " + ex.getMessage());
			log.stackTraceLog(className, "startSession", "", "", "Caught exception in start session", ex);
			return false;
		}

		return true;
	}
	
	
	/**
	 * Same exchange as the reader-based overload, but the acknowledgement is read from a
	 * DataInputStream, so callers can go on reading raw bytes from that same stream afterwards.
	 */
	private boolean startSession(DataOutputStream out, DataInputStream in)
  {
    log.debugLog(className, "startSession", "", "", "method called.");

    try
    {
      String msg = "START_SESSION\n";
      
      if(ndcHost != null)
      {
        if(!isBinaryDataSent)
          msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "dataType=text\n";
        else
          msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "dataType=binary\n";
      }
      
      if(!adminServerHelper.sendMessage(out, msg))
      {
        closeSession();
        return false;
      }

      if(!adminServerHelper.readMessage(in, "SESSION_STARTED", "Acknowlege Message is not received from server."))
      {
        closeSession();         
        return false;
      }

      log.debugLog(className, "startSession", "", "", "Session started successfully on socket - " + socket);
    }
    catch(Exception ex)
    {
       
      outMsg.append("ERROR: Exception in started session with cmon.Exception is: " + ex.getMessage());
      log.stackTraceLog(className, "startSession", "", "", "Caught exception in start session", ex);
      return false;
    }

    return true;
  }
	
	/**
	 * Used only by restartCmon. On a direct connection it sends START_SESSION_FORCED instead of
	 * START_SESSION; the acknowledgement and the failure handling are the same as in startSession.
	 */
	private boolean startSessionForced(DataOutputStream out, DataInputStream in)
  {
    log.debugLog(className, "startSessionForced", "", "", "method called.");

    try
    {
      String msg = "START_SESSION_FORCED\n";
      
      if(ndcHost != null)
      {
        // Relayed requests carry plain START_SESSION here as well, so through NDC the forced and
        // normal openers are identical.
        if(!isBinaryDataSent)
          msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "dataType=text\n";
        else
          msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "dataType=binary\n";
      }
      
      if(!adminServerHelper.sendMessage(out, msg))
      {
        closeSession();
        return false;
      }

      if(!adminServerHelper.readMessage(in, "SESSION_STARTED", "Acknowlege Message is not received from server."))
      {
        closeSession();         
        return false;
      }

      log.debugLog(className, "startSessionForced", "", "", "Session started successfully on socket - " + socket);
    }
    catch(Exception ex)
    {
       
      outMsg.append("ERROR: Exception in started session forced with cmon.Exception is: " + ex.getMessage());
      log.stackTraceLog(className, "startSessionForced", "", "", "Caught exception in start session", ex);
      return false;
    }

    return true;
  }

	/**
	 * Used after an upload. It first waits for the success line the agent sends once the file has
	 * arrived, then sends CLOSE_SESSION and closes the socket. If either step fails, the socket is
	 * closed and false is returned.
	 */
	private boolean endSession(DataOutputStream out, BufferedReader in)
	{
	  log.debugLog(className, "endSession", "", "", "method called.");
		try
		{	
			if(!adminServerHelper.readMessage(in, "Command executed successfully", "File is transfered to (" +  socket.toString() + "), but success message not received."))
      {
        closeSession();         
        return false;
      }
			else if(!adminServerHelper.sendMessage(out, "CLOSE_SESSION\n")) 
			{
				closeSession();					
				return false;
			}

			closeSession();
			log.debugLog(className, "endSession", "", "", "Session Ended.");
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "endSession", "", "", "Caught exception in end session - ", ex);
			return false;
		}

		return true;
	}
	
	/**
	 * A null socket is skipped, and the field is null after closing, so the repeated calls made on
	 * many paths do nothing further. Errors while closing are only logged.
	 */
	public void closeSession()
	{
	    try
      {
        log.debugLog(className, "closeSession", "", "", "method called.");
        if(socket != null)
        {
          log.debugLog(className, "closeSession", "", "", "Closing socket = " + socket.toString());
          socket.close();
          socket = null;
        }
      }
      catch(Exception ex)
      {
        log.stackTraceLog(className, "closeSession", "", "", "Caught exception in close Session - ", ex);
      }       
	}
	
	/**
	 * The order matters here: the local user check, file validation and package-name check all run
	 * before any connection is made. The session is then started in binary mode before
	 * AdminServerCmonUpgrade works on the same pair of streams.
	 */
	@Override
	public boolean upgradeCmon(String upgradeFile)
	{
	  log.debugLog(className, "upgradeCmon", "", "", "method called. Cmon upgrade File - " + upgradeFile);

		DataInputStream din = null;
		DataOutputStream dout = null;
		
		try
		{
		  if(!AdminServerHelper.checkUser())
		  {
		    String errorMsg = "ERROR: To upgrade server(s) this command must be run as 'root' or 'admin' user only. Currently being run as '" + System.getProperty("user.name") + "'";
        outMsg.append(errorMsg);
        log.errorLog(className, "upgradeCmon", "", "",  errorMsg);
        return false;
		  }
		  
			if(!validateFile(upgradeFile))
				return false;

			// For .TAR files only
			if(!upgradeFile.contains(".tar"))
      {
        log.errorLog(className, "upgradeCmon", "", "", "ERROR: Invalid package.");
        outMsg.append("ERROR: Invalid package.");
        return false;
      }

			if(!verifyServerAndSetCmonHome())
				return false;

			socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
			if(socket == null)
				return false;

			log.debugLog(className, "upgradeCmon", "", "", "connection esablished successfully.");

			dout = new DataOutputStream(socket.getOutputStream());
			din = new DataInputStream(socket.getInputStream());
			
			// Set before startSession so that a relayed opener declares dataType=binary.
			isBinaryDataSent = true;
      
      if(!startSession(dout, din))
        return false;

			// getting cmon installer path 
			String cmonInstaller = AdminServerHelper.getWorkPath() + File.separator + "bin" + File.separator + "nsu_cmon_upgrade";

			AdminServerCmonUpgrade adminServerCmonUpgrade = new AdminServerCmonUpgrade(adminServerHelper, upgradeFile, CAV_MON_HOME, serverAddress, log, outMsg,ndcHost);
			
      if(!adminServerCmonUpgrade.upgradeCmon(cmonInstaller, dout, din))
      {
        closeSession();
        return false;
      }

			log.debugLog(className, "upgradeCmon", "", "", "cmon upgraded successfully.");

			// The result of this send is not checked, since the upgrade has already been reported
			// as successful by this point.
			adminServerHelper.sendMessage(dout, "CLOSE_SESSION\n");
			closeSession();
		
			return true;
		}
		catch(Exception ex)
		{
			outMsg.append("ERROR: Exception in upgrading cmon. Exception is: " + ex.getMessage());
      log.stackTraceLog(className, "upgradeCmon", "", "", "Got exception in upgrade Cmon. ", ex);        
			closeSession();
			return false;
		}
		finally
		{
		  closeResource(din, dout);
		}
	}
	
	/**
	 * Runs the init script as a user command. runCommand turns its first space into a colon, so
	 * the request sent is RUN_CMD:/etc/init.d/cmon:start, or RUN_CMD_BG: when background mode is
	 * set.
	 */
	public boolean startRemoteCmon(PrintStream printStream)
  {
    log.debugLog(className, "startRemoteCmon", "", "", "Method called.");
   
    return runCommand("/etc/init.d/cmon start", printStream, "usercmd",isCommandAsBG);
  }
	 
  /**
   * The empty command only has an effect through runCommand's substitution. When
   * setRuntimeDebugLevelConfig has set a monitor name other than NA and no SSH target is
   * configured, a RUNTIME_DEBUGLEVEL request is sent in its place.
   */
  public boolean updateMoniorDebugLevel(PrintStream printStream)
  {
    log.debugLog(className, "updateMoniorDebugLevel", "", "", "Method called.");
   
    return runCommand("", printStream, "usercmd",isCommandAsBG);
  }

	/**
	 * Opens a forced session, sends the installer across, and runs it in restart mode. It then
	 * waits ten seconds and queries the status. That query opens its own connection through
	 * runCommand and overwrites the socket field, and its result decides the return value.
	 */
	@Override
	public boolean restartCmon(PrintStream printStream)
	{
		log.debugLog(className, "restartCmon", "", "", "method called.");

		DataOutputStream dout = null;
		DataInputStream din = null;
	
		try
		{
		  if(!AdminServerHelper.checkUser())
      {
        String errorMsg = "ERROR: To restart server(s) this command must be run as 'root' or 'admin' user only. Currently being run as '" + System.getProperty("user.name") + "'";
        outMsg.append(errorMsg);
        log.errorLog(className, "restartCmon", "", "",  errorMsg);
        return false;
      }
      
			if(!verifyServerAndSetCmonHome())
				return false;

			socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
			if(socket == null)
				return false;

			log.debugLog(className, "restartCmon", "", "", "connection esablished successfully.");

			dout = new DataOutputStream(socket.getOutputStream());
	    din = new DataInputStream(socket.getInputStream());
			
			isBinaryDataSent = true;
			
			if(!startSessionForced(dout, din))
        return false;

			// getting cmon installer path 
			String cmonInstaller = AdminServerHelper.getWorkPath() + File.separator + "bin" + File.separator + "nsu_cmon_upgrade";
			
			// calling methods to ftp nsu_cmon_upgrade, mod it and calling updateCmon method to restart cmon 
			AdminServerCmonUpgrade adminServerCmonUpgrade = new AdminServerCmonUpgrade(adminServerHelper, null, CAV_MON_HOME, serverAddress, log, outMsg, ndcHost);
			
			if(!adminServerCmonUpgrade.ftpCmonAndUpgradeFile(cmonInstaller, dout, din, true))
			  return false;
      
      if(!adminServerCmonUpgrade.runUpgradeCommand(dout, din, serverAddress, true))
        return false;

			// wait after restarting cmon 
			try
			{
				// If the sleep is interrupted, this is only logged and the status query still
				// runs.
				Thread.sleep(10000);
			}
			catch(InterruptedException ex)
			{
				log.stackTraceLog(className, "restartCmon", "", "",  "Got exception in thread sleep for restart wait time. ", ex);
			}
		
			// Status output goes to printStream. A failed status query makes the whole restart
			// report false, even though the restart command itself was accepted.
			if(!getCmonStatusInfo(printStream, "show"))
				return false;

			log.debugLog(className, "restartCmon", "", "", "Cmon restarted successfully.");
			closeSession();
			
			return true;
		}		
		catch(Exception ex)
		{
      log.stackTraceLog(className, "restartCmon", "", "", "Got exception in restarting Cmon. ", ex);        
			closeSession();
		
			return false;
		}
		finally
		{
		  closeResource(din, dout);
		}
	}
	
	/**
	 * With a null cmdType runCommand leaves the request untouched, so GET_CMON_INFO\n is sent
	 * exactly as written once the session opens.
	 */
	@Override
	public boolean getCmonInfo(PrintStream printStream)
	{
		log.debugLog(className, "getCmonInfo", "", "", "method called.");

		return runCommand("GET_CMON_INFO\n", printStream, null,false);
	}
	
	/**
	 * The port text goes out unescaped; for example, 7891 becomes CHECK_PORT:7891 followed by a
	 * newline.
	 */
	@Override
	public boolean checkPort(String port, PrintStream printStream)
	{
		log.debugLog(className, "checkPort", "", "", "method called.");

		return runCommand("CHECK_PORT:" + port + "\n", printStream, null,false);
	}
	
	/**
	 * Unlike runCommand, the caller supplies the full request line, the connection is opened with
	 * timeout -1 instead of TIME_OUT, and the session opener has no dataType field. Output is
	 * streamed to printStream as it arrives, holding back the last 30 bytes until a marker shows
	 * up.
	 */
	public Boolean winRunMonitors(String command, PrintStream printStream)
	{		
	  DataOutputStream dout = null;
		DataInputStream din = null;
		BufferedInputStream bin = null;

		try
		{
			if(!verifyServerAndSetCmonHome())
				return false;

			socket = adminServerHelper.createConnection(serverAddress, port, -1, ndcHost, ndcPort);
			if(socket == null)
				return false;

			dout = new DataOutputStream(socket.getOutputStream());
      din = new DataInputStream(socket.getInputStream());
			
			String msg = "START_SESSION\n";
			if(ndcHost != null) {
			  msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "\n";
			}
			
			if(!adminServerHelper.sendMessage(dout, msg))
	    {
	      closeSession();
	      return false;
	    }

			
  		// The acknowledgement is checked here by hand rather than through startSession: end of
  		// stream and any line other than SESSION_STARTED both end the call with false.
  		String inputMsg = din.readLine();
  		
  		log.debugLog(className, "winRunMonitors", "", "", "Message Recived - " + inputMsg);

      if( inputMsg == null )
      {
        outMsg.append("ERROR: Connection closed from other side.");
        log.debugLog(className, "winRunMonitors", "", "", "Connection closed by CavMonAgent.");
        log.errorLog(className, "winRunMonitors", "", "", "Connection closed by CavMonAgent for msg - Acknowlege Message is not received from server.");
        return false;
      }
  		else if(!inputMsg.equals("SESSION_STARTED"))
  		{
  			outMsg.append("ERROR: Session is not started with cmon.Getting msg from cmon: " + inputMsg);
  			log.errorLog(className, "winRunMonitors", "", "", "Acknowlege Message is not received from server.");
  			return false;
  		}
			
			if(!adminServerHelper.sendMessage(dout, command))
	    {
	      closeSession();
	      return false;
	    }
			
			bin = new BufferedInputStream(socket.getInputStream());
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            
      byte[] buffer = new byte[16*1024];
      
      boolean status = false;// False means command fail and true means comand success
      
      int totalLenght = 0;
      
      int offset = 0;
      int offsetEndPosition = 32;//Buffer length monitors is sending then offset buffer length will be set to this
      int readLength = 0;
      int successMsgIndex = 0;// Index position of Command executed successfully msg in received data
      
      while ((readLength = bin.read(buffer)) != -1)
      {         
        // offsetBuffer has 33 slots, and the loop below copies up to the last 33 received bytes
        // into it, right-aligned. For example, with 40 bytes received so far it copies bytes 7 to
        // 39; with 31 bytes it fills slots 2 to 32 and leaves slots 0 and 1 at zero.
        byte[] offsetBuffer = new byte[offsetEndPosition + 1];// Kept 1 due to index done 0 onwards
        
        byteOut.write(buffer, 0, readLength); 
        byte[] allData = byteOut.toByteArray(); // complete data received so far
                
        if(allData.length < offsetEndPosition - 2)// If bytebuffer length is less than 30 then no need to proceed further
          continue;
        
        totalLenght = allData.length;
        for(int i = allData.length -1 , j = offsetEndPosition; i >= 0 && j >=0 ; i--, j--)
        {          
            offsetBuffer[j] = allData[i];
        }
            
        String sucMsg = new String(offsetBuffer); // Here read last buffer upto lenght 32 for success and error msg
        
        // On success, everything from offset up to the first occurrence of the marker in all
        // received data is written, so neither the marker nor anything after it reaches
        // printStream.
        if(sucMsg.contains("Command executed successfully"))
        {
          successMsgIndex = new String(allData).indexOf("Command executed successfully");
          int outputLenToRead = successMsgIndex - offset;

          // Here write on printStream upto successMsgIndex Index
          if(outputLenToRead > 0)
            printStream.write(allData, offset, outputLenToRead);// Here Write from offset(means last read position) and writetoByte(successMsgIndex - offset)(means to read till success msg Index)

          log.debugLog(className, "winRunMonitors", "", "", "totalLenght = " + totalLenght + " ,offset = " + offset + " ,readToByte = " + outputLenToRead + " ,successMsgIndex - " + successMsgIndex);
          log.debugLog(className, "winRunMonitors", "", "", "Command executed successfully msg received. - data = " + new String(allData));
          
          status = true;
          break;
        }
        else if(sucMsg.contains("Error: Command execution error"))
        {
          // The error branch cuts at the last occurrence of the error text instead, and writes
          // everything from offset up to that point.
          printStream.write(allData, offset, new String(allData).lastIndexOf("Error: Command execution error") - offset);
          
          log.debugLog(className, "winRunMonitors", "", "", "Error: Command execution error msg received.");
          status = false;
          break;
        }
        else
        {
          // For example, 100 bytes with offset 0 writes 70 bytes and moves offset to 70; a further
          // 50 bytes then write bytes 70 to 119 and move offset to 120.
          printStream.write(allData, offset, (totalLenght - offset - 30));// Last 30 bytes escaped because may be it can contain incomplete data e.g 'Remote connection from 10.111.3.17, port 50662 There'
          offset = totalLenght - 30;// set offset that last 30 bytes are not read.
        }
      }
      
      byteOut.close();

      if(status)
      {
        log.debugLog(className, "winRunMonitors", "", "", "Data Send to Stream.");
        // CLOSE_SESSION is sent whether or not the command succeeded, and the one-second sleep
        // separates that send from closing the socket.
        adminServerHelper.sendMessage(dout, "CLOSE_SESSION\n");
        Thread.sleep(1000);
        closeSession();
        return true;
      }
      else
      {
        log.debugLog(className, "winRunMonitors", "", "", "Data not send.");
        adminServerHelper.sendMessage(dout, "CLOSE_SESSION\n");
        Thread.sleep(1000);
        closeSession();
        return false;
      }
		}
		catch(Exception ex)
		{
		  log.stackTraceLog(className, "winRunMonitors", "", "", "Got exception in running monitors.", ex);        
		  closeSession();
			return false;
		}
		finally
		{      
		  // printStream matches none of closeResource's type checks, so it is left open; the other
		  // three streams are closed.
		  closeResource(din, dout, printStream, bin);
		}
	}
	
	/**
	 * Asks the agent to produce a process dump and then downloads it. option has the form
	 * type:pid[:destination]; for example, heap:4321 sends DUMP_FILE:procdump -mp 4321
	 * -accepteula, while thread:4321 uses -ma.
	 */
	public Boolean winThreadOrHeapDump(String option, PrintStream printStream)
	{
		log.debugLog(className, "winThreadOrHeapDump", "", "", "Method Called.");
		
		FileOutputStream fileOut = null;
		DataOutputStream dout = null;
		DataInputStream din = null;
		BufferedOutputStream bufout = null;		
		
		String dumpFileName = null;
		
		try
		{			
			if(!verifyServerAndSetCmonHome())
				return false;

			socket = adminServerHelper.createConnection(serverAddress, port, -1, ndcHost, ndcPort);
			if(socket == null)
				return false;

			dout = new DataOutputStream(socket.getOutputStream());
	    din = new DataInputStream(socket.getInputStream());
	    
	    String msg = "START_SESSION\n";
	    if(ndcHost != null)
	    {
        msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "\n";
	    }
	    
	    if(!adminServerHelper.sendMessage(dout, msg))
	    {
	      closeSession();
	      return false;
	    }
				
			String inputMsg = din.readLine();
			
			log.debugLog(className, "winThreadOrHeapDump", "", "", "Message Recived - " + inputMsg);
			
			if(inputMsg == null)
			{
				outMsg.append("ERROR: Connection closed from other side.");
				log.debugLog(className, "winThreadOrHeapDump", "", "", "Connection closed by CavMonAgent.");
				log.errorLog(className, "winThreadOrHeapDump", "", "", "Connection closed by CavMonAgent for msg - Acknowlege Message is not received from server.");
				return false;
			}
			else if(!inputMsg.equals("SESSION_STARTED"))
			{
				outMsg.append("ERROR: Session is not started with cmon.Getting msg from cmon: " + inputMsg);
				log.errorLog(className, "winDumpThreadOrHeap", "", "", "Acknowlege Message is not received from server.");
				return false;
			}

			msg = null;
			String dumpCmd = null; 
			String dumpDest = null;
			// Only the third colon-separated piece is used as the destination, so a destination
			// that itself contains a colon is cut off at that colon.
			String arr[] = option.split(":");
			
			
			if(arr.length < 2)
			{
				outMsg.append("ERROR : Invalid Option. Format should be type:pid:destination.");
				return false;
			}
			
			String type = arr[0].toLowerCase();
			String pid = arr[1];
						
			// The type is matched by prefix after lowercasing, so HeapDump also selects -mp. The
			// pid must consist only of digits.
			if(type.startsWith("heap") && pid.matches("^\\d+$"))
				dumpCmd = "procdump -mp " + pid + " -accepteula";
			else if(type.startsWith("thread") && pid.matches("^\\d+$"))
				dumpCmd = "procdump -ma " + pid + " -accepteula";
			else
			{
				outMsg.append("ERROR : Invalid Option. Type should be either thread or heap and pid should be valid.");
				return false;
			}
			
			msg = "DUMP_FILE:" + dumpCmd + "\n";
			if(!adminServerHelper.sendMessage(dout, msg))
			{
				closeSession();
				return false;
			}
			
			inputMsg = din.readLine();
			// The reply line carries the path of the remote dump file unless it contains the error
			// text.
			if(inputMsg.contains("Error: Command execution error"))
			{
				outMsg.append("ERROR : Command execution error (May be PID doesn't exist).");
				return false;
			}
			dumpFileName = inputMsg;
			
			log.debugLog(className, "winThreadOrHeapDump", "", "", "File path of dump file - " + dumpFileName);
			
			//split filename
			String fName = "";
			// fName is only derived when the reply is a Windows path; in every other case it stays
			// empty.
			if(isWindowsPath(dumpFileName))
			{
			  int winPos = dumpFileName.lastIndexOf("\\");
			  if (winPos > -1)
			    fName = dumpFileName.substring(winPos+1);
			  else
			    fName = dumpFileName;

		    log.debugLog(className, "winThreadOrHeapDump", "", "", "Dump file name - " + fName);
			}
			
			if(arr.length > 2)			
				dumpDest = arr[2];
			
			// Without a destination, the dump goes to the working directory under its remote name,
			// and an existing file there stops the download.
			if (dumpDest == null)
			{
			  dumpDest = System.getProperty("user.dir") + "/"+ fName;
				File fileDump = new File(dumpDest);
				if(fileDump.exists()) 
	    	{ 
					log.errorLog(className, "winThreadOrHeapDump", "", "", "File ('" + dumpDest + "') already exist.");
					return false;
				}
			}
			
			// A destination that doesn't exist is replaced by the working-directory path. A
			// directory gets the file name appended and must not already hold that file. An
			// existing regular file is overwritten.
			File fileObj = new File(dumpDest);
			if(!fileObj.exists()) 
    	{
			  dumpDest = System.getProperty("user.dir") + "/"+ fName;
    	  log.debugLog(className, "winThreadOrHeapDump", "", "", "File path ('" + fileObj.getAbsolutePath() + "') does not exist. So download file in " + dumpDest);
    	}
			else if(fileObj.isDirectory()) 
			{
			  dumpDest = dumpDest + File.separator + fName;
			  
				File f = new File(dumpDest);
				if(f.exists()) 
	    	{ 
					log.errorLog(className, "winThreadOrHeapDump", "", "", "File ('" + fileObj.getAbsolutePath() + "') already exist.");
					return false;
				}
			}
			
			log.debugLog(className, "winThreadOrHeapDump", "", "", "Dump file will be downloaded at - " + dumpDest);
			
			//TODO: need to handle space in file name
			
			String mFile =  dumpFileName.replace(":", "%3A");
			String ftpNewMsg1 = "DownloadFile:" + mFile + "\n";
			log.debugLog(className, "dumpThreadOrHeap", "", "", "Msg request for download file - " + ftpNewMsg1);
			   
			long fileSize = sendAndAckDownloadRequest(dout, din, ftpNewMsg1);
	    // A reported size of 0 counts as failure here, just like -1.
	    if( fileSize == -1 || fileSize == 0)
	     return false;
			
			boolean fileDownloadAck = false;
			
			fileOut = new FileOutputStream(dumpDest);
			bufout = new BufferedOutputStream(fileOut);
      
      byte[] buffer = null;
      int readBytes = 0;
      // The buffer is capped at 16 KiB and never larger than the file, and each read asks for no
      // more than is still owed, so trailer bytes never end up inside the dump file.
      if(fileSize > (16 * 1024))
        buffer = new byte[16 * 1024];
      else
        buffer = new byte[(int) fileSize];
      
      long remainingBytes = fileSize;
      while (remainingBytes > 0)
      {
        readBytes = 0;
        if(remainingBytes > (16 * 1024))
          readBytes = din.read(buffer, 0, (16 * 1024));
        else
          readBytes = din.read(buffer, 0, (int) remainingBytes);
        
        bufout.write(buffer, 0, readBytes);
        bufout.flush();
        remainingBytes -= readBytes;
      }

      // After the file bytes, the stream must still be open. One byte is consumed here to check
      // that, and it is not part of the marker scan that follows.
      if(din.read() == -1)
      {
        log.errorLog(className, "winThreadOrHeapDump", "", "", "Complete file(" + mFile + ") read from server and after connection is closed from server" + serverAddress);
        return false;
      }
      
      byte[] frontBuffer = new byte[32];  
      
      // The trailer is scanned in 32-byte reads for the success marker; if the stream ends without
      // it, fileDownloadAck stays false.
      while (din.read(frontBuffer) != -1)
      {
        if(new String(frontBuffer).contains("Command executed successfully"))
        {
          log.debugLog(className, "winThreadOrHeapDump", "", "", "Command executed successfully. Message recieved.");
          fileDownloadAck = true;
          outMsg.append("SUCCESS : Dump file downloaded successfully. Downloaded Path is - " + dumpDest);
          break;
        }
      }

      if(fileDownloadAck)
      {
        log.debugLog(className, "winThreadOrHeapDump", "", "", "File \"" + mFile + "\" downloaded successfully.");
        adminServerHelper.sendMessage(dout, "CLOSE_SESSION\n");
        
        Thread.sleep(1000);
        closeSession();
  
        return true;
      }
      else
      {
        log.debugLog(className, "winThreadOrHeapDump", "", "", "File \"" + mFile + "\"  not downloaded successfully.");
        outMsg.append("ERROR: Dump file is not downloaded successfully.");
      }
    
      return false;
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "winThreadOrHeapDump", "", "", "Got exception in downloading file.", ex);        
		  
		  closeSession();
		  
			return false;
		}
		finally
		{
			// The local file streams and the socket streams are closed on every path, including
			// the early returns above.
			closeResource(fileOut, bufout, din, dout);
		}
	}
	
	/**
	 * Builds an internal cmon command for the given operation and runs it through runCommand with
	 * foreground execution, whatever setCommandBackgroundStatus has set.
	 */
	public boolean getCmonStatusInfo(PrintStream printStream, String operationName)
	{
	  log.debugLog(className, "getCmonStatusInfo", "", "", "method called.with operation name = " + operationName);
      
		// The path uses the local File.separator and CAV_MON_HOME as it stands before runCommand
		// verifies the server. With the default home and operation show, this gives
		// ../bin/cmon:show, sent as RUN_CMD:../bin/cmon:show because internalCmd skips colon
		// escaping.
		String command = CAV_MON_HOME + File.separator + "bin" + File.separator + "cmon:" + operationName;
		
		return runCommand(command, printStream, "internalCmd",false);
	}
	
	/**
	 * This method and the three below differ only in the operation name placed after cmon: (show,
	 * version, java_heap and show_monitors).
	 */
	@Override
  public boolean getCmonStatus(PrintStream printStream)
	{
		log.debugLog(className, "getCmonStatus", "", "", "method called.");

		return getCmonStatusInfo(printStream, "show");
	}
	
	@Override
	public boolean getCmonVersion(PrintStream printStream)
	{
	  log.debugLog(className, "getCmonVersion", "", "", "method called.");
		
		return getCmonStatusInfo(printStream, "version");
	}
	
	@Override
	public boolean showJavaHeap(PrintStream printStream)
	{
	  log.debugLog(className, "showJavaHeap", "", "", "method called.");
	  
		return getCmonStatusInfo(printStream, "java_heap");
	}
	
	@Override
	public boolean showRunningMonitors(PrintStream printStream)
	{
	  log.debugLog(className, "showRunningMonitors", "", "", "method called.");
	  
		return getCmonStatusInfo(printStream, "show_monitors");
	}
  
  /**
   * Builds the semicolon-separated async request from the arguments and the DTO's tier, server and
   * test run. For example, it yields
   * run_async_command_req:Command=run;AgentType=Java;Arguments=-Xms1024m;Tier=T1;Server=s1;Instance=m1;TestRun=10;TimeOut=5;Path=/p;version=1;.
   */
  private String getAsyncCommand(String command, String arguments, String instance, int timeout, String path)
  {
    StringBuilder asyncCommand = new StringBuilder();
    asyncCommand.append("run_async_command_req:Command=");
    asyncCommand.append(command);
    asyncCommand.append(";AgentType=");
    asyncCommand.append("Java"); //To run command on MonAgent
    asyncCommand.append(";Arguments=");
    asyncCommand.append(arguments); 
    asyncCommand.append(";Tier=");
    asyncCommand.append(ndcInfoDTO.getTier()); 
    asyncCommand.append(";Server=");
    asyncCommand.append(ndcInfoDTO.getServer());
    asyncCommand.append(";Instance=");
    asyncCommand.append(instance); 
    asyncCommand.append(";TestRun=");
    asyncCommand.append(ndcInfoDTO.getTestRun());
    asyncCommand.append(";TimeOut=");
    asyncCommand.append(timeout);
    asyncCommand.append(";Path=");
    asyncCommand.append(path);
    asyncCommand.append(";version=1;");
    
    return asyncCommand.toString();
  }
  
	/**
	 * The same timeout value is both embedded as TimeOut and handed to setTimeout, which ignores
	 * zero or negative values for the socket.
	 */
	public boolean runAsyncCommand(String command, String arguments, String instance, int timeout, String path, PrintStream printStream)
  {
    String asyncCommand = getAsyncCommand(command, arguments, instance, timeout, path);
    setTimeout(timeout);
    return runAsyncCommand(asyncCommand, printStream);
  }
	/**
	 * There is no START_SESSION exchange: the request line is written right away, and the whole
	 * reply is read until the agent closes its end or the socket times out. Only then is the reply
	 * parsed and printed.
	 */
	public boolean runAsyncCommand(String command, PrintStream printStream)
  {
    log.debugLogAlways(className, "runAsyncCommand", "", "", "Method called to run command in Application agent - " + command);

    BufferedInputStream inputStream = null;
    DataOutputStream out = null;
    BufferedReader in = null; 
    
    try
    {

      socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
      if(socket == null)
        return false;
      
      log.debugLog(className, "runAsyncCommand", "", "", "connection esablished successfully.");

      out = new DataOutputStream(socket.getOutputStream());
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      
      // Command is send in format as 
      // run_async_command_req:Command=run;AgentType=Java;Arguments=-Xms1024m;Tier=TestTier;Server=testserver;Instance=Monitor;TimeOut=5;TestRun=10;Path=WorkPath\logs
      out.writeBytes(command);
      out.write("\n".getBytes());
      out.flush();

      inputStream = new BufferedInputStream(socket.getInputStream());
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      byte[] buffer = new byte[16 * 1024];
      int readLen = 0;
      boolean status = true;
      while ((readLen = inputStream.read(buffer)) != -1)
      {
        //Reading complete byte array and writing it.
        byteOut.write(buffer, 0, readLen);
      }
      
      log.debugLog(className, "runAsyncCommand", "", "", "Command output from Application Agent : \n" + new String(byteOut.toByteArray()));
      
      closeResource();
      closeSession();
    
      //Parsing the output into records which is separated by "\n".
      String outputMsg = new String(byteOut.toByteArray());
      // The reply is split into newline-separated records. The first record containing
      // Result=Error or Result=Success marks where printing starts, and the line breaks are not
      // written back.
      String records [] = outputMsg.split("\n");
      log.debugLog(className, "runAsyncCommand", "", "", "records.length " + records.length);
      
      int startIndex = -1;
      for(int i = 0; i < records.length; i++)
      {
        log.debugLog(className, "runAsyncCommand", "", "", "records[" + i + "] = " + records[i]);

        if(records[i].contains("Result=Error"))
        {
          // The record is cut so it begins at its last Output=, keeping that label; for example,
          // Result=Success;Output=disk%20ok becomes Output=disk%20ok and prints as Output=disk ok.
          records[i] = records[i].substring(records[i].lastIndexOf("Output="));
          startIndex = i;
          status = false;
          break;
        }
        else if(records[i].contains("Result=Success"))
        {
          records [i] = records[i].substring(records[i].lastIndexOf("Output="));
          startIndex = i;
          break;
        }
      }
      
      //If success or error string is found then writing output from that field.
      if(startIndex == -1)
        startIndex = 0;
      
      // Without any result record, every record is printed, starting from the first.
      for(int i = startIndex; i < records.length; i++)
      {
        try
        {
          // Each record is URL-decoded separately; a record that fails to decode is logged and
          // skipped while the rest still print.
          byte [] data = URLDecoder.decode(records[i]).getBytes();
          printStream.write(data);
          log.debugLog(className, "runAsyncCommand", "", "", new String(data));
        }
        catch(Exception ex)
        {
          log.stackTraceLog(className, "runAsyncCommand", "", "", "Got exception to parse output. ", ex);
        }
      }
      // status is false only when a Result=Error record was found first.
      return status;
    }
    catch(SocketTimeoutException ex)
    {
      outMsg.append("ERROR: Exception Connection timeout (" + TIME_OUT / 1000 + " secs).");
      log.stackTraceLog(className, "runAsyncCommand", "", "", "Connection timeout (" + (TIME_OUT / 1000) + " secs) in run command. ", ex);
      closeSession();
      return false;
    }
    catch(Exception ex)
    {
      outMsg.append("ERROR: Command(" + command + ") is not executed succesfully.");
      log.stackTraceLog(className, "runAsyncCommand", "", "", "Got exception in run command. ", ex);
      closeSession();
      return false;
    }
    finally
    {
      closeResource(inputStream, out, in);
    }
  }
	
	/**
	 * The public entry point always uses the usercmd encoding together with the background flag
	 * set by setCommandBackgroundStatus.
	 */
	@Override
	public boolean runCommand(String command, PrintStream printStream)
	{
		return runCommand(command, printStream, "usercmd", isCommandAsBG);		
	}

	/**
	 * Picks the request form in a fixed priority: an async request first, then an SSH target, then
	 * a debug-level override, and finally plain or background RUN_CMD. It then reads output until
	 * a marker appears, printing all but the held-back tail.
	 */
	private boolean runCommand(String command, PrintStream printStream, String cmdType, boolean isCmdAsBG)
	{
    // Async requests skip the server check, the session exchange and the encoding below.
    if(command.contains("run_async_command_req"))
    {
      if(!runAsyncCommand(command, printStream))
        return false;
      else
        return true;
    }
		
	  log.debugLog(className, "runCommand", "", "", "Method called... Cmon Request with cmd - " + command);

		BufferedInputStream inputStream = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		boolean status = true;
    
		try
		{
			if(!verifyServerAndSetCmonHome())
				return false;
      
			socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
			if(socket == null)
				return false;

			log.debugLog(className, "runCommand", "", "", "connection esablished successfully.");

			out = new DataOutputStream(socket.getOutputStream());
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			if(!startSession(out, in))
				return false;

			// when ssh_connect then sending excess information
			//RUN_CMD_SSH:server_ip|port|user|password|private_key|public_key|passphrase|proxy ip|proxy port|proxy user|proxy password|cipherSuite|remote_tech|command
			if(remoteServerIP != null)//SSH Command Request
      {
        // In the SSH form, colons in the command are escaped but spaces are kept. The fields
        // follow the order in the comment above, which moves the cipher suite and remote tech
        // after the proxy fields compared with setRemoteServerConfig's parameter order.
        command = command.replaceAll(":", "%3A");
        StringBuilder builder = new StringBuilder("RUN_CMD_SSH:");
        builder.append(remoteServerIP);
        builder.append("|");
        builder.append(remoteServerPort);
        builder.append("|");
        builder.append(remoteUser);
        builder.append("|");
        builder.append(remotePassword);
        builder.append("|");
        builder.append(remotePrivateKey);
        builder.append("|");
        builder.append(remotePublicKey);
        builder.append("|");
        builder.append(remotePassphrase);
        builder.append("|");
        builder.append(proxyIP);
        builder.append("|");
        builder.append(proxyPort);
        builder.append("|");
        builder.append(proxyUsername);
        builder.append("|");
        builder.append(proxyPassword);
        builder.append("|");
        builder.append(cipherSuite);
        builder.append("|");
        builder.append(remoteTech);
        builder.append("|");
        builder.append(command);
        command = builder + "\n";
      }
      else if(!monitorName.equals("NA"))
      {
        command = "RUNTIME_DEBUGLEVEL:" + monitorName + "|" + debugLevel + "\n";
      }
			else
			{
			  // For a user command, colons become %3A and then the first space becomes a colon;
			  // for example, ls -l /tmp becomes RUN_CMD:ls:-l /tmp. Any other cmdType, including
			  // the null used by getCmonInfo and checkPort, leaves the command unchanged, so it
			  // must already end with a newline.
			  if("usercmd".equals(cmdType))
			  {
			    command = command.replaceAll(":", "%3A").replaceFirst(" ", ":" );
          if(isCmdAsBG)
            command = "RUN_CMD_BG:" + command + "\n";
          else
            command = "RUN_CMD:" + command + "\n";
			  }
			  else if("internalCmd".equals(cmdType))
			  {
			    if(isCmdAsBG)
            command = "RUN_CMD_BG:" + command + "\n";
          else
            command = "RUN_CMD:" + command + "\n";
			  }
			}
			
      // "\n" is added to command at the end
			out.writeBytes(command);                             
			inputStream = new BufferedInputStream(socket.getInputStream());
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[16 * 1024];
			// From here on, status becomes true only on the success marker or the
			// debug-level-updated text; if the stream ends without any marker, it stays false.
			status = false;// False means command fail and true means comand success
			int totalLenght = 0;
			int offset = 0;
			int offsetEndPosition = 32;//Buffer length monitors is sending then offset buffer length will be set to this
			int readLength = 0;
			while ((readLength = inputStream.read(buffer)) != -1)
			{			        
        byte[] offsetBuffer = new byte[offsetEndPosition + 1];// Kept 1 due to index done 0 onwards
			        
			  byteOut.write(buffer, 0, readLength); 
			  byte[] allData = byteOut.toByteArray(); // complete data received so far

        if(allData.length < offsetEndPosition - 2)// If bytebuffer length is less than 30 then no need to proceed further
			     continue;

        totalLenght = allData.length;
        for(int i = allData.length -1 , j = offsetEndPosition; i >= 0 && j >=0 ; i--, j--)
        {          
            offsetBuffer[j] = allData[i];
        }
            
        String sucMsg = new String(offsetBuffer); // Here read last buffer upto lenght 32 for success and error msg
			        
        if(sucMsg.contains("Command executed successfully"))
        {
          // The last 30 bytes are held back here: the 29-character success marker plus one more
          // byte. For example, 130 bytes with offset 70 writes bytes 70 to 99.
          int outputLenToRead = totalLenght - offset - 30;
          if(outputLenToRead > 0)
            printStream.write(allData, offset, outputLenToRead);

			          log.debugLog(className, "runCommand", "", "", "Command executed successfully msg received.");
			          status = true;
			          break;
        }
        else if(sucMsg.contains("Error: Command execution error"))
			          {
          // 31 bytes are held back here: the 30-character error text plus one more byte.
          int outputLenToRead = totalLenght - offset - 31;
          if(outputLenToRead > 0)
            printStream.write(allData, offset, outputLenToRead);

			          log.debugLog(className, "runCommand", "", "", "Error: Command execution error msg received.");
			          status = false;
			          break;
        }
        // If agent is sending Debug level has been Updated
        else if(new String(allData).contains("Debug level has been updated"))
			          {
          if(totalLenght > 0)
            printStream.write(allData, offset, totalLenght);// Here write complete buffer with Offset

			          log.debugLog(className, "runCommand", "", "", "'Debug level has been updated' msg received.");
			          status = true;
			          break;
        }
        else if(new String(allData).contains("Debug level has not been updated"))
			          {
          if(totalLenght > 0)
            printStream.write(allData, offset, totalLenght);// Here write complete buffer with Offset

			          log.debugLog(className, "runCommand", "", "", "'Error: Debug level has not been updated' msg received.");
			          status = false;
			          break;
			        }
			        else
        {
			          printStream.write(allData, offset, (totalLenght - offset - 30));// Last 30 bytes escaped because may be it can contain incomplete data e.g 'Remote connection from 10.111.3.17, port 50662 There'
          offset = totalLenght - 30;// set offset that last 30 bytes are not read.
			        }
			}
			closeResource(byteOut);
      
			// Only success sends CLOSE_SESSION and closes the socket here. A failure returns after
			// recording the error, and the finally block then closes the streams.
			if(status)
			{
        // SSH requests are logged and reported as RUN_CMD_SSH, so the credential fields inside the
        // command stay out of the log and out of outMsg.
        log.debugLog(className, "runCommand", "", "", "Command(" + (remoteServerIP != null ? "RUN_CMD_SSH" : command) + ") executed succesfully.");
			  
        adminServerHelper.sendMessage(out, "CLOSE_SESSION\n");
        closeSession();
        return status;
      }
      else{
				outMsg.append("ERROR: Command(" + (remoteServerIP != null ? "RUN_CMD_SSH" : command) + ") is not executed succesfully.");
        log.errorLog(className, "runCommand", "", "", "Command(" + (remoteServerIP != null ? "RUN_CMD_SSH" : command) + ") is not executed succesfully.");
				return status;
			}
		}
		catch(SocketTimeoutException ex)
		{
		   
			outMsg.append("ERROR: Exception Connection timeout (" + TIME_OUT / 1000 + " secs).");
			log.stackTraceLog(className, "runCommand", "", "", "Connection timeout (" + (TIME_OUT / 1000) + " secs) in run command. ", ex);
			closeSession();
			
			return false;
		}
		catch(Exception ex)
		{
		  outMsg.append("ERROR: Command(" + (remoteServerIP != null ? "RUN_CMD_SSH" : command) + ") is not executed succesfully.");
      log.stackTraceLog(className, "runCommand", "", "", "Got exception in run command. ", ex);        
			closeSession();
			
			return false;
		}
		finally
		{
      closeResource(inputStream, out, in);
		}
	}
	
	/**
	 * Makes sure a local file exists at destPath. A bare name with no parent directory fails. A
	 * missing file is created, but its parent directory is not. An existing file returns true
	 * unchanged.
	 */
	@Override
	public boolean setWriteToFile(String destPath)
	{
		log.debugLog(className, "setWriteToFile", "", "", "method called. source file path - " + destPath);
      
		try
		{
			File file = new File(destPath);
			if(!file.exists())
			{
				if(file.getParent() == null)
				{
					log.errorLog(className, "setWriteToFile", "", "", "Path ('" + destPath + "') do not exist.");
					return false;
				}
				else
				{
					if(!file.createNewFile())
					{	
						log.errorLog(className, "setWriteToFile", "", "", "Error in File creation on following path ('" + destPath + "').");
						return false;
					}

					log.debugLog(className, "setWriteToFile", "", "", "File created on following path ('" + destPath + "').");
				}
			}
			else
				    log.debugLog(className, "setWriteToFile", "", "", "File already on following path ('" + destPath + "') so appending file.");
			
		}
		catch(Exception ex)
		{
			 log.stackTraceLog(className, "setWriteToFile", "", "", "Caught Exception in Set Write file path: ", ex);
			 return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts an optional drive letter followed by one or more backslash-led segments of letters,
	 * digits, space and _ . ~ ( ) + -. For example, C:\temp\a.dmp matches while /tmp/a.dmp and
	 * a.dmp do not. A null path throws inside, which is caught and gives false.
	 */
	public boolean isWindowsPath(String filePath)
  {
    try
    {
      log.debugLogAlways(className, "isWindowsPath", "", "", "Path - " + filePath);
      return Pattern.matches("([a-zA-Z]:)?(\\\\[a-zA-Z0-9_.~ ()+-]+)+\\\\?", filePath);
    }
    catch (Exception e)
    {
      return false;
    }
  }
	
	/**
	 * Incremental form of runCommand's tail scan, called once per read by readRunCmdResp. It
	 * appends the new bytes to byteOut, then returns SUCCESS, FAILURE or the next offset. Fewer
	 * than 30 bytes in total returns the offset unchanged without printing, and an exception also
	 * yields FAILURE.
	 */
	private int writeToPrintStream(byte [] buffer, PrintStream printStream, ByteArrayOutputStream byteOut, int readLength, int offset)
  {
	  String methodName = "writeToPrintStream";
	  log.debugLog(className, methodName, "", "", "Method Called");
	  
    int offsetEndPosition = 32;//Buffer length monitors is sending then offset buffer length will be set to this
    int totalLenght = 0;
    byte[] offsetBuffer = null;
    
    try
    {
      offsetBuffer = new byte[offsetEndPosition + 1];// Kept 1 due to index done 0 onwards 
      byteOut.write(buffer, 0, readLength); 
      // From here buffer refers to every byte accumulated in byteOut, so the offsets below index
      // the whole reply rather than the last read.
      buffer = byteOut.toByteArray(); // reading buffer into bytebuffer  
      
      if(buffer.length < offsetEndPosition - 2)// If bytebuffer length is less than 30 then no need to proceed further
        return offset;
      
      totalLenght = buffer.length;
      
      for(int i = buffer.length -1 , j = offsetEndPosition; i >= 0 && j >=0 ; i--, j--)
      {          
          offsetBuffer[j] = buffer[i];
      }
          
      String sucMsg = new String(offsetBuffer); // Here read last buffer upto lenght 32 for success and error msg
      
      if(sucMsg.contains("Command executed successfully"))
      {
        log.debugLogAlways(className, methodName, "", "", "Msg received  - " + new String(offsetBuffer));
        int outputLenToRead = totalLenght - offset - 30;
        if(outputLenToRead > 0)
          printStream.write(buffer, offset, outputLenToRead);
        log.debugLogAlways(className, methodName, "", "", "Command executed successfully msg received.");
        return SUCCESS;
      }
      else if(sucMsg.contains("Error: Command execution error"))
      {
        log.debugLogAlways(className, methodName, "", "", "Msg received - " + new String(offsetBuffer));
        return FAILURE;
      }
      else
      {
        printStream.write(buffer, offset, (totalLenght - offset - 30));
        offset = totalLenght - 30; // set offset that last 30 bytes are not read.
        return offset;
      }
    }
    catch(Exception e)
    {
      log.errorLog(className, methodName, "", "", "Exception in writting data into printstream - " + e);
    }
    finally
    {
      offsetBuffer = null;
    }
    return FAILURE;
  }
  
  /**
   * Reads the reply to a RUN_CMD request in one of two modes. If the first read holds File
   * Created|, the text is collected into response for the caller to parse. Otherwise, the reply is
   * treated as plain output, printed through writeToPrintStream, and the session is closed here.
   * It returns false on any error marker.
   */
  private boolean readRunCmdResp(PrintStream printStream, String command, StringBuilder response)
  {
    String methodName = "readRunCmdResp";
    log.debugLogAlways(className, methodName, "", "", "Method Called. Command - " + command);
    
    int readLen = 0;
    boolean readByteSize = true;
    boolean seperateFileInfoRecvd = false;
    int offsetStatus = 0;
    ByteArrayOutputStream byteOut = null;
            
    try
    {
      // This buffer size for reading response. 
      byte[] buffer = new byte[16 * 1024];
      
      byteOut = new ByteArrayOutputStream();
      
      while((readLen = dis.read(buffer, 0, buffer.length)) != -1)
      {
        if(!seperateFileInfoRecvd)
        {
          //This is to handle backward compactibility. If ack for readByteSize is received then only we will send download file command
          if(readByteSize && (new String(buffer).indexOf("File Created|") > -1))
          {
            response.append(new String(buffer).trim());
            response.trimToSize();
            log.debugLogAlways(className, methodName, "", "", "Response received - " + response);
            seperateFileInfoRecvd = true;
            
            //This check is to handle Command execution error.
            if(response.indexOf("Command executed successfully") > -1)
            {
              break;
            }
            else if(response.indexOf("Command execution error") > -1)
            {
              log.errorLog(className, methodName, "", "", " Command execution error received from server - " + serverAddress);
              
              closeSession();
              
              return false;
            }
          }
          
          // Without file info, FAILURE ends the exchange with the socket closed, and SUCCESS
          // leaves the loop.
          if(!seperateFileInfoRecvd)
          {
            offsetStatus = writeToPrintStream(buffer, printStream, byteOut, readLen, offsetStatus);
            log.debugLog(className, methodName, "", "", "Buffer Length - " + buffer.length + ", offsetStatus - " + offsetStatus);
            //Handling failure = -2 and success = -1
            if(offsetStatus == FAILURE)
            {
              log.errorLog(className, methodName, "", "", "Either error in writting into printstream or command execution error received.");

              closeSession();
              
              return false;
            }
            else if(offsetStatus == SUCCESS)
            {
              break;
            }
          }

          //To read only one time this condition is added
          if(readByteSize)
          {
            //Increasing byte buffer size in case old agent is 
            if(!seperateFileInfoRecvd)
            {
              log.debugLogAlways(className, methodName, "", "", "File Created message not received. So, considering agent is old so increasing the buffer size from 16K to 64K");
              buffer = null;
              buffer = new byte[64 * 1024];
            }
            
            readByteSize = false;
          }
        }
        else
        {
          // Once file info has arrived, every later read is trimmed and appended to response until
          // a marker appears in the accumulated text.
          response.append(new String(buffer, 0, readLen).trim());
          response.trimToSize();
          log.debugLogAlways(className, methodName, "", "", "Response received - " + response);

          //This check is to handle Command execution error.
          if(response.indexOf("Command executed successfully") > -1)
          {
            break;
          }
          else if(response.indexOf("Command execution error") > -1)
          {
            log.errorLog(className, methodName, "", "", " Command execution error received from server [" + serverAddress + "] for command = " + command);

            closeSession();
            
            return false;
          }
        }
      }
      
      log.debugLog(className, methodName, "", "", "Outside loop");
      // Outside file-info mode, the session is finished here, and CLOSE_SESSION is sent in both
      // outcomes.
      if(!seperateFileInfoRecvd)
      {
        log.debugLog(className, methodName, "", "", "offset Status -" + offsetStatus);
        if(offsetStatus == SUCCESS)
        {
          log.debugLogAlways(className, methodName, "", "", "Command(" + command + ") executed succesfully.");
          adminServerHelper.sendMessage(out, "CLOSE_SESSION\n");
          closeSession();
          return true;
        }
        else
        {
          outMsg.append("ERROR: Command(" + command + ") is not executed succesfully.");
          log.errorLog(className, methodName, "", "", "Command(" + command + ") is not executed succesfully.");
          adminServerHelper.sendMessage(out, "CLOSE_SESSION\n");
          closeSession();
          return false;
        }
      }
      
      // With file info, the session stays open because the caller still needs the same out and dis
      // streams to request the download.
      return true;
    }
    catch(Exception e)
    {
      log.errorLog(className, methodName, "", "", "Exception in reading data from socket - " + e);
      return false;
    }
    finally
    {
      try
      {
        if(byteOut != null)
        {
         byteOut.reset();
         byteOut.close();
        }
      }
      catch (IOException e)
      {
        log.errorLog(className, methodName, "", "", "Error in closing byteArrayOut - " + e);  
      }      
    }
  }
	
	/**
	 * Runs a command that creates a file on the agent, downloads that file, and then deletes it
	 * remotely. The path is: send RUN_CMD, parse the created file's name from the reply, settle
	 * the local destination, request the file size, then write the bytes. If the reply turns out
	 * to be plain output instead, it has already been printed and the call returns true.
	 */
	@Override
  public boolean runCmdDownloadFile(String cmd, String destPath, PrintStream printStream, boolean toOverride)
  {
    String methodName = "runCmdDownloadFile";
    File file = null;
    
    String filenameWithPath = "";
    StringBuilder destFilePath = new StringBuilder();
    destFilePath.append(destPath);
    
    
    log.debugLogAlways(className, methodName, "", "", "Method Called. Command - " + cmd + ", Destination file - " + destPath);
    try
    {
      if(!verifyServerAndSetCmonHome())
        return false;
      
      socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);

      if(socket == null)
      {
        log.errorLog(className, methodName, "", "", "Unable to create connection with - " + serverAddress);
        closeSession();
        return false;
      }

      log.debugLogAlways(className, methodName, "", "", "Connection esablished successfully with - " + serverAddress);

      out = new DataOutputStream(socket.getOutputStream());
      dis = new DataInputStream(socket.getInputStream());

      if (!startSession(out, dis))
      {
        log.errorLog(className, methodName, "", "", "Error in start session message protocol");
        return false;
      }
      
      // The usercmd encoding is applied and then " -X 1" is appended; for example, mkdump 1234
      // becomes RUN_CMD:mkdump:1234 -X 1 followed by a newline.
      String tempCmd = cmd.replaceAll(":", "%3A").replaceFirst(" ", ":" );
      String tempCmd2 = "RUN_CMD:" + tempCmd + "" + " -X 1\n";
            
      log.debugLogAlways(className, methodName, "", "", "Sending command to [" + serverAddress + "] - " + tempCmd2);
      out.writeBytes(tempCmd2); 
      
      // This function is to read response
      StringBuilder response = new StringBuilder();
      
      boolean readRespStatus = readRunCmdResp(printStream, tempCmd2, response);
      if(!readRespStatus)
      {
        log.errorLog(className, methodName, "", "", "Error in reading run command response from socket so closing connection from server [" + serverAddress + "] for cmd - " + tempCmd2);
        
        closeSession();
        
        return false;
      }
      else if(readRespStatus && (response == null || response.length() <= 0))
      {
        log.debugLogAlways(className, methodName, "", "", "Successfully read the contents from socket and written data into printstream as agent is old");
        return true;
      }
      
      response.trimToSize();
      
      //Returns filename with path which need to download from remote server.
      filenameWithPath = fetchfilename(response);
      if(filenameWithPath == null || filenameWithPath.length() <= 0)
      {
        log.errorLog(className, methodName, "", "", "Error in getting filename - " + response);
        
        closeSession();
        return false;
      }
      
      //Now need to check filename path on local server where file to be downloaded and set correct destination path
      boolean createFilestatus = chkFileExistStatus(destFilePath, filenameWithPath, toOverride);
      if(!createFilestatus)
      {
        log.errorLog(className, methodName, "", "", "Error in creating file so closing connection from server [" + serverAddress + "] for cmd - " + tempCmd2);
        closeSession();
        return false;
      }
      
      //Here encoding windows file name for handling space
      if(winPathStatus)
        filenameWithPath = URLEncoder.encode(filenameWithPath);
      
      String ftpNewMsg1 = "DownloadFile:" + filenameWithPath + "\n";
      
      log.debugLogAlways(className, methodName, "", "", "Download request for server [" + serverAddress + "] - " + ftpNewMsg1);

      long fileSize = sendAndAckDownloadRequest(out, dis, ftpNewMsg1);

      log.debugLogAlways(className, methodName, "", "", "File size - " + fileSize);
      
      // Only -1 is rejected; a size of 0 goes on to writeDataToFile, which then writes an empty
      // file if the success marker follows.
      if (fileSize == -1)
      {
        log.errorLog(className, methodName, "", "", "Response for msg [" + ftpNewMsg1 + "] doesnot contains file size. So, closing session");
        closeSession();
        return false;
      }
      
      boolean fileWiteStatus = false;
      
      fileWiteStatus = writeDataToFile(fileSize, destFilePath, new File(destFilePath.toString()));
      if(!fileWiteStatus)
      {
        log.errorLog(className, methodName, "", "", "Error in writting data into file so closing connection from server [" +  serverAddress + "] for cmd - " + tempCmd2);
        closeSession();
      }
      
      return fileWiteStatus;
    }
    catch (Exception e)
    {
      log.stackTraceLog(className, methodName, "", "", "Got exception in running command and downloading file.", e);        
      
      closeSession();
      
      return false;
    }
    finally
    {
      // The remote file is deleted whenever its name was learned, whether or not the download
      // succeeded, over a fresh connection opened after these streams are closed.
      closeResource(fos, bos, dis, out);
      
      // To delete the dump file on server after downloading the dump file on local server.
      if(filenameWithPath != null && filenameWithPath.length() > 0)
        delDumpFile(filenameWithPath);
    }
  }
	
	/**
	 * Deletes a file on the agent through its own session, using del for a Windows path and rm
	 * otherwise. It reads reply lines until one of the two markers appears.
	 */
	@Override
	public boolean delDumpFile(String filename)
	{
	  String methodName = "delDumpFile";
	  StringBuilder sb = new StringBuilder();
	  String temp = "";
	  String temp2 = "";
	  
	  log.debugLogAlways(className, methodName, "", "", "Method Called. Absolute File - " + filename);
	  
	  try
    {
      if(!verifyServerAndSetCmonHome())
        return false;
      
      socket = adminServerHelper.createConnection(serverAddress, port, -1, ndcHost, ndcPort);

      if(socket == null)
      {
        log.errorLog(className, methodName, "", "", "Unable to create connection with - " + serverAddress);
        closeSession();
        return false;
      }

      log.debugLogAlways(className, methodName, "", "", "Connection esablished successfully with - " + serverAddress);

      out = new DataOutputStream(socket.getOutputStream());
      dis = new DataInputStream(socket.getInputStream());
      
      if (!startSession(out, dis))
      {
        log.errorLog(className, methodName, "", "", "Error in start session message protocol");
        return false;
      }
      
      // The name is decoded only to decide between del and rm, while the command carries the
      // URL-encoded form; for example, /tmp/a b.hprof becomes RUN_CMD:rm %2Ftmp%2Fa+b.hprof.
      temp = URLDecoder.decode(filename);
      
      temp2 = URLEncoder.encode(filename);
      
      String delCmd;
      if(isWindowsPath(temp))
        delCmd = "del " + temp2;
      else
        delCmd = "rm " + temp2;
      
      String delRespCmd = "RUN_CMD:" + delCmd + "\n";
      log.debugLogAlways(className, methodName, "", "", "Sending command to [" + serverAddress + "] - " + delRespCmd);
      
      out.writeBytes(delRespCmd);
  
      String respLine = null;
  
      // Lines are joined so a marker is found even after other output lines, and the first marker
      // seen decides the result.
      while ((respLine = dis.readLine()) != null)
      {
        sb.append(respLine);
        if (sb.indexOf("Command executed successfully") > -1)
        {
          log.debugLogAlways(className, methodName, "", "", "Command executed successfully received. Dump file removed from [" + temp2 + "]");  
          return true;
        }
        else if(sb.indexOf("Error: Command execution error") > -1)
        {
          log.debugLogAlways(className, methodName, "", "", "Command executed error received. Dump file is not removed from [" + temp2 + "]");  
          return false;
        }
        else
        {
          log.debugLog(className, methodName, "", "", "Message received from socket is - " + respLine);  
        }
      }
    }
    catch (Exception e)
    {
      log.errorLog(className, methodName, "", "", "Error in deleting dump file on server [" + serverAddress + "]");
      return true;
    }
    finally
    {
      // The socket is closed on every return path, followed by the field streams.
      closeSession();
      closeResource(dis, out);
    }
    
    return true;
	}
	
	/**
	 * Reads exactly fileSize bytes from the dis field into the destination through the fos and bos
	 * fields, then requires the success marker. The local file is deleted when the stream ends
	 * early or no marker arrives.
	 */
	private boolean writeDataToFile(long fileSize, StringBuilder destFilePath, File file)
	{
	  String methodName = "writeDataToFile";

	  log.debugLogAlways(className, methodName, "", "", "Method Called. File Size - " + fileSize + ", Destination file  path - " + destFilePath);
	  
	  byte [] buffer = null;
    int readBytes = 0;
    long remainingBytes = fileSize;

    try
    {
      fos = new FileOutputStream(destFilePath.toString());
      bos = new BufferedOutputStream(fos);
    
      // For example, a 100000-byte file uses a 64 KiB buffer: the first read asks for up to 65536
      // bytes and the next one for the remaining 34464.
      if(fileSize > (64 * 1024))
        buffer = new byte[64 * 1024];
      else
        buffer = new byte[(int) fileSize];
      
      while (remainingBytes > 0) 
      {
        readBytes = 0;
        if(remainingBytes > (64 * 1024))
          readBytes = dis.read(buffer, 0, (64 * 1024));
        else
          readBytes = dis.read(buffer, 0, (int) remainingBytes);
        
        bos.write(buffer, 0, readBytes);
        bos.flush();
        
        remainingBytes -= readBytes;
        
        log.debugLog(className, methodName, "", "", "Read Bytes data = [" + readBytes + "], Remain Bytes = " + remainingBytes);
      }
      
      buffer = null;

      // Connection closed after the file data without any success or error message
      if (dis.read() == -1)
      {
        if (file != null)
          file.delete();
        
        log.errorLog(className, methodName, "", "", "Complete file(" + destFilePath + ") read from server and after connection is closed from server [" + serverAddress + "], So deleting the file since didnot receive successfully or error message.");
        
        closeSession();
        
        return false;
      }

      // The trailer is read in 32-byte blocks, and each block is tested on its own for the
      // 29-character success marker.
      byte[] frontBuffer = new byte[32];
      boolean fileDownloadAck = false;
      
      while (dis.read(frontBuffer) != -1)
      {
        if(new String(frontBuffer).contains("Command executed successfully"))
        {
          log.debugLogAlways(className, methodName, "", "", "Command executed successfully message recieved.");
          fileDownloadAck = true;
          break;
        }
      }

      frontBuffer = null;
      
      if(fileDownloadAck)
      {
        log.debugLogAlways(className, methodName, "", "", "File \"" + destFilePath + "\" downloaded successfully.");
        adminServerHelper.sendMessage(out, "CLOSE_SESSION\n");
        closeSession();
        return true;
      }
      else
      {
        if (file != null)
          file.delete();

        log.errorLog(className, methodName, "", "", "File \"" + destFilePath + "\"  not downloaded successfully.");
        adminServerHelper.sendMessage(out, "CLOSE_SESSION\n");
        closeSession();
      }
      
      return false;
    }
    catch (Exception e)
    {
      log.errorLog(className, methodName, "", "", "Error in writing data to file - " + e);
      return false;
    }
    finally
    {
      buffer = null;
    }
	}
	
	/**
	 * Settles the local destination for runCmdDownloadFile and may extend destFilePath in place. A
	 * missing path is created as a file. A directory gets the remote file name appended. An
	 * existing file is refused unless toOverride is set. Every refusal closes the socket and
	 * returns false.
	 */
	private boolean chkFileExistStatus(StringBuilder destFilePath, String fileNameWithPath, boolean toOverride)
	{
	  String methodName = "chkFileExistStatus";
	  
	  log.debugLogAlways(className, methodName, "", "", "Method Called. destFilePath - " + destFilePath + ", filenameWithPath - " + fileNameWithPath + ", isOverride - " + toOverride);
	  try
	  {
      int lastIndex = -1;
      String fName = null;
      File file = null;
      
      fName = destFilePath.toString();
      
      // Stored in the field for runCmdDownloadFile, and also used to choose the separator that
      // locates the file name.
      winPathStatus = isWindowsPath(fileNameWithPath);
      log.debugLogAlways(className, methodName, "", "", "filenameWithPath status whether it is Windows or not - " + winPathStatus); 
      
      if(winPathStatus)
        lastIndex = fileNameWithPath.lastIndexOf("\\");
      else
        lastIndex = fileNameWithPath.lastIndexOf("/");
      
      log.debugLogAlways(className, methodName, "", "", "Last index value for filePath seperator - " + lastIndex);

      // A remote name that lacks its separator cannot yield a file name, so the download is
      // refused.
      if(lastIndex == -1)
      {
        log.errorLog(className, methodName, "", "", "Error in getting last index postion for filePath seperator.");
        
        closeSession();
        return false;
      }
  
      file = new File(fName);
      
      //If file obj is not null
      if(file != null)
      {
        //If file not exist and directory not exist then create new file at that path
        if(!file.exists() && !file.isDirectory())
        {
          file.createNewFile(); 
          log.debugLogAlways(className, methodName, "", "", "File path ('" + file.getAbsolutePath() + "') does not exist, so creating " + file.getParent());  
          return true;
        }
        //If destination path is a directory
        else if(file.isDirectory())
        {
          String temp = "";
          // For example, destination /data/dumps with remote name /tmp/heap_1.hprof takes
          // heap_1.hprof, giving /data/dumps/heap_1.hprof.
          temp = new File(fileNameWithPath.substring(lastIndex + 1, fileNameWithPath.length())).getName();
          
          // Empty, "." and ".." are refused, because appending them would not name a new file
          // inside the directory.
          if(temp.length() == 0 || temp.equals(".") || temp.equals(".."))
          {
            log.errorLog(className, methodName, "", "", "Invalid file name received in path - " + fileNameWithPath);
            closeSession();
            return false;
          }
          
          destFilePath.append(File.separator).append(temp);
          
          File fileObj1 = new File(destFilePath.toString());

          // if override is true then delete file and create new file and if override is false then return error message
          if(toOverride)
          { 
            log.debugLogAlways(className, methodName, "", "", "File path ('" + fileObj1.getAbsolutePath() + "') already exist, so deleting and recreating a new file" + fileObj1.getParent());  
            fileObj1.delete();
            fileObj1.createNewFile();
          }
          else if(new File(destFilePath.toString()).exists())
          {
            log.errorLog(className, methodName, "", "", "File ('" + file.getAbsolutePath() + "') already exist. So, can't process the request.");
            closeSession();
            return false;
          }
        }
        //If destination file exists and override is false then return error message
        else if(!toOverride)
        {
          log.errorLog(className, methodName, "", "", "File ('" + file.getAbsolutePath() + "') already exist. So, can't process the request.");
          closeSession();
          return false;
        }
      }
	  }
	  catch (Exception e)
    {
      log.errorLog(className, methodName, "", "", "Error in checking if file exits or not - " + destFilePath + ", Error - " + e);
      closeSession();
      return false;
    }
	  
	  return true;
	}
	
	/**
	 * Takes the text before the success marker and returns the piece after the first pipe; for
	 * example, File Created|/tmp/x.hprofCommand executed successfully gives /tmp/x.hprof. A null
	 * or empty response, or a missing marker that makes substring throw, gives an empty string.
	 */
	private String fetchfilename(StringBuilder response)
  {
    String methodName = "fetchfilename";
    
    String filenameWithPath = "";
    
    try
    {
      if(response == null || response.length() < 1)
      {
        log.errorLog(className, methodName, "", "", "Response received is null from from server [" + serverAddress + "]");
        closeSession();
        return "";
      }
      
      // Response received in format as "Executed successfully\nFile Created|file_name\nCommand executed successfully"
      String res = response.toString();
      //removing the success message from string.
      String msg = res.substring(0, res.indexOf("Command executed successfully"));
      
      log.debugLogAlways(className, methodName, "", "", "Response message - " + msg); 
      
      //Now this msg contains message as File Created|file_name
      //Here file name contains the path in which it will be downloaded. For eg - C:\Windows\temp or /tmp/
      String fileArr [] = msg.split("\\|");
      
      log.debugLog(className, methodName, "", "", "FileArr Size " + fileArr.length);
      //This check is basically only if we received response as per proper format.
      if((fileArr.length != 2) && (!fileArr[0].equalsIgnoreCase("File Created")))
      {
        log.errorLog(className, methodName, "", "", " Response received from server [" + serverAddress + "] - " + msg);
        
        closeSession();
        
        return "";
      }
      else
      {
        filenameWithPath = fileArr[1];
        log.debugLog(className, methodName, "", "", "filenameWithPath - " + filenameWithPath);  
      }
    }
    catch (Exception e)
    {
      log.stackTraceLog(className, methodName, "", "", "Error in getting file name from response - ", e);
      return "";
    }
    
    return filenameWithPath;
  }


	/**
	 * Downloads one remote file and returns 0 on success, -2 when the local destination already
	 * exists and isOverride is false, and -1 for every other failure. The destination is settled
	 * before any connection is opened.
	 */
	@Override
	public byte downloadFile(String srcFile, String destPath, boolean isOverride)
	{
		log.debugLog(className, "downloadFile", "", "", "method called. source file path - " + srcFile + " destination file path - " + destPath + " isOverride:- " + isOverride);
		  
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		DataOutputStream out = null;
		DataInputStream dis = null;
		
		try
		{
		  
		  String srcFileName = "";
		  
		  // The file name is cut after the last backslash for a Windows path and after the last
		  // slash otherwise; for example, C:\logs\a.txt and /var/log/a.txt both give a.txt.
		  if(isWindowsPath(srcFile))
		  {
		    int winPos = srcFile.lastIndexOf("\\");
		    if (winPos > -1)
		      srcFileName = srcFile.substring(winPos+1);
		    else
		      srcFileName = srcFile;
		  }
		  else
		  {

        int unixPos = srcFile.lastIndexOf("/");
        if (unixPos > -1)
          srcFileName = srcFile.substring(unixPos+1);
        else
          srcFileName = srcFile;
		  }

      log.debugLog(className, "downloadFile", "", "", "isWindows Path = " + isWindowsPath(srcFile) + ", Source File Name = " + srcFileName);
			
			if (destPath == null)
			{
			  destPath = System.getProperty("user.dir") + "/" + srcFileName ;
				File fileDest = new File(destPath);
				
				if(!isOverride && fileDest.exists()) 
	    	{ 
					log.errorLog(className, "downloadFile", "", "", "File ('" + destPath + "') already exist.");
					return -2;
				}
			}
			
			// A destination that doesn't exist keeps its path when its parent directory exists or
			// no parent is given, and falls back to the working directory when the named parent is
			// missing.
			File fileObj = new File(destPath);
			if(!fileObj.exists()) 
			{
				if (fileObj.getParent() != null && !(new File(fileObj.getParent()).exists()))
				{
					destPath = System.getProperty("user.dir") + File.separator + srcFileName;
					log.debugLog(className, "downloadFile", "", "", "File path ('" + fileObj.getAbsolutePath() + "') does not exist.so download file in " + destPath);
				}
			}
			else if(fileObj.isDirectory())
			{
			  destPath = destPath + File.separator + srcFileName;
			  
				if(!isOverride && new File(destPath).exists()) 
	    	{ 
					log.errorLog(className, "downloadFile", "", "", "File ('" + fileObj.getAbsolutePath() + "') already exist.");
					return -2;
				}
			}
			else if(!isOverride)
			{
				log.errorLog(className, "downloadFile", "", "", "File ('" + destPath + "') already exist.");
				return -2;
			}
			
			if(!verifyServerAndSetCmonHome())
				return -1;

			socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
			
			if(socket == null)
				return -1;
      
      out = new DataOutputStream(socket.getOutputStream());
      dis = new DataInputStream(socket.getInputStream());
      
      String msg = "START_SESSION\n";
      if(ndcHost != null)
      {
        msg = "nsu_server_admin_req;Msg=" + "START_SESSION" + ";Server=" + serverAddress + ";" + "\n";
     }

     if(!adminServerHelper.sendMessage(out, msg))
     {
       closeSession();
       return -1;
     }

		 // The exchange is read by hand with DataInputStream.readLine, so the same stream then
		 // carries the raw file bytes.
		 String inputMsg = dis.readLine();
     
      if( inputMsg == null )
      {
        outMsg.append("ERROR: Connection closed from other side.");
        log.debugLog(className, "readMessage", "", "", "Connection closed by CavMonAgent.");
        log.errorLog(className, "readMessage", "", "", "Connection closed by CavMonAgent for msg- Acknowlege Message is not received from server.");
        return -1;
      }
      else if(!inputMsg.equals("SESSION_STARTED"))
      {
        outMsg.append("ERROR: Session is not started with cmon.Getting msg from cmon: " + inputMsg);
        log.errorLog(className, "readMessage", "", "", "Acknowlege Message is not received from server.");
        return -1;
      }
			
		  // Colons are escaped as %3A so the path survives the DownloadFile: prefix.
		  String sourceFile = srcFile.replace(":", "%3A");
			String ftpNewMsg1 = "DownloadFile:" + sourceFile + "\n";
			log.debugLog(className, "downloadFile", "", "", "Msg request for download file - " + ftpNewMsg1);
			   
			long fileSize = sendAndAckDownloadRequest(out, dis, ftpNewMsg1);
			log.debugLog(className, "downloadFile", "", "", "File size - " + fileSize);
      if( fileSize == -1 )
      	return -1;
			
			boolean fileDownloadAck = false;
			
			fos = new FileOutputStream(destPath);
			bos = new BufferedOutputStream(fos);
      
      byte[] buffer = null;
      int readBytes = 0;
      if(fileSize > (64 * 1024))
        buffer = new byte[64 * 1024];
      else
        buffer = new byte[(int) fileSize];
      
      long remainingBytes = fileSize;
      while (remainingBytes> 0)
      {
        readBytes = 0;
        if(remainingBytes > (64 * 1024))
          readBytes = dis.read(buffer, 0, (64 * 1024));
        else
          readBytes = dis.read(buffer, 0, (int) remainingBytes);
        
        bos.write(buffer, 0, readBytes);
        bos.flush();
        remainingBytes -= readBytes;
        
        log.debugLog(className, "downloadFile", "", "", "Read Bytes data = [" + readBytes + "], Remain Bytes = " + remainingBytes);
      }
      
      
      
      // After the file bytes the stream must still be open; this byte is consumed and is not part
      // of the 32-byte marker scan.
      if(dis.read() == -1)
      {
        log.errorLog(className, "downloadFile", "", "", "Complete file(" + sourceFile + ") read from server and after connection is closed from server" + serverAddress);
        return -1;
      }

      
      

      byte[] frontBuffer = new byte[32];  
      
      while (dis.read(frontBuffer) != -1)
      {
        if(new String(frontBuffer).contains("Command executed successfully"))
        {
          log.debugLog(className, "downloadFile", "", "", "Command executed successfully message recieved.");
          fileDownloadAck = true;
          break;
        }
      }

      // Only success sends CLOSE_SESSION and returns 0.
      if(fileDownloadAck)
      {
        log.debugLog(className, "downloadFile", "", "", "File \"" + sourceFile + "\" downloaded successfully.");
        adminServerHelper.sendMessage(out, "CLOSE_SESSION\n");
        closeSession();
        return 0;
      }
      else
      {
        log.debugLog(className, "downloadFile", "", "", "File \"" + sourceFile + "\"  not downloaded successfully.");
        return -1;
      }
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "downloadFile", "", "", "Got exception in downloading file.", ex);        
			closeSession();
			return -1;
		}
		finally
		{
			// The trailing null argument is simply skipped by closeResource.
			closeResource(fos, bos, dis, out, null);
		}
	}

	/**
	 * Asks the agent to transfer a file to the host set by setRemoteServerConfig over SFTP. Only
	 * the request line goes over this socket, and the reply line decides the result.
	 */
	@Override
	public boolean uploadSftpFile(String localFile, String remotePath)
	{
	  log.debugLog(className, "uploadSftpFile", "", "", "method called.");
	  isBinaryDataSent = true;
		DataOutputStream dout = null;
		BufferedReader din = null;
		
		try
		{
			if(!validateFile(localFile))
				return false;
			
			if(!verifyServerAndSetCmonHome())
				return false;
			
			socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
			if(socket == null)
				return false;
			
			dout = new DataOutputStream(socket.getOutputStream());
			din = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			if(!startSession(dout, din))
				return false;

			File file = new File(localFile);
			long fileSize = file.length();
			
			// Windows backslashes are doubled before colons are escaped; for example, C:\in
			// becomes C:\\in and then C%3A\\in.
			remotePath = isWindowsPath(remotePath)? remotePath.replace("\\", "\\\\"):remotePath;
      remotePath = remotePath.replace(":", "%3A");
      
			log.debugLog(className, "uploadSftpFile", "", "", "Upload file path = " + remotePath);
			
			//message protocol : "SFTPFile:ip_add|port|user_name|password|private_key|public_key|passphrase|proxy ip|proxy port|proxy user|proxy password|cipher suite|remote tech|local_filePath|remote_Filepath|FileSize"
			StringBuilder tempString = new StringBuilder();
			tempString.append("SFTPFile:");
			tempString.append(remoteServerIP);
			tempString.append("|");
			tempString.append(remoteServerPort);
			tempString.append("|");
			tempString.append(remoteUser);
			tempString.append("|");
			tempString.append(remotePassword);
			tempString.append("|");
			tempString.append(remotePrivateKey);
			tempString.append("|");
			tempString.append(remotePublicKey);
			tempString.append("|");
			tempString.append(remotePassphrase);
			tempString.append("|");
			tempString.append(proxyIP);
			tempString.append("|");
			tempString.append(proxyPort);
			tempString.append("|");
			tempString.append(proxyUsername);
			tempString.append("|");
			tempString.append(proxyPassword);
			tempString.append("|");
			tempString.append(cipherSuite);
			tempString.append("|");
      tempString.append(remoteTech);
      tempString.append("|");
			tempString.append(localFile);
			tempString.append("|");
			tempString.append(remotePath); 
			tempString.append("|");
			tempString.append(fileSize);
			String request = tempString + "\n";
			log.debugLog(className, "uploadSftpFile", "", "", "SFtp message request for sending to server [" + remoteServerIP + "] - " + localFile + " to " + remotePath);
			
			if(!adminServerHelper.sendMessage(dout, request))
			{
			  closeSession();
			  return false;
			}

			
			
			log.debugLog(className, "uploadSftpFile", "", "", "method called. for reading message.");

			try
			{
			  // A reply containing SFTP_FILE_UPLOADED means success, a reply starting with Error:
			  // is copied into outMsg, and any other line counts as failure.
			  String inputMsg = din.readLine();
        if( inputMsg == null )
        {
          outMsg.append("ERROR: Connection closed from other side.");
          log.debugLog(className, "uploadSftpFile", "", "", "Connection closed by CavMonAgent.");
          log.errorLog(className, "uploadSftpFile", "", "", "Connection closed by CavMonAgent.");
          closeSession();
          return false;
        }
        else if(inputMsg.startsWith("Error:"))
        {
          outMsg.append(inputMsg);
          log.errorLog(className, "uploadSftpFile", "", "", inputMsg);
          closeSession();
          return false;
        }
        else if(inputMsg.contains("SFTP_FILE_UPLOADED"))
        {
          log.debugLog(className, "uploadSftpFile", "", "", "Sftp file uploaded successfully.");
          return true;
        }

        outMsg.append("ERROR: Session is not started with cmon.Getting msg from cmon: " + inputMsg);
        log.errorLog(className, "uploadSftpFile", "", "", "ERROR: Session is not started with cmon.Getting msg from cmon: " + inputMsg);
        closeSession();
        return false;
			}
			catch(SocketTimeoutException ex)
			{
			  outMsg.append("ERROR: Socket Timeout Exception is coming in reading message from cmon. Exception is: " + ex.getMessage());
        log.stackTraceLog(className, "uploadSftpFile", "", "", "Connection time out (" + (TIME_OUT / 1000) + " secs) is over. ", ex);
        closeSession();
			  return false;
			}
			catch(Exception ex) // handle socket exp as well 
			{
				outMsg.append("ERROR: Exception is coming in reading message from cmon. Exception is: " + ex.getMessage());
				log.stackTraceLog(className, "uploadSftpFile", "", "", "Caught Exception in read message - ", ex);
				closeSession();
				return false;
			}	
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "uploadSftpFile", "", "", "Got exception in uploading file. ", ex);        
			closeSession();
			return false;
		}
		finally
		{
		  closeResource(null, dout, din);
		}
	}
	
	/**
	 * Uploads a file, or a directory zipped into a temporary file, by sending an FTPFile request,
	 * waiting for FTP_FILE_CREATED, streaming the bytes, and then calling endSession. The remote
	 * path names a directory that receives the local file name.
	 */
	@Override
	public boolean uploadFile(String localFile, String remotePath)
	{
	  log.debugLog(className, "uploadFile", "", "", "method called.");
	  isBinaryDataSent = true;
	  FileInputStream fis = null;  
    BufferedInputStream bis = null;
		DataOutputStream dout = null;
		BufferedReader din = null;
		
		try
		{	
			byte fileType = validateDirOrFile(localFile);
			if(fileType == 0)
				return false;
			
			if(!verifyServerAndSetCmonHome())
				return false;
			
			socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
			if(socket == null)
				return false;
			
			dout = new DataOutputStream(socket.getOutputStream());
			din = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			if(!startSession(dout, din))
				return false;

			if(fileType == 2)
			{
				try
				{
					// A directory is zipped next to itself; for example, /data/logs becomes
					// /data/logs.zip, which is uploaded and then deleted.
					String tempLocalFile = localFile.concat(".zip");
            zipFile(localFile, tempLocalFile);
          
          localFile = tempLocalFile;
          log.debugLog(className, "uploadFile", "", "", "Zip file created = " + localFile);
				}
				catch(Exception ex)
				{
					log.stackTraceLog(className, "uploadFile", "", "", "Got exception while creating tar of path = " + localFile, ex);
					closeSession();
					return false;
				}
			}

			File file = new File(localFile);
			String fileName = file.getName();
			long fileSize = file.length();
			
			if(isWindowsPath(remotePath))
			{
			  remotePath = remotePath.replace("\\", "\\\\");
			  remotePath = remotePath + "\\\\" + fileName;
			  remotePath = remotePath.replace(":", "%3A");
			}
			else
			  remotePath = remotePath + File.separator + fileName;
			    // This escape runs for both path styles, since only the previous line belongs to
			    // the else.
			    remotePath = remotePath.replace(":", "%3A");
			
			log.debugLog(className, "uploadFile", "", "", "Upload file path for server = " + remotePath);
			
			// The request is FTPFile:<path>:<size>, with :TAR added for a zipped directory; for
			// example, FTPFile:/opt/in/a.txt:1200.
			StringBuilder tempString = new StringBuilder();
      tempString.append("FTPFile:");
      tempString.append(remotePath);
      tempString.append(":");
      tempString.append(fileSize);

			if(fileType == 2)
			  tempString.append(":TAR");
			
			// Through the relay the size is repeated after ;binary=, for example
			// FTPFile:/opt/in/a.txt:1200;binary=1200.
			if(ndcHost != null)
        tempString.append(";binary=").append(fileSize);
			
			tempString.append("\n");
			
			log.debugLogAlways(className, "uploadFile", "", "", "FTP message request = " + tempString);
		
			if(!sendAndAckFtpRequest(dout, din, tempString.toString()))
				return false;

			fis = new FileInputStream(localFile);
      bis = new BufferedInputStream(fis);
      
      byte[] buffer = null;
      // The buffer is never larger than the file and is capped at 16 KiB.
      if(fileSize > (16 * 1024))
        buffer = new byte[16 * 1024];
      else
        buffer = new byte[(int) fileSize];
      
      int readBytes = 0;

      while ((readBytes = bis.read(buffer)) != -1)
      {
        dout.write(buffer, 0, readBytes);
        dout.flush();
        log.debugLog(className, "uploadFile", "", "", "Written bytes = " + readBytes);
      }
			
			// zip file is deleted after it is uploaded
			if(fileType == 2)
			{
				file.delete();
				log.debugLog(className, "uploadFile", "", "", "Zip file deleted = " + file.getAbsolutePath());
			}
			
			if(!endSession(dout, din))
				return false;
			
			log.debugLog(className, "uploadFile", "", "", "File \"" + localFile + "\" uploaded successfully.");
			return true;
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "uploadFile", "", "", "Got exception in uploading file. ", ex);        
			closeSession();
			return false;
		}
		finally
		{
		  closeResource(bis, fis, dout, din);
		}
	}
	
	/**
	 * Sends a DownloadFile request and parses the size from a File_Found: reply; for example,
	 * File_Found:2048 returns 2048. End of stream, any other reply, a timeout, or an unparsable
	 * size all close the socket and return -1.
	 */
	private long sendAndAckDownloadRequest(DataOutputStream out, DataInputStream dis, String cmd)
  {
    log.debugLog(className, "sendAndAckDownloadRequest", "", "", "method called.");

    long fileSize = -1;

    try
    {
      if(!adminServerHelper.sendMessage(out, cmd))
      {
        closeSession();
        return -1;
      }

      try
      {
        String inputMsg = dis.readLine();
        
        if( inputMsg == null )
        {
          log.debugLog(className, "sendAndAckDownloadRequest", "", "", "Connection closed by CavMonAgent.");
          log.errorLog(className, "sendAndAckDownloadRequest", "", "", "Connection closed by CavMonAgent from msg - " + cmd);
          closeSession();
          return -1;
        }
        else if(!inputMsg.startsWith("File_Found:"))
        {
          log.debugLog(className, "sendAndAckDownloadRequest", "", "", "Acknowledge Message is not received from server as File_Found:");
          closeSession();
          return fileSize;
        }
        
        // Only the piece after the first colon is parsed; a non-numeric size throws, and the outer
        // handler then returns -1.
        String [] arr = inputMsg.split(":" );
        fileSize = Long.parseLong(arr[1]);
        
        log.debugLog(className, "sendAndAckDownloadRequest", "", "", "Ack msg - " + inputMsg);
      }
      catch(SocketTimeoutException ex)
      {
        log.stackTraceLog(className, "sendAndAckDownloadRequest", "", "", "Connection time out(" + 100 + " Secs) is over. File_Found Ack not recieved ", ex);
        closeSession();
        return -1;
      }
    }
    catch (Exception e)
    {
      log.stackTraceLog(className, "sendAndAckDownloadRequest", "", "", "Caught exception in sendAndAckUploadRequest to server - ", e);
      closeSession();
      return -1;
    }
    return fileSize;
  }

	/**
	 * Sends the FTPFile request and waits for FTP_FILE_CREATED; any failure closes the socket
	 * before returning false.
	 */
	private boolean sendAndAckFtpRequest(DataOutputStream out, BufferedReader in, String cmd)
	{
		log.debugLog(className, "sendAndAckFtpRequest", "", "", "method called.");
		try
		{
			if(!adminServerHelper.sendMessage(out, cmd))
      {
        closeSession();
        return false;
      }
	
			if(!adminServerHelper.readMessage(in, "FTP_FILE_CREATED", "Acknowlege Message is not received from server for file creation."))
			{
			  closeSession();					
				return false;
			}

			log.debugLog(className, "sendAndAckFtpRequest", "", "", "Ftp request ack msg recieved.");
			return true;
		}
		catch(Exception ex)
		{
			System.out.println("Caught exception in sendAndAckFtpRequest to server - " + ex.getMessage());
			closeSession();
			return false;
		}	
	}
	
	/**
	 * Returns 1 for a non-empty file and 2 for a directory that lists at least one entry. It
	 * returns 0 for a missing path, an empty or unlistable directory, a zero-length file, or an
	 * exception, and only some of these cases append an ERROR line.
	 */
	private byte validateDirOrFile(String path)
	{
		log.debugLog(className, "validateDirOrFile", "", "", "Source Path as - " + path);

		byte returnValue = 0;
		
		try
		{
			File file = new File(path);
	    if(!file.exists())
	    {
					outMsg.append("ERROR: Source path ('" + path + "') does not exist.");
	        log.errorLog(className, "validateDirOrFile", "", "", "Source path ('" + path + "') does not exist.");
	        return returnValue;
	    }
		
			if(file.isDirectory())
	    {
	        log.debugLog(className, "validateDirOrFile", "", "", "Source path ('" + path + "') is a directory.");
	        File[] files = file.listFiles();

	        if(files == null || files.length == 0)
	        {
							outMsg.append("ERROR: Source path directory ('" + path + "') is empty.");
	            log.errorLog(className, "validateDirOrFile", "", "", "Source path directory ('" + path + "') is empty.");
	            return returnValue;
	        }
	        else
	        {
	        	returnValue = 2; //2 - When path is directory
	        }
			}
			else
			{
				if(file.length() <= 0)
				{
					outMsg.append("ERROR: File ('" + path + "') is empty.");
					log.errorLog(className, "validateDirOrFile", "", "", "File ('" + path + "') is empty.");
					return returnValue;
				}
				else
				{
					log.debugLog(className, "validateDirOrFile", "", "", "Source path ('" + path + "') is a file.");
					returnValue = 1; //1 - When path is a file
				}	
			}
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "validateDirOrFile", "", "", "Caught exception in validating dir/file - " + path, ex);
		}

		return returnValue;
	}
	
	/**
	 * Accepts only a path that exists, has a length above zero and is not a directory.
	 */
	private boolean validateFile(String path)
	{
		log.debugLog(className, "validateFile", "", "", "File as - " + path);
		
		try
		{
			File file = new File(path);
			if(!file.exists())
	    {
					outMsg.append("ERROR: File path ('" + path + "') does not exist.");
	        log.errorLog(className, "validateFile", "", "", "File path ('" + path + "') does not exist.");
	        return false;
	    }
			else if(file.length() <= 0)
			{
				outMsg.append("ERROR: File path ('" + path + "') is empty.");
				log.errorLog(className, "validateFile", "", "", "File path ('" + path + "') is empty.");
				return false;
			}
			else if(file.isDirectory())
			{
				log.errorLog(className, "validateFile", "", "", "File path ('" + path + "') is a directory.");
				return false;
			}
		}
		catch(Exception ex)
		{
			log.stackTraceLog(className, "validateFile", "", "", "Caught exception in validating file - " + path, ex);
			return false;
		}
	
		return true;
	}
	
	public static void main(String argv[])
	{
		String s="examplecorp";
	}
	
  /**
   * Passing NA as the monitor name switches the debug-level substitution in runCommand off again.
   */
  public void setRuntimeDebugLevelConfig(String monitorName, int debugLevel)
  {
    this.monitorName = monitorName;
    this.debugLevel = debugLevel;   
  }
  
  /**
   * Only stores the values. A non-null remoteServerIP makes every later runCommand use the SSH
   * form, and uploadSftpFile sends these fields in the order given in its protocol comment.
   */
  @Override
  public void setRemoteServerConfig(String remoteServerIP, int remoteServerPort, String remoteUser, String remotePassword, String cipherSuite, String remoteTech, String remotePrivateKey, String remotePublicKey, String remotePassphrase, String proxyIP, int proxyPort, String proxyUsername, String proxyPassword)
  {
    this.remoteServerIP = remoteServerIP;
    this.remoteServerPort = remoteServerPort;
    this.remoteUser = remoteUser;
    this.remotePassword = remotePassword;
    this.cipherSuite = cipherSuite;
    this.remoteTech = remoteTech;
    this.remotePrivateKey = remotePrivateKey;
    this.remotePublicKey = remotePublicKey;
    this.remotePassphrase = remotePassphrase;
    this.proxyIP = proxyIP;
    this.proxyPort = proxyPort;
    this.proxyUsername = proxyUsername;
    this.proxyPassword = proxyPassword;
  }

  /**
   * Selects RUN_CMD_BG over RUN_CMD for runCommand's public form, startRemoteCmon and
   * updateMoniorDebugLevel; internal status queries always run in the foreground.
   */
  public void setCommandBackgroundStatus(boolean isCommandAsBG)
  {
      this.isCommandAsBG = isCommandAsBG;
  }
  
  /**
   * Closes each argument by its type, in argument order, logging and skipping any that fail so the
   * rest still get closed. Nulls and types not listed, such as PrintStream, are skipped, and every
   * array slot is set to null afterwards.
   */
  public void closeResource(Object... obj)
  {
    log.debugLog(className, "closeResource", "", "", "Closing resource = " + Arrays.toString(obj));
    for(int i = 0; i < obj.length; i++)
    {
      try
      {
        if(obj[i] == null)
          continue;
        else if(obj[i] instanceof BufferedInputStream)
          ((BufferedInputStream)obj[i]).close();
        else if(obj[i] instanceof BufferedOutputStream)
          ((BufferedOutputStream)obj[i]).close();
        else if(obj[i] instanceof BufferedReader)
          ((BufferedReader)obj[i]).close();
        else if(obj[i] instanceof FileInputStream)
          ((FileInputStream)obj[i]).close();
        else if(obj[i] instanceof FileOutputStream)
          ((FileOutputStream)obj[i]).close();
        else if(obj[i] instanceof FileReader)
          ((FileReader)obj[i]).close();
        else if(obj[i] instanceof FileWriter)
          ((FileWriter)obj[i]).close();
        else if(obj[i] instanceof DataInputStream)
          ((DataInputStream)obj[i]).close();
        else if(obj[i] instanceof DataOutputStream)
          ((DataOutputStream)obj[i]).close();
        else if(obj[i] instanceof ByteArrayInputStream)
          ((ByteArrayInputStream)obj[i]).close();
        else if(obj[i] instanceof ByteArrayOutputStream)
          ((ByteArrayOutputStream)obj[i]).close();
        else if(obj[i] instanceof ZipOutputStream)
        {
          ((ZipOutputStream)obj[i]).closeEntry();
          ((ZipOutputStream)obj[i]).close();
        }
        else if(obj[i] instanceof ZipInputStream)
        {
          ((ZipInputStream)obj[i]).closeEntry();
          ((ZipInputStream)obj[i]).close();
        }
        else if(obj[i] instanceof Process)
          ((Process)obj[i]).destroy();
        else if(obj[i] instanceof Socket)
          ((Socket)obj[i]).close();
      }
      catch(Exception ex)
      {
        log.stackTraceLog(className, "closeResource", "", "", "Caught exception:", ex);        
      }
      finally
      {
        obj[i] = null;
      }
    }
  }
  
  /**
   * Zips a file or a directory tree into destFile, and closes the zip and file streams even when
   * adding entries throws.
   */
  public void zipFile(String filePath, String destFile) throws Exception
  {
    ZipOutputStream zos = null;
    FileOutputStream fileWriter = null;
    try
    {
      fileWriter = new FileOutputStream(destFile);
      zos = new ZipOutputStream(fileWriter);
      addFileToZip("", filePath, zos);
    }
    finally
    {
      closeResource(zos, fileWriter);
    }
  }
  
  /**
   * Directories recurse through addFolderToZip. A file becomes one entry named parent plus
   * separator plus its name, and its bytes are copied in 1 KiB chunks.
   */
  private void addFileToZip(String parentFolderPath, String file, ZipOutputStream zos) throws Exception
  {
    File f = new File(file);
    if(f.isDirectory())
    {
      addFolderToZip(parentFolderPath, file, zos);
    }
    else
    {
      byte[] buff = new byte[1024];
      int lenRead;
      FileInputStream is = null;
      try
      {
        is = new FileInputStream(file);
        // With an empty parent, the entry name starts with the separator; for example, a single
        // file a.txt is stored as /a.txt.
        String path = parentFolderPath + File.separator + f.getName();
        ZipEntry ze = new ZipEntry(path);
        zos.putNextEntry(ze);
  
        while ((lenRead = is.read(buff)) > 0)
          zos.write(buff, 0, lenRead);
      }
      finally
      {
        closeResource(is);
      }
    }
  }
  
  /**
   * For example, zipping /data/logs holding x.txt and sub/y.txt produces entries logs/x.txt and
   * logs/sub/y.txt. Empty subdirectories add no entry, since only files create entries.
   */
  public void addFolderToZip(String parentFolderName, String folderPath, ZipOutputStream zos) throws Exception
  {
    File f = new File(folderPath);

    String fileList[] = f.list();
    
    for (String fileName : fileList)
    {
      if(parentFolderName.equals(""))
        addFileToZip(f.getName(), folderPath + File.separator + fileName, zos);
      else
        addFileToZip(parentFolderName + File.separator + f.getName(), folderPath + File.separator + fileName, zos);
    }
  }
  
  /**
   * Asks the agent to dump an MBean into a file and reads that file's name back. It then downloads
   * the file to filePath with overwrite allowed, and deletes it on the agent. The download and the
   * deletion each open a new connection.
   */
  public boolean loadMBean(String mBean, String filePath)
  {
    DataOutputStream dout = null;
    BufferedReader din = null;
    
    String filename = null;
    
    try
    {
      if(!verifyServerAndSetCmonHome())
        return false;

      socket = adminServerHelper.createConnection(serverAddress, port, TIME_OUT, ndcHost, ndcPort);
      if(socket == null)
        return false;

      dout = new DataOutputStream(socket.getOutputStream());
      din = new BufferedReader(new InputStreamReader(socket.getInputStream()));

      if(!startSession(dout, din))
        return false;

      String request = "LoadMBean:" + mBean + "\n";
      log.debugLog(className, "loadMBean", "", "", "Mbean request sending to server - " + request);
      if(!adminServerHelper.sendMessage(dout, request))
      {
        closeSession();
        return false;
      }

      log.debugLog(className, "loadMBean", "", "", "Reading mbean filename from cmon.");
      
      try
      {
        filename = din.readLine();
        if( filename == null )
        {
          outMsg.append("ERROR: Connection closed from other side.");
          log.errorLog(className, "loadMBean", "", "", "Connection closed by CavMonAgent.");
          closeSession();
          return false;
        }
        else if(filename.startsWith("ERROR:"))
        {
          outMsg.append(filename);
          log.errorLog(className, "loadMBean", "", "", filename);
          closeSession();
          return false;
        }
      }
      catch(SocketTimeoutException ex)
      {
        outMsg.append("ERROR: Exception Connection timeout (" + TIME_OUT / 1000 + " secs).");
        log.stackTraceLog(className, "loadMBean", "", "", "Connection timeout (" + (TIME_OUT / 1000) + " secs).", ex);
        closeSession();
        return false;
      }
      catch(Exception ex)
      {
        outMsg.append("ERROR: Exception is coming in reading message from cmon. Exception is: " + ex.getMessage());
        log.stackTraceLog(className, "loadMBean", "", "", "Caught Exception in read message - ", ex);
        closeSession();
        return false;
      }
    }
    catch(Exception ex)
    {
      log.stackTraceLog(className, "loadMBean", "", "", "Caught Exception in loadMbean operation.", ex);
      return false;
    }
    finally
    {
      // This finally block also runs on the early returns above, so the first connection is always
      // closed before the download opens its own.
      closeSession();
      
      closeResource(dout, din);
    }
    
    // The remote file is deleted even when the download failed, and only the download result
    // decides the return value.
    byte returnValue = downloadFile(filename, filePath, true);
    
    closeSession();
    
    boolean deleteStat = delDumpFile(filename);
    if(!deleteStat)
    {
      log.errorLog(className, "loadMBean", "", "", "ERROR: File \"" + filename + "\" not deleted successfully.");
    }
    
    if(returnValue != 0)
    {
      outMsg.append("ERROR: File \"" + filename + "\" not downloaded successfully.");
      log.errorLog(className, "loadMBean", "", "", "ERROR: File \"" + filename + "\" not downloaded successfully.");
      return false;
    }
    
    return true;
  }
}
