/*
 * Builds and sends one HTML alert email for a list of active events that share an action. call()
 * logs the start, fills alertMailDto with common alert fields and a grouped condition/subject
 * table built from every event, then optionally requests a report link and chart images from
 * report-service endpoints, and finally loads SMTP settings and sends a Thymeleaf-rendered
 * multipart message. The first event in the list sets the report name, time window, test run and
 * chart subjects. rtGenDto, graphContextArray, reportName, ctx and alertMailDto are shared across
 * these steps. addReportLink runs before addChart, so the chart step reuses the request and report
 * name the report step created.
 */
package com.dorrerio.alert.action;

import com.dorrerio.alert.action.dto.ActionType;
import com.dorrerio.alert.action.dto.AlertMailDataDTO;
import com.dorrerio.alert.action.dto.IndicesInfo;
import com.dorrerio.alert.chart.dto.DashboardDataResDTO;
import com.dorrerio.alert.common.CommonUtility;
import com.dorrerio.alert.common.processor.Metric;
import com.dorrerio.alert.config.dto.Config;
import com.dorrerio.alert.config.dto.ConfigResponse;
import com.dorrerio.alert.event.dto.ActiveEvent;
import com.dorrerio.alert.event.dto.EventRequest;
import com.dorrerio.alert.mail.config.dto.MailSMSConfig;
import com.dorrerio.alert.mail.config.service.MailSMSConfigTransactionService;
import com.dorrerio.alert.report.dto.BasicOptionDTO;
import com.dorrerio.alert.report.dto.MetricOptionDTO;
import com.dorrerio.alert.report.dto.PresetOptionDTO;
import com.dorrerio.alert.report.dto.ReportAlertDTO;
import com.dorrerio.alert.report.dto.ReportGenerationRequestDTO;
import com.dorrerio.alert.report.dto.ReportGenerationResponseDTO;
import com.dorrerio.alert.report.dto.ReportSetInfoDTO;
import com.dorrerio.alert.report.dto.StatsOptionDTO;
import com.dorrerio.alert.rule.dto.Condition;
import com.dorrerio.alert.rule.dto.Subject;
import com.dorrerio.common.dto.Cctx;
import com.dorrerio.tsdb.dto.common.Duration;
import com.dorrerio.tsdb.dto.common.MeasureCtx;
import com.dorrerio.tsdb.dto.common.Status;
import com.dorrerio.tsdb.dto.common.SubjectContext;
import com.dorrerio.tsdb.dto.common.SubjectTags;
import com.dorrerio.tsdb.dto.data.GraphContext;
import com.dorrerio.tsdb.dto.metadata.GroupMetaDataCtx;
import com.dorrerio.tsdb.dto.metadata.MetaDataRequestDTO;
import com.dorrerio.tsdb.dto.metadata.MetaDataResponseDTO;
import com.dorrerio.tsdb.dto.metadata.MetricSetCtx;
import com.dorrerio.tsdb.dto.metadata.PatternMatchCtx;
import com.dorrerio.tsdb.dto.metadata.SubjectMeasureCtx;
import com.dorrerio.web.dto.CatalogueList;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.postgresql.util.PSQLException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.messageresolver.IMessageResolver;
import org.thymeleaf.messageresolver.StandardMessageResolver;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.FileTemplateResolver;
import org.thymeleaf.templateresolver.ITemplateResolver;

import pac1.Bean.rptUtilsBean;

/**
 * this actionProvider is used for sending data as mail.
 */
@Component
@Scope("prototype")
public class MailSender implements ActionProvider {
  private static final Logger log = LogManager.getLogger(MailSender.class);

  /**
   * Templates are resolved from this directory plus a module subfolder, see htmlTemplateResolver,
   * so the mail body is read from EMAIL_TEMPLATE_PATH + "alert/alert-mail-template.html".
   */
  private static final String EMAIL_TEMPLATE_PATH = CommonUtility.getWorkPath() + "/webapps/sys/CavMailTemplate/";
  private static final String EMAIL_SIMPLE_TEMPLATE_NAME = "alert-mail-template";
  private static final String MODULE_NAME = "alert";
  /**
   * Created lazily by createReportDto on first use by addReportLink or addChart; both check for
   * null first, so one instance, one report name and one cctx serve both requests.
   */
  private ReportGenerationRequestDTO rtGenDto = null;
  /**
   * Subject/measure pairs to graph. createSetMetricData and createGraphContext fill it, the
   * pattern path replaces it with baseline plus matches, and addChart later walks it to predict
   * chart image file names.
   */
  private GraphContext[] graphContextArray = null;

  /**
   * Directory where the chart service is expected to write PNG files; addChart only checks for
   * files here by name and does not receive paths in the response.
   */
  private static final String alertChartPath =
      CommonUtility.getWorkPath() + "/webapps/common/unifiedConfig/alert/charts";

  /**
   * Supplies the SMTP settings; loadMailSmsConfigAndSendMail asks it again on every send.
   */
  @Autowired
  MailSMSConfigTransactionService ctService;
  /**
   * Set through setEvent before call(). Index 0 is the reference event for names, times and
   * subjects; an empty list makes createCommonInfo throw, and call() then returns without sending.
   */
  private List<ActiveEvent> events;
  private ActionType action;
  private String actionName;
  private MailSMSConfig mailSmsConfig;
  private String reportName;

  /**
   * Thymeleaf variables for the mail: "subject", "alertMailDto" and "chartMap" are put here, and
   * send() reads "subject", "chartMap" and "reportPathAndName" back to build headers and MIME
   * parts.
   */
  Context ctx = new Context();
  /**
   * Backing object for the template; addReportLink and addChart mutate this same instance after it
   * is placed in ctx, so their results still reach the rendered body.
   */
  AlertMailDataDTO alertMailDto = new AlertMailDataDTO();
  private MetaDataResponseDTO metaDataResDto;

  /**
   * Milliseconds; send() applies it to the SMTP connect, read and write timeouts alike.
   */
  @Value("${connection.timeout}")
  private long connectionTimeOut;

  /**
   * Runs the whole action and returns null on every path. A failure in the common info or table
   * building ends the action with no mail; report and chart failures are caught inside their own
   * methods so the mail still goes without them; a MessagingException rethrown by send()
   * propagates out of here.
   */
  @Override
  public String call() throws Exception {

    actionStarted();

    // now we have to use the alert template with html
    try {
      createCommonInfo();
      createMultilevelMap();
    } catch (Exception e) {
      log.error("Error coming at the time of proccessing mail: ---, events: {}", e, events);
      return null;
    }

    // Registered once here; later setters on alertMailDto are visible to the template because the
    // context holds the same reference.
    ctx.setVariable("alertMailDto", alertMailDto);

    addReportLink();
    log.debug("Report creation completed:-------------------------------");
    addChart();
    log.debug("Chart creation completed:-------------------------------");
    loadMailSmsConfigAndSendMail();

    return null;
  }

