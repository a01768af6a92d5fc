package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "CACHE_INFO".
 */
public class CacheInfo {

    /** Not-null value. */
    private String cache_id;
    /** Not-null value. */
    private String user_guid;
    private String key_1;
    private String key_2;
    /** Not-null value. */
    private String action_code;
    /** Not-null value. */
    private String json;
    private String time;

    public CacheInfo() {
    }

    public CacheInfo(String cache_id, String user_guid, String key_1, String key_2, String action_code, String json, String time) {
        this.cache_id = cache_id;
        this.user_guid = user_guid;
        this.key_1 = key_1;
        this.key_2 = key_2;
        this.action_code = action_code;
        this.json = json;
        this.time = time;
    }

    /** Not-null value. */
    public String getCache_id() {
        return cache_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCache_id(String cache_id) {
        this.cache_id = cache_id;
    }

    /** Not-null value. */
    public String getUser_guid() {
        return user_guid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getKey_1() {
        return key_1;
    }

    public void setKey_1(String key_1) {
        this.key_1 = key_1;
    }

    public String getKey_2() {
        return key_2;
    }

    public void setKey_2(String key_2) {
        this.key_2 = key_2;
    }

    /** Not-null value. */
    public String getAction_code() {
        return action_code;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setAction_code(String action_code) {
        this.action_code = action_code;
    }

    /** Not-null value. */
    public String getJson() {
        return json;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setJson(String json) {
        this.json = json;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
