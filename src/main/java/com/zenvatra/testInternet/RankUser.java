/*
 * Read-only ranking row that ParserContext.getRankList builds from the username, goal and datetime
 * tags of one user element.
 */
package com.zenvatra.testInternet;

public class RankUser {

	private String username;
	private String goal;
	private String datetime;
	public RankUser(String username, String goal, String datetime) {
		this.username = username;
		this.goal = goal;
		this.datetime = datetime;
	}
	public String getUsername() {
		return username;
	}
	public String getGoal() {
		return goal;
	}
	public String getDatetime() {
		return datetime;
	}

}
