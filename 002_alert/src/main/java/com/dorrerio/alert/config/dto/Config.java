/*
 * Persisted alert settings, mapped by Spring Data MongoDB to the config collection and read from
 * JSON by Jackson with unknown properties skipped. Each field has a default, so a freshly built
 * Config already carries a full set of values: switches default to true, the two 30 values and the
 * 50.0 percentage are set, and the action, policy and module log objects are created empty. The
 * prev fields repeat five of the switch and interval defaults in nullable wrapper types. Nothing
 * in this class copies values between a field and its prev partner.
 */
package com.dorrerio.alert.config.dto;

import com.dorrerio.alert.action.dto.ActionEvent;

import java.util.ArrayList;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Id;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "config")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Config {

  /**
   * Every Config built without a call to setId shares the id Default_Setting, so two such objects
   * map to the same stored document key.
   */
  @Id
  private String id = "Default_Setting";
  private long createdTs;
  private long lastModifiedTs;
  private String creator;
  private String modifiedBy;
  private boolean enable = true;
  private byte rSeverityLevel = 1;
  private boolean clearEvent = true;
  private boolean restEvent = true;
  private boolean clearRestEvent = true;
  private boolean clearRestEventOnInterval = true;
  private int clearRestEventInterval = 30;
  private boolean historyLog = true;
  private boolean maintenance = true;
  private String microsoftTeamWebhookUrl;
  private Map<String, GenericExtensionConfig> extension;
  private boolean clrEventOnMaintenance = true;
  private double minBaselineValue = 0;
  private int numSkipSampleOnSR = 0;
  private int graphTime = 30;
  private int autoScaleSkipDuration = 0;
  private ActionEvent actionsEvents = new ActionEvent(); 
  private PolicyConfigDTO policy = new PolicyConfigDTO();
  private ArrayList<ModuleLog> moduleLog = new ArrayList<>();
  private double validSamplePct = 50.0;
  
  /**
   * These five wrapper fields are marked as allowed to be null, unlike their primitive partners
   * enable, clearEvent, clearRestEvent, clearRestEventOnInterval and clearRestEventInterval.
   */
  @Column(nullable = true)
  private Boolean prevEnable = true;
  @Column(nullable = true)
  private Boolean prevClearEvent = true;
  @Column(nullable = true)
  private Boolean prevClearRestEvent = true;
  @Column(nullable = true)
  private Boolean prevClearRestEventOnInterval = true;
  @Column(nullable = true)
  private Integer prevClearRestEventInterval = 30;
  
  /**
   * Relies entirely on field initializers; no value is computed here.
   */
  public Config() {
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(long createdTs) {
    this.createdTs = createdTs;
  }

  public long getLastModifiedTs() {
    return lastModifiedTs;
  }

  public void setLastModifiedTs(long lastModifiedTs) {
    this.lastModifiedTs = lastModifiedTs;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  /**
   * The getter and setter keep a lower case r after get and set. Bean tools find the property
   * through these method names, so renaming them can change the exposed property name.
   */
  public byte getrSeverityLevel() {
    return rSeverityLevel;
  }

  public void setrSeverityLevel(byte rSeverityLevel) {
    this.rSeverityLevel = rSeverityLevel;
  }

  public boolean isClearEvent() {
    return clearEvent;
  }

  public void setClearEvent(boolean clearEvent) {
    this.clearEvent = clearEvent;
  }

  public boolean isRestEvent() {
    return restEvent;
  }

  public void setRestEvent(boolean restEvent) {
    this.restEvent = restEvent;
  }

  public boolean isClearRestEvent() {
    return clearRestEvent;
  }

  public void setClearRestEvent(boolean clearRestEvent) {
    this.clearRestEvent = clearRestEvent;
  }

  public boolean isClearRestEventOnInterval() {
    return clearRestEventOnInterval;
  }

  public void setClearRestEventOnInterval(boolean clearRestEventOnInterval) {
    this.clearRestEventOnInterval = clearRestEventOnInterval;
  }

  /**
   * clearRestEventInterval is a primitive int starting at 30. Nothing checks that it is positive,
   * so 0 or a negative value is stored as given.
   */
  public int getClearRestEventInterval() {
    return clearRestEventInterval;
  }

  public void setClearRestEventInterval(int clearRestEventInterval) {
    this.clearRestEventInterval = clearRestEventInterval;
  }

  public boolean isHistoryLog() {
    return historyLog;
  }

  public void setHistoryLog(boolean historyLog) {
    this.historyLog = historyLog;
  }

  public boolean isMaintenance() {
    return maintenance;
  }

  public void setMaintenance(boolean maintenance) {
    this.maintenance = maintenance;
  }

  /**
   * Starts null and is returned as stored; toString also prints it in full.
   */
  public String getMicrosoftTeamWebhookUrl() {
    return microsoftTeamWebhookUrl;
  }

  public void setMicrosoftTeamWebhookUrl(String microsoftTeamWebhookUrl) {
    this.microsoftTeamWebhookUrl = microsoftTeamWebhookUrl;
  }

  /**
   * extension is the only map or collection field with no initial value, so this returns null
   * until setExtension runs. By contrast, getActionsEvents, getPolicy and getModuleLog return
   * objects created at construction.
   */
  public Map<String, GenericExtensionConfig> getExtension() {
    return extension;
  }

  public void setExtension(Map<String,  GenericExtensionConfig> extension) {
    this.extension = extension;
  }

 
  public boolean isClrEventOnMaintenance() {
    return clrEventOnMaintenance;
  }

  public void setClrEventOnMaintenance(boolean clrEventOnMaintenance) {
    this.clrEventOnMaintenance = clrEventOnMaintenance;
  }
  
  /**
   * minBaselineValue starts at 0.0 and is stored without bounds, so negative values are kept as
   * given.
   */
  public double getMinBaselineValue() {
    return minBaselineValue;
  }

  public void setMinBaselineValue(double minBaselineValue) {
    this.minBaselineValue = minBaselineValue;
  }
  
  public int getNumSkipSampleOnSR() {
    return numSkipSampleOnSR;
  }

  public void setNumSkipSampleOnSR(int numSkipSampleOnSR) {
    this.numSkipSampleOnSR = numSkipSampleOnSR;
  }
  
  /**
   * graphTime starts at 30, while numSkipSampleOnSR and autoScaleSkipDuration start at 0. None of
   * the three is range checked.
   */
  public int getGraphTime() {
    return graphTime;
  }

  public void setGraphTime(int graphTime) {
    this.graphTime = graphTime;
  }
  
  public int getAutoScaleSkipDuration() {
    return autoScaleSkipDuration;
  }

  public void setAutoScaleSkipDuration(int autoScaleSkipDuration) {
    this.autoScaleSkipDuration = autoScaleSkipDuration;
  }
  
  /**
   * Returns the live ActionEvent instance, so changes made through it alter this Config directly.
   * setActionsEvents may also replace it with null.
   */
  public ActionEvent getActionsEvents() {
    return actionsEvents;
  }

  public void setActionsEvents(ActionEvent actionsEvents) {
    this.actionsEvents = actionsEvents;
  }
  
  public PolicyConfigDTO getPolicy()
  {
    return policy;
  }

  public void setPolicy(PolicyConfigDTO policy)
  {
    this.policy = policy;
  }
  
  /**
   * Exposes the stored ArrayList itself, not a copy; adding to the returned list changes this
   * Config's moduleLog.
   */
  public ArrayList<ModuleLog> getModuleLog()
  {
    return moduleLog;
  }

  public void setModuleLog(ArrayList<ModuleLog> moduleLog)
  {
    this.moduleLog = moduleLog;
  }
  
  /**
   * validSamplePct is a double starting at 50.0. No range is enforced, so a value below 0 or above
   * 100 is kept as given.
   */
  public double getValidSamplePct() {
    return validSamplePct;
  }

  public void setValidSamplePct(double validSamplePct) {
    this.validSamplePct = validSamplePct;
  }
  
  /**
   * The prev getters return wrapper types that can be null. Assigning getPrevEnable() to a boolean
   * unboxes it and throws NullPointerException when the field is null.
   */
  public Boolean getPrevEnable() {
    return prevEnable;
  }

  public void setPrevEnable(Boolean prevEnable) {
    this.prevEnable = prevEnable;
  }

  public Boolean getPrevClearEvent() {
    return prevClearEvent;
  }

  public void setPrevClearEvent(Boolean prevClearEvent) {
    this.prevClearEvent = prevClearEvent;
  }

  public Boolean getPrevClearRestEvent() {
    return prevClearRestEvent;
  }

  public void setPrevClearRestEvent(Boolean prevClearRestEvent) {
    this.prevClearRestEvent = prevClearRestEvent;
  }

  public Boolean getPrevClearRestEventOnInterval() {
    return prevClearRestEventOnInterval;
  }

  public void setPrevClearRestEventOnInterval(Boolean prevClearRestEventOnInterval) {
    this.prevClearRestEventOnInterval = prevClearRestEventOnInterval;
  }

  /**
   * Starts at 30 like clearRestEventInterval, but as an Integer, so of the two only this field can
   * hold null.
   */
  public Integer getPrevClearRestEventInterval() {
    return prevClearRestEventInterval;
  }

  public void setPrevClearRestEventInterval(Integer prevClearRestEventInterval) {
    this.prevClearRestEventInterval = prevClearRestEventInterval;
  }

  /**
   * Prints every field in declaration order and calls toString on the nested map, action, policy
   * and module log objects. Its output therefore depends on how those classes print themselves.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Config [id=");
    builder.append(id);
    builder.append(", createdTs=");
    builder.append(createdTs);
    builder.append(", lastModifiedTs=");
    builder.append(lastModifiedTs);
    builder.append(", creator=");
    builder.append(creator);
    builder.append(", modifiedBy=");
    builder.append(modifiedBy);
    builder.append(", enable=");
    builder.append(enable);
    builder.append(", rSeverityLevel=");
    builder.append(rSeverityLevel);
    builder.append(", clearEvent=");
    builder.append(clearEvent);
    builder.append(", restEvent=");
    builder.append(restEvent);
    builder.append(", clearRestEvent=");
    builder.append(clearRestEvent);
    builder.append(", clearRestEventOnInterval=");
    builder.append(clearRestEventOnInterval);
    builder.append(", clearRestEventInterval=");
    builder.append(clearRestEventInterval);
    builder.append(", historyLog=");
    builder.append(historyLog);
    builder.append(", maintenance=");
    builder.append(maintenance);
    builder.append(", microsoftTeamWebhookUrl=");
    builder.append(microsoftTeamWebhookUrl);
    builder.append(", extension=");
    builder.append(extension);
    builder.append(", clrEventOnMaintenance=");
    builder.append(clrEventOnMaintenance);
    builder.append(", minBaselineValue=");
    builder.append(minBaselineValue);
    builder.append(", numSkipSampleOnSR=");
    builder.append(numSkipSampleOnSR);
    builder.append(", graphTime=");
    builder.append(graphTime);
    builder.append(", autoScaleSkipDuration=");
    builder.append(autoScaleSkipDuration);
    builder.append(", actionsEvents=");
    builder.append(actionsEvents);
    builder.append(", policy=");
    builder.append(policy);
    builder.append(", moduleLog=");
    builder.append(moduleLog);
    builder.append(", validSamplePct=");
    builder.append(validSamplePct);
    builder.append(", prevEnable=");
    builder.append(prevEnable);
    builder.append(", prevClearEvent=");
    builder.append(prevClearEvent);
    builder.append(", prevClearRestEvent=");
    builder.append(prevClearRestEvent);
    builder.append(", prevClearRestEventOnInterval=");
    builder.append(prevClearRestEventOnInterval);
    builder.append(", prevClearRestEventInterval=");
    builder.append(prevClearRestEventInterval);
    builder.append("]");
    return builder.toString();
  }

 

}