  /**
   * Builds a chart request when charting is enabled, posts it, then maps each expected PNG file to
   * a title and a content id for inline embedding. Pattern mode first fetches a baseline series,
   * asks a metadata lookup for subjects whose shape matches it, and charts the baseline plus those
   * matches. Non-pattern mode charts the condition subjects, capped by maxNumOfChart.
   */
  private void addChart() {
    try {
      if (action.getChart() != null && action.getChart().isEnable()) {
        if (rtGenDto == null) {
          rtGenDto = createReportDto();
        }

        Duration duration = new Duration();
        // The window starts chart-duration minutes before the first event's end time; for a
        // 5-minute duration this is et minus 300,000 ms.
        duration.setSt(events.get(0).getEt() - (action.getChart().getDuration() * 60 * 1000));
        if (action.getChart().isPattern()) {
          // The end is the same span after et, clamped to the current time by getEndTime; pattern
          // mode then takes another 10,000 ms off. Example: with et plus 300,000 still in the
          // future, the end becomes now minus 10,000.
          duration.setEt(getEndTime(events.get(0).getEt() + (60 * action.getChart().getDuration() * 1000))-10000);
        } else {
          duration.setEt(getEndTime(events.get(0).getEt() + (60 * action.getChart().getDuration() * 1000)));
        }
        // The preset string carries both bounds, as in "SPECIFIED_TIME_<st>_<et>".
        duration.setPreset("SPECIFIED_TIME_" + duration.getSt() + "_" + duration.getEt());
        duration.setViewBy(0);
        // Must be set before getBaselineDataForPattern, which reads this duration back from
        // rtGenDto for the baseline request.
        rtGenDto.getPreset().setDuration(duration);
        ReportAlertDTO reportAlertDto = new ReportAlertDTO();

        // chart type: LINE = 0, BAR = 1, anything else = 2
        reportAlertDto.setChartType(action.getChart().getType().equals("LINE") ? 0
            : action.getChart().getType().equals("BAR") ? 1 : 2);

        // Pattern mode overrides this to true below, whatever the configured value.
        reportAlertDto.setSeperateGraphForAlert(action.getChart().isSingleGraph());

        reportAlertDto.setAlertEt(events.get(0).getEt());
        reportAlertDto.setAlertSt(events.get(0).getSt());
        rtGenDto.getMetric().setInChart(true);
        rtGenDto.setReportAlertDto(reportAlertDto);
        // Only the request name gets the "chart_" prefix; the image file names below are still
        // built from getReportName() without it.
        rtGenDto.getBasic().setrName("chart_" + getReportName());
        if (action.getChart().isPattern()) {
          reportAlertDto.setSeperateGraphForAlert(true);
          MetaDataRequestDTO metaDataReqDTO = new MetaDataRequestDTO();
          SubjectMeasureCtx grpBy = new SubjectMeasureCtx();
          // The baseline is the first graph context. If addReportLink did not build one,
          // createGraphContext(true, false) returns a one-element array holding the first subject
          // of the first condition that has a matching metric.
          if (graphContextArray != null) {
            grpBy.setMeasure(graphContextArray[0].getMeasure());
            grpBy.setSubject(graphContextArray[0].getSubject());
          } else {
            graphContextArray = createGraphContext(true, false);
            grpBy.setMeasure(graphContextArray[0].getMeasure());
            grpBy.setSubject(graphContextArray[0].getSubject());
          }

          metaDataReqDTO.setGrpBy(grpBy);
          // May be null when the baseline request fails; it is passed into the pattern match as
          // is.
          double[] baseLineData = getBaselineDataForPattern();

          CatalogueList catalogueList;
          // The catalogue file named by the chart config is parsed with Gson; each target entry
          // becomes one or more subject/measure pairs in the lookup set.
          try (FileReader catalogueReader = new FileReader(action.getChart().getCatalogueName())) {
            catalogueList = new Gson().fromJson(catalogueReader, CatalogueList.class);
          }

          // Operation type, etag, client and app ids are fixed values sent with every pattern
          // lookup.
          metaDataReqDTO.setOpType((short) 8);
          metaDataReqDTO.setDuration(duration);
          metaDataReqDTO.setTr(events.get(0).getTr());
          metaDataReqDTO.setEtag("version_for_etag_provided_by_tsdb");
          metaDataReqDTO.setClientId("Default");
          metaDataReqDTO.setAppId("Default");
          MetricSetCtx metricSetToLookup = new MetricSetCtx();

          List<SubjectMeasureCtx> indicesInfo = new ArrayList<SubjectMeasureCtx>();
          metricSetToLookup.setIndicesInfo(indicesInfo);

          for (int i = 0; i < catalogueList.getTargetData().length; i++) {
            // One measure context per target, carrying exactly one metric name and id, and shared
            // by every subject built for that target.
            MeasureCtx mesureCtx = new MeasureCtx();
            mesureCtx.setMg(catalogueList.getTargetData()[i].getMg());
            mesureCtx.setMgId(catalogueList.getTargetData()[i].getMgId());
            mesureCtx.setMgType("NA");
            mesureCtx.setMgTypeId(-1);
            String[] metrics = new String[1];
            metrics[0] = catalogueList.getTargetData()[i].getName();
            mesureCtx.setMetrics(metrics);
            int[] metricIds = new int[1];
            metricIds[0] = catalogueList.getTargetData()[i].getMetricId();
            mesureCtx.setMetricIds(metricIds);
            mesureCtx.setShowTogether((short) 0);

            // basic code for pattern match
            if (catalogueList.getTargetData()[i].getVectorName().getMode() == 1) {

              // Mode 1 reads sName as comma-separated vectors, each a ">"-path whose parts pair by
              // position with the ">"-separated sMeta keys. Example: sMeta "Tier>Server" with
              // sName "T1>S1,T1>S2" gives two subjects, Tier=T1/Server=S1 and Tier=T1/Server=S2. A
              // vector with fewer parts than keys throws and ends the chart step through the outer
              // catch.
              String[] sMetaDataArr = catalogueList.getTargetData()[i].getVectorName().getsMeta().split(">");
              String[] vectorList = catalogueList.getTargetData()[i].getVectorName().getsName().split(",");
              for (int j = 0; j < vectorList.length; j++) {
                String[] vectorArr = vectorList[j].split(">");

                SubjectMeasureCtx subContext = new SubjectMeasureCtx();
                subContext.setMeasure(mesureCtx);
                List<SubjectTags> arrSubTag = new ArrayList<SubjectTags>(1);

                for (int k = 0; k < sMetaDataArr.length; k++) {
                  SubjectTags subTag = new SubjectTags();
                  subTag.setKey(sMetaDataArr[k]);
                  subTag.setValue(vectorArr[k]);
                  subTag.setMode(catalogueList.getTargetData()[i].getVectorName().getMode());
                  arrSubTag.add(subTag);
                }

                SubjectContext subContTag = new SubjectContext();
                subContTag.setTags(arrSubTag);
                subContext.setSubject(subContTag);

                indicesInfo.add(subContext);
              }
            } else {
              // Other modes use a single vector. Mode 2 sets every key to "All"; any other mode
              // strips the "PATTERN#" marker and trims, so "PATTERN#S* " becomes "S*".
              String sMetaDataArr[] = catalogueList.getTargetData()[i].getVectorName().getsMeta().split(">");
              String vectorArr[] = catalogueList.getTargetData()[i].getVectorName().getsName().split(">");
              SubjectMeasureCtx subContext = new SubjectMeasureCtx();
              subContext.setMeasure(mesureCtx);
              List<SubjectTags> arrSubTag = new ArrayList<SubjectTags>(1);

              for (int k = 0; k < sMetaDataArr.length; k++) {
                SubjectTags subTag = new SubjectTags();
                subTag.setKey(sMetaDataArr[k]);
                if (catalogueList.getTargetData()[i].getVectorName().getMode() == 2) {
                    subTag.setValue("All");    
                } else {
                    subTag.setValue(vectorArr[k].replace("PATTERN#", "").trim());
                }
                
                subTag.setMode(catalogueList.getTargetData()[i].getVectorName().getMode());
                arrSubTag.add(subTag);
              }
              SubjectContext subContTag = new SubjectContext();
              subContTag.setTags(arrSubTag);
              subContext.setSubject(subContTag);
              indicesInfo.add(subContext);
            }
          }
          metaDataReqDTO.setMetricSetToLookup(metricSetToLookup);
          PatternMatchCtx patternMatch = new PatternMatchCtx();
          patternMatch.setBaseLineData(baseLineData);
          // The threshold is cast to byte, so only values from 0 to 127 pass through unchanged.
          patternMatch.setpThreshold((byte) action.getChart().getThreshold());

          metaDataReqDTO.setPatternMatch(patternMatch);
          int[] flags = new int[1];
          // The lookup is flagged with 0x0008 when the inverse pattern option is chosen, and with
          // 0 otherwise.
          if (action.getChart().isInversePattern()) {
            flags[0] = 0x0008;
          } else {
            flags[0] = 0x0000;
          }

          metaDataReqDTO.setFlags(flags);

          log.debug("Chart metaDataReqDTO: ---{}", CommonUtility.convertTOJSON(metaDataReqDTO));
          metaDataResDto = getMetaDataResponse(metaDataReqDTO);

          log.debug("Chart metaDataResDto: ---{}", CommonUtility.convertTOJSON(metaDataResDto));
          // Only a 200 status replaces graphContextArray with baseline plus matches; otherwise the
          // single baseline context stays and is charted alone.
          if (metaDataResDto.getStatus().getCode() == 200) {
            graphContextArray = createGraphContextForPattern(metaDataResDto);
          }

          // When the report step left no metric set, one set is built here named after the report,
          // with fType [0]; otherwise the existing set is reused, its template name cleared, and
          // its graph contexts swapped for the pattern ones.
          if (rtGenDto.getMetric().getSelMtrData() == null) {
            rtGenDto.getMetric().setmOpt((byte) 1);
            ReportSetInfoDTO[] selMtrData = new ReportSetInfoDTO[1];
            ReportSetInfoDTO repSetInfDto = new ReportSetInfoDTO();
            selMtrData[0] = repSetInfDto;
            int[] fType = new int[1];
            fType[0] = 0;
            selMtrData[0].setfType(fType);
            selMtrData[0].setRsName(getReportName());
            selMtrData[0].setgCtx(graphContextArray);
            rtGenDto.getMetric().setSelMtrData(selMtrData);
          } else {
            rtGenDto.getMetric().setmOpt((byte) 1);
            rtGenDto.getMetric().settName(null);
            rtGenDto.getMetric().getSelMtrData()[0].setgCtx(graphContextArray);
          }

        } else {

          // createSetMetricData(true) applies the maxNumOfChart cap while building the contexts.
          if (rtGenDto.getMetric().getSelMtrData() == null) {
            rtGenDto.getMetric().setmOpt((byte) 1);
            rtGenDto.getMetric().settName(null);
            rtGenDto.getMetric().setSelMtrData(createSetMetricData(true));
          } else {
            // in case of more condition and multiple matrics of a conditions, the maxcharts property can be used,
            // so first we will create all crafs, but before we pass it to report generation we will verify it again.
            if (graphContextArray.length > action.getChart().getMaxNumOfChart()) {
              // Only the request is trimmed; graphContextArray keeps every context. Example: 7
              // contexts with a cap of 4 sends contexts 0 to 3, and the file loop below also stops
              // at index 4.
              rtGenDto.getMetric().getSelMtrData()[0]
                  .setgCtx(Arrays.copyOfRange(graphContextArray, 0, action.getChart().getMaxNumOfChart()));
            }
          }

        }

        log.debug("Chart rtGenDto: ---{}", CommonUtility.convertTOJSON(rtGenDto));
        // Blocks until the chart service answers; a failed request comes back with status 106
        // rather than an exception.
        ReportGenerationResponseDTO reportGenRes = getEventChart();
        log.debug("Chart reportGenRes: ---{}", CommonUtility.convertTOJSON(reportGenRes));

        if (reportGenRes.getStatus().getCode() == 200) {
          // chart title -> (chart file path -> content id)
          Map<String, Map<String, String>> chartMap = new LinkedHashMap<>(0);
          // Per-graph files are named netstorm_<name>_<i>_0_<type>.png, with type 0 for LINE, 1
          // for BAR and 2 otherwise. Files that do not exist are logged and skipped, and the loop
          // stops when i reaches maxNumOfChart.
          if (action.getChart().isSingleGraph() || action.getChart().isPattern()) {
            for (int i = 0; i < graphContextArray.length; i++) {
              String chartName = alertChartPath + "/netstorm_" + rptUtilsBean.doReplaceName(getReportName()) + "_" + i
                  + "_0_"
                  + (action.getChart().getType().equals("LINE") ? 0
                      : action.getChart().getType().equals("BAR") ? 1 : 2)
                  + ".png";
              File file = new File(chartName);
              if (file.exists() == true) {
                // With a cap of 3, only indices 0, 1 and 2 can be embedded, even when more files
                // exist.
                if (action.getChart().getMaxNumOfChart() == i) {
                  break;
                }

                Map<String, String> keyMap = new LinkedHashMap<>(0);

                // In pattern mode index 0 is the baseline, labelled "(Baseline)"; index i from 1
                // upward takes its title and match percentage from grpMetaData entry i-1.
                // Otherwise the title is the subject followed by "(group-metric)".
                if (action.getChart().isPattern()) {
                  if (i == 0) {
                    chartMap.put(CommonUtility.getSubjectContext(graphContextArray[i].getSubject())+"(Baseline)", keyMap);
                  } else {
                    chartMap
                        .put(metaDataResDto.getGrpMetaData().get(i-1).getTitle() + "(" + metaDataResDto.getGrpMetaData().get(i-1).getMdata().get(0).getpMatch() + "%)", keyMap);
                  }
                } else {
                  chartMap.put(CommonUtility.getSubjectContext(graphContextArray[i].getSubject()) + "("
                    + graphContextArray[i].getMeasure().getMg() + "-" + graphContextArray[i].getMeasure().getMetric()
                    + ")", keyMap);
                }
                

                // The id becomes the Content-ID header of this image's inline part in send(),
                // which ties the map entry to the attached file.
                String id = getContentId();
                keyMap.put(chartName, id);
              } else {
                log.debug("Chart is not created: ---{}", chartName);
              }
            }
          } else {
            // A combined chart is a single netstorm_<name>.png titled with the first event's tag
            // info.
            String chartName =
                alertChartPath + "/netstorm_" + rptUtilsBean.doReplaceName(getReportName()) + ".png";

            File file = new File(chartName);

            if (file.exists() == true) {
              Map<String, String> keyMap = new LinkedHashMap<>(0);
              chartMap.put(events.get(0).getTagInfo(), keyMap);
              String id = getContentId();

              keyMap.put(chartName, id);
            } else {
              log.debug("Chart is not created: ---{}", chartName);
            }
          }

          // chartMap is published only when at least one image was found, so send() adds no chart
          // parts otherwise.
          if (chartMap.size() > 0) {
            alertMailDto.setChartMap(chartMap);
            ctx.setVariable("chartMap", chartMap);
          }
        }
      }
      log.debug("alertMailDto : ---{}", alertMailDto);
    } catch (Exception e) {
      // Any chart failure is logged here and the mail is still sent, just without charts.
      log.error("Exception occure at the time of creating chart for mail, e: ", e);
    }
  }

