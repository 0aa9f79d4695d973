/*
 * Prepares alert data at startup and then starts one event listener per configured TR. init runs
 * four steps in order: it writes the Microsoft Teams extension config file into the stored
 * configuration, loads vendor default rule files into the rule store while keeping the enable
 * flags and actions already saved for those rules, starts the database change monitor, and builds
 * the async request that each listener thread is given. The rule and config steps finish before
 * any listener starts. getDNS runs separately as a post-construct hook.
 */
package com.dorrerio.alert.init;

import com.dorrerio.alert.common.CommonThreadUtility;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigRequest;
import com.dorrerio.alert.config.dto.ConfigResponse;
import com.dorrerio.alert.config.dto.ExtensionAppConfig;
import com.dorrerio.alert.config.dto.GenericExtensionConfig;
import com.dorrerio.alert.config.service.ConfigServiceImpl;
import com.dorrerio.alert.db.monitor.ChangeMonitor;
import com.dorrerio.alert.event.dto.CommonEventObj;
import com.dorrerio.alert.rule.dto.Rule;
import com.dorrerio.alert.rule.dto.RuleRequest;
import com.dorrerio.alert.rule.service.RuleTransactionService;
import com.dorrerio.common.dto.Cctx;
import com.dorrerio.common.pool.socket.SocketConfiguration;
import com.dorrerio.common.pool.socket.SocketUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.common.ByteBuffer;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class EventListenerFromAlertEngine {
  private static final Logger log = LogManager.getLogger(EventListenerFromAlertEngine.class);
  /**
   * Request buffer passed to writeAsyncMsg in init and then handed to every listener thread.
   */
  ByteBuffer bb;

  @Autowired
  ApplicationContext appContext;

  @Autowired
  private ConfigServiceImpl csImpl;

  @Autowired
  private RuleTransactionService ruleTransactionService;

  public void init() {
    log.info("Going to start Thread for Async events from AlertEngine.");

    updateExtensionConfig();
    addVenderDefaultRules();
    startDBMonitoring();
    bb = SocketUtils.writeAsyncMsg(bb);
    executeQueryAsync(bb);
  }

  /**
   * Only a subdirectory named exactly microsoftteams is read. Its protocol, host name and API
   * version are joined into a base URL and then blanked in the stored copy.
   */
  private void updateExtensionConfig() {
    /*
     * Reads the microsoftteams extension config.json under <work path>/webapps/sys/CavExtensionsConfig/ and stores
     * it in the DB configuration.
     */

    String directoryPath = CommonUtility.getWorkPath() + "/webapps/sys/CavExtensionsConfig/";

    File directory = new File(directoryPath);
    if (directory.exists() && directory.isDirectory()) {

      Config config = csImpl.getConfiguration().getConfig();
      log.debug("get config from db: {}", config);

      File[] subdirectories = directory.listFiles(File::isDirectory);
      if (subdirectories != null) {
        for (File subdirectory : subdirectories) {
          if (subdirectory.getName().equals("microsoftteams")) {
            String filePath = directoryPath + subdirectory.getName() + "/config.json";
            StringBuilder apiDoamin = new StringBuilder();

            GenericExtensionConfig genericExtensionConfig =
                CommonUtility.readJsonFileAndMapToClass(new GenericExtensionConfig(), filePath);

            if (genericExtensionConfig.getProtocol() != null && !genericExtensionConfig.getProtocol().equals("")) {
              apiDoamin.append(genericExtensionConfig.getProtocol());
            }
            if (genericExtensionConfig.getHostName() != null && !genericExtensionConfig.getHostName().equals("")) {
              apiDoamin.append("://").append(genericExtensionConfig.getHostName());
            }
            if (genericExtensionConfig.getApiVersion() != null && !genericExtensionConfig.getApiVersion().equals("")) {
              apiDoamin.append("/").append(genericExtensionConfig.getApiVersion());
            }

            GenericExtensionConfig microsoftteamsConfig = new GenericExtensionConfig();
            microsoftteamsConfig.setProtocol("");
            microsoftteamsConfig.setHostName("");
            microsoftteamsConfig.setApiVersion("");
            microsoftteamsConfig.setMsgContentType(genericExtensionConfig.getMsgContentType());

            List<ExtensionAppConfig> microsoftteamsAppConfigList = new ArrayList<>();

            Iterator<ExtensionAppConfig> appConfigItr = genericExtensionConfig.getAppConfig().iterator();
            while (appConfigItr.hasNext()) {
              ExtensionAppConfig appConfig = appConfigItr.next();
              ExtensionAppConfig microsoftteamsAppConfig = new ExtensionAppConfig();
              microsoftteamsAppConfig.setPath_variable(appConfig.getPath_variable());

              for (Map.Entry<String, String> entry : microsoftteamsAppConfig.getPath_variable().entrySet()) {
                if (entry.getKey().equals("send_message") && !entry.getValue().startsWith("http")) {
                  entry.setValue(apiDoamin.toString() + "/" + entry.getValue());
                }
              }

              if (appConfig.getKey() != null && !appConfig.getKey().equals("")) {
                microsoftteamsAppConfig.setKey(appConfig.getKey());
              } else {
                // App entries without a key are stored under the key "unknown".
                microsoftteamsAppConfig.setKey("unknown");
              }
              microsoftteamsAppConfig.setId(appConfig.getId());
              microsoftteamsAppConfigList.add(microsoftteamsAppConfig);
            }
            microsoftteamsConfig.setAppConfig(microsoftteamsAppConfigList);


            // The extension map set on the config holds only the microsoftteams entry.
            Map<String, GenericExtensionConfig> extension = new HashMap<>();

            extension.put("microsoftteams", microsoftteamsConfig);

            ConfigRequest req = new ConfigRequest();

            // With no stored configuration a new one is added; otherwise the loaded one is
            // updated. Both requests run as user "system".
            if (config == null) {
              config = new Config();
              config.setExtension(extension);

              Cctx cctx = new Cctx(); // request context
              cctx.setU("system"); // user

              req.setCctx(cctx);
              req.setConfig(config);

              log.debug("going to add  config in db: {}", config);
              ConfigResponse configResponse = csImpl.addConfiguration(req);
              log.debug("response of updtaed config: {}", configResponse);


            } else {
              config.setExtension(extension);

              Cctx cctx = new Cctx(); // request context
              cctx.setU("system"); // user

              req.setCctx(cctx);
              req.setConfig(config);

              log.debug("going to update  config in db: {}", config);
              ConfigResponse configResponse = csImpl.updateConfiguration(req);
              log.debug("response of updtaed config: {}", configResponse);
            }

          }
        }
      }
    } else {
      log.error("The specified directory does not exist: {}", directoryPath);
    }
  }

  /**
   * Imports rule JSON files from NS_WDIR/AlertManager/vender_default. Before the import, the
   * enable flag and non-empty actions of the vendor default rules already stored are collected by
   * rule id, so a re-imported rule keeps them. Any exception stops the whole import, and files not
   * yet moved stay for the next run.
   */
  public void addVenderDefaultRules() {

    try {
      /**
       * to get vedor default rule path
       */
      List<Rule> venderDefaultRules = null;

      File directory = new File(System.getenv("NS_WDIR") + "/AlertManager/vender_default");

      File[] fList = directory.listFiles();
      // An empty or missing directory skips the import, so the database is not queried and the
      // processed directory is left alone.
      if (fList != null && fList.length > 0) {

        Map<Integer, CommonEventObj> vdIdActionMap = new HashMap<>();

        try {
          venderDefaultRules = ruleTransactionService.getAllVenderDefaultRules();
        } catch (PSQLException e) {
          log.error("Exception while getting vendor rules: {}", e);
        }

        if (venderDefaultRules != null && !venderDefaultRules.isEmpty()) {
          venderDefaultRules.forEach(vRule -> {
            try {
              CommonEventObj commonEventObj = null;
              if (vRule.getAttributes().getActions() != null && !vRule.getAttributes().getActions().isEmpty()) {

                if (commonEventObj == null)
                  commonEventObj = new CommonEventObj();

                commonEventObj.setActionObj(vRule.getAttributes().getActions());
              }

              if (vRule.getAttributes().isEnable()) {

                if (commonEventObj == null)
                  commonEventObj = new CommonEventObj();

                commonEventObj.setEnable(true);
              }

              // Only rules that are enabled or have actions get an entry; for the rest the file
              // content is used as is.
              if (commonEventObj != null) {

                vdIdActionMap.put(vRule.getId(), commonEventObj);
              }

            } catch (Exception e) {
              log.error("Exception: {}", e);
            }
          });
        }

        log.info("vdIdActionMap: {}", vdIdActionMap);

        Path backupDirectory =
            Paths.get(System.getenv("NS_WDIR") + "/AlertManager/vender_default_processed");

        // Old processed files are deleted before this run's files are moved in.
        clearDirectoryOrCreate(backupDirectory);

        for (File file : fList) {
          if (file.isFile()) {
            if (file.getAbsolutePath().endsWith(".json")) {
              log.fatal("vender default rule fully qualified path with name: {}", file);
              Rule rule;
              try (JsonReader jsonReader = new JsonReader(new FileReader(file))) {
                rule = new Gson().fromJson(jsonReader, Rule.class);
              }

              if (vdIdActionMap.containsKey(rule.getId())) {
                CommonEventObj commonEventObj = vdIdActionMap.get(rule.getId());

                // The stored state can only switch a file's rule on: stored rule 7, enabled with
                // actions A, and file rule 7, disabled with no actions, are submitted enabled with
                // A. A stored disabled rule never turns off an enabled file rule.
                if (commonEventObj.isEnable()) {
                  rule.getAttributes().setEnable(true);
                }

                if (commonEventObj.getActionObj() != null && !commonEventObj.getActionObj().isEmpty()) {
                  rule.getAttributes().setActions(commonEventObj.getActionObj());
                }

              }

              RuleRequest ruleReq = new RuleRequest();
              ruleReq.setRules(new ArrayList<Rule>() {
                {
                  add(rule);
                }
              });

              Cctx cctx = new Cctx();
              cctx.setU("system");
              ruleReq.setCctx(cctx);

              // Each rule is sent alone with op type 31 under user "system".
              ruleReq.setOpType((short) 31);

              ruleTransactionService.addRule(ruleReq);
            }
            // Every regular file is moved, JSON or not, so a file is imported at most once unless
            // it is put back.
            moveFile(file.toPath(), backupDirectory.resolve(file.getName()));

          }
        }
        vdIdActionMap.clear();
      }
    } catch (Exception e) {
      log.error("Error in getting vender default Rule configuration from file system: ", e);
    }

  }


  /**
   * Moves the file, replacing any file of the same name at the destination, then deletes the
   * source path if it still exists.
   */
  private void moveFile(Path source, Path destination) throws IOException {
    Files.move(source, destination, StandardCopyOption.REPLACE_EXISTING);
    log.fatal("Moved: " + source.getFileName());

    Files.deleteIfExists(source);
    log.fatal("Deleted: " + source.getFileName());
  }


  public void clearDirectoryOrCreate(Path directory) throws IOException {
    if (Files.exists(directory)) {
      try (Stream<Path> walk = Files.walk(directory)) {
        // File.delete returns false instead of throwing, so entries it cannot remove do not stop
        // this step.
        walk.map(Path::toFile).forEach(File::delete); // Deleting directory contents
      }
      log.fatal("Directory cleared: " + directory);
    }
    // Runs whether or not the directory existed, so the move target is always present afterwards.
    Files.createDirectories(directory);
    log.fatal("Directory created: " + directory);
  }

  /**
   * The monitor must be set on the singleton manager before it is asked to create the thread.
   */
  public void startDBMonitoring() {
    ChangeStreamThreadManager.getInstance().setChangeMonitor(appContext.getBean(ChangeMonitor.class));
    ChangeStreamThreadManager.getInstance().createChangeStreamThreadIfNotAlive();
  }

  /**
   * When the given thread dies from an uncaught exception, a new ChangeMonitor thread named
   * RuleChangeMonitorResume is started with this same handler, so every replacement is restarted
   * the same way.
   */
  private void addUncaughtExceptionHandler(final Thread threadObject) {
    try {
      log.info("Adding Uncaught Exception Handler in Thread: {}", threadObject.getName());
      threadObject.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread myThread, Throwable e) {
          log.info("Exception in Running Thread. Thread Name: {} , Exception: {} ", threadObject.getName(),
              e.getMessage());
          ChangeMonitor monitor = appContext.getBean(ChangeMonitor.class);

          Thread tmpThread = new Thread(monitor, "RuleChangeMonitorResume");
          addUncaughtExceptionHandler(tmpThread);
          tmpThread.start();

        }
      });
    } catch (Exception e) {
      log.error("Exception inside ChangeMonitor class: {}, {} ", e.getMessage(), e);
    }
  }

  /**
   * Starts one listener thread per key of the port map, and every thread is given the same buffer
   * instance. An exception stops the loop, so the TRs after it are not started.
   */
  public void executeQueryAsync(ByteBuffer reqBuffer) {
    try {
      SocketConfiguration sockConf = null;
      for (Map.Entry<String, Integer> trInfo : SocketConfiguration.getPort().entrySet()) {
        CommonThreadUtility.startEventListenerThread(reqBuffer, true, trInfo.getKey());
      }
    } catch (Exception e) {
      log.error("Exception while processing user req/response: {}", e);
    }
  }

  /**
   * Runs after injection; a failure from setDNS is logged and does not stop the bean from being
   * created.
   */
  @PostConstruct
  public void getDNS() {
    try {
      CommonUtility.setDNS();
    } catch (Exception e) {
      log.error("Exception while getting DNS: ", e);
    }
  }
}
