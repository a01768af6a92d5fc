/*
 * Holds one stored image record of five strings, keyed by img_id, and PersonalFolderInfoDao reads
 * and writes it. The accessors read or write the fields directly, with no checks.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "PERSONAL_FOLDER_INFO".
 */
public class PersonalFolderInfo {

    /** Not-null value. */
    private String img_id;
    private String user_guid;
    private String img_url;
    private String type;
    private String add_timestamp;

    /**
     * Leaves img_id null, and PersonalFolderInfoDao binds that key without a null check, so it
     * must be set before saving.
     */
    public PersonalFolderInfo() {
    }

    /**
     * The argument order matches the column order that PersonalFolderInfoDao.readEntity reads:
     * img_id, user_guid, img_url, type, add_timestamp.
     */
    public PersonalFolderInfo(String img_id, String user_guid, String img_url, String type, String add_timestamp) {
        this.img_id = img_id;
        this.user_guid = user_guid;
        this.img_url = img_url;
        this.type = type;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getImg_id() {
        return img_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