  /**
   * Builds a widget/load request from the first graph context, the request cctx, the chart window
   * and the test run with data filter [0], and returns the average series of the first frequency's
   * first data entry. Returns null on a non-200 status or on any exception, including a response
   * missing that path.
   */
  private double[] getBaselineDataForPattern() {
    try {
      JSONObject json = new JSONObject();
      JSONArray arrGctx = new JSONArray();
      arrGctx.add(graphContextArray[0]);

      JSONObject dataCtx = new JSONObject();

      dataCtx.put("gCtx", arrGctx);

      JSONArray dataFilter = new JSONArray();
      dataFilter.add(0);

      JSONObject tsdbCtx = new JSONObject();
      tsdbCtx.put("cctx", rtGenDto.getCctx());
      tsdbCtx.put("dataCtx", dataCtx);
      tsdbCtx.put("duration", rtGenDto.getPreset().getDuration());
      tsdbCtx.put("opType", 11);
      tsdbCtx.put("tr", events.get(0).getTr());
      tsdbCtx.put("dataFilter", dataFilter);

      json.put("tsdbCtx", tsdbCtx);

      log.debug("load data call json:-----{}", CommonUtility.convertTOJSON(json));

      DashboardDataResDTO dataResDto = getBaselineLoadData(json);

      log.debug("load data response json:-----{}", CommonUtility.convertTOJSON(dataResDto));
      if (dataResDto.getStatus().getCode() != 200) {
        return null;
      }

      return dataResDto.getGrpData().getMFrequency().get(0).getData().get(0).getAvg();

    } catch (Exception e) {
      log.error("Error e: ----", e);
    }

    return null;
  }

  /**
   * createThreadForAnyRequest stores a FutureTask in task[0]; get() blocks until its response text
   * arrives, which Gson then maps. Interrupted or failed tasks turn into status 106 with the
   * exception message; parse errors are not caught here and reach the caller's catch.
   */
  private DashboardDataResDTO getBaselineLoadData(JSONObject json) {
    FutureTask<Object>[] task = new FutureTask[1];
    new CommonUtility().createThreadForAnyRequest(json,
        new CommonUtility().createApiLinkToConnectNDE("web", "dashboard", "widget/load"), task, 0);
    DashboardDataResDTO dataResDto = new DashboardDataResDTO();
    try {
      dataResDto = new Gson().fromJson(task[0].get().toString(), DashboardDataResDTO.class);
    } catch (InterruptedException | ExecutionException e) {
      log.error("Exception comes during report generation: ", e);
      dataResDto.setStatus(new Status(106, e.getMessage()));
    }

    return dataResDto;
  }

  /**
   * Sizes the array as matches plus one. Slot 0 keeps the current baseline context, and slot j
   * takes the measure and subject of the first metadata entry of group j-1. Stopping at
   * maxNumOfChart leaves later slots null: 5 groups with a cap of 3 gives length 6 with slots 1
   * and 2 filled.
   */
  private GraphContext[] createGraphContextForPattern(MetaDataResponseDTO metaDataResDto) {
    GraphContext[] graphContextArray = new GraphContext[metaDataResDto.getGrpMetaData().size() + 1];
    // The local array shadows the field, so this.graphContextArray is the baseline built before
    // the lookup.
    graphContextArray[0] = this.graphContextArray[0];
    for (int j = 1; j <= metaDataResDto.getGrpMetaData().size(); j++) {
      if (action.getChart() != null) {
        if (action.getChart().getMaxNumOfChart() == j) {
          break;
        }
      }

      GroupMetaDataCtx metaDataCtx = metaDataResDto.getGrpMetaData().get(j-1);
      GraphContext graphContext = new GraphContext();
      graphContext.setMeasure(metaDataCtx.getMdata().get(0).getMeasure());
      
      graphContext.setSubject(CommonUtility.createSubjectCTX(metaDataCtx.getMdata().get(0).getSubject()));
      graphContextArray[j] = graphContext;
    }
    return graphContextArray;
  }

