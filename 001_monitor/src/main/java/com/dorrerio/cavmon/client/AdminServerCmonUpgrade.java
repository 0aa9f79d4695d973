/*
 * Pushes the cmon installer, and for an upgrade the package, to a server over an open agent
 * session, then runs the installer there. upgradeCmon chains ftpCmonAndUpgradeFile and
 * runUpgradeCommand with &&, so the remote command runs only after every transfer and the chmod
 * have succeeded. Passing isRestart true skips the package and selects the restart flag. Each step
 * uses the same stream pair, one request and its replies at a time. On failure the reason goes to
 * the shared message buffer and false is returned.
 */
package com.dorrerio.cavmon.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Upgrades or restarts cmon over a started session: sends the installer (nsu_cmon_upgrade) to
 * <cmon home>/bin and, for an upgrade, the package to <cmon home>, makes the installer executable,
 * then runs it there ("-H <cmon home> -u <package>" to upgrade, "-H <cmon home> -r" to restart).
 */
public class AdminServerCmonUpgrade
{
  private final static String className = "AdminServerCmonUpgrade";
  private AdminServerHelper adminServerHelper;
  private String upgradeFile;
  private String cavMonHome;
  private String server;
  private AdminServerLog log;
  private StringBuffer outMsg;
  private String ndcHost;

  public AdminServerCmonUpgrade(AdminServerHelper adminServerHelper, String upgradeFile, String cavMonHome, String server, AdminServerLog log, StringBuffer outMsg, String ndcHost)
  {
    this.adminServerHelper = adminServerHelper;
    this.upgradeFile = upgradeFile;
    this.cavMonHome = cavMonHome;
    this.server = server;
    this.log = log;
    this.outMsg = outMsg;
    this.ndcHost = ndcHost;
  }

  public boolean upgradeCmon(String cmonInstaller, DataOutputStream dout, DataInputStream din)
  {
    log.debugLog(className, "upgradeCmon", "", "", "Upgrading cmon on server " + server + " with package " + upgradeFile);
    return ftpCmonAndUpgradeFile(cmonInstaller, dout, din, false) && runUpgradeCommand(dout, din, server, false);
  }

  /** Sends the installer (and the package unless restarting) and makes the installer executable. */
  public boolean ftpCmonAndUpgradeFile(String cmonInstaller, DataOutputStream dout, DataInputStream din, boolean isRestart)
  {
    // Checked locally before anything is sent, so a missing installer leaves the server untouched.
    if(!new File(cmonInstaller).isFile())
    {
      outMsg.append("ERROR: cmon installer (" + cmonInstaller + ") not found.");
      log.errorLog(className, "ftpCmonAndUpgradeFile", "", "", "cmon installer (" + cmonInstaller + ") not found.");
      return false;
    }
    if(!ftpFile(cmonInstaller, getRemoteInstaller(), dout, din))
      return false;
    // Skipped on restart, because the restart command names no package.
    if(!isRestart && !ftpFile(upgradeFile, getRemotePackage(), dout, din))
      return false;
    // Runs after both transfers, so the file made executable is the installer just sent.
    return runCmd("chmod +x " + getRemoteInstaller(), dout, din);
  }

  public boolean runUpgradeCommand(DataOutputStream dout, DataInputStream din, String server, boolean isRestart)
  {
    // With cavMonHome /opt/cmon and package x/cmon_9.9.9.tar, this gives
    // /opt/cmon/bin/nsu_cmon_upgrade -H /opt/cmon -u /opt/cmon/cmon_9.9.9.tar, or ending in -H
    // /opt/cmon -r on restart.
    String cmd = getRemoteInstaller() + " -H " + cavMonHome + (isRestart ? " -r" : " -u " + getRemotePackage());
    log.debugLog(className, "runUpgradeCommand", "", "", "Running on server " + server + " - " + cmd);
    return runCmd(cmd, dout, din);
  }

  private String getRemoteInstaller()
  {
    return cavMonHome + "/bin/nsu_cmon_upgrade";
  }

  private String getRemotePackage()
  {
    // Only the local file name is kept, so the package lands directly in the cmon home whatever
    // its local directory.
    return cavMonHome + "/" + new File(upgradeFile).getName();
  }

  // FTPFile:<path>:<size>[;binary=<size> through the NDC], FTP_FILE_CREATED, the bytes, then the success line.
  private boolean ftpFile(String localFile, String remotePath, DataOutputStream dout, DataInputStream din)
  {
    try
    {
      File file = new File(localFile);
      long size = file.length();
      // Colons in the path become %3A because ':' separates the request's fields. The size tells
      // the agent how many raw bytes follow its acknowledgement.
      String request = "FTPFile:" + remotePath.replace(":", "%3A") + ":" + size + (ndcHost != null ? ";binary=" + size : "") + "\n";
      if(!adminServerHelper.sendMessage(dout, request))
        return false;
      if(!adminServerHelper.readMessage(din, "FTP_FILE_CREATED", "Acknowlege Message is not received from server for file creation."))
        return false;
      Files.copy(file.toPath(), dout);
      dout.flush();
      return adminServerHelper.readMessage(din, "Command executed successfully", "File (" + localFile + ") is transfered to server (" + server + "), but success message not received.");
    }
    catch(Exception ex)
    {
      outMsg.append("ERROR: Exception in sending file (" + localFile + ") to server (" + server + "). " + ex.getMessage());
      log.stackTraceLog(className, "ftpFile", "", "", "Caught exception in sending file " + localFile + " - ", ex);
      return false;
    }
  }

  // RUN_CMD:<program>:<arguments>, then the output lines up to the success or error line.
  @SuppressWarnings("deprecation")
  private boolean runCmd(String cmd, DataOutputStream dout, DataInputStream din)
  {
    try
    {
      // Colons are escaped first and only then is the first space turned into ':', so that
      // inserted colon is the single separator between program and arguments. For example, chmod
      // +x /opt/cmon/bin/nsu_cmon_upgrade is sent as RUN_CMD:chmod:+x
      // /opt/cmon/bin/nsu_cmon_upgrade.
      if(!adminServerHelper.sendMessage(dout, "RUN_CMD:" + cmd.replace(":", "%3A").replaceFirst(" ", ":") + "\n"))
        return false;
      StringBuilder output = new StringBuilder();
      String line;
      // Output lines are collected until the success line, which returns true. An error line or
      // end of stream both fall through to the failure report, which carries the output gathered
      // so far.
      while((line = din.readLine()) != null)
      {
        if(line.contains("Command executed successfully"))
        {
          log.debugLog(className, "runCmd", "", "", "Command (" + cmd + ") executed successfully. Output - " + output);
          return true;
        }
        if(line.contains("Error: Command execution error"))
          break;
        output.append(line).append("\n");
      }
      outMsg.append("ERROR: Command (" + cmd + ") failed on server (" + server + "). " + output);
      log.errorLog(className, "runCmd", "", "", "Command (" + cmd + ") failed on server (" + server + "). Output - " + output);
      return false;
    }
    catch(Exception ex)
    {
      outMsg.append("ERROR: Exception in running command (" + cmd + ") on server (" + server + "). " + ex.getMessage());
      log.stackTraceLog(className, "runCmd", "", "", "Caught exception in running command " + cmd + " - ", ex);
      return false;
    }
  }
}
