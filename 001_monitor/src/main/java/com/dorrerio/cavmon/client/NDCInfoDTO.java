/*
 * Carries the inputs and results of one agent-connection settings query. Callers set the fields
 * that become command-line flags. AdminServerUtility then overwrites them from the program's
 * output and records failure in isSuccess and errMsg, and getCmdArgs renders the same flags as one
 * string.
 */
package com.dorrerio.cavmon.client;

public class NDCInfoDTO
{
  private String myHost;
  /**
   * A value of -1 in testRun, ndcPort or autoScale means unset. Only ndcPort and autoScale are
   * then omitted from getCmdArgs, while testRun is always emitted.
   */
  private int testRun = -1;
  private String topolgy;
  private String tier;
  private String server;
  private String serverIp;
  /**
   * cMode starts at AdminServer.DEFAULT_BOUND_MODE and is always emitted as --cmode.
   */
  private int cMode = AdminServer.DEFAULT_BOUND_MODE;
  private String ndcIp;
  private int ndcPort = -1;
  private int debugLevel = 0;
  private long createTimeStamp;
  private String createdBy;
  private int autoScale = -1;
  /**
   * Starts true; callers clear it when the settings query fails.
   */
  private boolean isSuccess = true;
  /**
   * Callers append to this builder through getErrMsg rather than replacing it, so messages build
   * up on the same instance.
   */
  private StringBuilder errMsg = new StringBuilder();

  public String getMyHost()
  {
    return myHost;
  }

  public void setMyHost(String myHost)
  {
    this.myHost = myHost;
  }

  public int getTestRun()
  {
    return testRun;
  }

  public void setTestRun(int testRun)
  {
    this.testRun = testRun;
  }

  public String getTopolgy()
  {
    return topolgy;
  }

  public void setTopolgy(String topolgy)
  {
    this.topolgy = topolgy;
  }

  public String getTier()
  {
    return tier;
  }

  public void setTier(String tier)
  {
    this.tier = tier;
  }

  public String getServer()
  {
    return server;
  }

  public void setServer(String server)
  {
    this.server = server;
  }

  public String getServerIp()
  {
    return serverIp;
  }

  public void setServerIp(String serverIp)
  {
    this.serverIp = serverIp;
  }

  public int getcMode()
  {
    return cMode;
  }

  public void setcMode(int cMode)
  {
    this.cMode = cMode;
  }

  public String getNdcIp()
  {
    return ndcIp;
  }

  public void setNdcIp(String ndcIp)
  {
    this.ndcIp = ndcIp;
  }

  public int getNdcPort()
  {
    return ndcPort;
  }

  public void setNdcPort(int ndcPort)
  {
    this.ndcPort = ndcPort;
  }

  public int getDebugLevel()
  {
    return debugLevel;
  }

  public void setDebugLevel(int debugLevel)
  {
    this.debugLevel = debugLevel;
  }

  public String getCreatedBy()
  {
    return createdBy;
  }

  public void setCreatedBy(String createdBy)
  {
    this.createdBy = createdBy;
  }

  public boolean isSuccess()
  {
    return isSuccess;
  }

  public void setSuccess(boolean isSuccess)
  {
    this.isSuccess = isSuccess;
  }

  public StringBuilder getErrMsg()
  {
    return errMsg;
  }

  public void setErrMsg(StringBuilder errMsg)
  {
    this.errMsg = errMsg;
  }
  
  public long getCreateTimeStamp()
  {
    return createTimeStamp;
  }

  public void setCreateTimeStamp(long createTimeStamp)
  {
    this.createTimeStamp = createTimeStamp;
  }

  public int getAutoScale()
  {
    return autoScale;
  }

  public void setAutoScale(int autoScale)
  {
    this.autoScale = autoScale;
  }

  /**
   * Each flag starts with a space, so the result can be appended directly to a command path. With
   * testRun 1234, cMode 2, ndcPort 7891 and the rest unset, it returns " --test_run 1234 --cmode 2
   * --ndc_port 7891 --debug 0".
   */
  public String getCmdArgs()
  {
    StringBuilder result = new StringBuilder();

    result.append(" --test_run ");
    result.append(testRun);

    if (topolgy != null)
    {
      result.append(" --topology ");
      result.append(topolgy);
    }

    if (tier != null)
    {
      result.append(" --tier ");
      result.append(tier);
    }

    if (server != null)
    {
      result.append(" --server ");
      result.append(server);
    }

    if (serverIp != null)
    {
      result.append(" --server_ip ");
      result.append(serverIp);
    }

    result.append(" --cmode ");
    result.append(cMode);

    if (ndcIp != null)
    {
      result.append(" --ndc_ip ");
      result.append(ndcIp);
    }

    if (ndcPort != -1)
    {
      result.append(" --ndc_port ");
      result.append(ndcPort);
    }
    
    if (autoScale != -1)
    {
      result.append(" --flags ");
      result.append(autoScale);
    }

    result.append(" --debug ");
    result.append(debugLevel);

    return result.toString();
  }
}