  /**
   * Same blocking request pattern as getBaselineLoadData, posting to the dashboard metaData
   * endpoint and mapping the text through CommonUtility.mapJSONToObject.
   */
  private MetaDataResponseDTO getMetaDataResponse(MetaDataRequestDTO metaDataReqDTO) {
    FutureTask<Object>[] task = new FutureTask[1];
    new CommonUtility().createThreadForAnyRequest(metaDataReqDTO,
        new CommonUtility().createApiLinkToConnectNDE("web", "dashboard", "metaData"), task, 0);
    MetaDataResponseDTO metaDataResDto = new MetaDataResponseDTO();
    try {
      metaDataResDto = (MetaDataResponseDTO) new CommonUtility().mapJSONToObject(metaDataResDto, task[0].get().toString());
    } catch (InterruptedException | ExecutionException e) {
      log.error("Exception comes during report generation: ", e);
      metaDataResDto.setStatus(new Status(106, e.getMessage()));
    }

    return metaDataResDto;
  }

  /**
   * Posts the shared rtGenDto to the generateChart endpoint and blocks for the result; interrupts
   * and task failures become status 106.
   */
  private ReportGenerationResponseDTO getEventChart() {
    FutureTask<Object>[] task = new FutureTask[1];
    new CommonUtility().createThreadForAnyRequest(rtGenDto,
        new CommonUtility().createApiLinkToConnectNDE("webreport", "report", "generateChart"), task, 0);
    ReportGenerationResponseDTO reportRes = new ReportGenerationResponseDTO();
    try {
      reportRes = (ReportGenerationResponseDTO) new CommonUtility().mapJSONToObject(reportRes, task[0].get().toString());
    } catch (InterruptedException | ExecutionException e) {
      log.error("Exception comes during report generation: ", e);
      reportRes.setStatus(new com.dorrerio.common.dto.Status(106, e.getMessage()));
    }

    return reportRes;
  }

  /**
   * The id has the form "<seq>.<millis>", so two charts created in the same millisecond still get
   * distinct ids, such as "0.t" and "1.t".
   */
  private String getContentId() {
    int sequence = getSeq();
    return sequence + "." + System.currentTimeMillis();

  }

  /**
   * Per-instance counter; each mail starts again from 0.
   */
  int seq = 0;

  private int getSeq() {
    // The modulo keeps the sequence part within 0 to 99999.
    return (seq++) % 100000;
  }

  /**
   * When reporting is enabled, builds or reuses rtGenDto, chooses either every condition subject
   * or a saved favorite/template, sets the report window, posts generateReport and, on status 200,
   * stores a clickable link in alertMailDto. Any failure is logged and the mail goes out without a
   * link.
   */
  private void addReportLink() {
    try {
      if (action.getReport() != null && action.getReport().isEnable()) {
        if (rtGenDto == null) {
          rtGenDto = createReportDto();
        }

        if (action.getReport().isAllGraph()) {
          rtGenDto.getMetric().setmOpt((byte) 1);
          // createSetMetricData(false) applies no chart cap, so every subject of every matched
          // condition is included.
          rtGenDto.getMetric().setSelMtrData(createSetMetricData(false));
        } else {
          // The favorite/template type is parsed from text; a non-numeric value throws and is
          // handled by the catch below, leaving no link.
          rtGenDto.getMetric().setmOpt((byte) Integer.parseInt(action.getReport().getFavOrTempType()));
          rtGenDto.getMetric().settName(action.getReport().getFavOrTempName());
        }

        Duration duration = new Duration();
        // Same window rule as the chart without the 10-second pull-back: from duration minutes
        // before et to duration minutes after, clamped to now.
        duration.setSt(events.get(0).getEt() - (action.getReport().getDuration() * 60 * 1000));
        duration.setEt(getEndTime(events.get(0).getEt() + (60 * action.getReport().getDuration() * 1000)));
        duration.setPreset("SPECIFIED_TIME_" + duration.getSt() + "_" + duration.getEt());
        rtGenDto.getPreset().setDuration(duration);

        log.debug("Report rtGenDto: ---{}", CommonUtility.convertTOJSON(rtGenDto));

        ReportGenerationResponseDTO reportGenRes = getEventReport();

        log.debug("reportRes === " + reportGenRes);
        if (reportGenRes.getStatus().getCode() == 200) {
          StringBuilder reportLink = new StringBuilder();

          // The shared DNS value is loaded only when it is empty.
          if (CommonUtility.DNS_ip_port == null || CommonUtility.DNS_ip_port.length() == 0) {
            CommonUtility.setDNS();
          }
          // The DNS string is used as the link base only when mapping it as a ConfigResponse
          // yields null. Otherwise the tomcat protocol, IP and port form the base, and the DNS
          // value is cleared so the next mail loads it again.
          ConfigResponse status =
              (ConfigResponse) new CommonUtility().mapJSONToObject(new ConfigResponse(), CommonUtility.DNS_ip_port);
          if (status == null && CommonUtility.DNS_ip_port != null && CommonUtility.DNS_ip_port.length() != 0) {
            reportLink.append(CommonUtility.DNS_ip_port);
          } else {
            reportLink.append(CommonUtility.tomcat_protocol).append("://").append(CommonUtility.tomcat_actual_ip)
                .append(":").append(CommonUtility.tomcat_port);
            // set it to null so that next time it will take from DNS
            CommonUtility.DNS_ip_port = null;
          }

          // Type 2 links to an HTML report index and type 1 to an RTF file; any other type opens
          // the stats grid page. Example: test run 1234 with type 1 gives
          // "/logs/TR1234/reports/wordReports/<name>/<name>.rtf".
          if (action.getReport().getType() == 2) {
            reportLink.append("/logs/TR").append(events.get(0).getTr()).append("/reports/htmlReports/")
                .append(getReportName()).append("/index.html").append("?testRun=").append(events.get(0).getTr())
                .append("&WAN_ENV=0&radRunPhase=0&testMode=W");
          } else if (action.getReport().getType() == 1) {
            reportLink.append("/logs/TR").append(events.get(0).getTr()).append("/reports/wordReports/")
                .append(getReportName()).append("/").append(getReportName()).append(".rtf");
          } else {
            reportLink.append("/netdiagnostics/analyze/reports/StatsReportGrid.html").append("?rptName=")
                .append(getReportName()).append("&testRun=").append(events.get(0).getTr()).append("&host=//")
                .append(CommonUtility.tomcat_actual_ip).append("/&isFrom=alert").append("&productName=NDE")
                .append("&isUnified=true#");
          }
          // The report-name field carries the full link, not the bare name.
          alertMailDto.setReportName(reportLink.toString());
        }
      }
    } catch (Exception e) {
      log.error("Exception occure at the time of creating report for mail, e: ", e);
    }
  }

  /**
   * Besides building the request, this sets reportName as a side effect, so it must run before
   * anything reads getReportName(). Without a report section the report type defaults to 1, and
   * inChart is left unset.
   */
  private ReportGenerationRequestDTO createReportDto() {
    ReportGenerationRequestDTO rtGenDto = new ReportGenerationRequestDTO();
    Cctx cctx = new Cctx();
    cctx.setU("Alert_Mail");
    cctx.setProdType("NetDiagnostics");
    rtGenDto.setCctx(cctx);

    BasicOptionDTO basic = new BasicOptionDTO();
    basic.setTr(events.get(0).getTr());

    // Example: rule 5 and active id 9 give "alert_5_9_<n>", where n is nanoTime plus a random
    // value below 10000.
    setReportName("alert_" + events.get(0).getRuleId() + "_" + events.get(0).getActiveId() + "_" + (System.nanoTime() + new Random().nextInt(10000)));
    basic.setrName(getReportName());
    if (action.getReport() != null) {
      basic.setrType(action.getReport().getType());
    } else {
      basic.setrType(1);
    }
    
    basic.setRptSource(0);
    rtGenDto.setBasic(basic);

    MetricOptionDTO metric = new MetricOptionDTO();
    if (action.getReport() != null) {
      metric.setInChart(action.getReport().isChartIncluded());
    }

    rtGenDto.setMetric(metric);

    PresetOptionDTO preset = new PresetOptionDTO();
    preset.setcMode(true);
    preset.setOnline(true);

    rtGenDto.setPreset(preset);
    StatsOptionDTO stats = new StatsOptionDTO();
    rtGenDto.setStats(stats);
    return rtGenDto;
  }

  /**
   * Wraps the graph contexts in a single metric set with fType [0], named after the report. It
   * also overwrites graphContextArray, which addChart later uses to name chart files.
   */
  private ReportSetInfoDTO[] createSetMetricData(boolean isForChartGCTXCreation) {
    ReportSetInfoDTO[] selMtrData = new ReportSetInfoDTO[1];
    ReportSetInfoDTO repSetInfDto = new ReportSetInfoDTO();
    selMtrData[0] = repSetInfDto;
    graphContextArray = createGraphContext(false, isForChartGCTXCreation);
    int[] fType = new int[1];
    fType[0] = 0;
    selMtrData[0].setfType(fType);
    selMtrData[0].setRsName(getReportName());
    selMtrData[0].setgCtx(graphContextArray);
    return selMtrData;
  }

