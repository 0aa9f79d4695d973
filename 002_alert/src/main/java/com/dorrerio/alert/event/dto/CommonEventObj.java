/*
 * Pairs an enable flag, false by default, with a list of CommonEventInfo entries that stays null
 * until set; toString prints both.
 */
package com.dorrerio.alert.event.dto;

import com.dorrerio.alert.rule.dto.CommonEventInfo;

import java.util.ArrayList;

public class CommonEventObj {
	private boolean enable;
	private ArrayList<CommonEventInfo> actionObj;
	
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public ArrayList<CommonEventInfo> getActionObj() {
		return actionObj;
	}
	public void setActionObj(ArrayList<CommonEventInfo> actionObj) {
		this.actionObj = actionObj;
	}
	
	@Override
	public String toString() {
		return "CommonEventObj [enable=" + enable + ", actionObj=" + actionObj + "]";
	}
}
