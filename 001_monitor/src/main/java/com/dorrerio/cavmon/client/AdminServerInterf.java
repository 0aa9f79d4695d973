package com.dorrerio.cavmon.client;

import java.io.PrintStream;

/**
 * Client of the monitoring agent (cmon) on one server: runs commands there, moves files to and
 * from it, and reads or changes the agent's state. Errors go to the message buffer given to the
 * implementation; command output goes to the given stream.
 */
public interface AdminServerInterf
{
  @Deprecated
  void setIgnoreServer(boolean isIgnoreServer);

  void setLoggingEnable(boolean isLoggingEnabled);

  /** Socket read timeout in milliseconds; values of 0 or less keep the current one. */
  void setTimeout(int timeout);

  boolean upgradeCmon(String upgradeFile);

  boolean restartCmon(PrintStream printStream);

  boolean getCmonInfo(PrintStream printStream);

  boolean checkPort(String port, PrintStream printStream);

  boolean getCmonStatus(PrintStream printStream);

  boolean getCmonVersion(PrintStream printStream);

  boolean showJavaHeap(PrintStream printStream);

  boolean showRunningMonitors(PrintStream printStream);

  boolean runCommand(String command, PrintStream printStream);

  boolean setWriteToFile(String destPath);

  boolean runCmdDownloadFile(String cmd, String destPath, PrintStream printStream, boolean toOverride);

  boolean delDumpFile(String filename);

  /** 0 when downloaded, -1 on failure, -2 when the destination file already exists. */
  byte downloadFile(String srcFile, String destPath, boolean isOverride);

  boolean uploadSftpFile(String localFile, String remotePath);

  boolean uploadFile(String localFile, String remotePath);

  void setRemoteServerConfig(String remoteServerIP, int remoteServerPort, String remoteUser, String remotePassword, String cipherSuite, String remoteTech, String remotePrivateKey, String remotePublicKey, String remotePassphrase, String proxyIP, int proxyPort, String proxyUsername, String proxyPassword);
}
