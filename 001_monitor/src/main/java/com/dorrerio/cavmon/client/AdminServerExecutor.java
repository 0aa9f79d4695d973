/*
 * Runs administrative actions against one or more remote servers from the command line.
 * parseOption reads the arguments with GNU Getopt into instance fields and exits on any bad
 * combination. execute then turns either the comma-separated -s list or the topology's server list
 * into ServerInfo entries. For each entry it builds an AdminServer, configures it from those
 * fields, and performs exactly one action, picked by a fixed priority chain. main has to call
 * parseOption before execute, because execute reads nothing but the fields. A failed server marks
 * the overall result false, and the loop moves on to the next server.
 */
package com.dorrerio.cavmon.client;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A single instance is created by main; its fields carry the parsed option state from parseOption
 * into execute.
 */
public class AdminServerExecutor {
  /**
   * Passed to Getopt as the program name, which Getopt uses when it reports option errors.
   */
  private String className             = "AdminServerExecutor";
  private String topologyName          = null;
  /**
   * Filled from -s split on commas. Because it is a HashSet, repeated names collapse: "-s a,b,a"
   * yields two servers. Iteration order need not follow the order given.
   */
  private Set<String> serverNameSet    = new HashSet<String>();
  /**
   * Holds the raw -s value while parsing; execute later overwrites it with each server's name in
   * turn for its messages.
   */
  private String serverName            = null;
  private String serverDispName        = null;
  private String tier                  = null;
  /**
   * Default agent port; -P replaces it.
   */
  private int cmonPort                 = 7891;
  private String ndcServerName         = null;
  /**
   * Stays -1 unless -N is given, and parseOption refuses -H without -N.
   */
  private int ndcPort                  = -1;
  private String upgradePath           = null;
  private String downloadFilePath      = null;
  private String ftpFilePath           = null;
  private String destinationFilePath   = "/home/appuser/monitors";
  private String downloadDestinationFilePath  = null;
  private boolean ignoreServer         = false;
  /**
   * Set by -c, or to "show_monitors" by -m. A non-null value sends execute into the command
   * branch.
   */
  private String command               = null;
  private boolean isCommandASBG        = false;
  private String checkPort             = null;
  private String dumpFile              = null;
  private String runMonitors           = null;
  private String hashkey               = null;
  /**
   * Many options each assign this. The last one on the command line wins: "-v -S" leaves "show".
   */
  private String operation             = null;
  private String writeInFile           = null;
  private String runCmdDwnldFile       = null;
  private boolean cmdResultOnly        = false;
  private boolean isLoggingEnabled     = false;
  /**
   * Timeout in milliseconds. A negative -T value is reset to this default.
   */
  private int timeout                  = 100000;
  /**
   * Codes compared against the byte returned by downloadFile. Only FAILED and EXIST are treated as
   * errors there.
   */
  private final static byte FAILED           = -1; private static final byte EXIST = -2;
  private static final byte SERVER_NOT_FOUND = -3;
  private String remoteServerIP;
  private int remoteServerPort		   = 22;
  private String remoteUser;
  /**
   * "NA" marks each remote, SSH and proxy setting as not given. These values go to
   * setRemoteServerConfig as they are.
   */
  private String remotePassword		   = "NA";
  private String cipherSuite		   = "NA";
  private String remoteTech			   = "NA";
  private String remotePublicKey	   = "NA";
  private String remotePrivateKey	   = "NA";
  private String remotePassphrase	   = "NA";
  private String proxyIP			   = "NA";
  private int proxyPort				   = 3128;
  private String proxyUsername		   = "NA";
  private String proxyPassword		   = "NA";
  
  /**
   * execute treats any value other than "NA" as a request to update this monitor's debug level.
   */
  private String monitorName		   = "NA";
  private int debugLevel		       = 4;
  private String mbeanConnArgs         = null;
  
  /**
   * Test run number from -J; -1 when not given.
   */
  private int trNum                    = -1;
  
  /**
   * Connection mode from -z. Usage lists 0 to 3, but the value is not range-checked here.
   */
  private int boundMode            	   = AdminServer.DEFAULT_BOUND_MODE;
  // user check modes
  public final static byte ROOTUSER   = 0;
  public final static byte ALLUSER    = 1; 
  /**
   * Public, static and mutable. Starts as ROOTUSER and becomes ALLUSER only when -l is given
   * exactly "1".
   */
  public static byte checkUser        = ROOTUSER; 
  /*************************************************************/

