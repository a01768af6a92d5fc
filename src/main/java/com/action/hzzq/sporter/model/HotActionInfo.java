/*
 * Plain holder for one hot activity entry. Every field is a String with a matching getter and
 * setter, and nothing is checked or converted, so values such as the time, temperature or
 * is_offical flag stay in whatever text form the caller stores.
 */
package com.action.hzzq.sporter.model;

public class HotActionInfo {
 /**
  * No constructor is declared, so instances start with every field null until a setter is called.
  */
 private String activity_id;
 private String activity_logo;
 private String sport_name;
 private String activity_user_guid;
 private String activity_dtime;
 private String activity_name;
 private String temperature;
 private String address;
 private String is_offical;
 private String offset_id;
 private String activity_Status;
 private String activity_user_logo;
 /**
  * This accessor pair is spelled with a lowercase s, while the field it reads and writes is
  * activity_Status with an uppercase S.
  */
 public String getActivity_status() {
	return activity_Status;
}
public void setActivity_status(String activity_Status) {
	this.activity_Status = activity_Status;
}
public String getTemperature() {
	return temperature;
}
public void setTemperature(String temperature) {
	this.temperature = temperature;
}
public String getAddress() {
	return address;
}
public void setAddress(String address) {
	this.address = address;
}
public String getIs_offical() {
	return is_offical;
}
public void setIs_offical(String is_offical) {
	this.is_offical = is_offical;
}
public String getOffset_id() {
	return offset_id;
}
public void setOffset_id(String offset_id) {
	this.offset_id = offset_id;
}
public String getActivity_user_logo() {
	return activity_user_logo;
}
public void setActivity_user_logo(String activity_user_logo) {
	this.activity_user_logo = activity_user_logo;
}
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
public String getSport_name() {
	return sport_name;
}
public void setSport_name(String sport_name) {
	this.sport_name = sport_name;
}
public String getActivity_logo() {
	return activity_logo;
}
public void setActivity_logo(String activity_logo) {
	this.activity_logo = activity_logo;
}
public String getActivity_user_guid() {
	return activity_user_guid;
}
public void setActivity_user_guid(String activity_user_guid) {
	this.activity_user_guid = activity_user_guid;
}
 public String getActivity_dtime() {
	return activity_dtime;
}
public void setActivity_dtime(String activity_dtime) {
	this.activity_dtime = activity_dtime;
}
}
