/*
 * Holds one row of the SEND_FORUMS_INFO table as nine String fields that SendForumsInfoDao reads
 * and writes. send_forums_id is the text primary key and the only field the DAO requires to be
 * non-null.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "SEND_FORUMS_INFO".
 */
public class SendForumsInfo {

    /** Not-null value. */
    private String send_forums_id;
    /**
     * This field and every later one is optional; the DAO stores null as SQL NULL and reads NULL
     * back as null.
     */
    private String user_guid;
    private String forum_type;
    private String team_id;
    private String activity_id;
    private String forum_content;
    /**
     * Holds all of its content in one String, which the DAO stores unchanged in the IMGS column.
     */
    private String imgs;
    private String is_ok;
    /**
     * Kept as text, so any SQL ordering on this column compares characters, not numbers or dates.
     */
    private String add_timestamp;

    public SendForumsInfo() {
    }

    /**
     * Parameters follow the column order that SendForumsInfoDao.readEntity passes them in. Because
     * every parameter is a String, swapping two still compiles and silently stores values in the
     * wrong fields.
     */
    public SendForumsInfo(String send_forums_id, String user_guid, String forum_type, String team_id, String activity_id, String forum_content, String imgs, String is_ok, String add_timestamp) {
        this.send_forums_id = send_forums_id;
        this.user_guid = user_guid;
        this.forum_type = forum_type;
        this.team_id = team_id;
        this.activity_id = activity_id;
        this.forum_content = forum_content;
        this.imgs = imgs;
        this.is_ok = is_ok;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getSend_forums_id() {
        return send_forums_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSend_forums_id(String send_forums_id) {
        this.send_forums_id = send_forums_id;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getForum_type() {
        return forum_type;
    }

    public void setForum_type(String forum_type) {
        this.forum_type = forum_type;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getForum_content() {
        return forum_content;
    }

    public void setForum_content(String forum_content) {
        this.forum_content = forum_content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getIs_ok() {
        return is_ok;
    }

    public void setIs_ok(String is_ok) {
        this.is_ok = is_ok;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