  private void parseOption(String [] args)
  {
     // Any runtime exception during parsing falls to the catch below. Examples are a non-numeric
     // -W, -J, -L or -z value, or a non-numeric proxy port. The process then exits with -1.
     try
      {
        // One flag per option. getAndCheckOptArg uses it to reject repeats, and the checks after
        // the loop use it to validate option combinations.
        boolean topologySet = false, serverSet = false, upgradeSet = false, uploadSet = false, downloadSet = false;
        boolean runCmdDwnldSet = false, writeInFileSet = false;
        boolean destSet = false, downloadDestSet = false, ndcHostSet = false, ndcPortSet = false, hashkeySet = false, commandSet = false, runMonitorSet = false, debugLevelSet=false, monitorNameSet = false;
        boolean cmonPortSet = false, timeoutSet = false, checkPortSet = false, dumpFileSet = false;
        boolean remoteServerPortSet = false, remoteServerIpSet = false, remoteUserSet = false, remotePasswordSet = false, userAuthSet = false ;
        boolean cipherSuiteSet = false, remoteTechSet = false;
        boolean privateKeySet = false, passphraseSet = false, publicKeySet = false, proxyIpSet = false, proxyUserSet = false, proxyPasswordSet = false , tierSet = false;
        boolean mbeanSet = false, trNumSet = false, boundModeSet = false;        
        
        // Non-zero once -Q is seen, so the post-loop check can demand -X and -Y.
        int remoteCmonStart = 0;
        
        // The array size must match the 51 entries filled below (indexes 0 to 50). Adding an
        // option means growing it.
        LongOpt[] longopts = new LongOpt[51];
        longopts[0] = new LongOpt("dump_file", LongOpt.REQUIRED_ARGUMENT, null, 'a');
        longopts[1] = new LongOpt("run-cmd-bg", LongOpt.NO_ARGUMENT, null, 'b');
        longopts[2] = new LongOpt("run-cmd", LongOpt.REQUIRED_ARGUMENT, null, 'c');
        longopts[3] = new LongOpt("file", LongOpt.REQUIRED_ARGUMENT, null, 'f');
        longopts[4] = new LongOpt("ignore_server_entry", LongOpt.NO_ARGUMENT, null, 'i');
        longopts[5] = new LongOpt("show_java_core", LongOpt.NO_ARGUMENT, null, 'j');
        longopts[6] = new LongOpt("stop", LongOpt.NO_ARGUMENT, null, 'k');
    	longopts[7] = new LongOpt("monitors", LongOpt.NO_ARGUMENT, null, 'm');
    	longopts[8] = new LongOpt("upgrade", LongOpt.REQUIRED_ARGUMENT, null, 'p');
    	longopts[9] = new LongOpt("restart", LongOpt.NO_ARGUMENT, null, 'r');
    	longopts[10] = new LongOpt("server", LongOpt.REQUIRED_ARGUMENT, null, 's');
    	longopts[11] = new LongOpt("topology", LongOpt.REQUIRED_ARGUMENT, null, 't');
    	longopts[12] = new LongOpt("version", LongOpt.NO_ARGUMENT, null, 'v');
        longopts[13] = new LongOpt("write_in_file", LongOpt.REQUIRED_ARGUMENT, null, 'w');
        longopts[14] = new LongOpt("tier", LongOpt.REQUIRED_ARGUMENT, null, 'x');
        longopts[15] = new LongOpt("cipherSuite", LongOpt.REQUIRED_ARGUMENT, null, 'A');
        longopts[16] = new LongOpt("remoteTech", LongOpt.REQUIRED_ARGUMENT, null, 'B');
        longopts[17] = new LongOpt("check_port", LongOpt.REQUIRED_ARGUMENT, null, 'C');
        longopts[18] = new LongOpt("dest", LongOpt.REQUIRED_ARGUMENT, null, 'D');
    	longopts[19] = new LongOpt("upload", LongOpt.REQUIRED_ARGUMENT, null, 'F');
        longopts[20] = new LongOpt("download", LongOpt.REQUIRED_ARGUMENT, null, 'G');
        longopts[21] = new LongOpt("ndc_host", LongOpt.REQUIRED_ARGUMENT, null, 'H');
        longopts[22] = new LongOpt("cmon_info", LongOpt.NO_ARGUMENT, null, 'I');
        longopts[23] = new LongOpt("key", LongOpt.REQUIRED_ARGUMENT, null, 'K');
        longopts[24] = new LongOpt("run_monitor", LongOpt.REQUIRED_ARGUMENT, null, 'M');
        longopts[25] = new LongOpt("ndc_port", LongOpt.REQUIRED_ARGUMENT, null, 'N');
        longopts[26] = new LongOpt("port", LongOpt.REQUIRED_ARGUMENT, null, 'P');
        longopts[27] = new LongOpt("replace", LongOpt.NO_ARGUMENT, null, 'R');
        longopts[28] = new LongOpt("show", LongOpt.NO_ARGUMENT, null, 'S');
        longopts[29] = new LongOpt("timeout", LongOpt.REQUIRED_ARGUMENT, null, 'T');
        longopts[30] = new LongOpt("remoteServerPort", LongOpt.REQUIRED_ARGUMENT, null, 'W');     
        longopts[31] = new LongOpt("remoteServerIP", LongOpt.REQUIRED_ARGUMENT, null, 'X');     
        longopts[32] = new LongOpt("remoteUser", LongOpt.REQUIRED_ARGUMENT, null, 'Y');     
        longopts[33] = new LongOpt("remotePassword", LongOpt.REQUIRED_ARGUMENT, null, 'Z');
        longopts[34] = new LongOpt("privateKey", LongOpt.REQUIRED_ARGUMENT, null, 'e');
        longopts[35] = new LongOpt("passphrase", LongOpt.REQUIRED_ARGUMENT, null, 'h');
        longopts[36] = new LongOpt("publicKey", LongOpt.REQUIRED_ARGUMENT, null, 'y');
        longopts[37] = new LongOpt("proxyIPPort", LongOpt.REQUIRED_ARGUMENT, null, 'n');
        longopts[38] = new LongOpt("proxyUser", LongOpt.REQUIRED_ARGUMENT, null, 'q');
        longopts[39] = new LongOpt("proxyPassword", LongOpt.REQUIRED_ARGUMENT, null, 'u');
        longopts[40] = new LongOpt("remoteCmonStart", LongOpt.NO_ARGUMENT, null, 'Q');
        longopts[41] = new LongOpt("runCmdDwld", LongOpt.REQUIRED_ARGUMENT, null, 'U');
        longopts[42] = new LongOpt("DebugLevel", LongOpt.REQUIRED_ARGUMENT, null, 'L');
        longopts[43] = new LongOpt("monitorName", LongOpt.REQUIRED_ARGUMENT, null, 'O');
        longopts[44] = new LongOpt("showMon", LongOpt.NO_ARGUMENT, null, 'V');
        longopts[45] = new LongOpt("loadMbean", LongOpt.REQUIRED_ARGUMENT, null, 'E');
        longopts[46] = new LongOpt("UserAuth", LongOpt.REQUIRED_ARGUMENT, null, 'l');
        longopts[47] = new LongOpt("testRun", LongOpt.REQUIRED_ARGUMENT, null, 'J');
        longopts[48] = new LongOpt("cmode", LongOpt.REQUIRED_ARGUMENT, null, 'z');
        longopts[49] = new LongOpt("log", LongOpt.NO_ARGUMENT, null, 'g');
        longopts[50] = new LongOpt("debugLogging", LongOpt.NO_ARGUMENT, null, 'd');
        
        
    	// In the short option string, a letter followed by ':' takes an argument. Each long option
    	// returns the same character as its short form, so both spellings reach one case. Note
    	// that "x:" sits among the no-argument letters at the end.
    	Getopt getopt = new Getopt(className, args, "a:c:f:p:s:t:w:e:h:y:n:q:u:A:B:C:D:F:G:H:K:M:N:P:T:W:X:Y:Z:U:L:O:E:l:J:z:rbdigjkmVvx:IRSQ", longopts);
    	int c;

      // getopt returns -1 when the arguments are exhausted. Otherwise it returns the option
      // character, or '?' for an unknown option or a missing argument.
      while ((c = getopt.getopt()) != -1)
      {
	    switch (c) {
		    case 'c':
		        // A second -c reaches usage inside getAndCheckOptArg, which exits the process.
		        command = getAndCheckOptArg(commandSet, c, getopt);
		        commandSet = true;
			    break;

		    case 's':
		    	serverName = getAndCheckOptArg(serverSet, c, getopt);
		    	// "a,b" adds a and b. split keeps inner empty pieces, so "a,,b" also adds an empty
		    	// name.
		    	if(serverName.contains(",")){
		    		String[] arr = serverName.split(",");
		    		serverNameSet.addAll(Arrays.asList(arr));
		    	}else{
		    		serverNameSet.add(serverName);
		    	}
			    serverSet = true;
		        break;
	
		    case 't':    // toplogy name
		        topologyName = getAndCheckOptArg(topologySet, c, getopt);
		        topologySet = true;
			    break;
			  
		    case 'b':
			    isCommandASBG = true;
			    break;
	
		    // Sets the operation and records -Q, so its requirements can be checked after the
		    // loop.
		    case 'Q':
		    	operation = "remoteStart";
			    remoteCmonStart = 1;
			    break;		    
			    
		    case 'R':
				operation = "replace";
			    break;
			    
		    case 'p':
				upgradePath = getAndCheckOptArg(upgradeSet, c, getopt);
				upgradeSet = true;
				break;
				
			case 'e':
				remotePrivateKey = getAndCheckOptArg(privateKeySet, c, getopt);
				privateKeySet = true;
				break;
				
			case 'h':
				remotePassphrase = getAndCheckOptArg(passphraseSet, c, getopt);
				passphraseSet = true;
				break;

			case 'y':
				remotePublicKey = getAndCheckOptArg(publicKeySet, c, getopt);
				publicKeySet = true;
				break;

		    case 'F':    // ftp get file name
		        ftpFilePath = getAndCheckOptArg(uploadSet, c, getopt);
		        uploadSet = true;
		        break;

		    case 'i':
		        ignoreServer = true;
		        break;

		    case 'G':    // download file name
		        downloadFilePath = getAndCheckOptArg(downloadSet, c, getopt);
		        downloadSet = true;
		        break;

		    case 'f':    // result file path
		        downloadDestinationFilePath = getAndCheckOptArg(downloadDestSet, c, getopt);
		        downloadDestSet = true;
		        break;

		    case 'w':
		        writeInFile = getAndCheckOptArg(writeInFileSet, c, getopt);
		        writeInFileSet = true;
			    break;

		    case 'Y':
			    remoteUser = getAndCheckOptArg(remoteUserSet, c, getopt);
			    remoteUserSet = true;
			    break;

		    case 'Z':
			    remotePassword = getAndCheckOptArg(remotePasswordSet, c, getopt);
			    remotePasswordSet = true;			   
			    break;
			    
			case 'l':
				// Only the exact string "1" switches to ALLUSER; any other value leaves ROOTUSER.
				String tmp = getAndCheckOptArg(userAuthSet, c, getopt);
				if (tmp.equals("1"))
					checkUser = ALLUSER;
				userAuthSet = true;
				break;
				
			case 'A':
				cipherSuite = getAndCheckOptArg(cipherSuiteSet, c, getopt);
			    cipherSuiteSet = true;	
			    break;
			    
			case 'B':
				remoteTech = getAndCheckOptArg(remoteTechSet, c, getopt);
			    remoteTechSet = true;	
			    break;
			    
			case 'n':
				proxyIP = getAndCheckOptArg(proxyIpSet, c, getopt);
				String[] newStr = proxyIP.split(":");
				if(newStr.length > 1){
					proxyIP = newStr[0];
					proxyPort = Integer.parseInt(newStr[1]);
				}
				proxyIpSet = true;
				break;
				
			case 'q':
				proxyUsername = getAndCheckOptArg(proxyUserSet, c, getopt);
				proxyUserSet = true;	
			    break;
			    
			case 'u':
				proxyPassword = getAndCheckOptArg(proxyPasswordSet, c, getopt);
				proxyPasswordSet = true;	
			    break;
			    
		    case 'X':
			    remoteServerIP = getAndCheckOptArg(remoteServerIpSet, c, getopt);
			    remoteServerIpSet = true;
			    // -X also selects "RUN_CMD_SSH". In execute, though, a -c command is checked
			    // before operation, so "-X ... -c cmd" runs the command with the remote settings
			    // applied.
			    operation = "RUN_CMD_SSH";			    
			    break;
			    
		    case 'W':
		    	// No local catch: a non-numeric port ends parsing through the outer handler with
		    	// exit -1.
		    	remoteServerPort = Integer.parseInt(getAndCheckOptArg(remoteServerPortSet, c, getopt));
			    remoteServerPortSet = true;
			    break;
				  
		    case 'C':    // check port
		        checkPort = getAndCheckOptArg(checkPortSet, c, getopt);
		        operation = "checkPort";
		        checkPortSet = true;
			    break;			  

		    case 'v':
		    	operation = "version";
			    break;

		    case 'I':
		    	operation = "info";
			    break;

		    case 'T':    // timeout
		        try {
		          // A non-numeric value is ignored and the previous timeout kept, while -T -5
		          // becomes 100000. timeoutSet is set either way, so a second -T still counts as a
		          // duplicate.
		          timeout = Integer.parseInt(getAndCheckOptArg(timeoutSet, c, getopt));
		          if (timeout < 0)  timeout = 100000;
		        }
		        catch (NumberFormatException e) { }
		        timeoutSet = true;		        
				break;
				
		    case 'd':
		    	isLoggingEnabled = true;
			    break;

		    case 'g':
		    	cmdResultOnly = true;
			    break;

		    case 'P':    // operation for cmonPort override
		        try {
		          // cmonPortSet is set only after a successful parse. A bad value goes to usage,
		          // which exits.
		          cmonPort = Integer.parseInt(getAndCheckOptArg(cmonPortSet, c, getopt));;
		          cmonPortSet = true;
		        }
		        catch (NumberFormatException e) { usage("Invalid port: " + getopt.getOptarg()); }
		        break;

		    case 'K':    // operation for hash
		        // -K both stores the key for compareHashKey and sets the operation. With no -c,
		        // "hashkey" reaches the unsupported-operation branch in execute.
		        hashkey = getAndCheckOptArg(hashkeySet, c, getopt);
		    	operation = "hashkey";
		        hashkeySet = true;
			    break;

		    case 'M':
		        runMonitors = getAndCheckOptArg(runMonitorSet, c, getopt);
		    	operation = "run_monitor";
		        runMonitorSet = true;
			    break;

		    case 'S':
		        operation = "show";
			    break;

		    case 'r':
		        operation = "restart";
			    break;

		    case 'a':
		        dumpFile = getAndCheckOptArg(dumpFileSet, c, getopt);
		        operation = "dump_file";
		        dumpFileSet = true;
			    break;

		    case 'H':    // nc host
		        ndcServerName = getAndCheckOptArg(ndcHostSet, c, getopt);
		        ndcHostSet = true;
		        break;

		    case 'N':    // nc port
		        String portStr = getAndCheckOptArg(ndcPortSet, c, getopt);
                // An invalid NDC port ends the program through usage.
                try {
                  ndcPort = Integer.parseInt(portStr);
                }
                catch (Exception e) { usage("Invalid NDC port: " + portStr); }
		        ndcPortSet = true;
		        break;

		    case 'D':
		        destinationFilePath = getAndCheckOptArg(destSet, c, getopt);
		        destSet = true;
			    break;
			    
			case 'E':
			    mbeanConnArgs = getAndCheckOptArg(mbeanSet, c, getopt);
			    mbeanSet = true;
				break;
			
			case 'J':
				// parseInt without a local catch; bad input exits via the outer handler.
				trNum = Integer.parseInt(getAndCheckOptArg(trNumSet, c, getopt));
				trNumSet = true;
				break;
		
			case 'L':
				debugLevel = Integer.parseInt(getAndCheckOptArg(debugLevelSet, c, getopt));
				debugLevelSet = true;
			    break;
		    
			case 'O':
				monitorName = getAndCheckOptArg(monitorNameSet, c, getopt);
				monitorNameSet = true;
			    break; 
		    
		    case 'j':
		    	operation = "showJavaCore";
			    break;

		    case 'k':
		    	operation = "stop";
			    break;

		    case 'm':
		    	// -m sets command, not operation, so it runs through runCommand with the text
		    	// "show_monitors".
		    	command    = "show_monitors";
			    break;

		    case 'x':
		    	tier = getAndCheckOptArg(tierSet, c, getopt);
		    	tierSet = true;
		        break;  
		        
		    case 'V':
		    	operation = "monitors";
			    break; 
			    
			case 'U':
				runCmdDwnldFile = getAndCheckOptArg(runCmdDwnldSet, c, getopt);
				operation = "runCmdDwnldFile";
				runCmdDwnldSet = true;
				break;		        
		    
		    case 'z':
		    	// The mode is stored as given; execute passes it straight to AdminServer.
		    	boundMode = Integer.parseInt(getAndCheckOptArg(boundModeSet, c, getopt));
		    	boundModeSet = true;
				break;
				
		    // getOptopt gives the option character that Getopt rejected.
		    case '?':
		        usage("Invalid option " + (char)getopt.getOptopt()  + " option.");
		        break;

		      default:
		    }
       }
       // These checks run in order after every option is read. The first that fails calls usage,
       // which exits, so only one message is printed.
       if(!topologySet && !serverSet)
            usage("Mandatory Option <-t| --toplogy> or <-s |--server >");

	 if (uploadSet && downloadSet)
	        usage("Ftp file option <-F |--upload> or <-G |--download> Only one used at a time.");
	     
	     if (uploadSet && !destSet)
	        usage("Ftp file destination path <-D |--dest> should be given.");
	     
	     if (ndcHostSet && !ndcPortSet)
		     usage("NDC port required for NDC host:" + ndcServerName);

         if(remoteServerIpSet && !remoteUserSet)
    	     usage("Remote server <-X> given without user <-Y>");
         
         // -Q requires both a remote server and a remote user.
         if(remoteCmonStart != 0 && (!remoteServerIpSet || !remoteUserSet))
        	 usage("Remote server <-x> and user <-Y> is mandatory for remote cmon start");

         if(runCmdDwnldSet && !writeInFileSet)
    	     usage("Mandatory field requiered <-w/write_in_file> if <-U/runCmdDwnldFile> is given");
         
         // Setting a debug level makes sense only with -O naming the monitor.
         if(debugLevelSet && !monitorNameSet) 
        	 usage("Montior Name required to updated debug level");
       }
      catch(Exception e )
      {
        // Parsing errors exit with -1, unlike usage, which exits with 0.
        System.out.println("Exception = " + e);
        System.exit(-1);
      }
  }

