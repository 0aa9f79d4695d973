/*
 * Runs a configured script once per alert event, either on the servers the event's metrics point
 * to or on the local machine. call() loads the mail/SMS configuration into shared state. For each
 * event it then builds a shell command line of single-quoted arguments: metric names, tags,
 * severity, value, st, message and, when the action has an email, mail settings. The command is
 * URL-encoded and decoded again just before it runs. With run-on-server set, target IPs come from
 * a topology lookup per subject matched by its Tier and Server tags, and ServerUtils runs the
 * command; otherwise it runs through /bin/sh, waiting up to 30 seconds on a worker thread.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.EventUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.mail.config.dto.MailSMSConfigResponse;
import com.dorrerio.alert.mail.config.service.MailSMSConfigServiceImpl;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.common.dto.TopologyServerResponseDTO;
import com.dorrerio.topology.bean.ServerDTO;

import java.io.DataInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import pac1.Bean.ServerCMD;
import pac1.Bean.ServerUtils;

/**
 * Prototype scope gives each action run its own instance, so the events, action and mail
 * configuration fields belong to one run; setEvent, setAction and setActionName must be called
 * before call().
 */
@Component
@Scope("prototype")
public class ScriptRunner implements ActionProvider
{
    private static final Logger logger = LogManager.getLogger(ScriptRunner.class);

    /**
     * One command is built and dispatched per event in this list.
     */
    private List<ActiveEvent> events;
    private ActionType action;
    private String actionName;
    @Autowired
    private MailSMSConfigServiceImpl mailSMSConfigServiceImpl;
    /**
     * Filled at the start of each call(); if loading fails it stays null on a fresh instance, so
     * no mail arguments are added and hidePwd masks nothing.
     */
    private MailSMSConfigResponse mailSmsConfigRes;

    /**
     * Returns null; results go only to the logs and the action history. A failure for one event is
     * caught inside startScriptRunnerJob, so the remaining events still run.
     */
    @Override
    public String call() throws Exception
    {
        logger.debug("going to take Snapshot for - {}", events);

        actionStarted();
        
        try
        {
          mailSmsConfigRes = mailSMSConfigServiceImpl.getConfiguration();
        }
        catch (Exception e)
        {
          logger.error("Exception in getting mail sms configuration: {}", e);
        }

        for (ActiveEvent activeEvent : events)
        {
            startScriptRunnerJob(activeEvent);
        }


        actionCompleted();
        return null;
    }

