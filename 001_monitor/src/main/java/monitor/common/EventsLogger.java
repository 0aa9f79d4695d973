/*
 * Sends events to an SLF4J logger whose configuration file is bin/gke_events_logger_config.xml
 * under the agent work path, after setting the events file path as the logFilePath system
 * property. The events directory is created when it is absent. The three-argument constructor with
 * false skips all setup, which leaves the logger null and turns every logging call into a no-op.
 */
package monitor.common;

import java.io.File;
import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventsLogger {

    private CmonConfig cmonconfig = null;
    private static final String eventLogFileName = "GKE_event_log";
    public Logger eventsLoggger = null;
    public String logFilePath = null;
    private CmonLog cmonLog = null;
    private String className = "EventsLogger";
    
    public EventsLogger(CmonConfig cmonconfig, CmonLog cmonLog)
    {
        this.cmonconfig = cmonconfig;
        this.cmonLog = cmonLog;
        this.logFilePath = getEventFilePath(cmonconfig);
        // These system properties apply to the whole JVM, and Log4j reads them only when it first
        // sets up its configuration, so they are set before getLogger.
        System.setProperty("logFilePath", this.logFilePath);
        System.setProperty("log4j.configurationFile", CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "gke_events_logger_config.xml" );
        this.eventsLoggger = LoggerFactory.getLogger(EventsLogger.class);
    }

    public EventsLogger(CmonConfig cmonconfig, CmonLog cmonLog, boolean fillLogFile)
    {
        this.cmonconfig = cmonconfig;
        this.cmonLog = cmonLog;
        if(fillLogFile) {
          this.logFilePath = getEventFilePath(cmonconfig);
          System.setProperty("logFilePath", this.logFilePath);
          System.setProperty("log4j.configurationFile", CmonConfig.getCmonWorkPath() + File.separator + "bin" + File.separator + "gke_events_logger_config.xml" );
          this.eventsLoggger = LoggerFactory.getLogger(EventsLogger.class);
        }
    }

    
    /**
     * Returns <work>/events/GKE_event_log, creating the events directory and any missing parents
     * first.
     */
    private String getEventFilePath(CmonConfig cmonconfig) {

        String logFilePath = CmonConfig.getCmonWorkPath() + File.separator + "events";
        File f = new File(logFilePath);
        
        if(!f.exists())
        {
            f.mkdirs();
        }
        
        logFilePath = logFilePath + File.separator + eventLogFileName;
        
        return logFilePath;
    }
    
    /**
     * Maps Log4j levels onto SLF4J calls; only ERROR passes the throwable, and any other level,
     * such as FATAL, logs nothing.
     */
    public void log(Level level, String event, Throwable throwable)
    {
        if(null == this.eventsLoggger)
            return ;
        
        if(level == Level.TRACE)
        {
            this.eventsLoggger.trace(event);
        }
        else if(level == Level.DEBUG)
        {
            this.eventsLoggger.debug(event);
        }
        else if(level == Level.INFO)
        {
            this.eventsLoggger.info(event);
        }
        else if(level == Level.WARN)
        {
            this.eventsLoggger.warn(event);
        }
        else if(level == Level.ERROR)
        {
            this.eventsLoggger.error(event, throwable);
        }
    }


    public void logKubernetesEvent(String[] eventParts) throws Exception
    {
      // Returns before any debug logging when setup was skipped.
      if(null == this.eventsLoggger) return ;

      this.cmonLog.debugLog(this.className, "logKubernetesEvent", "", "", "Event: "+ Arrays.toString(eventParts));
      StringBuilder event = new StringBuilder();

      // Joins the parts with commas, so {"Pod","Started","ns"} becomes Pod,Started,ns; commas
      // inside a part are not escaped.
      for(int i = 0; i<eventParts.length; i++)
      {
        if(i == 0)
          event.append(eventParts[i]);
        else 
        {
          event.append(",");
          event.append(eventParts[i]);
        }
      }
      // Written at TRACE, so whether it appears depends on the threshold in the logger
      // configuration.
      this.eventsLoggger.trace(event.toString());
    }
}