  /*******************************************************************************************/

  private String getAndCheckOptArg(boolean flag, int achar, Getopt getopt) {

    // Rejects a repeated option before reading its value. Since usage never returns, callers get a
    // non-null string.
    if (flag) usage("Duplicate " + (char)achar + " argument.");
    String str = getopt.getOptarg();
    if (str == null) usage("Invalid argument value (" + str + ") for argument " + (char)achar);
    return str;
  }

  /*******************************************************************************************/

  private void usage(String msg)
  {
    // The caller's message is printed first, then the full help text. Every call ends the process
    // with status 0.
    String usage = msg + "\nUsage:\n nsu_server_admin <-s> [-P] <operation> <arguments>\n"
                 + "  [-s]                     : Single/Multiple Server Name/IP with comma separated.\n"
                 + "Where operation are:\n"
                 + "  [-t|--topology]          : Topology Name (Supported till 4.11 release)\n"
                 + "  [-z|--cmode (0/1/2/3)]   : connection mode\n"
                 + "        Value can be   0 -   for Inbound Mode,\n"
                 + "                       1 -   for Outbound Mode,\n"
                 + "                       2 -   for Topology Mode (yet not supported), nsu_server_admin will validate server in topology.\n"
                 + "                             If server.conf auto scaled field is 0 connect to sever as inbound .\n"
                 + "                             If server.conf auto scaled field is 2,3 connect to server as outbound.\n"
                 + "                       3 -   for Mixed Mode (Default mode).\n"
                 + "  [-J|--testRun]           : testrun number\n"
                 + "                             Note -used to provide TR Num\n"
                 + "  [-P]                     : CavAgent port\n"
                 + "  [-c|--run-cmd]           : Run command\n"
                 + "  [-b|--run-cmd-bg]        : Run command in background\n"
                 + "  [-F|--upload]            : Ftp file name.\n"
                 + "    Eg: -F my_ftp_file -D /dest/path/to/upload\n"
                 + "    Note - Make sure destination directory does not contain file name\n"
                 + "         - file will be uploaded as name my_ftp_file on given server\n"
                 + "      Eg: -F my_ftp_file -D /dest/path/to/upload/new_my_ftp_file [Wrong]\n"
                 + "  [-D|--dest]              : Ftp file destination.\n"
                 + "    Note - this operation will used with -F operation only\n"
                 + "  [-G|--download]          : Download file name.\n"
                 + "  [-f|--file]              : Download file destination.\n"
                 + "  [-d]                     : Enable debug\n"
                 + "  [-j|--show_java_core]    : Show Java Core dumps on specified server (Not For Windows).\n"
                 + "  [-p|--upgrade]           : Package tar file name (Not For Windows).\n"
                 + "  [-m|--monitors]          : Show monitors running on specified servers (Not For Windows).\n"
                 + "  [-r|--restart]           : Restart cmon on specified server.\n"
                 + "  [-S|--show]              : Show cmon.\n"
                 + "  [-k|--stop]              : stop cmon.\n"
                 + "  [-v|--version]           : Show cmon's version on specified server.\n"
                 + "  [-R|--replace]           : Replace existing file or not.\n"
                 + "  [-I|--cmon_info]         : Cmon info.\n"
                 + "  [-C|--check_port]        : Validate IP:Port\n"
                 + "  [-T|--timeout]           : Timeout in ms.\n"
                 + "  [-K|--key]               : HashKey.\n"
                 + "  [-w|--write-in-file]     : Write output in a given file.\n"
                 + "  [-H|--ndc_host]          : NDC Host to run command on server.\n"
                 + "  [-N|--ndc_port]          : NDC port to run command on server.\n"
                 + "  [-M]--run_monitor]       : Run monitor once\n"
                 + "        Note - Make sure the format is monitor:Arguments\n"
                 + "        Eg:  - -M \"mssql:-h 10.10.20.129 -U netstorm -P netstorm -A 1 -z 15 -s 25,25 -t report\"\n"
                 + "  [-a|--dump_file]         : Create a Dump File. (Only For CavWMON)\n"
                 + "       Note - Make sure the format is type:pid:destination\n"
                 + "              - type may be thread (for thread Dump) or heap (for heap Dump)\n"
                 + "              - pid is the process ID of the process for which Dump File has to be created.\n"
                 + "              - destination is the location where the dump file has to be copied.\n"
                 + "          Eg: -a thread:1234:/home/netstorm/work\n"
                 + "  [-A|--cipherSuite]       : Cipher Suite\n"
                 + "  [-B|--remoteTech]        : Remote Tech\n"
                 + "  [-X|--remoteServerIP]    : to connect remoter Server (IP)\n"
                 + "  [-W|--remoteServerPort]  : to connect remoter Server (SSH Port: default 22)\n"
                 + "  [-Y|--remoteUser]        : remote server username\n"
                 + "  [-Z|--remotePassword]    : remote server password\n"
                 + "  Example for remotely running command - \n"
                 + "      -s <CmonServerIP> -X <remoteServerIP> -W <remoteServerPort> -Y <remoteServerUsername> -Z <remoteServerPassword> -c <command>\n"
                 + "  eg. -s 127.0.0.1 -X 10.10.60.11 -Y appuser -Z appuser -c 'pwd'\n"
                 + "  [-e|--privateKey]        : Private Key (absolute Path)\n"
                 + "  [-y|--publicKey]         : Public Key (absolute Path)\n"
                 + "  [-h|--passphrase]        : Passphrase\n"
                 + "  [-n|--proxyIPPort]       : Proxy server IP:PORT   Port (default 3128)\n"
                 + "  [-x|--tier]              : Tier Name.\n"
                 + "  [-q|--proxyUser]         : Proxy Username\n"
                 + "  [-u|--proxyPassword]     : Proxy Password\n"
                 + "  [-Q|--remoteCmonStart]   : start remote cmon\n" 
                 + "  [-L|--debugLevel]        : debug level for monitor (Not For CavWMON)\n"
                 + "  [-O|--monitorName]       : Monitor name to updated debug level at runtime (Not For CavWMON)\n"
                 + "  [-V|--showMon]           : Show process based monitors running on specified servers (Not For Windows)\n"
                 + "  [-E|--loadMbean]         : JMX connection args (Make jmx connection and get Mbeans loaded file) (Not For CavWMON)\n";
    System.out.println(usage);
    System.exit(0);
  }