    /**
     * Builds the command for one event and sends it to the remote or local path; any exception is
     * logged and swallowed so call() moves on to the next event.
     */
    private void startScriptRunnerJob(ActiveEvent activeEvent)
    {
        try
        {
            String strCmd = getCommand(activeEvent);
            logger.debug("Going to execute command : {}", hidePwd(strCmd));

            // getCommand returns null only when encoding fails, and nothing is run then.
            if (strCmd == null)
                return;
            
            if (action.getCommand().isRunOnServer())
            {
              // ServerCMD gets a temp folder under the work path, created here if it is missing.
              String outPutPath = CommonUtility.getWorkPath() + "/temp";

              File directory = new File(outPutPath);
              if (!directory.exists())
              {
                directory.mkdirs();
              }

              // The plain shell text, decoded back from its URL-encoded form, is what the servers
              // receive.
              ServerCMD serverCMD = new ServerCMD(outPutPath, URLDecoder.decode(strCmd, StandardCharsets.UTF_8), 180000, System.currentTimeMillis());

              // need to get Tier level Config server IP
              Set<String> alertServerSet = new LinkedHashSet<String>();

              // For every subject of every metric, the servers of the subject's Tier within the
              // event's tr are fetched, and only the one whose sName equals the subject's Server
              // tag is kept. The LinkedHashSet drops an IP seen twice when several subjects point
              // at the same server and keeps first-seen order.
              if (activeEvent.getMetrics() != null)
              {
                for (Metric metric : activeEvent.getMetrics())
                {
                  if (metric.getSubject() != null)
                  {
                    for (Subject subject : metric.getSubject())
                    {
                      String tierName = ActionUtils.getTagValue(subject.getTags(), "Tier");
                      String displayServerName = ActionUtils.getTagValue(subject.getTags(), "Server");
                      Map<String, String> req = new HashMap<String, String>();
                      req.put("tier", tierName);
                      req.put("tr", Integer.toString(activeEvent.getTr()));

                      // One topology request is made per subject, even when several subjects share
                      // a tier.
                      TopologyServerResponseDTO response = getTopologyServerResponse(req);
                      // A failed lookup only skips this subject; the other subjects still add
                      // their servers.
                      if (response.isStatus() && response.getData() != null)
                      {
                        Iterator<ServerDTO> topologyServerItr = response.getData().iterator();
                        while (topologyServerItr.hasNext())
                        {
                          ServerDTO serverInfo = topologyServerItr.next();
                          if (serverInfo.getsName().equals(displayServerName))
                            alertServerSet.add(serverInfo.getServerIP());
                        }
                      }
                      else
                        logger.error("Server IP for server - {} is not available", tierName);
                    }
                  }
                }
              }

              // The two vectors are parallel: the buffer at index i belongs to the server at index
              // i.
              Vector<String> serverList = new Vector<String>();
              Vector<StringBuffer> bufferList = new Vector<StringBuffer>();

              logger.debug("alertServerSet: {}", alertServerSet);
              Iterator<String> alertServerItr = alertServerSet.iterator();
              while (alertServerItr.hasNext())
              {
                String serverName = alertServerItr.next();
                // Null IPs from the topology data are skipped so they never reach the server list.
                if (serverName == null)
                {
                  logger.debug("serverName is null so continuing");
                  continue;
                }
                serverList.add(serverName);
                bufferList.add(new StringBuffer());
              }

              // When no server matched, the command is not run anywhere, not even locally.
              if (serverList.size() == 0)
              {
                logger.debug("Server List is blank so returning");
                return;
              }

              boolean cmdOutput = ServerUtils.getInstance().runNsuServerCommand(serverList, bufferList, serverCMD);
              logger.info("Total servers: {}, total buffer: {}, Execute on servers: {}, cmdOutput: {}", serverList.size(), bufferList.size(), serverList, cmdOutput);

              serverList.clear();
              bufferList.clear();
            }
            else
            {
              // need to run it on localhost
              fireToRunCommand(strCmd);
            }

        }
        catch (Exception e)
        {
            logger.error("Exception e: ", e);
        }
    }

    /**
     * CommonUtility starts the getServers request on its own thread and stores the FutureTask in
     * slot 0 of the one-element array. get() then blocks until the response text is ready, and the
     * text is mapped onto a TopologyServerResponseDTO.
     */
    private TopologyServerResponseDTO getTopologyServerResponse(Map<String, String> serverRequestDTO)
    {
      FutureTask[] task = new FutureTask[1];
      CommonUtility commonUtility = new CommonUtility();
      commonUtility.createThreadForAnyRequest(serverRequestDTO, commonUtility.createApiLinkToConnectNDE("monitor", "topology", "getServers"), task, 0);
      TopologyServerResponseDTO reportRes = new TopologyServerResponseDTO();
      try
      {
        reportRes = commonUtility.mapJSONToObject(reportRes, task[0].get().toString());
      }
      catch (InterruptedException | ExecutionException e)
      {
        logger.error("Exception comes during Topology Server ResponseDTO parsing: ", e);
        // Status false makes the caller log the tier as unavailable instead of reading its data.
        reportRes.setStatus(false);
      }
      logger.trace("topology servers: {}", reportRes);
      return reportRes;
    }

