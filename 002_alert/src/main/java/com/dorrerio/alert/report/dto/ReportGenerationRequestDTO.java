/*
 * Bundles the parts of a report request: a Cctx context, the basic, metric, preset and stats
 * option groups, and the alert-specific options, each held as a separate object.
 */
package com.dorrerio.alert.report.dto;

import com.dorrerio.common.dto.Cctx;

/**
 * Holds the options of a report generation request.
 */
public class ReportGenerationRequestDTO {
  /**
   * Every part stays null until set, so readers must check before dereferencing.
   */
  private Cctx cctx = null;
  private BasicOptionDTO basic = null;
  private MetricOptionDTO metric = null;
  private PresetOptionDTO preset = null;
  private StatsOptionDTO stats = null;
  /**
   * Alert window and chart settings travel here, separate from the general option groups.
   */
  private ReportAlertDTO reportAlertDto = null;

  public Cctx getCctx() {
    return cctx;
  }

  public void setCctx(Cctx cctx) {
    this.cctx = cctx;
  }

  public BasicOptionDTO getBasic() {
    return basic;
  }

  public void setBasic(BasicOptionDTO basic) {
    this.basic = basic;
  }

  public MetricOptionDTO getMetric() {
    return metric;
  }

  public void setMetric(MetricOptionDTO metric) {
    this.metric = metric;
  }

  public PresetOptionDTO getPreset() {
    return preset;
  }

  public void setPreset(PresetOptionDTO preset) {
    this.preset = preset;
  }

  public StatsOptionDTO getStats() {
    return stats;
  }

  public void setStats(StatsOptionDTO stats) {
    this.stats = stats;
  }
  
  public ReportAlertDTO getReportAlertDto() {
    return reportAlertDto;
  }

  public void setReportAlertDto(ReportAlertDTO reportAlertDto) {
    this.reportAlertDto = reportAlertDto;
  }

  @Override
  public String toString() {
    // Each nested part prints through its own toString, giving a one-line dump of the whole
    // request, and unset parts print as null.
    StringBuilder builder = new StringBuilder();
    builder.append("ReportGenerationRequestDTO [cctx=");
    builder.append(cctx);
    builder.append(", basic=");
    builder.append(basic);
    builder.append(", metric=");
    builder.append(metric);
    builder.append(", preset=");
    builder.append(preset);
    builder.append(", stats=");
    builder.append(stats);
    builder.append(", reportAlertDto=");
    builder.append(reportAlertDto);
    builder.append("]");
    return builder.toString();
  }
}
