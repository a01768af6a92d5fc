/*
 * Broadcast action names under the com.action.hzzq.sporter prefix, covering background post
 * publishing, post-list refresh and its error, and refreshes of the team or friend messages being
 * browsed.
 */
package com.action.hzzq.sporter.common;

/**
 * Comments：广播Action常量
 */

public class BroadcastActions {
    /**
     * Senders and receivers must use these exact strings, since intent matching compares them
     * literally.
     */
    public static final String SEND_PUBLISH_POSTING_IN_BACKGROUND = "com.action.hzzq.sporter.send_publish_posting_inbackground";
    public static final String UPDATE_POST_LIST = "com.action.hzzq.sporter.update_post_list";
    public static final String UPDATE_POST_LIST_ERROR = "com.action.hzzq.sporter.update_post_list_error";
    public static final String UPDATE_BROWSING_TEAM_MESSAGE = "com.action.hzzq.sporter.update_browsing_team_message";
    public static final String UPDATE_BROWSING_FRIEND_MESSAGE = "com.action.hzzq.sporter.update_browsing_friend_message";
}
