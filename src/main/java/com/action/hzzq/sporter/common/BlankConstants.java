/*
 * Holds four String constants that share one identical value, so they are interchangeable under
 * equals.
 */
package com.action.hzzq.sporter.common;

public class BlankConstants {
    public static final String EMPTY_VALUE_1 = "";
    public static final String EMPTY_VALUE_2 = "";
    public static final String EMPTY_VALUE_3 = "";
    public static final String EMPTY_VALUE_4 = "";
}
