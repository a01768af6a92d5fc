/*
 * Builds request signatures on top of the digest helper. scrambleKey swaps each adjacent pair
 * among the first 14 characters of a key before hashing it. signWithToken and signWithSalt hash a
 * short tail of a token or salt, prepend that hash to the body, and hash the result again.
 */
package com.action.hzzq.sporter.common;

import android.text.TextUtils;

/**
 * Comments：接口签名工具
 */

public class SignUtil {
    public static String scrambleKey(String key) {
        StringBuffer sb = new StringBuffer();
        // The pairs (1,0), (3,2) through (13,12) are swapped, so "abcdefghijklmn" becomes
        // "badcfehgjilknm". A key shorter than 14 characters throws, characters after the 14th are
        // ignored, and the "" appends add nothing.
        sb.append(key.substring(1, 2));
        sb.append(key.substring(0, 1));
        sb.append("");
        sb.append(key.substring(3, 4));
        sb.append(key.substring(2, 3));
        sb.append(key.substring(5, 6));
        sb.append(key.substring(4, 5));
        sb.append("");
        sb.append(key.substring(7, 8));
        sb.append("");
        sb.append(key.substring(6, 7));
        sb.append(key.substring(9, 10));
        sb.append(key.substring(8, 9));
        sb.append("");
        sb.append(key.substring(11, 12));
        sb.append(key.substring(10, 11));
        sb.append("");
        sb.append(key.substring(13, 14));
        sb.append(key.substring(12, 13));

        return DigestUtil.digest(sb.toString());
    }

    public static String signWithToken(String body, String token) {
        // Takes the last 7 characters; a token shorter than 7 characters throws.
        String key = token.substring(token.length() - 7, token.length());
        return DigestUtil.digest(DigestUtil.digest(key) + body);
    }

    public static String signWithSalt(String body, String salt) {
        // A salt that is null, blank or not exactly 32 characters long falls back to hashing the
        // body alone.
        if (salt == null || TextUtils.isEmpty(salt.trim())
                || salt.length() != 32) {
            return DigestUtil.digest(body);
        }

        // For a 32-character salt, substring(24) is its last 8 characters, at indices 24 to 31.
        String result = DigestUtil.digest(DigestUtil.digest(salt.substring(24))
                + body);

        return result;
    }
}
