/*
 * Holds the id, version, IMEI, user agent and state that ParserContext.setURL sends as query
 * parameters; a null field is sent as an empty value.
 */
package com.zenvatra.testInternet;

public class GameInfo {

	private String id;
	private String ver;
	private String imei;
	private String ua;
	private String state;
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
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getUa() {
		return ua;
	}
	public void setUa(String ua) {
		this.ua = ua;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

}
