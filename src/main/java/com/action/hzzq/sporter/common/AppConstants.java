/*
 * Gathers app-wide constants: broadcast action names under the com.action.hzzq prefix, image URL
 * prefixes and resize suffixes, storage folder names, the database name, request parameter keys,
 * and the app folder on external storage. SPORTER_MAN_DIR is built from the external storage root
 * once, when the class is first loaded.
 */
package com.action.hzzq.sporter.common;

import android.os.Environment;

/**
 * Comments：应用级常量
 */

public class AppConstants {
    /**
     * Broadcast action strings. A receiver reacts only when its filter holds exactly the same
     * string as the sent intent, so these values must stay unique and unchanged.
     */
    public static final String UPDATE_ACTION_NOTICE_LINE = "com.action.hzzq.UPDATE_ACTION_NOTICE_LINE";
    public static final String UPDATE_ACTION_MATCH_LIST = "com.action.hzzq.UPDATE_ACTION_MATCH_LIST";

    /**
     * Refresh actions for the agenda, focus, fans and search lists and for the detail and data
     * views, one string per view.
     */
    public static final String UPDATE_VIEW_FRAGMENT_AGENDA_LIST = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST";
    public static final String UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST";
    public static final String UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE";
    public static final String UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE";
    public static final String UPDATE_VIEW_FRAGMENT_SEARCHLIST_MESSAGE = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_SEARCHLIST_MESSAGE";
    public static final String UPDATE_VIEW_SINA_SAFETY_FRAGMENT = "com.action.hzzq.UPDATE_VIEW_SINA_SAFETY_FRAGMENT";
    public static final String UPDATE_VIEW_ACTION_DETAILS = "com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS";
    public static final String UPDATE_VIEW_ACTION_DETAILS_FRAGMENT = "com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT";
    public static final String UPDATE_VIEW_ACTION_DATA_FRAGMENT = "com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT";
    /**
     * Four agenda pager actions that differ only in their final word.
     */
    public static final String CLICK_PAGER_AGENDA_LAST = "com.action.hzzq.CLICK_PAGER_AGENDA_LAST";
    public static final String CLICK_PAGER_AGENDA_CENTER = "com.action.hzzq.CLICK_PAGER_AGENDA_CENTER";
    public static final String CLICK_PAGER_AGENDA_NEXT = "com.action.hzzq.CLICK_PAGER_AGENDA_NEXT";
    public static final String CLICK_PAGER_AGENDA_CENTER_TEXT = "com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT";
    public static final String UPDATE_VIEW_FRAGMENT_MESSAGE_IMAGE_LIST= "com.action.hzzq.UPDATE_VIEW_FRAGMENT_MESSAGE_IMAGE_LIST";
    public static final String JUMP_FRAGMENT_MEMBER_FRAGMENT = "com.action.hzzq.JUMP_FRAGMENT_MEMBER_FRAGMENT";


    public static final String UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE";
    //****************图片处理*************************/
    public static final String IMAGE_DETAIL_INIT = "com.action.hzzq.IMAGE_DETAIL_INIT";
    /**
     * Image-detail init actions, numbered so each one stays distinct.
     */
    public static final String IMAGE_DETAIL_INIT_2 = "com.action.hzzq.IMAGE_DETAIL_INIT_2";
    public static final String IMAGE_DETAIL_INIT_3 = "com.action.hzzq.IMAGE_DETAIL_INIT_3";

