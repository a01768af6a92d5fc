/*
 * Holds one constant, update_comment_list, which carries no package prefix, unlike the broadcast
 * actions elsewhere.
 */
package com.action.hzzq.sporter.common;

/**
 * Comments：评论相关常量
 */

public class CommentConstants {
    public static final String UPDATE_COMMENT_LIST = "update_comment_list";
}
