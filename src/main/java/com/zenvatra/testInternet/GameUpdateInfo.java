/*
 * Plain holder for update and push settings: each of the eight string fields has a getter and
 * setter, with no parsing, defaults or validation, so every value stays null until set.
 */
package com.zenvatra.testInternet;

public class GameUpdateInfo {
	
	private String exitState;
	private String commiteState;
	public String getExitState() {
		return exitState;
	}
	public void setExitState(String exitState) {
		this.exitState = exitState;
	}
	public String getCommiteState() {
		return commiteState;
	}
	public void setCommiteState(String commiteState) {
		this.commiteState = commiteState;
	}
	/**
	 * ver and delay are held as text like the rest; any conversion to numbers is left to the
	 * caller.
	 */
	private String id;
	private String ver;
	private String delay;
	private String updatePath;
	private String pushMsg;
	private String pushPath;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public String getDelay() {
		return delay;
	}
	public void setDelay(String delay) {
		this.delay = delay;
	}
	public String getUpdatePath() {
		return updatePath;
	}
	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}
	public String getPushMsg() {
		return pushMsg;
	}
	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}
	public String getPushPath() {
		return pushPath;
	}
	public void setPushPath(String pushPath) {
		this.pushPath = pushPath;
	}

}
