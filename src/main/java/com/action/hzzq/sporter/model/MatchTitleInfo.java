/*
 * Holds a match title string together with a group index and a round index. Both indexes are ints
 * that read 0 until set.
 */
package com.action.hzzq.sporter.model;

public class MatchTitleInfo {
	private String match_title;
	private int group_index;
	private int round_index;

	public String getMatch_title() {
		return match_title;
	}

	public void setMatch_title(String match_title) {
		this.match_title = match_title;
	}

	public int getGroup_index() {
		return group_index;
	}

	public void setGroup_index(int group_index) {
		this.group_index = group_index;
	}

	public int getRound_index() {
		return round_index;
	}

	public void setRound_index(int round_index) {
		this.round_index = round_index;
	}
}
