/*
 * Holds chart settings as plain fields with defaults: disabled, empty type and catalogue name,
 * duration 30, maxNumOfChart 5, threshold 80, and every graph and pattern switch off. The
 * accessors store and return values unchanged, and toString lists every field.
 */
package com.dorrerio.alert.action.dto;

public class Chart {
	/**
	 * Starts false, so a new Chart stays off until setEnable(true).
	 */
	private boolean enable = false;
	private String type = "";
	private int duration = 30;
	/**
	 * allGraphs and singleGraph are independent booleans. Nothing in this class stops both from
	 * being true at once.
	 */
	private boolean allGraphs = false;
	private boolean singleGraph = false;
	/**
	 * pattern and inversePattern are likewise independent, and both start false.
	 */
	private boolean pattern = false;
	private boolean maxBaseline = false;
	private String catalogueName = "";
	/**
	 * The int fields duration, maxNumOfChart and threshold accept any value through their setters,
	 * including zero or negative values. This class does not fix their units.
	 */
	private int maxNumOfChart = 5;
	private boolean inversePattern = false;
	private int threshold = 80;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public boolean isAllGraphs() {
		return allGraphs;
	}

	public void setAllGraphs(boolean allGraphs) {
		this.allGraphs = allGraphs;
	}

	public boolean isSingleGraph() {
		return singleGraph;
	}

	public void setSingleGraph(boolean singleGraph) {
		this.singleGraph = singleGraph;
	}

	public boolean isPattern() {
		return pattern;
	}

	public void setPattern(boolean pattern) {
		this.pattern = pattern;
	}

	public boolean isMaxBaseline() {
		return maxBaseline;
	}

	public void setMaxBaseline(boolean maxBaseline) {
		this.maxBaseline = maxBaseline;
	}

	public String getCatalogueName() {
		return catalogueName;
	}

	public void setCatalogueName(String catalogueName) {
		this.catalogueName = catalogueName;
	}

	public int getMaxNumOfChart() {
		return maxNumOfChart;
	}

	public void setMaxNumOfChart(int maxNumOfChart) {
		this.maxNumOfChart = maxNumOfChart;
	}

	public boolean isInversePattern() {
		return inversePattern;
	}

	public void setInversePattern(boolean inversePattern) {
		this.inversePattern = inversePattern;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Chart [enable=");
		builder.append(enable);
		builder.append(", type=");
		builder.append(type);
		builder.append(", duration=");
		builder.append(duration);
		builder.append(", allGraphs=");
		builder.append(allGraphs);
		builder.append(", singleGraph=");
		builder.append(singleGraph);
		builder.append(", pattern=");
		builder.append(pattern);
		builder.append(", maxBaseline=");
		builder.append(maxBaseline);
		builder.append(", catalogueName=");
		builder.append(catalogueName);
		builder.append(", maxNumOfChart=");
		builder.append(maxNumOfChart);
		builder.append(", inversePattern=");
		builder.append(inversePattern);
		builder.append(", threshold=");
		builder.append(threshold);
		builder.append("]");
		return builder.toString();
	}

}
