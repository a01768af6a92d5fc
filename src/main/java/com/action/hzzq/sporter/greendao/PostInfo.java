/*
 * Holds the nineteen string values of one stored post, keyed by forum_id, and PostInfoDao reads
 * and writes it. Every accessor reads or writes its field directly, with no parsing, validation or
 * copying. An instance is either built empty and filled through setters, or built in one call with
 * the full constructor, whose argument order PostInfoDao.readEntity depends on.
 */
package com.action.hzzq.sporter.greendao;

/**
 * Entity mapped to table "POST_INFO".
 */
public class PostInfo {

    /** Not-null value. */
    private String forum_id;
    /**
     * This and every later field may be null, and PostInfoDao stores such a null as SQL NULL.
     */
    private String login_user_guid;
    private String forum_type;
    private String forum_target_id;
    private String user_guid;
    private String nick_name;
    private String user_logo;
    private String forum_content;
    /**
     * Held as a single String, so any set of images must be encoded into this text and decoded
     * from it outside this class.
     */
    private String forum_imgs;
    private String forum_dtime;
    /**
     * Counts are kept as text, so arithmetic needs parsing first. Compared as text, "9" sorts
     * after "10".
     */
    private String forum_follows_num;
    private String likes_num;
    /**
     * Kept as a String rather than a boolean, so any test must compare against whatever text the
     * caller stored.
     */
    private String is_liked;
    /**
     * Though named as arrays, follow_array, follow_array_all and like_array are each one String.
     * Any list has to be serialized into it and parsed back by the caller.
     */
    private String follow_array;
    private String follow_array_all;
    private String like_array;
    private String target_id;
    private String target_from;
    /**
     * Last of the nineteen fields, matching ordinal 18 and bind index 19 in PostInfoDao.
     */
    private String add_timestamp;

    /**
     * Leaves forum_id null, and PostInfoDao binds that key without a null check, so set it before
     * saving.
     */
    public PostInfo() {
    }

    /**
     * The parameter order matches PostInfoDao.readEntity's cursor columns 0 through 18. Because
     * all nineteen are Strings, a reordered argument still compiles but lands in the wrong field.
     */
    public PostInfo(String forum_id, String login_user_guid, String forum_type, String forum_target_id, String user_guid, String nick_name, String user_logo, String forum_content, String forum_imgs, String forum_dtime, String forum_follows_num, String likes_num, String is_liked, String follow_array, String follow_array_all, String like_array, String target_id, String target_from, String add_timestamp) {
        this.forum_id = forum_id;
        this.login_user_guid = login_user_guid;
        this.forum_type = forum_type;
        this.forum_target_id = forum_target_id;
        this.user_guid = user_guid;
        this.nick_name = nick_name;
        this.user_logo = user_logo;
        this.forum_content = forum_content;
        this.forum_imgs = forum_imgs;
        this.forum_dtime = forum_dtime;
        this.forum_follows_num = forum_follows_num;
        this.likes_num = likes_num;
        this.is_liked = is_liked;
        this.follow_array = follow_array;
        this.follow_array_all = follow_array_all;
        this.like_array = like_array;
        this.target_id = target_id;
        this.target_from = target_from;
        this.add_timestamp = add_timestamp;
    }

    /** Not-null value. */
    public String getForum_id() {
        return forum_id;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public String getLogin_user_guid() {
        return login_user_guid;
    }

    public void setLogin_user_guid(String login_user_guid) {
        this.login_user_guid = login_user_guid;
    }

    public String getForum_type() {
        return forum_type;
    }

    public void setForum_type(String forum_type) {
        this.forum_type = forum_type;
    }

    public String getForum_target_id() {
        return forum_target_id;
    }

    public void setForum_target_id(String forum_target_id) {
        this.forum_target_id = forum_target_id;
    }

    public String getUser_guid() {
        return user_guid;
    }

    public void setUser_guid(String user_guid) {
        this.user_guid = user_guid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public void setUser_logo(String user_logo) {
        this.user_logo = user_logo;
    }

    public String getForum_content() {
        return forum_content;
    }

    public void setForum_content(String forum_content) {
        this.forum_content = forum_content;
    }

    public String getForum_imgs() {
        return forum_imgs;
    }

    public void setForum_imgs(String forum_imgs) {
        this.forum_imgs = forum_imgs;
    }

    public String getForum_dtime() {
        return forum_dtime;
    }

    public void setForum_dtime(String forum_dtime) {
        this.forum_dtime = forum_dtime;
    }

    public String getForum_follows_num() {
        return forum_follows_num;
    }

    public void setForum_follows_num(String forum_follows_num) {
        this.forum_follows_num = forum_follows_num;
    }

    public String getLikes_num() {
        return likes_num;
    }

    public void setLikes_num(String likes_num) {
        this.likes_num = likes_num;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getFollow_array() {
        return follow_array;
    }

    public void setFollow_array(String follow_array) {
        this.follow_array = follow_array;
    }

    public String getFollow_array_all() {
        return follow_array_all;
    }

    public void setFollow_array_all(String follow_array_all) {
        this.follow_array_all = follow_array_all;
    }

    public String getLike_array() {
        return like_array;
    }

    public void setLike_array(String like_array) {
        this.like_array = like_array;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getTarget_from() {
        return target_from;
    }

    public void setTarget_from(String target_from) {
        this.target_from = target_from;
    }

    public String getAdd_timestamp() {
        return add_timestamp;
    }

    public void setAdd_timestamp(String add_timestamp) {
        this.add_timestamp = add_timestamp;
    }

}
