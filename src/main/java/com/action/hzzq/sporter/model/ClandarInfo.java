/*
 * Holds one calendar cell's year, month, date, week and lunar values as strings, plus a toDayFlag
 * boolean. Every string field starts as null.
 */
package com.action.hzzq.sporter.model;

public class ClandarInfo {
	private String year;
	private String month;
	private String date;
	private String week;
	private String lunar;
	/**
	 * A primitive boolean, so isToDayFlag returns false for any instance that was never given
	 * true.
	 */
	private boolean toDayFlag;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
	}

	public boolean isToDayFlag() {
		return toDayFlag;
	}

	public void setToDayFlag(boolean toDayFlag) {
		this.toDayFlag = toDayFlag;
	}
}
