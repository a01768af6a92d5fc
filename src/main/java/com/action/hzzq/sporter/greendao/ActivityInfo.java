/*
 * Holds one row of table ACTIVITY_INFO, read and written by ActivityInfoDao. Its fifteen fields
 * follow the table's column order, from activity_id at column 0 to add_timestamp at column 14. The
 * DAO passes cursor values to the full constructor in that same order. activity_id and sortid are
 * primitives and so always carry a value, while each of the other thirteen fields may be null.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "ACTIVITY_INFO".
 */
public class ActivityInfo {

    /**
     * Primary key; ActivityInfoDao overwrites it with the SQLite row id after an insert, and an
     * instance never given an id holds 0.
     */
    private long activity_id;
    private String login_user_guid;
    private String activity_type;
    /**
     * Stored in an INTEGER NOT NULL column; as an int it defaults to 0 rather than null.
     */
    private int sortid;
    private String activity_name;
    private String activity_logo;
    private String activity_address;
    /**
     * Kept as a string; no date format is checked here.
     */
    private String activity_dtime;
    /**
     * A count held as a string, so any numeric use needs parsing by the caller.
     */
    private String activity_fav_num;
    private String activity_offical;
    /**
     * Status is a free string; no values are checked here.
     */
    private String activity_status;
    private String activity_user_guid;
    private String activity_user_logo;
    private String sport_name;
    private String add_timestamp;

    public ActivityInfo() {
    }

    /**
     * Parameter order must match cursor offsets 0 to 14 in ActivityInfoDao.readEntity, which calls
     * this constructor positionally; swapping two String parameters would still compile but would
     * mix up columns.
     */
    public ActivityInfo(long activity_id, String login_user_guid, String activity_type, int sortid, String activity_name, String activity_logo, String activity_address, String activity_dtime, String activity_fav_num, String activity_offical, String activity_status, String activity_user_guid, String activity_user_logo, String sport_name, String add_timestamp) {
        this.activity_id = activity_id;
        this.login_user_guid = login_user_guid;
        this.activity_type = activity_type;
        this.sortid = sortid;
        this.activity_name = activity_name;
        this.activity_logo = activity_logo;
        this.activity_address = activity_address;
        this.activity_dtime = activity_dtime;
        this.activity_fav_num = activity_fav_num;
        this.activity_offical = activity_offical;
        this.activity_status = activity_status;
        this.activity_user_guid = activity_user_guid;
        this.activity_user_logo = activity_user_logo;
        this.sport_name = sport_name;
        this.add_timestamp = add_timestamp;
    }

    public long getActivity_id() {
        return activity_id;
    }

    /**
     * Also called by ActivityInfoDao.updateKeyAfterInsert and by both readEntity methods.
     */
    public void setActivity_id(long activity_id) {
        this.activity_id = activity_id;
    }

    public String getLogin_user_guid() {
        return login_user_guid;
    }

    public void setLogin_user_guid(String login_user_guid) {
        this.login_user_guid = login_user_guid;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public int getSortid() {
        return sortid;
    }

    /**
     * Any int is accepted; nothing here keeps sort ids unique.
     */
    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_logo() {
        return activity_logo;
    }

    public void setActivity_logo(String activity_logo) {
        this.activity_logo = activity_logo;
    }

    public String getActivity_address() {
        return activity_address;
    }

    public void setActivity_address(String activity_address) {
        this.activity_address = activity_address;
    }

    public String getActivity_dtime() {
        return activity_dtime;
    }

    public void setActivity_dtime(String activity_dtime) {
        this.activity_dtime = activity_dtime;
    }

    public String getActivity_fav_num() {
        return activity_fav_num;
    }

    public void setActivity_fav_num(String activity_fav_num) {
        this.activity_fav_num = activity_fav_num;
    }

    public String getActivity_offical() {
        return activity_offical;
    }

    public void setActivity_offical(String activity_offical) {
        this.activity_offical = activity_offical;
    }

    public String getActivity_status() {
        return activity_status;
    }

    public void setActivity_status(String activity_status) {
        this.activity_status = activity_status;
    }

    public String getActivity_user_guid() {
        return activity_user_guid;
    }

    public void setActivity_user_guid(String activity_user_guid) {
        this.activity_user_guid = activity_user_guid;
    }

    public String getActivity_user_logo() {
        return activity_user_logo;
    }

    public void setActivity_user_logo(String activity_user_logo) {
        this.activity_user_logo = activity_user_logo;
    }

    public String getSport_name() {
        return sport_name;
    }

    public void setSport_name(String sport_name) {
        this.sport_name = sport_name;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    /**
     * Last column, index 14; a null here is stored as SQL NULL by the DAO.
     */
    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
