/*
 * Holds one follow entry on a forum post: its id, content and time string, plus the author's nick
 * name and guid. AllPostInfo keeps these entries in its follow_array, so serializing a post also
 * serializes each entry, which requires this class to be Serializable.
 */
package com.action.hzzq.sporter.model;

import java.io.Serializable;

public class PostDiscussInfo implements Serializable {
	private String forum_follow_id;
	private String forum_follow_content;
	private String forum_follow_dtime;
	private String nick_name;
	private String user_guid;

	public void setForum_follow_id(String forum_follow_id) {
		this.forum_follow_id = forum_follow_id;
	}

	public String getForum_follow_content() {
		return forum_follow_content;
	}

	public void setForum_follow_content(String forum_follow_content) {
		this.forum_follow_content = forum_follow_content;
	}

	public String getForum_follow_dtime() {
		return forum_follow_dtime;
	}

	public void setForum_follow_dtime(String forum_follow_dtime) {
		this.forum_follow_dtime = forum_follow_dtime;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}
}