    /**
     * URL prefixes for images loaded from app resources or local files, both scoped to the app
     * package; the path goes after the final slash.
     */
    public static final String RES_URL_PREFIX = "res://com.action.hzzq.sporter/";
    public static final String FILE_URL_PREFIX = "file://com.action.hzzq.sporter/";
    /**
     * Fallback avatar image address.
     */
    public static final String DEFAULT_AVATAR_URL = "http://www.avatarhost.example/app/img/avatar/no_user_head.png"; //默认头像
    /**
     * Folder names end in a slash so a file name can be appended directly, e.g. USER_PATH +
     * "a.jpg" gives "user/a.jpg".
     */
    public static final String USER_PATH = "user/";//用户文件夹
    public static final String TEAM_PATH = "team/";//团队文件夹
    public static final String DB_NAME = "sporter_man_green_db";
    public static final String ACTIVITY_PATH = "activity/";//活动文件夹
    public static final String POST_PATH = "post/";//动态文件夹
    public static final String OTHERS_PATH = "others/";//其他文件夹
    public static final String ANDROID_SUFFIX = "_android";
    /**
     * Suffixes that are appended to an image URL to ask the host for a resized copy. The number
     * appears twice, as width and as height, and runs from 50 to 500 in steps of 50.
     */
    public static final String IMAGE_SIZE_50 = "?imageView2/2/w/50/h/50";
    public static final String IMAGE_SIZE_100 = "?imageView2/2/w/100/h/100";
    public static final String IMAGE_SIZE_150 = "?imageView2/2/w/150/h/150";
    public static final String IMAGE_SIZE_200 = "?imageView2/2/w/200/h/200";
    public static final String IMAGE_SIZE_250 = "?imageView2/2/w/250/h/250";
    public static final String IMAGE_SIZE_300 = "?imageView2/2/w/300/h/300";
    public static final String IMAGE_SIZE_350 = "?imageView2/2/w/350/h/350";
    public static final String IMAGE_SIZE_400 = "?imageView2/2/w/400/h/400";
    public static final String IMAGE_SIZE_450 = "?imageView2/2/w/450/h/450";
    public static final String IMAGE_SIZE_500 = "?imageView2/2/w/500/h/500";
    /**
     * 联网使用
     */
    public static final String ACTION_CODE = "actioncode";
    /**
     * Parameter keys read by the server. Spelling such as "phonenumber" without an underscore must
     * match exactly.
     */
    public static final String USER_GUID = "user_guid";
    public static final String PHONE_NUMBER = "phonenumber";
    public static final String PASSWORD = "password";
    public static final String TIMESTAMP = "timestamp";
    public static final String TOKEN = "token";

    /**
     * Broadcasts that tell screens to refresh after friends, teams, likes, comments or messages
     * change, or that close the login and register screens.
     */
    public static final String UPDATE_FRAGMENT = "com.action.hzzq.UPDATE_FRAGMENT";//更新Fragment的广播
    public static final String UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE";//更新Fragment新消息提示的广播
    public static final String UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE = "com.action.hzzq.UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE";//更新Activity新消息提示的广播
    public static final String UPDATE_VIEW_FRAGMENT_FRIENDS_LIST = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_FRIENDS_LIST";//更新好友列表的广播
    public static final String UPDATE_TEAMS_MESSAGE_ACTIVITY = "com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY";//更新团队消息的广播
    public static final String UPDATE_ALL_POST_LIKE_ACTIVITY = "com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY";//更新所有点赞的广播
    public static final String UPDATE_ALL_POST_DISCUSS_ACTIVITY = "com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY";//更新所有评论的广播
    public static final String DELETE_POST = "com.action.hzzq.DELETE_POST";//删除帖子
    public static final String UPDATE_VIEW_FRAGMENT_TEAMS_LIST = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST";//更新团队列表的广播
    public static final String DELETE_LOGIN_VIEW_ACTIVITY = "com.action.hzzq.DELETE_LOGIN_VIEW_ACTIVITY";//删除登陆界面的广播
    public static final String DELETE_REGISTER_VIEW_ACTIVITY = "com.action.hzzq.DELETE_REGISTER_VIEW_ACTIVITY";//删除注册界面的广播
    public static final String UPDATE_VIEW_FRAGMENT_SAFETY_LIST = "com.action.hzzq.UPDATE_VIEW_FRAGMENT_SAFETY_LIST";//更新安全列表的广播
    /**
     * Activity broadcasts for dissolving, updating details, data and notices, member lists and
     * team joins.
     */
    public static final String DISSOLUTION_ACTION = "com.action.hzzq.DISSOLUTION_ACTION";
    public static final String UPDATE_ACTION_DETAILS = "com.action.hzzq.UPDATE_ACTION_DETAILS";
    public static final String UPDATE_ACTION_DETAILS_DATA = "com.action.hzzq.UPDATE_ACTION_DETAILS_DATA";
    public static final String DETELE_ACTION_MEMBER_LIST = "com.action.hzzq.DETELE_ACTION_MEMBER_LIST";
    public static final String POST_TEAM_JOIN_ACTION = "com.action.hzzq.POST_TEAM_JOIN_ACTION";
    public static final String UPDATE_ACTION_NOTICE = "com.action.hzzq.UPDATE_ACTION_NOTICE";
    // 外部存储上的应用目录
    public static final String SPORTER_MAN_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/SporterMan";
}
