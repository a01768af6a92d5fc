/*
 * One shared String constant for code that needs a common blank value.
 */
package com.action.hzzq.sporter.common;

/**
 * Comments：共用空字符串
 */

public class BlankStringHolder {
    public static final String EMPTY_VALUE = "";
}
