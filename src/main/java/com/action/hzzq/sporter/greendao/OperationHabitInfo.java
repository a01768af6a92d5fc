/*
 * Holds the nine string values of one stored record, keyed by operationhabit_id. Every getter and
 * setter reads or writes its field directly, with no validation or conversion, so null passes
 * through unchanged.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "OPERATION_HABIT_INFO".
 */
public class OperationHabitInfo {

    /** Not-null value. */
    private String operationhabit_id;
    /**
     * This and every later field may be null, and no constructor or setter checks any of them.
     */
    private String login_user_guid;
    private String for_activity_name;
    /**
     * key_1 through key_5 are five separate slots handled identically, and nothing here limits
     * their content or links them.
     */
    private String key_1;
    private String key_2;
    private String key_3;
    private String key_4;
    private String key_5;
    /**
     * The timestamp is kept as a String, so any ordering or arithmetic on it needs parsing by the
     * caller.
     */
    private String add_timestamp;

    /**
     * Leaves every field null, including the key, which must be set through setOperationhabit_id
     * before the object is saved.
     */
    public OperationHabitInfo() {
    }

    /**
     * Assigns the arguments in field declaration order. Because all nine are Strings, swapped
     * arguments still compile, so call sites must keep this exact order.
     */
    public OperationHabitInfo(String operationhabit_id, String login_user_guid, String for_activity_name, String key_1, String key_2, String key_3, String key_4, String key_5, String add_timestamp) {
        this.operationhabit_id = operationhabit_id;
        this.login_user_guid = login_user_guid;
        this.for_activity_name = for_activity_name;
        this.key_1 = key_1;
        this.key_2 = key_2;
        this.key_3 = key_3;
        this.key_4 = key_4;
        this.key_5 = key_5;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getOperationhabit_id() {
        return operationhabit_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setOperationhabit_id(String operationhabit_id) {
        this.operationhabit_id = operationhabit_id;
    }

    public String getLogin_user_guid() {
        return login_user_guid;
    }

    public void setLogin_user_guid(String login_user_guid) {
        this.login_user_guid = login_user_guid;
    }

    public String getFor_activity_name() {
        return for_activity_name;
    }

    public void setFor_activity_name(String for_activity_name) {
        this.for_activity_name = for_activity_name;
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

    public String getKey_3() {
        return key_3;
    }

    public void setKey_3(String key_3) {
        this.key_3 = key_3;
    }

    public String getKey_4() {
        return key_4;
    }

    public void setKey_4(String key_4) {
        this.key_4 = key_4;
    }

    public String getKey_5() {
        return key_5;
    }

    public void setKey_5(String key_5) {
        this.key_5 = key_5;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
