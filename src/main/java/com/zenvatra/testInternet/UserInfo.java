/*
 * Name and score that ParserContext appends as the name and goal parameters of a request.
 */
package com.zenvatra.testInternet;

public class UserInfo {

	private String username;
	private String goal;
	public UserInfo(String username, String goal) {
		this.username = username;
		this.goal = goal;
	}
	public String getUsername() {
		return username;
	}
	public String getGoal() {
		return goal;
	}

}
