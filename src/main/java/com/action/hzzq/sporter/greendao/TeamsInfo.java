/*
 * Holds one row of the TEAMS_INFO table as sixteen String fields that TeamsInfoDao reads and
 * writes. team_id is the text primary key and the only field the DAO requires to be non-null;
 * every other field may be null and is stored as SQL NULL. Counts, flags and timestamps are all
 * kept as strings, and this class does no conversion of them.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "TEAMS_INFO".
 */
public class TeamsInfo {

    /** Not-null value. */
    private String team_id;
    /**
     * This field and every later one is optional; TeamsInfoDao stores null as SQL NULL and reads
     * NULL back as null.
     */
    private String user_guid;
    private String team_name;
    private String team_logo;
    private String team_city;
    private String team_creator_guid;
    private String team_sport_name;
    private String team_intro;
    private String team_is_need2check;
    /**
     * Members are held in a single String, and neither this class nor the DAO parses it.
     */
    private String team_members;
    /**
     * A count kept as text, so SQL ordering on its column compares characters, and "10" sorts
     * before "9".
     */
    private String team_members_count;
    private String team_report_url;
    private String is_creator;
    private String is_members;
    /**
     * This is the only field whose column name is not simply the upper-cased field name;
     * TeamsInfoDao maps it to SORT_LETTERS.
     */
    private String sortLetters;
    /**
     * Kept as text, so ordering on this column compares characters rather than times.
     */
    private String add_timestamp;

    public TeamsInfo() {
    }

    /**
     * Takes sixteen String parameters in the column order that TeamsInfoDao.readEntity uses.
     * Because they all share one type, swapping two still compiles and silently puts values in the
     * wrong fields.
     */
    public TeamsInfo(String team_id, String user_guid, String team_name, String team_logo, String team_city, String team_creator_guid, String team_sport_name, String team_intro, String team_is_need2check, String team_members, String team_members_count, String team_report_url, String is_creator, String is_members, String sortLetters, String add_timestamp) {
        // Stores the arguments without checks, so a null team_id is accepted here and only fails
        // later, when the DAO binds it.
        this.team_id = team_id;
        this.user_guid = user_guid;
        this.team_name = team_name;
        this.team_logo = team_logo;
        this.team_city = team_city;
        this.team_creator_guid = team_creator_guid;
        this.team_sport_name = team_sport_name;
        this.team_intro = team_intro;
        this.team_is_need2check = team_is_need2check;
        this.team_members = team_members;
        this.team_members_count = team_members_count;
        this.team_report_url = team_report_url;
        this.is_creator = is_creator;
        this.is_members = is_members;
        this.sortLetters = sortLetters;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getTeam_id() {
        // May be null on an instance built with the no-argument constructor until setTeam_id is
        // called.
        return team_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTeam_logo() {
        return team_logo;
    }

    public void setTeam_logo(String team_logo) {
        this.team_logo = team_logo;
    }

    public String getTeam_city() {
        return team_city;
    }

    public void setTeam_city(String team_city) {
        this.team_city = team_city;
    }

    public String getTeam_creator_guid() {
        return team_creator_guid;
    }

    public void setTeam_creator_guid(String team_creator_guid) {
        this.team_creator_guid = team_creator_guid;
    }

    public String getTeam_sport_name() {
        return team_sport_name;
    }

    public void setTeam_sport_name(String team_sport_name) {
        this.team_sport_name = team_sport_name;
    }

    public String getTeam_intro() {
        return team_intro;
    }

    public void setTeam_intro(String team_intro) {
        this.team_intro = team_intro;
    }

    public String getTeam_is_need2check() {
        return team_is_need2check;
    }

    public void setTeam_is_need2check(String team_is_need2check) {
        this.team_is_need2check = team_is_need2check;
    }

    public String getTeam_members() {
        return team_members;
    }

    public void setTeam_members(String team_members) {
        this.team_members = team_members;
    }

    public String getTeam_members_count() {
        return team_members_count;
    }

    public void setTeam_members_count(String team_members_count) {
        this.team_members_count = team_members_count;
    }

    public String getTeam_report_url() {
        return team_report_url;
    }

    public void setTeam_report_url(String team_report_url) {
        this.team_report_url = team_report_url;
    }

    public String getIs_creator() {
        return is_creator;
    }

    public void setIs_creator(String is_creator) {
        this.is_creator = is_creator;
    }

    public String getIs_members() {
        return is_members;
    }

    public void setIs_members(String is_members) {
        this.is_members = is_members;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
