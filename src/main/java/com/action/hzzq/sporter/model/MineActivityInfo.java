/*
 * Holds one activity as it is listed for the user: id, name, type, start time and status title,
 * plus a match day and the home and away team names and scores. Every field is a string that
 * starts as null, and the class stores and returns values without checking them.
 */
package com.action.hzzq.sporter.model;

public class MineActivityInfo {
	private String activity_id;
	private String activity_name;
	private String activity_type;
	private String activity_start_time;
	private String activity_status_title;
	/**
	 * match_day and activity_start_time are separate strings, and no method derives one from the
	 * other.
	 */
	private String match_day;
	private String home_team_name;
	/**
	 * Scores are strings, so comparing or adding them needs parsing first. A null score means it
	 * was never set.
	 */
	private String home_score;
	private String away_team_name;
	private String away_score;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	public String getActivity_start_time() {
		return activity_start_time;
	}

	public void setActivity_start_time(String activity_start_time) {
		this.activity_start_time = activity_start_time;
	}

	public String getActivity_status_title() {
		return activity_status_title;
	}

	public void setActivity_status_title(String activity_status_title) {
		this.activity_status_title = activity_status_title;
	}

	public String getMatch_day() {
		return match_day;
	}

	public void setMatch_day(String match_day) {
		this.match_day = match_day;
	}

	public String getHome_team_name() {
		return home_team_name;
	}

	public void setHome_team_name(String home_team_name) {
		this.home_team_name = home_team_name;
	}

	public String getHome_score() {
		return home_score;
	}

	public void setHome_score(String home_score) {
		this.home_score = home_score;
	}

	public String getAway_team_name() {
		return away_team_name;
	}

	public void setAway_team_name(String away_team_name) {
		this.away_team_name = away_team_name;
	}

	public String getAway_score() {
		return away_score;
	}

	public void setAway_score(String away_score) {
		this.away_score = away_score;
	}
}
