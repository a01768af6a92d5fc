/*
 * Holds one row of table ACTION_MATCH_LIST_INFO: a string id plus a string named json, stored with
 * the login user guid, the source activity id and an add timestamp.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "ACTION_MATCH_LIST_INFO".
 */
public class ActionMatchListInfo {

    /** Not-null value. */
    private String actionMatchList_id;
    /**
     * None of the fields below is checked here; each may hold null, unlike actionMatchList_id,
     * which must be set before a save.
     */
    private String login_user_guid;
    private String from_activity_id;
    private String json;
    private String add_timestamp;

    public ActionMatchListInfo() {
    }

    /**
     * Takes the five values in field order; the no-argument constructor leaves every field null.
     */
    public ActionMatchListInfo(String actionMatchList_id, String login_user_guid, String from_activity_id, String json, String add_timestamp) {
        this.actionMatchList_id = actionMatchList_id;
        this.login_user_guid = login_user_guid;
        this.from_activity_id = from_activity_id;
        this.json = json;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getActionMatchList_id() {
        return actionMatchList_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setActionMatchList_id(String actionMatchList_id) {
        this.actionMatchList_id = actionMatchList_id;
    }

    public String getLogin_user_guid() {
        return login_user_guid;
    }

    public void setLogin_user_guid(String login_user_guid) {
        this.login_user_guid = login_user_guid;
    }

    public String getFrom_activity_id() {
        return from_activity_id;
    }

    public void setFrom_activity_id(String from_activity_id) {
        this.from_activity_id = from_activity_id;
    }

    /**
     * The JSON text is stored and returned as given; nothing here parses it.
     */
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
