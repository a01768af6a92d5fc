/*
 * Pairs a liking user's guid with that user's logo string. Both start as null and are stored
 * unchanged.
 */
package com.action.hzzq.sporter.model;

public class LikeInfo {
	private String user_guid;
	private String user_logo;

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}
}
