/*
 * Describes one chat function item: an icon id, a display name and an action name. The FUNCACTION_
 * constants are candidate action names, but setFuncActionname accepts any string.
 */
package com.seldavo.bean;

public class ChatFuncInfo {
	
	public final static String FUNCACTION_CAMERA = "action_camera";
	public final static String FUNCACTION_ALBUM = "action_album";
	public final static String FUNCACTION_AUDIO = "action_audio";

	private int funcIconId = 0;
	private String funcName = "";
	private String funcActionname = "";
	
	public int getFuncIconId() {
		return funcIconId;
	}
	public void setFuncIconId(int funcIconId) {
		this.funcIconId = funcIconId;
	}
	public String getFuncName() {
		return funcName;
	}
	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
	public String getFuncActionname() {
		return funcActionname;
	}
	public void setFuncActionname(String funcActionname) {
		this.funcActionname = funcActionname;
	}
	
}
