/*
 * Holds the eleven string values of one stored participant record, keyed by participants_id. Every
 * accessor reads or writes its field directly, with no validation or conversion. An instance is
 * either built empty and filled through setters, or built in one call with the full constructor.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "PARTICIPANTS_INFO".
 */
public class ParticipantsInfo {

    /** Not-null value. */
    private String participants_id;
    /**
     * This and every later field may be null, and no setter or constructor rejects null or empty
     * values.
     */
    private String login_user_guid;
    private String from_activity_id;
    private String participants_guid;
    private String participants_logo;
    private String participants_nickname;
    /**
     * Role and type are free-form Strings, so nothing here limits them to a fixed set of values.
     */
    private String participants_role;
    private String activity_type;
    private String participants_loaction;
    /**
     * Both timestamps are kept as Strings, so comparing or sorting them in Java code needs parsing
     * by the caller.
     */
    private String rounds_timestamp;
    private String add_timestamp;

    /**
     * Leaves all eleven fields null, so the key must be set before the object is saved.
     */
    public ParticipantsInfo() {
    }

    /**
     * Assigns the arguments in field declaration order. All eleven are Strings, so arguments
     * passed in the wrong order still compile and silently land in the wrong fields.
     */
    public ParticipantsInfo(String participants_id, String login_user_guid, String from_activity_id, String participants_guid, String participants_logo, String participants_nickname, String participants_role, String activity_type, String participants_loaction, String rounds_timestamp, String add_timestamp) {
        this.participants_id = participants_id;
        this.login_user_guid = login_user_guid;
        this.from_activity_id = from_activity_id;
        this.participants_guid = participants_guid;
        this.participants_logo = participants_logo;
        this.participants_nickname = participants_nickname;
        this.participants_role = participants_role;
        this.activity_type = activity_type;
        this.participants_loaction = participants_loaction;
        this.rounds_timestamp = rounds_timestamp;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getParticipants_id() {
        return participants_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setParticipants_id(String participants_id) {
        this.participants_id = participants_id;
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

    public String getParticipants_guid() {
        return participants_guid;
    }

    public void setParticipants_guid(String participants_guid) {
        this.participants_guid = participants_guid;
    }

    public String getParticipants_logo() {
        return participants_logo;
    }

    public void setParticipants_logo(String participants_logo) {
        this.participants_logo = participants_logo;
    }

    public String getParticipants_nickname() {
        return participants_nickname;
    }

    public void setParticipants_nickname(String participants_nickname) {
        this.participants_nickname = participants_nickname;
    }

    public String getParticipants_role() {
        return participants_role;
    }

    public void setParticipants_role(String participants_role) {
        this.participants_role = participants_role;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public String getParticipants_loaction() {
        return participants_loaction;
    }

    public void setParticipants_loaction(String participants_loaction) {
        this.participants_loaction = participants_loaction;
    }

    public String getRounds_timestamp() {
        return rounds_timestamp;
    }

    public void setRounds_timestamp(String rounds_timestamp) {
        this.rounds_timestamp = rounds_timestamp;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
