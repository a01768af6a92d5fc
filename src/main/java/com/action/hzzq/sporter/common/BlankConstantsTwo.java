/*
 * Holds two String constants with the same identical value, interchangeable under equals.
 */
package com.action.hzzq.sporter.common;

public class BlankConstantsTwo {
    public static final String EMPTY_VALUE_1 = "";
    public static final String EMPTY_VALUE_2 = "";
}
