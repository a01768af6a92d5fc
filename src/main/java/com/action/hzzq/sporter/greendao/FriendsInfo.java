/*
 * Holds one row of the FRIENDS_INFO table in memory. FriendsInfoDao creates instances from cursor
 * rows with the full constructor or refills them through the setters, and reads them back through
 * the getters when binding statements. friends_id is the primary key and a primitive long; after
 * an insert, the DAO writes the SQLite row id back into it. The other sixteen fields are nullable
 * Strings that are stored and returned as given, with no parsing or checks.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "FRIENDS_INFO".
 */
public class FriendsInfo {

    /**
     * Primitive, so it is never null. An entity made with the no-argument constructor holds 0
     * here, and that 0 is bound as the key on insert unless it is set first.
     */
    private long friends_id;
    /**
     * user_guid and friends_user_guid are separate plain Strings; nothing here relates them or
     * stops both from holding the same value.
     */
    private String user_guid;
    private String friends_user_guid;
    private String nickname;
    private String logo;
    private String friends_city;
    private String friends_sex;
    private String friends_age;
    /**
     * Values such as age, height, weight and level are text. A caller that needs numbers must
     * parse them, and an unparsable value is still stored as given.
     */
    private String friends_height;
    private String friends_weight;
    private String friends_tags;
    private String friends_level;
    private String friends_attack;
    private String friends_type;
    private String friends_status;
    private String list_type;
    private String add_timestamp;

    /**
     * Leaves every field at its default: 0 for friends_id and null for the rest.
     */
    public FriendsInfo() {
    }

    /**
     * Parameter order matches FriendsInfoDao's column order 0 to 16. Every parameter after the
     * first is a String, so a misplaced argument compiles and lands in the wrong field.
     */
    public FriendsInfo(long friends_id, String user_guid, String friends_user_guid, String nickname, String logo, String friends_city, String friends_sex, String friends_age, String friends_height, String friends_weight, String friends_tags, String friends_level, String friends_attack, String friends_type, String friends_status, String list_type, String add_timestamp) {
        this.friends_id = friends_id;
        this.user_guid = user_guid;
        this.friends_user_guid = friends_user_guid;
        this.nickname = nickname;
        this.logo = logo;
        this.friends_city = friends_city;
        this.friends_sex = friends_sex;
        this.friends_age = friends_age;
        this.friends_height = friends_height;
        this.friends_weight = friends_weight;
        this.friends_tags = friends_tags;
        this.friends_level = friends_level;
        this.friends_attack = friends_attack;
        this.friends_type = friends_type;
        this.friends_status = friends_status;
        this.list_type = list_type;
        this.add_timestamp = add_timestamp;
    }

    public long getFriends_id() {
        return friends_id;
    }

    /**
     * FriendsInfoDao calls this after an insert to record the row id that SQLite returned.
     */
    public void setFriends_id(long friends_id) {
        this.friends_id = friends_id;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getFriends_user_guid() {
        return friends_user_guid;
    }

    public void setFriends_user_guid(String friends_user_guid) {
        this.friends_user_guid = friends_user_guid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFriends_city() {
        return friends_city;
    }

    public void setFriends_city(String friends_city) {
        this.friends_city = friends_city;
    }

    public String getFriends_sex() {
        return friends_sex;
    }

    public void setFriends_sex(String friends_sex) {
        this.friends_sex = friends_sex;
    }

    public String getFriends_age() {
        return friends_age;
    }

    public void setFriends_age(String friends_age) {
        this.friends_age = friends_age;
    }

    public String getFriends_height() {
        return friends_height;
    }

    public void setFriends_height(String friends_height) {
        this.friends_height = friends_height;
    }

    public String getFriends_weight() {
        return friends_weight;
    }

    public void setFriends_weight(String friends_weight) {
        this.friends_weight = friends_weight;
    }

    public String getFriends_tags() {
        return friends_tags;
    }

    public void setFriends_tags(String friends_tags) {
        this.friends_tags = friends_tags;
    }

    public String getFriends_level() {
        return friends_level;
    }

    public void setFriends_level(String friends_level) {
        this.friends_level = friends_level;
    }

    public String getFriends_attack() {
        return friends_attack;
    }

    public void setFriends_attack(String friends_attack) {
        this.friends_attack = friends_attack;
    }

    public String getFriends_type() {
        return friends_type;
    }

    public void setFriends_type(String friends_type) {
        this.friends_type = friends_type;
    }

    public String getFriends_status() {
        return friends_status;
    }

    public void setFriends_status(String friends_status) {
        this.friends_status = friends_status;
    }

    public String getList_type() {
        return list_type;
    }

    public void setList_type(String list_type) {
        this.list_type = list_type;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
