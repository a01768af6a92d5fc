/*
 * Holds one row of the LOGIN_USER_INFO table as twenty-three String fields, with only plain
 * getters and setters. LoginUserInfoDao fills an object in one of two ways when reading a cursor:
 * through the all-arguments constructor, or through the setters. It reads the object back through
 * the getters when binding a statement. user_guid is the table's text primary key and must be set
 * before saving, because the DAO binds it without a null check. Every other field may stay null
 * and is then stored as SQL NULL. Numbers, dates and flags such as age, born_date or
 * show_user_report are kept as text, and nothing here parses or checks them.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "LOGIN_USER_INFO".
 */
public class LoginUserInfo {

    /** Not-null value. */
    private String user_guid;
    /**
     * Fields from here down may be null; each maps to a nullable TEXT column of the same name in
     * upper case, in this declaration order.
     */
    private String user_id;
    private String user_role;
    private String getui_clientid;
    private String phonenumber;
    private String email;
    private String password;
    private String nickname;
    private String logo;
    private String sex;
    private String city;
    private String born_date;
    /**
     * Age, height and weight are strings like every other field, so a value such as "25" is stored
     * and returned exactly as text.
     */
    private String age;
    private String height;
    private String weight;
    private String level;
    private String per;
    private String user_tags;
    private String user_attack;
    private String user_report_url;
    private String show_user_report;
    private String auth_mobile;
    private String add_timestamp;

    /**
     * Leaves every field null; LoginUserInfoDao's readEntity(cursor, entity, offset) variant can
     * then fill such an object in place through the setters.
     */
    public LoginUserInfo() {
    }

    /**
     * Argument order matches the column order 0 to 22 that LoginUserInfoDao.readEntity passes from
     * the cursor. Reordering or inserting a parameter here shifts every later value into the wrong
     * field unless the DAO changes with it.
     */
    public LoginUserInfo(String user_guid, String user_id, String user_role, String getui_clientid, String phonenumber, String email, String password, String nickname, String logo, String sex, String city, String born_date, String age, String height, String weight, String level, String per, String user_tags, String user_attack, String user_report_url, String show_user_report, String auth_mobile, String add_timestamp) {
        this.user_guid = user_guid;
        this.user_id = user_id;
        this.user_role = user_role;
        this.getui_clientid = getui_clientid;
        this.phonenumber = phonenumber;
        this.email = email;
        this.password = password;
        this.nickname = nickname;
        this.logo = logo;
        this.sex = sex;
        this.city = city;
        this.born_date = born_date;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.level = level;
        this.per = per;
        this.user_tags = user_tags;
        this.user_attack = user_attack;
        this.user_report_url = user_report_url;
        this.show_user_report = show_user_report;
        this.auth_mobile = auth_mobile;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getUser_guid() {
        return user_guid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUser_guid(String user_guid) {
        // No check is done here; a null stays in the object and only fails when LoginUserInfoDao
        // binds it as the key.
        this.user_guid = user_guid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_role() {
        return user_role;
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getGetui_clientid() {
        return getui_clientid;
    }

    public void setGetui_clientid(String getui_clientid) {
        this.getui_clientid = getui_clientid;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBorn_date() {
        return born_date;
    }

    public void setBorn_date(String born_date) {
        this.born_date = born_date;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPer() {
        return per;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public String getUser_tags() {
        return user_tags;
    }

    public void setUser_tags(String user_tags) {
        this.user_tags = user_tags;
    }

    public String getUser_attack() {
        return user_attack;
    }

    public void setUser_attack(String user_attack) {
        this.user_attack = user_attack;
    }

    public String getUser_report_url() {
        return user_report_url;
    }

    public void setUser_report_url(String user_report_url) {
        this.user_report_url = user_report_url;
    }

    public String getShow_user_report() {
        return show_user_report;
    }

    public void setShow_user_report(String show_user_report) {
        this.show_user_report = show_user_report;
    }

    public String getAuth_mobile() {
        return auth_mobile;
    }

    public void setAuth_mobile(String auth_mobile) {
        this.auth_mobile = auth_mobile;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        // Stored as text like the other fields; this setter enforces no format.
        this.add_timestamp = add_timestamp;
    }

}
