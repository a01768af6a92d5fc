/*
 * Holds one browsing-history record as five plain Strings. The record is filled either all at once
 * through the full constructor or field by field through the setters. Nothing here checks, parses
 * or copies values, so a null or malformed field is kept exactly as given.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "BROWSING_HISTORY_INFO".
 */
public class BrowsingHistoryInfo {

    private String browsing_history_id;
    private String login_user_guid;
    private String from_command;
    private String json;
    private String add_timestamp;

    public BrowsingHistoryInfo() {
    }

    /**
     * Assigns each argument to the field of the same name, in parameter order. All five parameters
     * are Strings, so swapping two arguments still compiles and silently stores them in the wrong
     * fields.
     */
    public BrowsingHistoryInfo(String browsing_history_id, String login_user_guid, String from_command, String json, String add_timestamp) {
        this.browsing_history_id = browsing_history_id;
        this.login_user_guid = login_user_guid;
        this.from_command = from_command;
        this.json = json;
        this.add_timestamp = add_timestamp;
    }

    public String getBrowsing_history_id() {
        return browsing_history_id;
    }

    public void setBrowsing_history_id(String browsing_history_id) {
        this.browsing_history_id = browsing_history_id;
    }

    public String getLogin_user_guid() {
        return login_user_guid;
    }

    public void setLogin_user_guid(String login_user_guid) {
        this.login_user_guid = login_user_guid;
    }

    public String getFrom_command() {
        return from_command;
    }

    public void setFrom_command(String from_command) {
        this.from_command = from_command;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
