/*
 * Holds one invite entry's id, guid, name, logo, location and cheak as strings. Setters store
 * values and getters return them unchanged, with no validation, and any field never set stays
 * null.
 */
package com.action.hzzq.sporter.model;

public class InviteInfo {
	private String id;
	private String guid;
	private String name;
	private String logo;
	private String location;
	private String cheak;

	public void setId(String id) {
		this.id = id;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCheak() {
		return cheak;
	}

	public void setCheak(String cheak) {
		this.cheak = cheak;
	}
}
