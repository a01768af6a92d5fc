/*
 * Holds one advertisement's image, title, ad_jump, ad_jump_id and ad_link values as strings. Each
 * setter stores its argument and each getter returns it unchanged, with no validation and no
 * default other than null.
 */
package com.action.hzzq.sporter.model;

public class AdvertisementInfo {
	private String img;
	private String title;
	private String ad_jump;
	private String ad_jump_id;
	private String ad_link;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAd_jump() {
		return ad_jump;
	}

	public void setAd_jump(String ad_jump) {
		this.ad_jump = ad_jump;
	}

	public String getAd_jump_id() {
		return ad_jump_id;
	}

	public void setAd_jump_id(String ad_jump_id) {
		this.ad_jump_id = ad_jump_id;
	}

	public String getAd_link() {
		return ad_link;
	}

	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}
}
