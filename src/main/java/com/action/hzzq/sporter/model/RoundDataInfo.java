/*
 * Holds one match of a round as text: the home and away sides, time, place, result and a link, all
 * kept as Strings. An instance is built with one of three constructors (empty, id-only, or every
 * field) and is then read or changed through plain getters and setters. Nothing is validated,
 * parsed or derived. Java serialization is allowed because the class is Serializable and every
 * field is a String, which is serializable too.
 */
package com.action.hzzq.sporter.model;

import java.io.Serializable;

/**
 * The commented key list below matches the field names one for one, so each field carries the
 * value of the key with the same name.
 */
public class RoundDataInfo implements Serializable{
//	"match_home_guid": "主队guid",
//	"match_home_name": "主队名字",
//	"match_home_logo": "主队logo",
//	"match_away_guid": "客队guid",
//	"match_away_name": "客队名字",
//	"match_away_logo": "客队logo",
//	"match_time": "比赛时间",
//	"match_address": "比赛地点",
//	"winner_guid": "获胜方id",
//	"loser_guid": "失败方id",
//	"is_tie": "是否平局",
//	"winner_score": "获胜方得分",
//	"loser_score": "失败方得分",
//	"match_url": "更多信息链接"
	private String match_id;
	private String match_home_guid;
	private String match_home_name;
	private String match_home_logo;
	private String match_away_guid;
	private String match_away_name;
	private String match_away_logo;
	private String match_time;
	private String match_address;
	/**
	 * The winner and loser guids are stored as given and are not checked against the home or away
	 * guid. A tie is only recorded in is_tie.
	 */
	private String winner_guid;
	private String loser_guid;
	/**
	 * is_tie and both scores are text, not boolean or numeric. A caller that compares or adds them
	 * must parse them first.
	 */
	private String is_tie;
	private String winner_score;
	private String loser_score;
	private String match_url;
	/**
	 * Leaves every field null.
	 */
	public RoundDataInfo() {
		super();
	}
	/**
	 * Sets only the id; every other field stays null until its setter is called.
	 */
	public RoundDataInfo(String match_id) {
		super();
		this.match_id = match_id;
	}
	/**
	 * Arguments follow the same order as the fields. Every parameter is a String, so the compiler
	 * cannot catch two swapped arguments, for example home and away names passed the wrong way
	 * round.
	 */
	public RoundDataInfo(String match_id, String match_home_guid,
			String match_home_name, String match_home_logo,
			String match_away_guid, String match_away_name,
			String match_away_logo, String match_time, String match_address,
			String winner_guid, String loser_guid, String is_tie,
			String winner_score, String loser_score, String match_url) {
		super();
		this.match_id = match_id;
		this.match_home_guid = match_home_guid;
		this.match_home_name = match_home_name;
		this.match_home_logo = match_home_logo;
		this.match_away_guid = match_away_guid;
		this.match_away_name = match_away_name;
		this.match_away_logo = match_away_logo;
		this.match_time = match_time;
		this.match_address = match_address;
		this.winner_guid = winner_guid;
		this.loser_guid = loser_guid;
		this.is_tie = is_tie;
		this.winner_score = winner_score;
		this.loser_score = loser_score;
		this.match_url = match_url;
	}
	/**
	 * Getters and setters below read and write one field each, with no copying or checks.
	 */
	public String getMatch_id() {
		return match_id;
	}
	public void setMatch_id(String match_id) {
		this.match_id = match_id;
	}
	public String getMatch_home_guid() {
		return match_home_guid;
	}
	public void setMatch_home_guid(String match_home_guid) {
		this.match_home_guid = match_home_guid;
	}
	public String getMatch_home_name() {
		return match_home_name;
	}
	public void setMatch_home_name(String match_home_name) {
		this.match_home_name = match_home_name;
	}
	public String getMatch_home_logo() {
		return match_home_logo;
	}
	public void setMatch_home_logo(String match_home_logo) {
		this.match_home_logo = match_home_logo;
	}
	public String getMatch_away_guid() {
		return match_away_guid;
	}
	public void setMatch_away_guid(String match_away_guid) {
		this.match_away_guid = match_away_guid;
	}
	public String getMatch_away_name() {
		return match_away_name;
	}
	public void setMatch_away_name(String match_away_name) {
		this.match_away_name = match_away_name;
	}
	public String getMatch_away_logo() {
		return match_away_logo;
	}
	public void setMatch_away_logo(String match_away_logo) {
		this.match_away_logo = match_away_logo;
	}
	public String getMatch_time() {
		return match_time;
	}
	public void setMatch_time(String match_time) {
		this.match_time = match_time;
	}
	public String getMatch_address() {
		return match_address;
	}
	public void setMatch_address(String match_address) {
		this.match_address = match_address;
	}
	public String getWinner_guid() {
		return winner_guid;
	}
	public void setWinner_guid(String winner_guid) {
		this.winner_guid = winner_guid;
	}
	public String getLoser_guid() {
		return loser_guid;
	}
	public void setLoser_guid(String loser_guid) {
		this.loser_guid = loser_guid;
	}
	public String getIs_tie() {
		return is_tie;
	}
	public void setIs_tie(String is_tie) {
		this.is_tie = is_tie;
	}
	public String getWinner_score() {
		return winner_score;
	}
	public void setWinner_score(String winner_score) {
		this.winner_score = winner_score;
	}
	public String getLoser_score() {
		return loser_score;
	}
	public void setLoser_score(String loser_score) {
		this.loser_score = loser_score;
	}
	public String getMatch_url() {
		return match_url;
	}
	public void setMatch_url(String match_url) {
		this.match_url = match_url;
	}
	
}
