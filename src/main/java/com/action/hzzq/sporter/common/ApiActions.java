/*
 * Defines the action-code strings that name each server API call, loosely grouped by area: teams,
 * forum posts, the user's own data ("mine"), activities and matches, messages, images and account
 * tasks. Each value is its constant's name in lower case, so the constant and the string it stands
 * for read the same. The class holds only constants; code that builds a request picks one of these
 * to say which operation it wants.
 */
package com.action.hzzq.sporter.common;

/**
 * Comments：API接口Action
 */

public class ApiActions {
    /**
     * Team calls begin here. Values are matched as exact strings, so editing a value changes what
     * is sent, while renaming only the constant does not.
     */
    public static final String TEAM_DETAIL = "team_detail";

    public static final String TEAM_MEMBERS_LIST = "team_members_list";
    /**
     * Forum calls cover deleting, liking, listing and following posts; FORUM_LIKES_USERS is a
     * separate string from FORUM_LIKES and names the list of likers rather than the like itself.
     */
    public static final String FORUM_DELETE = "forum_delete";
    public static final String FORUM_LIKES = "forum_likes";
    public static final String FORUM_LIST = "forum_list";
    public static final String TEAM_MODIFY = "team_modify";
    public static final String FORUM_DETAIL_FOLLOW = "forum_detail_follow";
    public static final String FORUM_LIKES_USERS = "forum_likes_users";
    public static final String FORUM_FOLLOW_NEW = "forum_follow_new";
    /**
     * Invitation lists come in two kinds, one for teams and one for activities, each with its own
     * invite call next to it.
     */
    public static final String TEAM_INVITE_FRIENDS_LIST = "team_invite_friends_list";
    public static final String ACTIVITY_INVITE_FRIENDS_LIST = "activity_invite_friends_list";
    public static final String ACTIVITY_INVITE = "activity_invite";
    public static final String TEAM_MEMBER_INVITE = "team_member_invite";
    public static final String TEAM_SEARCH = "team_search";
    public static final String TEAM_CREATE = "team_create";
    public static final String TEAM_MEMBER_APPLICATION = "team_member_application";
    public static final String TEAM_MEMBER_LEAVE = "team_member_leave";
    public static final String TEAM_DELETE = "team_delete";
    public static final String TEAM_DELETE_MEMBER = "team_delete_member";
    /**
     * Account and password calls; the verification-code request, the reset check and the final
     * reset each have their own distinct string.
     */
    public static final String MINE_UPDATE_PASSWORD = "mine_update_password";
    public static final String SEND_VERIFICATION_CODE = "send_verification_code";
    public static final String RESET_PASSWORD_CHECK = "reset_password_check";
    public static final String RESET_PASSWORD = "reset_password";
    public static final String FEEDBACK = "feedback";
    public static final String HOT_FORUM_LIST = "hot_forum_list";
    public static final String MINE_LOGIN_OUT = "mine_login_out";
    public static final String LOGIN = "login";
    /**
     * Month-mark and day-list calls exist for both a team and the user's own activities, as TEAM_
     * and MINE_ pairs that differ only in that prefix.
     */
    public static final String TEAM_ACTIVITY_MARKS_OF_MONTH = "team_activity_marks_of_month";
    public static final String MINE_FOLLOW_LIST_NEW = "mine_follow_list_new";
    public static final String MINE_FANS_LIST = "mine_fans_list";
    public static final String FOLLOW_USER = "follow_user";
    public static final String MINE_FOLLOW_DELETE = "mine_follow_delete";