  /**
   * Walks the first event's conditions, taking for each the first metric whose name matches.
   * Pattern mode returns one context: the first subject of the first usable condition. Otherwise
   * the array grows by each metric's subject count, and with the chart cap it stops at
   * maxNumOfChart. Example: conditions with 3 and 2 subjects and a cap of 4 give length 5, with
   * slots 0 to 3 filled and slot 4 null.
   */
  private GraphContext[] createGraphContext(boolean isChartPatter, boolean isForChartGCTXCreation) {
    GraphContext[] graphContextArray = null;
    int count = 0;
    for (int j = 0; j < events.get(0).getConditions().getConditionList().size(); j++) {
      Condition condition = events.get(0).getConditions().getConditionList().get(j);
      if (condition != null) {
        List<Metric> availableMetrics =
            events.get(0).getMetrics().stream().filter(m -> m.getName().equals(condition.getmName())).collect(Collectors.toList());
        // A condition whose metric name matches no metric on the event adds nothing and is
        // skipped.
        if (availableMetrics == null || availableMetrics.size() == 0) {
          log.debug("No Metric is available with metric name availabel in condition - {}", condition.getmName());
          continue;
        }

        Metric mt = availableMetrics.get(0);
        log.debug("Condition Name: {}, Metric info: {}, isChartPatter: {}", condition.getmName(), mt, isChartPatter);
        if (mt != null) {
          // Pattern mode allocates a single slot; the inner loop breaks after the first subject.
          if (isChartPatter && graphContextArray == null) {
            graphContextArray = new GraphContext[1];
          } else {

            if (graphContextArray == null) {
              graphContextArray = new GraphContext[mt.getSubject().size()];
            } else {
              graphContextArray = Arrays.copyOf(graphContextArray, graphContextArray.length + mt.getSubject().size());
            }
          }
          log.debug("Graph Contex size: {}", graphContextArray.length);

          for (Subject subject : mt.getSubject()) {
            if (isForChartGCTXCreation && action.getChart() != null) {
              // The cap is checked before filling, so count never exceeds maxNumOfChart when the
              // cap applies.
              if (action.getChart().getMaxNumOfChart() == count) {
                break;
              }
            }

            GraphContext graphContext = new GraphContext();
            graphContext.setMeasure(CommonUtility.createMeasureCTX(mt));
            graphContext.setSubject(CommonUtility.createSubjectCTX(subject));

            graphContextArray[count] = graphContext;
            count++;
            if (isChartPatter) {
              break;
            }
          }
          // Stops scanning further conditions once the cap is reached, or after the first usable
          // condition in pattern mode.
          if ((isForChartGCTXCreation && action.getChart() != null && action.getChart().getMaxNumOfChart() == count)
              || isChartPatter) {

            break;
          }
        }
      }
    }
    log.debug("Graph Contex: {}", Arrays.deepToString(graphContextArray));
    return graphContextArray;
  }

  /**
   * The mail configuration is reloaded for every send. On a database error the previous value is
   * kept and sending still proceeds, unless no value was ever loaded.
   */
  private void loadMailSmsConfigAndSendMail() {
    try {
      mailSmsConfig = ctService.getConfig();
    } catch (PSQLException e) {
      log.error("Exception in getting mail sms configuration: {}", e);
    }

    if (mailSmsConfig == null) {
      log.error("Mail sms configuration is not available, mail is not sent.");
      return;
    }

    // The shared ctx carries everything the template and the MIME parts need.
    send(ctx, MODULE_NAME, EMAIL_SIMPLE_TEMPLATE_NAME);
  }

  /**
   * Reads action.getEmail(), so setAction must be called before call().
   */
  @Override
  public void actionStarted() {
  ActionHistoryLogger.logAction(events, action,
        "Going to send Email to : " + action.getEmail().getReceiver(), actionName, "Success");
  }

  @Override
  public void actionCompleted() {
  	ActionHistoryLogger.logAction(events, action,
        "Email Sending completed to : " + action.getEmail().getReceiver(), actionName, "Success");
  }

  @Override
  public void setEvent(List<ActiveEvent> e) {
    this.events = e;
  }

  public String getReportName() {
    return reportName;
  }

  public void setReportName(String reportName) {
    this.reportName = reportName;
  }

  /**
   * The Config argument is ignored; all settings come from setAction.
   */
  @Override
  public void setConfig(Config action) {
  }

  @Override
  public void setAction(ActionType action) {
    this.action = action;
  }

  @Override
  public void setActionName(String actionName) {
    // An empty name becomes "Rule-based Action"; a null name throws on length().
    if (actionName.length() == 0) {
      actionName = "Rule-based Action";
    }

    this.actionName = actionName;
  }

  /**
   * Fills an ordered label-to-value map, whose LinkedHashMap keeps rows in insertion order, with
   * fields of the first event, and builds the subject and pre/post texts. Any failure is rethrown,
   * and call() then stops before the report, chart and send steps.
   */
  public void createCommonInfo() {
    try {
      Map<String, String> alertMailCommInfo = new LinkedHashMap<>(0);

      alertMailCommInfo.put("Rule Name", events.get(0).getRuleName());
      // An empty message is shown as "-"; otherwise it is HTML-escaped before reaching the
      // template.
      alertMailCommInfo.put("Alert Message", events.get(0).getMsg().length() == 0 ? "-"
          : HtmlUtils.htmlEscape(events.get(0).getMsg()));

      if (events.get(0).getDescription() != null && !events.get(0).getDescription().isEmpty()) {
        alertMailCommInfo.put("Alert Decription", events.get(0).getDescription());
      }
      if (events.get(0).getRecomendation() != null && !events.get(0).getRecomendation().isEmpty()) {
        alertMailCommInfo.put("Alert Recommendation", events.get(0).getRecomendation());
      }

      // Formatted in the server's default time zone.
      alertMailCommInfo.put("Alert Time", CommonUtility.convertDateTimeStampToFormattedString(events.get(0).getEt(),
          "MM/dd/yyyy HH:mm:ss z", TimeZone.getDefault()));

      if (events.get(0).getCurrentValue() != null && !events.get(0).getCurrentValue().isEmpty()) {
        String alertValueWithMetric = events.get(0).getCurrentValue();
        String value = "";
        String mtName = "";
        // Splits on the last colon, so metric names that contain colons stay whole. Example:
        // "cpu:host:85.500" gives "cpu:host" and "85.5"; a value with no colon is shown unchanged.
        int lastIndefOfColon = alertValueWithMetric.lastIndexOf(":");
        if (lastIndefOfColon > -1) {
          mtName = alertValueWithMetric.substring(0, lastIndefOfColon);
          value = alertValueWithMetric.substring(lastIndefOfColon + 1, alertValueWithMetric.length());
          value = removeTrailingZeros(value.trim());
          alertMailCommInfo.put("Alert Value", mtName + ":" + value);
        } else {
          alertMailCommInfo.put("Alert Value", events.get(0).getCurrentValue());
        }
      }

      // The status text is derived from the first event's reason code.
      alertMailCommInfo.put("Alert Status", CommonUtility.getStatusOfEvent(events.get(0).getReason()));

      alertMailDto.setAlertMailCommInfo(alertMailCommInfo);

      // The subject is built from the highest-severity event; conditionInfo is filled by that call
      // and then reused for the pre- and post-text substitution.
      ActiveEvent ae = CommonUtility.getHighestSeverityAlerts(events);
      StringBuilder conditionInfo = new StringBuilder();
      String subject = new CommonUtility().createSubjectOfMail(ae, action, action.getEmail().getSubject(), conditionInfo);
      // alertMailDto keeps the subject with the anchor markup for the HTML body; only the ctx
      // variable used as the header loses it.
      if (action.isDashboardLink()) {
        String favLink = CommonUtility.getDashboardlink(ae, action, true);
        String linkText = favLink;
        // the mail subject line carries the plain link instead of the anchor markup
        String hyperfavLink = "<a href=\"" + favLink + "\" style=\"color: #fff\">" + favLink + "</a>";
        ctx.setVariable("subject", subject.replace(hyperfavLink, linkText));
      } else {
        ctx.setVariable("subject", subject);
      }

      alertMailDto.setSubject(subject);

      // adding the PreText and PostText after replacing the special string
      if (action.getEmail().getPreText().trim().length() > 0) {
        // The texts are set only when non-blank after trimming, and their special tokens are
        // replaced from the same event and condition info as the subject.
        alertMailDto.setPreText(
            new CommonUtility().replaceSpecialText(action.getEmail().getPreText(), ae, conditionInfo, action));
      }

      if (action.getEmail().getPostText().trim().length() > 0) {
        alertMailDto.setPostText(
            new CommonUtility().replaceSpecialText(action.getEmail().getPostText(), ae, conditionInfo, action));
      }

    } catch (Exception e) {
      log.error("Error occure At the time of creating common Info:---", e);
      // Rethrown so call() abandons the whole action.
      throw new RuntimeException("Error occure At the time of persing common Info.....", e);
    }
  }

