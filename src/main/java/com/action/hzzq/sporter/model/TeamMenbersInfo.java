/*
 * Plain String holder for one team member's guid, city, logo, nickname, role and number, with a
 * getter and setter for each and no checks.
 */
package com.action.hzzq.sporter.model;

public class TeamMenbersInfo{
	private String user_guid;
	private String city_name;
	private String logo;
	private String user_nickname;
	private String user_role;
	public String getUser_No() {
		return user_No;
	}
	public void setUser_No(String user_No) {
		this.user_No = user_No;
	}
	/**
	 * Declared after its accessors; the position of a field declaration has no effect on how it is
	 * used.
	 */
	private String user_No;
	public String getUser_guid() {
		return user_guid;
	}
	public void setUser_guid(String user_guid) {
		this.user_guid = user_guid;
	}
	/**
	 * The accessor pair is named User_logo but reads and writes the field logo.
	 */
	public String getUser_logo() {
		return logo; 
	}
	public void setUser_logo(String logo) {
		this.logo = logo;
	}
	public String getUser_nickname() {
		return user_nickname;
	}
	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}
	public String getUser_role() {
		return user_role;
	}
	public void setUser_role(String user_role) {
		this.user_role = user_role;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}



}
