/*
 * Holds one row of table ACTION_NOTICE_INFO: a notice's numeric id, its content and time, together
 * with the login user guid, source activity id and add timestamp it was stored under.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "ACTION_NOTICE_INFO".
 */
public class ActionNoticeInfo {

    /**
     * A primitive long, so it is never null and reads 0 on an instance made with the no-argument
     * constructor.
     */
    private long notice_id;
    private String login_user_guid;
    private String from_activity_id;
    private String notice_content;
    /**
     * Kept as a string, so no date format is enforced here.
     */
    private String notice_time;
    private String add_timestamp;

    public ActionNoticeInfo() {
    }

    /**
     * Takes the six values in field order; every string parameter accepts null.
     */
    public ActionNoticeInfo(long notice_id, String login_user_guid, String from_activity_id, String notice_content, String notice_time, String add_timestamp) {
        this.notice_id = notice_id;
        this.login_user_guid = login_user_guid;
        this.from_activity_id = from_activity_id;
        this.notice_content = notice_content;
        this.notice_time = notice_time;
        this.add_timestamp = add_timestamp;
    }

    public long getNotice_id() {
        return notice_id;
    }

    /**
     * Plain assignment; any long, including 0 or a negative value, is accepted.
     */
    public void setNotice_id(long notice_id) {
        this.notice_id = notice_id;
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

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    public String getNotice_time() {
        return notice_time;
    }

    public void setNotice_time(String notice_time) {
        this.notice_time = notice_time;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
