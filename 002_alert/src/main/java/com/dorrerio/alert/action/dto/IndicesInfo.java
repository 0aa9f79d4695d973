/*
 * Plain holder pairing a list of strings with one style string, with accessors and a toString that
 * prints both.
 */
package com.dorrerio.alert.action.dto;

import java.util.List;

public class IndicesInfo {
	/**
	 * Both fields start null, so getters return null and toString prints "null" until the setters
	 * run.
	 */
	private List<String> arrIndicesInfo = null;
	private String styleCss = null;

	public List<String> getArrIndicesInfo() {
		return arrIndicesInfo;
	}

	public void setArrIndicesInfo(List<String> arrIndicesInfo) {
		this.arrIndicesInfo = arrIndicesInfo;
	}

	public String getStyleCss() {
		return styleCss;
	}

	public void setStyleCss(String styleCss) {
		this.styleCss = styleCss;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IndicesInfo [arrIndicesInfo=");
		builder.append(arrIndicesInfo);
		builder.append(", styleCss=");
		builder.append(styleCss);
		builder.append("]");
		return builder.toString();
	}

}
