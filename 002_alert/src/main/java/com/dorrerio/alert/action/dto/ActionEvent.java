/*
 * Holds twenty-one on/off switches, embedded through JPA into the entity that owns it, with a
 * getter and setter for each switch and a toString that prints them all. Every switch starts as
 * true, so a new instance has every flag set until a caller clears one. By name, the switches fall
 * into groups: started, continuous, level-to-level transitions, ended, and a set of rule, clear,
 * maintenance, schedule, config and info cases.
 */
package com.dorrerio.alert.action.dto;

import javax.persistence.Embeddable;

/**
 * As a JPA embeddable it has no identity of its own. Its fields are stored as columns of the
 * owning entity, and JPA builds it through the implicit no-argument constructor, so the defaults
 * live in the field initializers.
 */
@Embeddable
public class ActionEvent {

	/**
	 * These are primitive booleans, so no flag can be null or unset: each is true or false,
	 * starting at true. The three started flags come one per level: minor, major and critical.
	 */
	private boolean startedMinor = true;

	private boolean startedMajor = true;

	private boolean startedCritical = true;

	private boolean continuousEvent = true;

	/**
	 * These six flags cover every ordered pair of the three levels. Three go upward (minor to
	 * major, minor to critical, major to critical) and three go downward (major to minor, critical
	 * to major, critical to minor). A new level would need one flag for each new pair.
	 */
	private boolean minorToMajor = true;

	private boolean minorToCritical = true;

	private boolean majorToCritical = true;

	private boolean majorToMinor = true;

	private boolean criticalToMajor = true;

	private boolean criticalToMinor = true;

	/**
	 * The ended flags mirror the started ones, one per level.
	 */
	private boolean endedMinor = true;

	private boolean endedMajor = true;

	private boolean endedCritical = true;

	/**
	 * From here on the flags are keyed to rule changes and other named cases rather than to a
	 * level. They are stored and printed exactly like the level flags.
	 */
	private boolean deleteRule = true;

	private boolean updateRule = true;

	private boolean disableRule = true;

	private boolean forceClear = true;

	private boolean endMaintenance = true;

	private boolean endRuleSchedule = true;

	private boolean endConfig = true;

	private boolean info = true;

	// Getters and Setters

	public boolean isStartedMinor() {
		return startedMinor;
	}

	public void setStartedMinor(boolean startedMinor) {
		this.startedMinor = startedMinor;
	}

	public boolean isStartedMajor() {
		return startedMajor;
	}

	public void setStartedMajor(boolean startedMajor) {
		this.startedMajor = startedMajor;
	}

	public boolean isStartedCritical() {
		return startedCritical;
	}

	public void setStartedCritical(boolean startedCritical) {
		this.startedCritical = startedCritical;
	}

	public boolean isContinuousEvent() {
		return continuousEvent;
	}

	public void setContinuousEvent(boolean continuousEvent) {
		this.continuousEvent = continuousEvent;
	}

	public boolean isMinorToMajor() {
		return minorToMajor;
	}

	public void setMinorToMajor(boolean minorToMajor) {
		this.minorToMajor = minorToMajor;
	}

	public boolean isMinorToCritical() {
		return minorToCritical;
	}

	public void setMinorToCritical(boolean minorToCritical) {
		this.minorToCritical = minorToCritical;
	}

	public boolean isMajorToCritical() {
		return majorToCritical;
	}

	public void setMajorToCritical(boolean majorToCritical) {
		this.majorToCritical = majorToCritical;
	}

	public boolean isMajorToMinor() {
		return majorToMinor;
	}

	public void setMajorToMinor(boolean majorToMinor) {
		this.majorToMinor = majorToMinor;
	}

	public boolean isCriticalToMajor() {
		return criticalToMajor;
	}

	public void setCriticalToMajor(boolean criticalToMajor) {
		this.criticalToMajor = criticalToMajor;
	}

	public boolean isCriticalToMinor() {
		return criticalToMinor;
	}

	public void setCriticalToMinor(boolean criticalToMinor) {
		this.criticalToMinor = criticalToMinor;
	}

	public boolean isEndedMinor() {
		return endedMinor;
	}

	public void setEndedMinor(boolean endedMinor) {
		this.endedMinor = endedMinor;
	}

	public boolean isEndedMajor() {
		return endedMajor;
	}

	public void setEndedMajor(boolean endedMajor) {
		this.endedMajor = endedMajor;
	}

	public boolean isEndedCritical() {
		return endedCritical;
	}

	public void setEndedCritical(boolean endedCritical) {
		this.endedCritical = endedCritical;
	}

	public boolean isDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(boolean deleteRule) {
		this.deleteRule = deleteRule;
	}

	public boolean isUpdateRule() {
		return updateRule;
	}

	public void setUpdateRule(boolean updateRule) {
		this.updateRule = updateRule;
	}

	public boolean isDisableRule() {
		return disableRule;
	}

	public void setDisableRule(boolean disableRule) {
		this.disableRule = disableRule;
	}

	public boolean isForceClear() {
		return forceClear;
	}

	public void setForceClear(boolean forceClear) {
		this.forceClear = forceClear;
	}

	public boolean isEndMaintenance() {
		return endMaintenance;
	}

	public void setEndMaintenance(boolean endMaintenance) {
		this.endMaintenance = endMaintenance;
	}

	public boolean isEndRuleSchedule() {
		return endRuleSchedule;
	}

	public void setEndRuleSchedule(boolean endRuleSchedule) {
		this.endRuleSchedule = endRuleSchedule;
	}

	public boolean isEndConfig() {
		return endConfig;
	}

	public void setEndConfig(boolean endConfig) {
		this.endConfig = endConfig;
	}

	public boolean isInfo() {
		return info;
	}

	public void setInfo(boolean info) {
		this.info = info;
	}

	// toString method

	@Override
	public String toString() {
		// Prints the flags in declaration order as name=value pairs inside brackets. A new field
		// must be added here by hand, or it will not appear in log output.
		StringBuilder sb = new StringBuilder();
		sb.append("ActionEvent [startedMinor=").append(startedMinor).append(", startedMajor=").append(startedMajor)
				.append(", startedCritical=").append(startedCritical).append(", continuousEvent=").append(continuousEvent)
				.append(", minorToMajor=").append(minorToMajor).append(", minorToCritical=").append(minorToCritical)
				.append(", majorToCritical=").append(majorToCritical).append(", majorToMinor=").append(majorToMinor)
				.append(", criticalToMajor=").append(criticalToMajor).append(", criticalToMinor=").append(criticalToMinor)
				.append(", endedMinor=").append(endedMinor).append(", endedMajor=").append(endedMajor)
				.append(", endedCritical=").append(endedCritical).append(", deleteRule=").append(deleteRule)
				.append(", updateRule=").append(updateRule).append(", disableRule=").append(disableRule)
				.append(", forceClear=").append(forceClear).append(", endMaintenance=").append(endMaintenance)
				.append(", endRuleSchedule=").append(endRuleSchedule).append(", endConfig=").append(endConfig)
				.append(", info=").append(info).append("]");
		return sb.toString();
	}

}
