/*
 * Groups a named set of rounds: a group id and name plus a list of RoundInfo. It is Serializable
 * like RoundInfo, so a group serializes together with its rounds as long as their entries do too.
 */
package com.action.hzzq.sporter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchGroupInfo implements Serializable {
	private String group_id;
	private String group_name;
	/**
	 * Starts as an empty list, so getRound_data returns null only after setRound_data(null).
	 */
	private ArrayList<RoundInfo> round_data = new ArrayList<RoundInfo>();

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public ArrayList<RoundInfo> getRound_data() {
		return round_data;
	}

	public void setRound_data(ArrayList<RoundInfo> round_data) {
		this.round_data = round_data;
	}
}