  /*******************************************************************************************/

  private boolean execute(StringBuffer errorMessage) {
    // retValue starts true and only ever turns false, so one failed server makes the whole run
    // report failure.
    ArrayList<ServerInfo> serversList = null;
    boolean retValue      = true;

	// An explicit -s list takes precedence. The topology is then not used to find servers, but it
	// is still passed to each AdminServer.
	if(!serverNameSet.isEmpty()){
		serversList = new ArrayList<ServerInfo>();
		for(String serverNeme: serverNameSet){
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setServerName(serverNeme);
			serverInfo.setServerDisplayName(null);
			serversList.add(serverInfo);
		}
	}else{
    	// object is created for getting server List on which command will execute
    	AdminServerHelper adminServerHepler = new AdminServerHelper(null, errorMessage);
    	
    	// get server List from TOPLOGY or SERVER list file 
    	serversList = (ArrayList)adminServerHepler.getAllServers(topologyName);
    	// With no server list the run ends at once with false, and main prints whatever
    	// errorMessage holds.
    	if(serversList == null)
    		return false;    
	}

    // Each server is handled on its own. A `continue` below skips only the rest of the current
    // server's work.
    for(ServerInfo serverInf: serversList)
    {
      serverName = serverInf.getServerName();
      serverDispName = serverInf.getServerDisplayName();
      // Every AdminServer gets the same errorMessage buffer, so messages can pile up across
      // servers.
      AdminServer as = new AdminServer(trNum, topologyName, tier, serverName, serverDispName, boundMode, ndcServerName, ndcPort, cmonPort, errorMessage, isLoggingEnabled);
      
      if(!cmdResultOnly) System.out.println("Connecting to server " + serverName + " ...");
      as.setTimeout(timeout);
      if(ignoreServer) as.setIgnoreServer(true);
      as.setCommandBackgroundStatus(isCommandASBG);
      as.setRemoteServerConfig(remoteServerIP, remoteServerPort, remoteUser, remotePassword, cipherSuite, remoteTech, remotePrivateKey, remotePublicKey, remotePassphrase, proxyIP, proxyPort, proxyUsername, proxyPassword);
      as.setRuntimeDebugLevelConfig(monitorName, debugLevel);
      // Failing to set the output file marks failure but does not skip this server's action.
      if (writeInFile != null) {
        if (as.setWriteToFile(writeInFile) == false) {
        	System.out.println("ERROR: Unable to find or create given file - " + writeInFile);
        	retValue = false;
        }
      }

      //chk for upgrador, if error skip further operation on existing server
      if(upgradePath != null)
      {
    	  String errMsg = null;
    	  // The user check happens before any upgrade attempt. A rejected user skips this server
    	  // but does not stop the loop.
    	  if (!AdminServerHelper.checkUser ()) {
    		
    		  errMsg = "ERROR: To upgrade server(s) this command must be run as 'root' or 'admin' user only. Currently being run as '"+ System.getProperty("user.name") + "'";
    		  System.out.println(errMsg);
    		  retValue = false;
    		  continue;
    	  }

        	if(!cmdResultOnly) System.out.println("Upgrading cmon on server ( " + serverName + " ) ....");
            if(as.upgradeCmon(upgradePath) == false)
            {
            	System.out.println("ERROR: cmon upgradation Failed...");
            	retValue = false;
            	continue;
            }
            else
            {
            	if(!cmdResultOnly) System.out.println("\ncmon upgraded successfully.");
            }
      }
      else if(downloadFilePath != null)    // Download file
      {
        boolean replace = false;
        // -R only sets operation to "replace". Another operation option after -R overwrites it,
        // and replace stays false.
        if("replace".equals(operation)) replace = true;
        byte rcChar = as.downloadFile(downloadFilePath, downloadDestinationFilePath, replace);

        // downloadFile returns a byte code. FAILED and EXIST are errors; any other value is
        // reported as success.
        if(rcChar == FAILED)
        {
          System.out.println("ERROR: File \"" + downloadFilePath + "\" not downloaded successfully.");
	      retValue = false;
          continue;
        }
        else if(rcChar == EXIST)
        {
	      // Only the file-name part of the path is shown in the "already exist" message.
	      File downloadFile = new File(downloadFilePath);;
	      System.out.println("ERROR: File \"" + downloadFile.getName() + "\" already exist on given path.");
	      retValue = false;
	      continue;
        }
        else
        {
	      if(!cmdResultOnly)
	        System.out.println("\nFile \"" + downloadFilePath + "\" downloaded successfully.");
        }
      }
      else if(mbeanConnArgs != null)
      {
    	  // The -f path serves as the destination for the loaded MBean data.
    	  if(!as.loadMBean(mbeanConnArgs, downloadDestinationFilePath))
    	  {
    		  System.out.println("ERROR: Unable to load Mbeans.");
    		  retValue = false;
    	      continue;
    	  }
    	  if(!cmdResultOnly)
    	    System.out.println("\nMBeans loaded successfully.");
      }
      else if(ftpFilePath != null && remoteServerIP != null)
      {
    	  if(!as.uploadSftpFile(ftpFilePath, destinationFilePath)) 
          {
            System.out.println("ERROR: File \"" + ftpFilePath + "\" not uploded successfully.");
            retValue = false;
            continue;
          }
          else
          {
        	if(!cmdResultOnly)
        	  System.out.println("\nFile \"" + ftpFilePath + "\" uploaded successfully.");
          }
      }
      else if(ftpFilePath != null)
      {
    	  if(!as.uploadFile(ftpFilePath, destinationFilePath))
          {
            System.out.println("ERROR: File \"" + ftpFilePath + "\" not uploded successfully.");
            retValue = false;
            continue;
          }
          else
          {
        	if(!cmdResultOnly)
        	  System.out.println("\nFile \"" + ftpFilePath + "\" uploaded successfully.");
          }
	  }
	  else if(!monitorName.equals("NA")) //for update monitor debug level
	  {
		  // Autoflushing wrapper over stdout. It is not closed, so System.out stays open for later
		  // servers.
		  PrintStream ps = new PrintStream(System.out, true);
		  if(!as.updateMoniorDebugLevel(ps))
		  {
			  ps.println();
			  retValue = false;
		      continue;
		  }

	  }
	  else if (command != null)
	  {
		  PrintStream ps = null;
		  try
		  {
		    // Append mode, so output for several servers accumulates in one file in processing
		    // order.
		    if (writeInFile != null)  ps = new PrintStream(new FileOutputStream(writeInFile, true), true);
		    else                      ps = new PrintStream(System.out, true);

		    // Any command containing this text must come with a -K key that compareHashKey
		    // accepts.
		    if (command.contains("nsu_instance_control"))
		    {
		
		      // We require hash key for above command
		      if (hashkey == null)
		      {
		    	System.out.println("ERROR: This is IRM supported command. This command only be run through Instance Recycle Manager. For specified command you have to pass HashKey with -K option which is generated by IRM.");
		    	retValue = false;
		        continue;
		      }
		      if(!compareHashKey()) 
		      {
		    	retValue = false;
			    continue;
		      }
		    }
		    // On failure a blank line is printed after the command's output, and the server counts
		    // as failed.
		    if(!as.runCommand(command, ps))
		    {
		      ps.println();
		      retValue= false;
		      continue;
		    }
		    if (writeInFile != null && ps != null)
		    {
		      // Nulling ps after closing lets the finally block skip a second close.
		      ps.close();  ps = null;
		    }
		  }
		  catch (Exception ex)
		  {
			  System.out.println("ERROR: " + ex);
			  retValue = false;
			  continue;
		  }
		  finally
		  {
			  // Also closes the file on the continue and exception paths; stdout wrappers are left
			  // open.
			  if (writeInFile != null && ps != null) ps.close();
		  }
	  }
	  else if (operation != null)
	  {
		  PrintStream ps = null;
		  try
		  {
		    // Same output choice as in the command branch: append to the -w file, or write to
		    // stdout.
		    if (writeInFile != null)  ps = new PrintStream(new FileOutputStream(writeInFile, true), true);
		    else                      ps = new PrintStream(System.out, true);

		    if(operation.equals("info"))
		    {
		      if(!as.getCmonInfo(ps)) 
		      {
		        ps.println();
		        retValue= false;
		        continue;
		      }
		    }
		    else if(operation.equals("version"))
		    {
		      if(!as.getCmonVersion(ps)) 
		      {
		        ps.println();
		        retValue= false;
		        continue;
		      }
		    }
		    else if(operation.equals("show"))
		    {
		      if(!as.getCmonStatus(ps)) 
		      {
		        ps.println();
		        retValue= false;
		        continue;
		      }
		    }
		    else if(operation.equals("restart"))
		    {
		    	String errMsg = null;
		    	// Restart requires the same user check as upgrade; the rejection is written to ps.
		    	if (!AdminServerHelper.checkUser ()) {
		    		
		    		errMsg = "ERROR: To upgrade server(s) this command must be run as 'root' or 'admin' user only. Currently being run as '"+ System.getProperty("user.name") + "'";
		    		ps.println(errMsg);
		    		retValue = false;
		    		continue;
		    	}
		    	
		    	if(!cmdResultOnly)
		    	  ps.println("Restarting cmon on server " + serverName + " .... \n");
	    		if(!as.restartCmon(ps)) 
	    		{
	    			ps.println();
	    			retValue= false;
	    			continue;
	    		}
		    	if(!cmdResultOnly)
		    	  ps.println("\ncmon restarted successfully on server ('" + serverName + "')");
		    } 
		    else if(operation.equals("checkPort"))
		    {
		    	if(!cmdResultOnly)
			    	  ps.println("Checking given " + checkPort + " .... \n");
			    
		    	try{
			    	String[] tempList;
					
			    	tempList = checkPort.split(":");
					if(tempList.length <2)
					{
						ps.println("\nError: Invalid IP:Port given'"+checkPort+"'");
		    			retValue= false;
		    			continue;
					}
				    
					int temp = Integer.parseInt(tempList[1]);
					if(temp <1 || temp > 65535)
					{
						ps.println("\nError: Invalid Port Range :'"+temp+"'");
		    			retValue= false;
		    			continue;
					}
					
				} catch (Exception e)
				{
					ps.println("\nError: Invalid IP:Port:'"+checkPort+"'");
	    			retValue= false;
	    			continue;
				}
		    	
	    		if(!as.checkPort(checkPort, ps)) 
	    		{
	    			ps.println();
	    			retValue= false;
	    			continue;
	    		}
		    } 
		    else if(operation.equals("dump_file"))
		    {
		    	try {
		    		// "thread:1234:/home/x" splits into three parts and passes. Only two
		    		// colon-separated parts are required here.
		    		if(dumpFile.split(":").length <2)
		    		{
		    			ps.println("\nError: Invalid type:pid, Given -'"+dumpFile+"'");
		    			retValue= false;
		    			continue;
		    		}
					
				} catch (Exception e)
				{
					ps.println("\nError: Invalid dumpType:pid '"+dumpFile+"'");
	    			retValue= false;
	    			continue;
				}
		    	
	    		if(!as.winThreadOrHeapDump(dumpFile, ps)) 
	    		{
	    			ps.println();
	    			retValue= false;
	    			continue;
	    		}
		    } 
		    else if(operation.equalsIgnoreCase("run_monitor"))
		    {
		    	try {
		    		// The value must contain a colon, as in "mssql:-h host". A newline is appended
		    		// before it is sent.
		    		if(runMonitors.split(":").length <2)
		    		{
		    			ps.println("\nError: Invalid Format - monitor: \"arguments\", Given - '"+runMonitors+"'");
		    			retValue= false;
		    			continue;
		    		}
					
				} catch (Exception e)
				{
					ps.println("\nError: Invalid Format -monitor: \"arguments\", Given - '"+runMonitors+"'");
	    			retValue= false;
	    			continue;
				}
		    	
	    		if(!as.winRunMonitors(runMonitors + "\n", ps)) 
	    		{
	    			ps.println();
	    			retValue= false;
	    			continue;
	    		}
		    }
	        else if(runCmdDwnldFile != null)//This field will be used when we have to download server side command output
	        {
			  try 
			  {
		          // On success, continue skips to the next server. The finally block first closes
		          // ps, even when it wraps stdout.
		          if(as.runCmdDownloadFile(runCmdDwnldFile, writeInFile, ps, true))
		            continue;
			      ps.println();
			      retValue= false;
				  System.out.println("Command [" + runCmdDwnldFile + "] not executed successfully.");
			  } 
			  catch (Exception ex)
			  {
				retValue= false;
				System.out.println("Command [" + runCmdDwnldFile + "] not executed successfully.");
			  }
			  finally
			  {
			    // Setting ps to null makes the close checks at the end of the outer try skip this
			    // stream.
			    if (ps != null) { ps.close(); ps = null; }
			  }
	    	 
	    	}
			else if(operation.equals("showJavaCore")) 
		    {
		    	if(!cmdResultOnly)
		    	  ps.println("Showing heap dump .... \n");
			    if(!as.showJavaHeap(ps)) 
			    {
			        ps.println();
			        retValue= false;
			        continue;
			    }
		    } 
		    else if(operation.equals("monitors")) 
		    {
		    	if(!cmdResultOnly)
		    	  ps.println("Showing all running monitors .. \n");
			    if(!as.showRunningMonitors(ps)) 
			    {
			        ps.println();
			        retValue= false;
			        continue;
			    }
		    } 
	      else if (operation.equals("remoteStart"))
	      {
			    if(!as.startRemoteCmon(ps)) 
			    {
			        ps.println();
			        retValue= false;
			        continue;
			    }
	      }
		    else {
		      ps.println("ERROR: (" + operation + ") currently not enabled.");
		      retValue= false;
		      continue;
		    }

		    if (writeInFile != null && ps != null)
		    {
		      ps.close();  ps = null;
		    }
		  }
		  catch (Exception ex)
		  {
			  // Any exception marks this server as failed without printing anything.
			  retValue= false;
			  continue;
		  }
		  finally
		  {
			  if (writeInFile != null && ps != null) ps.close();
		  }
	  }
	  else 
		usage("Provide argument as given in usage.");
  }
    
    return retValue;
  }

