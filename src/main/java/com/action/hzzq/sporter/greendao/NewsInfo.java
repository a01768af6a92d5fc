/*
 * Holds one message row of the NEWS_INFO table as seventeen String fields, with plain getters and
 * setters and no other logic. message_id is the only field marked not-null; every other field may
 * be null. Sender and recipient are described by parallel groups of guid, nickname and logo
 * fields, and login_user_guid is a field separate from both. Flags and times such as
 * message_is_read, message_time and add_timestamp are kept as text, and nothing here parses or
 * checks them.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "NEWS_INFO".
 */
public class NewsInfo {

    /** Not-null value. */
    private String message_id;
    /**
     * Fields from here on may be null; no setter or constructor checks any of them.
     */
    private String login_user_guid;
    private String message_code;
    private String message_status;
    private String message_is_read;
    private String from_user_nickname;
    private String from_user_guid;
    private String from_user_logo;
    private String to_user_guid;
    private String to_user_nickname;
    private String to_user_logo;
    private String message_content;
    private String message_target_id;
    private String message_time;
    private String message_title;
    private String from_team_id;
    private String add_timestamp;

    /**
     * Leaves every field null, message_id included; callers that use it fill the fields through
     * the setters.
     */
    public NewsInfo() {
    }

    /**
     * Arguments are assigned in declaration order, message_id first and add_timestamp last. Every
     * argument is a String, so swapping two neighbours compiles but stores values in the wrong
     * fields.
     */
    public NewsInfo(String message_id, String login_user_guid, String message_code, String message_status, String message_is_read, String from_user_nickname, String from_user_guid, String from_user_logo, String to_user_guid, String to_user_nickname, String to_user_logo, String message_content, String message_target_id, String message_time, String message_title, String from_team_id, String add_timestamp) {
        this.message_id = message_id;
        this.login_user_guid = login_user_guid;
        this.message_code = message_code;
        this.message_status = message_status;
        this.message_is_read = message_is_read;
        this.from_user_nickname = from_user_nickname;
        this.from_user_guid = from_user_guid;
        this.from_user_logo = from_user_logo;
        this.to_user_guid = to_user_guid;
        this.to_user_nickname = to_user_nickname;
        this.to_user_logo = to_user_logo;
        this.message_content = message_content;
        this.message_target_id = message_target_id;
        this.message_time = message_time;
        this.message_title = message_title;
        this.from_team_id = from_team_id;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getMessage_id() {
        return message_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setMessage_id(String message_id) {
        // No null check is done here; a null message_id stays in the object.
        this.message_id = message_id;
    }

    public String getLogin_user_guid() {
        return login_user_guid;
    }

    public void setLogin_user_guid(String login_user_guid) {
        this.login_user_guid = login_user_guid;
    }

    public String getMessage_code() {
        return message_code;
    }

    public void setMessage_code(String message_code) {
        this.message_code = message_code;
    }

    public String getMessage_status() {
        return message_status;
    }

    public void setMessage_status(String message_status) {
        this.message_status = message_status;
    }

    public String getMessage_is_read() {
        return message_is_read;
    }

    public void setMessage_is_read(String message_is_read) {
        // The read flag is a String like the rest, so what counts as read is decided wholly by the
        // code that sets and compares it.
        this.message_is_read = message_is_read;
    }

    public String getFrom_user_nickname() {
        return from_user_nickname;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    public String getFrom_user_guid() {
        return from_user_guid;
    }

    public void setFrom_user_guid(String from_user_guid) {
        this.from_user_guid = from_user_guid;
    }

    public String getFrom_user_logo() {
        return from_user_logo;
    }

    public void setFrom_user_logo(String from_user_logo) {
        this.from_user_logo = from_user_logo;
    }

    public String getTo_user_guid() {
        return to_user_guid;
    }

    public void setTo_user_guid(String to_user_guid) {
        this.to_user_guid = to_user_guid;
    }

    public String getTo_user_nickname() {
        return to_user_nickname;
    }

    public void setTo_user_nickname(String to_user_nickname) {
        this.to_user_nickname = to_user_nickname;
    }

    public String getTo_user_logo() {
        return to_user_logo;
    }

    public void setTo_user_logo(String to_user_logo) {
        this.to_user_logo = to_user_logo;
    }

    public String getMessage_content() {
        return message_content;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public String getMessage_target_id() {
        return message_target_id;
    }

    public void setMessage_target_id(String message_target_id) {
        this.message_target_id = message_target_id;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        // message_time and add_timestamp are separate text fields, and nothing here keeps them in
        // step.
        this.message_time = message_time;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getFrom_team_id() {
        return from_team_id;
    }

    public void setFrom_team_id(String from_team_id) {
        // from_team_id is stored independently of from_user_guid; neither is checked against the
        // other.
        this.from_team_id = from_team_id;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