    /**
     * GET_NEW_USER_INFO and GET_USER_INFO further down are different strings, so each selects a
     * different action.
     */
    public static final String GET_NEW_USER_INFO = "get_new_user_info";
    public static final String GET_MATCH_INFO = "get_match_info";
    /**
     * Activity calls for creating, editing, deleting, joining and leaving, and for managing
     * notices, groups, matches and scores, all share the activity_ prefix.
     */
    public static final String ACTIVITY_NEW = "activity_new";
    public static final String ACTIVITY_LIST_ADV = "activity_list_adv";
    public static final String USER_BIND_MOBILE = "user_bind_mobile";
    public static final String MINE_PRIVATE_DELETE = "mine_private_delete";
    public static final String GET_USER_DATA_PK = "get_user_data_pk";
    public static final String ACTIVITY_DETAIL = "activity_detail";
    public static final String ACTIVITY_MEMBERS_LIST = "activity_members_list";
    public static final String ACTIVITY_FAV = "activity_fav";
    public static final String ACTIVITY_MEMBER_LEAVE = "activity_member_leave";
    public static final String ACTIVITY_JOIN = "activity_join";
    public static final String GET_USER_TEAM = "get_user_team";
    public static final String ACTIVITY_NOTICE_LIST = "activity_notice_list";
    public static final String ACTIVITY_DELETE_NOTICE = "activity_delete_notice";
    public static final String ACTIVITY_MATCH_LIST = "activity_match_list";
    public static final String ACTIVITY_DELETE = "activity_delete";
    public static final String ACTIVITY_NEW_NOTICE = "activity_new_notice";
    public static final String ACTIVITY_MODIFY = "activity_modify";
    public static final String ACTIVITY_MEMBER_DELETE = "activity_member_delete";
    public static final String ACTIVITY_MYTEAM_ADD = "activity_myteam_add";
    public static final String ACTIVITY_NEW_GROUP = "activity_new_group";
    public static final String ACTIVITY_DELETE_MATCH = "activity_delete_match";
    public static final String ACTIVITY_MATCH_MANAGE = "activity_match_manage";
    public static final String ACTIVITY_MATCH_SCORE_MANAGE = "activity_match_score_manage";
    public static final String MINE_ACTIVITY_MARKS_OF_MONTH = "mine_activity_marks_of_month";
    public static final String MINE_ACTIVITY_LIST_WITH_DAY = "mine_activity_list_with_day";
    public static final String TEAM_ACTIVITY_LIST_WITH_DAY = "team_activity_list_with_day";


    public static final String REGISTER = "register";
    public static final String AUTH_CALLBACK = "auth_callback";
    public static final String MINE_INFO = "mine_info";
    public static final String AD_HOMEPAGE = "ad_homepage";
    public static final String GET_INDEX_FOCUS_BG = "get_index_focus_bg";
    public static final String ACTIVITY_LIST = "activity_list";

    public static final String ACTIVITY_LIST_XBA = "activity_list_xba";


    public static final String MINE_PRIVATE = "mine_private";
    /**
     * Both image constants end in qiniu: one names the upload-token request, the other the upload
     * callback.
     */
    public static final String IMG_GET_UPLOAD_TOKEN_QINIU = "img_get_upload_token_qiniu";
    public static final String IMG_UPLOAD_CALLBACK_QINIU = "img_upload_callback_qiniu";
    public static final String USER_AUTH_CALLBACK = "user_auth_callback";
    public static final String AUTH_MANAGE = "auth_manage";
    /**
     * Message calls: list, apply check, delete and read callback, all under the message_ prefix.
     */
    public static final String MESSAGE_LIST = "message_list";
    public static final String MESSAGE_APPLY_CHECK = "message_apply_check";
    public static final String MESSAGE_DELETE = "message_delete";
    public static final String MESSAGE_READ_CALLBACK = "message_read_callback";
    public static final String MINE_FRIENDS_LIST = "mine_friends_list";
    public static final String TEAM_LIST = "team_list";

    /**
     * VERSION holds the plain string "version" and carries no version number itself.
     */
    public static final String VERSION = "version";
    public static final String MINE_UPDATE_INFO = "mine_update_info";
    public static final String GET_CITY_LIST = "get_city_list";
    public static final String GET_USER_INFO = "get_user_info";
    public static final String SEARCH_USER_LIST = "search_user_list";
    public static final String MINE_FRIENDS_DELETE = "mine_friends_delete";
    public static final String NEW_FRIENDS_APPLY = "new_friends_apply";

}