  /*******************************************************************************************/
  /**
  * Returns the hex MD5 digest of the salted input, or "NA" on failure.
  */
  private String getMD5CheckSum(String md5stringAA)
  {
	try
	{
      MessageDigest md5 = MessageDigest.getInstance("MD5");
	  md5.reset();
   	  byte[] md5bytes =   md5.digest(("SALT_PLACEHOLDER" + md5stringAA).getBytes());
	  StringBuffer hexString = new StringBuffer();
      for (int i=0; i < md5bytes.length; i++)
      {
    	String s =  Integer.toHexString(0xFF & md5bytes[i]);
    	// Pads single-digit bytes: 0x0a gives "a", which becomes "0a", so every byte takes two
    	// characters.
    	if (s.length() == 1)
    	  hexString.append('0');
    	hexString.append(s);
      }
	  return(hexString.toString());
  	} catch (Exception e) { return("NA"); }
  }
  
  /*******************************************************************************************/
  
  private boolean compareHashKey()
  {
    try
    {
      Calendar calendar  = Calendar.getInstance();
      // The 12-digit yyyyMMddHHmm form changes once a minute. A key made in minute N therefore
      // matches until the end of minute N+1.
      DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
      String md5String;

      md5String = sdf.format(calendar.getTime());
      String originalhashpwd = getMD5CheckSum(md5String); // hash of <currdate>
  
	  if (hashkey.equals(originalhashpwd))
	    return true;
      
	  // now check for previous minut
	  calendar.add(Calendar.MINUTE, -1);
	  md5String = sdf.format(calendar.getTime());

	  originalhashpwd = getMD5CheckSum(md5String);
	  
	  if (hashkey.equals(originalhashpwd))
		return true;
	  
	  // Exceptions return false without a message; a plain mismatch prints this line.
	  System.out.println("ERROR: Hash key not matched exiting the program.");
	  return false;
    }
    catch (Exception e) { return false; }
  }
  /********************* Main ******************************************/

  public static void main(String [] args)
  {
    AdminServerExecutor ase = new AdminServerExecutor();
    // Exits directly on bad options, so execute runs only with validated fields.
    ase.parseOption(args);  // parse input options
    StringBuffer errorMessage = new StringBuffer("");
    // On failure, the accumulated errorMessage is printed and the process exits with -1. On
    // success, a non-empty errorMessage is still printed.
    if(!ase.execute(errorMessage))
    {
      System.out.println(errorMessage.toString());
      System.exit(-1);
    }
    else
    {
      if(!errorMessage.toString().equals(""))
        System.out.println(errorMessage.toString());

      // The final confirmation appears only when -w was given and -g did not ask for results
      // alone.
      if(ase.writeInFile != null && !ase.cmdResultOnly)
        System.out.println("File  (" + ase.writeInFile + ") COMMAND_FILE downloaded successfully.");
    }
  }
}
