/*
 * Holds one row of the SAFETY_MANAGEMENT_INFO table as four nullable fields that
 * SafetyManagementInfoDao copies to and from SQLite, with id as the row key.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "SAFETY_MANAGEMENT_INFO".
 */
public class SafetyManagementInfo {

    /**
     * Stays null until the entity is inserted, when the DAO writes the SQLite-assigned row id back
     * through setId.
     */
    private Long id;
    private String user_guid;
    private String type;
    private String is_bind;

    public SafetyManagementInfo() {
    }

    public SafetyManagementInfo(Long id, String user_guid, String type, String is_bind) {
        this.id = id;
        this.user_guid = user_guid;
        this.type = type;
        this.is_bind = is_bind;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIs_bind() {
        return is_bind;
    }

    public void setIs_bind(String is_bind) {
        this.is_bind = is_bind;
    }

}
