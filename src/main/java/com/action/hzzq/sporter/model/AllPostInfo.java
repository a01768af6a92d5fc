/*
 * Holds one forum post as a list shows it: id, type, text, images, times, follow and like counts,
 * like state, author details, target, and a list of follow entries as PostDiscussInfo objects.
 * Fields are filled one at a time through setters. They start as null, or 0 for update_time, and
 * no method checks or converts a value. The class is Serializable, and so are String, ArrayList
 * and PostDiscussInfo, so a post and its follow list serialize together.
 */
package com.action.hzzq.sporter.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AllPostInfo implements Serializable {
	private String forum_id;
	private String forum_type;
	private String forum_content;
	private ArrayList<String> forum_imgs;
	private String forum_dtime;
	/**
	 * update_time is the only numeric field; forum_dtime holds its time as a string.
	 */
	private long update_time;
	/**
	 * The counts are strings, so a caller has to parse them before doing arithmetic or comparing
	 * them.
	 */
	private String forum_follows_num;
	private String likes_num;
	private String is_liked;
	private String user_guid;
	private String nick_name;
	private String user_logo;
	private String target_id;
	private String target_from;
	private ArrayList<PostDiscussInfo> follow_array;

	public String getForum_id() {
		return forum_id;
	}

	public void setForum_id(String forum_id) {
		this.forum_id = forum_id;
	}

	public String getForum_type() {
		return forum_type;
	}

	public void setForum_type(String forum_type) {
		this.forum_type = forum_type;
	}

	public String getForum_content() {
		return forum_content;
	}

	public void setForum_content(String forum_content) {
		this.forum_content = forum_content;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes made through it alter this
	 * post.
	 */
	public ArrayList<String> getForum_imgs() {
		return forum_imgs;
	}

	public void setForum_imgs(ArrayList<String> forum_imgs) {
		this.forum_imgs = forum_imgs;
	}

	public String getForum_dtime() {
		return forum_dtime;
	}

	public void setForum_dtime(String forum_dtime) {
		this.forum_dtime = forum_dtime;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public String getForum_follows_num() {
		return forum_follows_num;
	}

	public void setForum_follows_num(String forum_follows_num) {
		this.forum_follows_num = forum_follows_num;
	}

	public String getLikes_num() {
		return likes_num;
	}

	public void setLikes_num(String likes_num) {
		this.likes_num = likes_num;
	}

	public String getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(String is_liked) {
		this.is_liked = is_liked;
	}

	public String getUser_guid() {
		return user_guid;
	}

	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_logo() {
		return user_logo;
	}

	public void setUser_logo(String user_logo) {
		this.user_logo = user_logo;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getTarget_from() {
		return target_from;
	}

	public void setTarget_from(String target_from) {
		this.target_from = target_from;
	}

	public ArrayList<PostDiscussInfo> getFollow_array() {
		return follow_array;
	}

	public void setFollow_array(ArrayList<PostDiscussInfo> follow_array) {
		this.follow_array = follow_array;
	}
}
