// Stand-in for the mimefen date selector's WheelValueFormatter: the number inside a wheel item such as "2016 年".
package com.mimefen.dateselector.utils;

public class WheelValueFormatter {

    /** The digits of value, in order ("09 月" gives "09"); "" for null. */
    public static String extractNumber(String value) {
        StringBuilder digits = new StringBuilder();
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                }
            }
        }
        return digits.toString();
    }
}
