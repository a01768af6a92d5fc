/*
 * Lists the type strings a push message can carry: notifications, adding or removing friends and
 * teams, follow and unfollow, forced logout, and a super message type. Each value is its
 * constant's name in lower case.
 */
package com.action.hzzq.sporter.common;

/**
 * Comments：推送消息类型常量
 */

public class PushMessageTypes {
    /**
     * Code comparing with equals must match case exactly.
     */
    public static final String USER_NOTIFICATION_MESSAGE = "user_notification_message";
    public static final String DELETE_FRIENDS_INFO = "delete_friends_info";
    public static final String ADD_TEAMS_INFO = "add_teams_info";
    public static final String ADD_FRIENDS_INFO = "add_friends_info";
    public static final String DELETE_TEAMS_INFO = "delete_teams_info";
    public static final String FORCED_LOGOUT = "forced_logout";
    public static final String ADD_FOCUS_INFO = "add_focus_info";
    public static final String CANCEL_FOCUS_INFO = "cancel_focus_info";
    public static final String SUPER_MESSAGES = "super_messages";
}