  /**
   * Groups all events into three levels: condition expression, then condition info text, then
   * ordered table rows keyed 0, 1, 2 and so on. Events whose expression text matches share one
   * group, and their rows are appended to that group's tables. cssSevMap gets one style class per
   * new group that has conditions, so it can hold fewer entries than the map has keys.
   */
  public void createMultilevelMap() {
    try {
      Map<StringBuilder, Map<StringBuilder, Map<Integer, IndicesInfo>>> multiSevMap = null;
      List<String> cssSevMap = new ArrayList<>(0);
      for (int i = 0; i < events.size(); i++) {
        ActiveEvent e = events.get(i);

        // The first event always opens the first group; later events go through findSameKey to
        // find a group with the same expression text.
        if (multiSevMap == null) {
          multiSevMap = new LinkedHashMap<>(0);
          Map<StringBuilder, Map<Integer, IndicesInfo>> perConditionMap = new LinkedHashMap<StringBuilder, Map<Integer, IndicesInfo>>();

          StringBuilder conExp = new StringBuilder();

          CommonUtility.createConditionExpration(e, conExp);

          multiSevMap.put(conExp, perConditionMap);

          if (e.getConditions() != null) {
            cssSevMap.add(CommonUtility.getAlertSeverityStyleClass(e.getSeverity()));
            createConditionMap(perConditionMap, e);
          }
        } else {
          StringBuilder conExp = new StringBuilder();
          CommonUtility.createConditionExpration(e, conExp);
          // Swaps in the stored key instance so get() can find it; see findSameKey.
          conExp = findSameKey(multiSevMap, conExp);
          if (multiSevMap.get(conExp) != null) {
            // we will add just the indices.
            Map<StringBuilder, Map<Integer, IndicesInfo>> perConditionMap = multiSevMap.get(conExp);
            if (e.getConditions() != null) {
              createConditionMap(perConditionMap, e);
            }
          } else {
            // create totaly new one.
            Map<StringBuilder, Map<Integer, IndicesInfo>> perConditionMap =
                new LinkedHashMap<StringBuilder, Map<Integer, IndicesInfo>>();
            multiSevMap.put(conExp, perConditionMap);
            if (e.getConditions() != null) {
              cssSevMap.add(CommonUtility.getAlertSeverityStyleClass(e.getSeverity()));
              createConditionMap(perConditionMap, e);
            }
          }
        }
      }
      // Failures are rethrown below, so a partly built map is never sent.
      alertMailDto.setMultiSevMap(multiSevMap);
      alertMailDto.setCssSevMap(cssSevMap);
    } catch (Exception e) {
      log.error("Error occure at the time of cration MultilevelMap-------", e);
      throw new RuntimeException("Error occure At the time of persing MultilevelMap.....", e);
    }
  }

  /**
   * StringBuilder does not override equals or hashCode, so map lookups compare identity. This
   * compares text instead and returns the stored key instance, or the given key when no match
   * exists.
   */
  private static <V> StringBuilder findSameKey(Map<StringBuilder, V> map, StringBuilder key) {
    for (StringBuilder existing : map.keySet()) {
      if (existing.toString().equals(key.toString())) {
        return existing;
      }
    }
    return key;
  }

  /**
   * For each condition with a matching metric, finds or creates the row table keyed by the
   * condition's info text, compared by content, and appends that metric's subject rows. A header
   * row is added only when the table is still empty, so merged events do not repeat it.
   */
  public void createConditionMap(Map<StringBuilder, Map<Integer, IndicesInfo>> perConditionMap, ActiveEvent e) {
    for (int j = 0; j < e.getConditions().getConditionList().size(); j++) {
      Condition condition = e.getConditions().getConditionList().get(j);
      List<Metric> availableMetrics =
          e.getMetrics().stream().filter(m -> m.getName().equals(condition.getmName())).collect(Collectors.toList());
      if (availableMetrics == null || availableMetrics.size() == 0) {
        log.debug("No Metric is available with metric name availabel in condition - {}", condition.getmName());
        continue;
      }

      Metric mt = availableMetrics.get(0);
      StringBuilder conInfo = new StringBuilder();
      log.debug("condition: {}. mt: {}", condition, mt);
      new CommonUtility().createConditionInfo(condition, conInfo, mt);
      conInfo = findSameKey(perConditionMap, conInfo);

      Map<Integer, IndicesInfo> arrIndInfo = null;
      if (perConditionMap.get(conInfo) != null) {
        arrIndInfo = perConditionMap.get(conInfo);
      } else {
        arrIndInfo = new LinkedHashMap<Integer, IndicesInfo>();
        perConditionMap.put(conInfo, arrIndInfo);
      }

      // checking wheather it is added with same key earlier.

      boolean needToCreateHeader = false;
      if (arrIndInfo.size() == 0) {
        needToCreateHeader = true;
      }
      // now since there can be multiple indices, we need to create the indices info from the metric
      createIndicesInfoAddToMap(e, mt, needToCreateHeader, arrIndInfo);
    }
  }

  /**
   * Rows are keyed by the table's current size, so keys stay consecutive in insertion order. The
   * optional header ["Subject", "Sample Value"] takes key 0. A single-subject metric shows the
   * event's tag info and the metric's own value; with several subjects each row shows the subject
   * name and that subject's value. -1 is shown as "NAN".
   */
  public void createIndicesInfoAddToMap(ActiveEvent e, Metric mt, boolean needToCreateHeader,
      Map<Integer, IndicesInfo> arrIndInfo) {
    CommonUtility commonUtil = new CommonUtility();
    if (needToCreateHeader) {
      IndicesInfo indicesInfo = new IndicesInfo();
      indicesInfo.setArrIndicesInfo(new ArrayList<String>(0));
      indicesInfo.getArrIndicesInfo().add("Subject");
      indicesInfo.getArrIndicesInfo().add("Sample Value");
      arrIndInfo.put(arrIndInfo.size(), indicesInfo);
    }

    for (Subject sub : mt.getSubject()) {
      String subjectName = "";
      IndicesInfo indicesInfo = new IndicesInfo();
      indicesInfo.setArrIndicesInfo(new ArrayList<String>(0));
      String value = "";
      // with a single subject, use the alert tag as subject name and the metric value.
      if (mt.getSubject().size() == 1) {
        subjectName = e.getTagInfo();
        value = (mt.getValue() == -1) ? "NAN" : String.valueOf(mt.getValue());
      } else {
        subjectName = CommonUtility.getSubject(sub);
        value = "-1".equals(sub.getValue()) ? "NAN" : sub.getValue();
      }

      // A configured indices pattern cuts the subject name down through getSubStringByPattern.
      if (action.getIndicesPattern() != null && !action.getIndicesPattern().equals("")) {
        subjectName = commonUtil.getSubStringByPattern(subjectName, action.getIndicesPattern());

      }

      indicesInfo.getArrIndicesInfo().add(subjectName);
      if(value.equals("NAN") == false)
      {
        // Numeric values lose trailing zeros, so "12.500" becomes "12.5"; "NAN" is left alone.
        value = removeTrailingZeros(value);
      }
      
      indicesInfo.getArrIndicesInfo().add(value);
      arrIndInfo.put(arrIndInfo.size(), indicesInfo);
    }

  }