    /**
     * URL-encodes the built command as UTF-8, so spaces become + and single quotes become %27.
     * Both run paths decode it before execution. Returns null only if encoding throws.
     */
    private String getCommand(ActiveEvent activeEvent)
    {
        try
        {
            // URLEncoded command is sent and then decoded before execution.
            return URLEncoder.encode(formatRunScriptCommandForAlert(activeEvent).toString(), StandardCharsets.UTF_8.toString());
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the script command with its single-quoted arguments for the alert.
     *
     * @param activeEvent event whose details are passed to the script
     * @return the command line
     */
    private StringBuilder formatRunScriptCommandForAlert(ActiveEvent activeEvent)
    {
        StringBuilder mailInfo = new StringBuilder();
        StringBuilder strCmdBuilder = new StringBuilder();
        // Each argument is closed and the next one opened with this separator, so the builder sits
        // inside an open quote until the final argument is closed.
        String fieldEndStart = "' '";

      // Mail settings are added only when the action has an email section and the configuration
      // loaded. They become the last five arguments: host, port, secure connection, password and
      // recipients.
      if (action != null && action.getEmail() != null && mailSmsConfigRes != null && mailSmsConfigRes.getConfig() != null)
      {
        if (mailSmsConfigRes.getConfig().getHost() != null)
          mailInfo.append(quoteArg(mailSmsConfigRes.getConfig().getHost())).append(fieldEndStart).append(quoteArg(mailSmsConfigRes.getConfig().getPort())).append(fieldEndStart);
        else
          mailInfo.append("NA").append(fieldEndStart).append("NA").append(fieldEndStart);

        // A value equal to NA is written as NA directly; any other value goes through quoteArg.
        if (!mailSmsConfigRes.getConfig().getSecConn().equals("NA"))
        {
          mailInfo.append(quoteArg(mailSmsConfigRes.getConfig().getSecConn())).append(fieldEndStart);
        }
        else
          mailInfo.append("NA").append(fieldEndStart);

        if (!mailSmsConfigRes.getConfig().getPwd().equals("NA"))
        {
          mailInfo.append(quoteArg(mailSmsConfigRes.getConfig().getPwd())).append(fieldEndStart);
        }
        else
          mailInfo.append("NA").append(fieldEndStart);

        if (!mailSmsConfigRes.getConfig().getSendTo().equals("NA"))
        {
          mailInfo.append(quoteArg(mailSmsConfigRes.getConfig().getSendTo())).append("'");
        }
        else
          mailInfo.append("NA'");
      }
        // Layout, for one metric cpu with an empty message and no mail info: name 'cpu' '<tags>'
        // '<severity>' '<value>' '<st>' 'NA' ''. The first quote is opened here, and a lone
        // closing quote at the end yields an empty last argument.
        strCmdBuilder.append(action.getCommand().getName()).append(" '");
        StringBuilder graphName = new StringBuilder();
        // The metric names of all metrics are joined with ", " into one argument, so cpu and mem
        // give 'cpu, mem'; an event without metrics gets NA.
        if (activeEvent.getMetrics() != null)
        {
            for (int i = 0; i < activeEvent.getMetrics().size(); i++)
            {
                Metric metric = activeEvent.getMetrics().get(i);
                if (i == 0)
                  graphName.append(metric.getMeasure().getMetric());
                else
                  graphName.append(", ").append(metric.getMeasure().getMetric());
            }
        }
        if (graphName.length() > 0)
          strCmdBuilder.append(quoteArg(graphName.toString())).append(fieldEndStart);
        else
          strCmdBuilder.append("NA").append(fieldEndStart);

            strCmdBuilder.append(quoteArg(CommonUtility.getTagInfo(activeEvent.getCommonSubject().getTags()))).append(fieldEndStart);
            strCmdBuilder.append(quoteArg(EventUtility.getSeverity(activeEvent.getSeverity()))).append(fieldEndStart);
            strCmdBuilder.append(quoteArg(activeEvent.getCurrentValue())).append(fieldEndStart);
            strCmdBuilder.append(quoteArg(activeEvent.getSt()) + fieldEndStart);
            // An empty message or a lone - is passed as NA.
            if(!activeEvent.getMsg().equals("") && !activeEvent.getMsg().equals("-"))
              strCmdBuilder.append(quoteArg(activeEvent.getMsg()) + fieldEndStart);
            else
              strCmdBuilder.append("NA" + fieldEndStart);

            // With mail info, the recipients value already carries the closing quote; without it,
            // this single quote closes an empty final argument.
            if (mailInfo.length() > 0)
              strCmdBuilder.append(mailInfo);
            else
              strCmdBuilder.append("'");

        return strCmdBuilder;
    }

    /**
     * Escapes text for a single-quoted shell argument: each ' becomes '\'' (close, escaped quote,
     * reopen), so O'Neil becomes O'\''Neil. A null value becomes the text null.
     */
    private static String quoteArg(Object value)
    {
        return String.valueOf(value).replace("'", "'\\''");
    }

    /** The command as it is logged: the mail password, plain or URL-encoded, shows as ****. */
    private String hidePwd(String strCmd)
    {
        String pwd = mailSmsConfigRes != null && mailSmsConfigRes.getConfig() != null ? mailSmsConfigRes.getConfig().getPwd() : null;
        if (strCmd == null || pwd == null || pwd.isEmpty() || pwd.equals("NA"))
          return strCmd;
        // The password is matched in its quoted form as it sits in the command, both plain and
        // URL-encoded, because the command is logged both before and after decoding.
        String quoted = "'" + quoteArg(pwd) + "'";
        return strCmd.replace(quoted, "'****'").replace(URLEncoder.encode(quoted, StandardCharsets.UTF_8), "'****'");
    }

    /**
     * Runs the command through /bin/sh -c on this machine and waits at most 30 seconds for a
     * worker thread to collect the output and the exit code.
     */
    private void fireToRunCommand(String strCmd)
    {
        logger.debug("Method Start. Run command on localhost Command : {}", hidePwd(strCmd));
        
        try
        {
          strCmd = URLDecoder.decode(strCmd, StandardCharsets.UTF_8.toString());
        }
        catch (UnsupportedEncodingException e1)
        {
          e1.printStackTrace();
        }
        
        try
        {
            // A blank command is skipped without starting a process.
            if ("".equals(strCmd.trim()))
            {
                return;
            }

            // The command line quotes each argument for the shell, as on a server.
            Process process = new ProcessBuilder("/bin/sh", "-c", strCmd).redirectErrorStream(true).start();
            // Because stderr is merged into stdout, the worker receives all output from the
            // process input stream.
            RunWorker worker = new RunWorker(process, strCmd);
            worker.start();
            try
            {
                worker.join(30 * 1000);
                // exit is set only after waitFor returns, so null means the process had not
                // finished within 30 seconds or the worker failed. The TimeoutException is logged
                // by the outer catch.
                if (null != worker.exit)
                {
                  logger.info("Command executed on Local server");
                }
                else
                {
                  throw new TimeoutException();
                }
            }
            catch (InterruptedException ex)
            {
                worker.interrupt();
                Thread.currentThread().interrupt();
                logger.error("Command execution failed for command: {}, Topology: {}", hidePwd(strCmd), ex);
            }
            finally
            {
                // The process is destroyed on every path, which also ends one still running after
                // a timeout.
                process.destroy();
            }
        }
        catch (Exception e)
        {
          logger.error("Command execution failed for command: {}", hidePwd(strCmd), e);
        }
    }

    /**
     * Reads the output and waits for the exit code on a separate thread, so fireToRunCommand can
     * bound the wait with join.
     */
    private class RunWorker extends Thread
    {
        private final Process process;
        public Integer exit;
        private String strCmd = "";

        public RunWorker(Process process, String strCmd)
        {
            this.process = process;
            this.strCmd = strCmd;
        }

        @Override
        public void run()
        {
            try
            {
                StringBuffer sb = new StringBuffer();
                String str;

                // With the streams merged, this error stream is empty and the loop ends at once;
                // the real output is read from the input stream below.
                DataInputStream dtErr = new DataInputStream(process.getErrorStream());
                while ((str = dtErr.readLine()) != null)
                {
                  sb.append(str + "\n");
                }
                if ("".equals(sb.toString().trim()))
                {
                  sb.setLength(0); // drop whitespace-only error output
                }
                dtErr.close();

                DataInputStream dtOut = new DataInputStream(process.getInputStream());
                while ((str = dtOut.readLine()) != null)
                {
                  sb.append(str + "\n");
                }
                dtOut.close();
                // waitFor is called after the output has been drained, so the process cannot block
                // on a full pipe before exiting.
                exit = process.waitFor();

                // A non-zero exit is logged as an error with the collected output; exit code zero
                // logs the output at info level.
                if (exit != 0)
                {
                  logger.error("Command execution failed : {}, Error: {}", hidePwd(strCmd), sb.toString());
                }
                else
                {
                  logger.info("Command execution completed successfully.\ncommand output : {}", sb.toString());
                }
            }
            catch (Exception e)
            {
              logger.error("Command execution failed for command : {}", hidePwd(strCmd), e);
            }
        }
    }

    @Override
    public void actionStarted()
    {
        ActionHistoryLogger.logAction(events, action, "Starting script", actionName, "Success");
    }

    /**
     * Written after every event's command has been dispatched, and marked Success whatever the
     * commands returned.
     */
    @Override
    public void actionCompleted()
    {
        ActionHistoryLogger.logAction(events, action, "Script started", actionName, "Success");
    }

    @Override
    public void setEvent(List<ActiveEvent> e)
    {
        this.events = e;
    }

    /**
     * The config is not used; mail settings come from the mail/SMS service during call().
     */
    @Override
    public void setConfig(Config config)
    {
    }

    @Override
    public void setAction(ActionType action)
    {
        this.action = action;
    }

    @Override
    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

}