  /**
   * Renders the template and builds a "related" multipart holding the HTML body, the logo, inline
   * charts and an optional report file. It then sends through an explicitly connected transport
   * when authentication is required, or through Transport.send otherwise. Results are recorded in
   * the action history. Partial delivery is recorded and swallowed; other messaging errors are
   * recorded and rethrown.
   */
  public void send(Context ctx, String moduleName, String emailTemplateName) {
    try {

      TemplateEngine htmlTemplateEngine = new TemplateEngine();
      // The template is located from the MODULE_NAME and EMAIL_SIMPLE_TEMPLATE_NAME constants
      // rather than from the moduleName and emailTemplateName arguments.
      htmlTemplateEngine.addTemplateResolver(htmlTemplateResolver(MODULE_NAME));
      IMessageResolver messageResolver = new StandardMessageResolver();
      htmlTemplateEngine.setMessageResolver(messageResolver);
      Properties props = new Properties();
      props.setProperty("mail.smtp.host", mailSmsConfig.getHost());
      props.put("mail.smtp.socketFactory.port", mailSmsConfig.getPort());
      props.put("mail.smtp.auth", mailSmsConfig.isAuthReq());
      props.put("mail.smtp.port", mailSmsConfig.getPort());
      props.put("mail.smtp.user", mailSmsConfig.getUser());
      props.setProperty("mail.smtp.localhost", mailSmsConfig.getHost());
      props.put("mail.transport.protocol", "smtp");

      // With sendpartial, JavaMail still delivers to the accepted recipients when some are
      // rejected and reports both lists through a SendFailedException, which the first catch below
      // handles.
      props.put("mail.smtp.sendpartial", true);
      // All three SMTP timeouts use the same value, taken in milliseconds from the
      // connection.timeout property; JavaMail reads them only as String or Integer.
      props.put("mail.smtp.connectiontimeout", String.valueOf(connectionTimeOut));
      props.put("mail.smtp.timeout", String.valueOf(connectionTimeOut));
      props.put("mail.smtp.writetimeout", String.valueOf(connectionTimeOut));
      
      // secConn text selects the mode: "SSL" enables SSL on connect, "TLS, if Available" enables
      // STARTTLS, and "TLS" sets STARTTLS as required. Any other text adds no TLS property.
      if (mailSmsConfig.isSecAuth()) {
        // if SSL configuration is selected
        if (mailSmsConfig.getSecConn().equals("SSL")) {
          props.put("mail.smtp.ssl.enable", "true");
        } else if (mailSmsConfig.getSecConn().equals("TLS, if Available")) {
          props.put("mail.smtp.starttls.enable", "true");
        } else if (mailSmsConfig.getSecConn().equals("TLS")) {
          props.put("mail.smtp.starttls.required", "true");
        }
        // else no need to set these properties
      }

      // The password is decoded once and used both by the authenticator and by the explicit
      // connect below.
      String pwd = CommonUtility.decodedPassPhase(mailSmsConfig.getPwd());
      Session session = Session.getInstance(props, new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(mailSmsConfig.getUser(), pwd);
        }
      });

      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(mailSmsConfig.getUser()));
      // The receiver string may hold several comma-separated addresses; a parse failure is a
      // MessagingException and lands in the general catch.
      message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(action.getEmail().getReceiver()));
      // Falls back to a fixed subject when createCommonInfo set none.
      if (ctx.getVariable("subject") != null) {
        message.setSubject((String) ctx.getVariable("subject"));
      } else {
        message.setSubject("This is default mail subject from Dorrerio............");
      }

      String htmlContent = htmlTemplateEngine.process(EMAIL_SIMPLE_TEMPLATE_NAME, ctx);
      log.debug("htmlContent from alert == {}", htmlContent);
      // This plain content is replaced by the multipart set at the end; only setContent(multiPart)
      // determines what is sent.
      message.setText(htmlContent);

      MimeBodyPart bodyPart = new MimeBodyPart();
      bodyPart.setContent(htmlContent, "text/html");

      // body part reused for each inline chart and the report attachment
      MimeBodyPart imagePart = null;

      // creates multi-part
      MimeMultipart multiPart = new MimeMultipart("related");
      // The "related" subtype lets the HTML body refer to the following parts by Content-ID, for
      // example cid:logo.
      multiPart.addBodyPart(bodyPart);

      // Creating the logo part to insert in the mail.
      MimeBodyPart logoPart = new MimeBodyPart();

      // Fixed id "<logo>". A missing logo file is only logged, and the part is still added.
      logoPart.setHeader("Content-ID", "<logo>");
      logoPart.setDisposition("inline");

      try {
        // adds inline image attachments

        String logoPath = CommonUtility.getWorkPath() + "/webapps/UnifiedDashboard/assets/img/dorrerio_logo.png";
        logoPart.attachFile(logoPath);
      } catch (IOException e) {
        log.error("exception coming on set the logo : ", e);
      }

      multiPart.addBodyPart(logoPart);

      // get chart map
      if (ctx.getVariable("chartMap") != null) {
        Map<String, Map<String, String>> chartMap = (Map<String, Map<String, String>>) ctx.getVariable("chartMap");

        // Each chart file becomes an inline part whose Content-ID is the id from getContentId
        // wrapped in angle brackets. A file that cannot be attached only prints a stack trace, and
        // its part is still added.
        for (Map.Entry<String, Map<String, String>> chartEntry : chartMap.entrySet()) {
          for (Map.Entry<String, String> chartDetail : chartEntry.getValue().entrySet()) {
            imagePart = new MimeBodyPart();
            String imageFilePath = chartDetail.getKey();
            imagePart.setHeader("Content-ID", "<" + chartDetail.getValue() + ">");
            imagePart.setDisposition("inline");

            try {
              // adds inline image attachments
              imagePart.attachFile(imageFilePath);
            } catch (IOException e) {
              e.printStackTrace();
            }

            multiPart.addBodyPart(imagePart);
          }
        }
      }

      // Attached only when "reportPathAndName" is present in ctx; the part's file name is the full
      // path string.
      if (ctx.getVariable("reportPathAndName") != null) {

        imagePart = new MimeBodyPart();
        DataSource source = new FileDataSource(new File((String) ctx.getVariable("reportPathAndName")));
        imagePart.setDataHandler(new DataHandler(source));
        imagePart.setFileName((String) ctx.getVariable("reportPathAndName"));

        multiPart.addBodyPart(imagePart);
      }

      // sets the multi-part as e-mail's content
      message.setContent(multiPart);

      // With authentication, the transport is connected explicitly with host, port, user and
      // password, and saveChanges updates headers before sending. The finally block closes the
      // transport even when sending fails.
      if (mailSmsConfig.isAuthReq()) {
        log.info("Going to create transport object and send mail.");
        Transport transport = session.getTransport("smtp");
        try {
          transport.connect(mailSmsConfig.getHost(), mailSmsConfig.getPort(), mailSmsConfig.getUser(), pwd);
          message.saveChanges();
          transport.sendMessage(message, message.getAllRecipients());
        } finally {
          transport.close();
        }
      } else {
        Transport.send(message);
      }
      log.debug("message sent successfully");
      // Logged only after sending returns without an exception.
      ActionHistoryLogger.logAction(events, action,
          "Email sent successfully to : " + action.getEmail().getReceiver(), actionName, "Success");
    } catch (SendFailedException e) {
      // SendFailedException extends MessagingException, so this catch must come before the general
      // one. This path records the outcome and does not rethrow.
      log.error("exception at the time of sending mail/creation template: ", e);
      String exception = "";
      // Builds one text from the cause chain, taking one cause per invalid address and dropping
      // the first four characters of each message. Example: three addresses give "A , B and C
      // respectively"; two give "A and B respectively". A chain shorter than the address list adds
      // nothing for the remaining addresses.
      Throwable cause = e.getCause();

      for (int i = 0; e.getInvalidAddresses() != null && i < e.getInvalidAddresses().length; i++) {
        if (cause != null) {
          if (i == e.getInvalidAddresses().length - 1) {
            if (exception.length() == 0) {
              exception = cause.getMessage().substring(4) + " respectively";
            } else {
              exception = exception + " and " + cause.getMessage().substring(4) + " respectively";
            }
          } else {
            if (i == e.getInvalidAddresses().length - 2) {
              exception = exception + cause.getMessage().substring(4);
            } else {
              exception = exception + cause.getMessage().substring(4) + " , ";
            }
          }
          cause = cause.getCause();
        }
      }
      log.error("invalid address: {}", Arrays.toString(e.getInvalidAddresses()));
      log.error("validSent: {}", Arrays.toString(e.getValidSentAddresses()));
      // The message names delivered recipients first, then rejected ones with the error text
      // gathered above.
      String responseMsg = "";
      if (e.getValidSentAddresses() != null && e.getValidSentAddresses().length > 0) {
        responseMsg = "Email was successfully sent to " + Arrays.toString(e.getValidSentAddresses()) + ". ";
      }
      if (e.getInvalidAddresses() != null && e.getInvalidAddresses().length > 0) {
        if (responseMsg.length() == 0) {
          responseMsg = "Unable to send email to the following recipient(s): " + Arrays.toString(e.getInvalidAddresses())
              + " due to these error(s) - " + exception;
        } else {
          responseMsg = responseMsg + "But unable to send email to the following recipient(s): "
              + Arrays.toString(e.getInvalidAddresses()) + " due to these error(s) - " + exception;
        }
      }

      // "Partial" only when some addresses were sent and some rejected; every other case stays
      // "Failed".
      String status = "Failed";
      if (e.getInvalidAddresses() != null && e.getInvalidAddresses().length > 0 && e.getValidSentAddresses() != null
          && e.getValidSentAddresses().length > 0) {
        status = "Partial";
      } else if (e.getValidSentAddresses() == null || e.getValidSentAddresses().length == 0) {
        status = "Failed";
      }
      ActionHistoryLogger.logAction(events, action, responseMsg, actionName, status);
    } catch (MessagingException e) {
      // The failure is recorded and then rethrown, so it escapes call().
      log.error("exception at the time of sending mail/creation template: ", e);
      ActionHistoryLogger.logAction(events, action,
          "Unable to send email to : " + action.getEmail().getReceiver() + " due to these error(s) - "
              + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()),
          actionName, "Failed");

      throw new RuntimeException(e);

    }

  }

  /**
   * Deletes chart images using the same file naming and maxNumOfChart stop as addChart: per-index
   * files for single-graph or pattern charts, otherwise the one combined file. Delete errors are
   * logged per file.
   */
  private void removeImagesUsedInMail() {
    if (action.getChart() != null && action.getChart().isEnable()) {
      if (action.getChart().isSingleGraph() || action.getChart().isPattern()) {
        for (int i = 0; i < graphContextArray.length; i++) {
          if (action.getChart().getMaxNumOfChart() == i) {
            break;
          }
          String chartName = alertChartPath + "/netstorm_" + rptUtilsBean.doReplaceName(getReportName()) + "_" + i
              + "_0_"
              + (action.getChart().getType().equals("LINE") ? 0
                  : action.getChart().getType().equals("BAR") ? 1 : 2)
              + ".png";

          try {
            File file = new File(chartName);

            if (file.exists() == true) {
              file.delete();
            }
          } catch (Exception e) {
            log.error("Exception at the time deletion chart Exception: ---, chartName: {}", e, chartName);
          }

        }
      } else {
        String chartName = alertChartPath + "/netstorm_" + rptUtilsBean.doReplaceName(getReportName()) + ".png";
        try {
          File file = new File(chartName);

          if (file.exists() == true) {
            file.delete();
          }
        } catch (Exception e) {
          log.error("Exception at the time deletion chart Exception: ---, chartName: {}", e, chartName);
        }

      }
    }
  }

  /**
   * Builds a full report request from scratch: a name from rule name, tag info and nanoTime, every
   * subject of every condition, and the report window. It posts the request to a fixed chart
   * endpoint and blocks for the answer, without returning it. Each condition's first matching
   * metric is taken with get(0).
   */
  private static void getEventReport(List<ActiveEvent> events, ActionType action) {

    ReportGenerationRequestDTO rtGenDto = new ReportGenerationRequestDTO();
    Cctx cctx = new Cctx();
    cctx.setU("Alert_Mail");
    cctx.setProdType("NetDiagnostics");
    rtGenDto.setCctx(cctx);

    BasicOptionDTO basic = new BasicOptionDTO();
    basic.setTr(events.get(0).getTr());
    basic.setrName(events.get(0).getRuleName() + "_" + events.get(0).getTagInfo() + "_" + System.nanoTime());
    basic.setrType(action.getReport().getType());
    basic.setRptSource(0);
    rtGenDto.setBasic(basic);

    MetricOptionDTO metric = new MetricOptionDTO();
    metric.setInChart(action.getReport().isChartIncluded());
    metric.setmOpt((byte) 1);

    GraphContext[] graphContextArray = null;
    ReportSetInfoDTO[] selMtrData = new ReportSetInfoDTO[1];
    ReportSetInfoDTO repSetInfDto = new ReportSetInfoDTO();
    selMtrData[0] = repSetInfDto;
    int count = 0;
    for (int j = 0; j < events.get(0).getConditions().getConditionList().size(); j++) {
      Condition condition = events.get(0).getConditions().getConditionList().get(j);
      if (condition != null) {
        Metric mt = events.get(0).getMetrics().stream().filter(m -> m.getName().equals(condition.getmName()))
            .collect(Collectors.toList()).get(0);
        if (mt != null) {
          if (graphContextArray == null) {
            graphContextArray = new GraphContext[mt.getSubject().size()];
          } else {
            graphContextArray = Arrays.copyOf(graphContextArray, graphContextArray.length + mt.getSubject().size());
          }

          for (Subject subject : mt.getSubject()) {
            GraphContext graphContext = new GraphContext();
            graphContext.setMeasure(CommonUtility.createMeasureCTX(mt));
            graphContext.setSubject(CommonUtility.createSubjectCTX(subject));
            graphContextArray[count] = graphContext;
            count++;
          }
        }
      }
    }
    int[] fType = new int[1];
    fType[0] = 0;
    selMtrData[0].setfType(fType);
    selMtrData[0]
        .setRsName(events.get(0).getRuleName() + "_" + events.get(0).getTagInfo() + "_" + System.nanoTime());
    selMtrData[0].setgCtx(graphContextArray);
    metric.setSelMtrData(selMtrData);
    rtGenDto.setMetric(metric);

    PresetOptionDTO preset = new PresetOptionDTO();
    preset.setcMode(true);
    preset.setOnline(true);

    Duration duration = new Duration();
    duration.setSt(events.get(0).getEt() - (action.getReport().getDuration() * 60 * 1000));
    duration.setEt(getEndTime(events.get(0).getEt() + (60 * action.getReport().getDuration() * 1000)));
    duration.setPreset("SPECIFIED_TIME_" + duration.getSt() + "_" + duration.getEt());
    preset.setDuration(duration);
    rtGenDto.setPreset(preset);
    StatsOptionDTO stats = new StatsOptionDTO();
    rtGenDto.setStats(stats);

    FutureTask<Object>[] task = new FutureTask[1];
    new CommonUtility().createThreadForAnyRequest(rtGenDto,
        "https://203.0.113.10:443/DashboardServer/v2/webreport/report/generateChart", task, 0);
    ReportGenerationResponseDTO reportRes = new ReportGenerationResponseDTO();
    try {
      reportRes = (ReportGenerationResponseDTO) new CommonUtility().mapJSONToObject(reportRes, task[0].get().toString());
    } catch (InterruptedException | ExecutionException e) {
      log.error("Exception comes during report generation: ", e);
      reportRes.setStatus(new com.dorrerio.common.dto.Status(106, e.getMessage()));
    }
  }

  /**
   * Posts the shared rtGenDto to the generateReport endpoint and blocks; interrupts and task
   * failures become status 106.
   */
  private ReportGenerationResponseDTO getEventReport() {

    FutureTask<Object>[] task = new FutureTask[1];
    new CommonUtility().createThreadForAnyRequest(rtGenDto,
        new CommonUtility().createApiLinkToConnectNDE("webreport", "report", "generateReport"), task, 0);
    ReportGenerationResponseDTO reportRes = new ReportGenerationResponseDTO();
    try {
      reportRes = (ReportGenerationResponseDTO) new CommonUtility().mapJSONToObject(reportRes, task[0].get().toString());
    } catch (InterruptedException | ExecutionException e) {
      log.error("Exception comes during report generation: ", e);
      reportRes.setStatus(new com.dorrerio.common.dto.Status(106, e.getMessage()));
    }

    return reportRes;
  }


  /**
   * Clamps an end time to now. Example: with now = N, et = N + 300,000 returns N, while any past
   * et is returned unchanged.
   */
  public static long getEndTime(long et) {
    if (et < System.currentTimeMillis()) {
      return et;
    }

    return System.currentTimeMillis();
  }

  /**
   * Resolves "<EMAIL_TEMPLATE_PATH><module>/<name>.html" as UTF-8 HTML. Caching is off, so each
   * render reads the file again.
   */
  private static ITemplateResolver htmlTemplateResolver(String moduleNmae) {
    final FileTemplateResolver templateResolver = new FileTemplateResolver();
    templateResolver.setOrder(2);
    templateResolver.setPrefix(EMAIL_TEMPLATE_PATH + moduleNmae + "/");
    templateResolver.setSuffix(".html");
    templateResolver.setTemplateMode(TemplateMode.HTML);
    templateResolver.setCharacterEncoding("UTF-8");
    templateResolver.setCacheable(false);

    return templateResolver;
  }

  /**
   * Standalone entry point that maps a local JSON file into an EventRequest through
   * readJsonFileAndMapToClass.
   */
  public static void main(String[] args) {
    EventRequest alertReqResDataDTO = new EventRequest();
    alertReqResDataDTO =
        readJsonFileAndMapToClass(alertReqResDataDTO, "C:/Users/sample.user/Downloads/active_alert.json");
  }

  /**
   * Jackson reads the file into the runtime class of obj, so obj must be non-null to supply that
   * class. Any failure is logged and null is returned.
   */
  public static <T> T readJsonFileAndMapToClass(T obj, String filePath) {
    try {
      ObjectMapper mapper = new ObjectMapper();
      obj = mapper.readValue(new File(filePath), (Class<T>) obj.getClass());
    } catch (Exception e) {
      log.error("Exception - {}", e);
      obj = null;
    }
    return obj;
  }
  
  /**
   * BigDecimal drops trailing fractional zeros and prints without exponent: "12.500" gives "12.5"
   * and "100.0" gives "100". Text that is not a number is logged and returned unchanged.
   */
  public static String removeTrailingZeros(String value)
  {
    try
    {
      BigDecimal bd = new BigDecimal(value).stripTrailingZeros();
      return bd.toPlainString();
    }
    catch(Exception e)
    {
      log.error("Exception occurred inside removeTrailingZeros method for parsing the value =" + value + " :", e);
      return value;
    }
  }
}
