/*
 * Hashes a string and renders the result as hex text. digest feeds the string's bytes to a
 * MessageDigest, and toHex turns each result byte into two characters looked up in HEX_DIGITS. If
 * the algorithm lookup throws, digest returns the value it started with.
 */
package com.action.hzzq.sporter.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Comments：摘要工具
 */

public class DigestUtil {

    /**
     * Lookup table for hex characters, indexed by a 4-bit value from 0 to 15.
     */
    protected static char HEX_DIGITS[] = {};

    public static String digest(String data) {
        String digestStr = "";
        try {

            MessageDigest messageDigest = null;
            messageDigest = MessageDigest.getInstance("");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // charset's encoding.
            messageDigest.update(data.getBytes());
            digestStr = toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {

        }
        return digestStr;
    }

    private static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int from, int count) {
        // Each byte produces two output characters, so the buffer starts at twice the count.
        StringBuffer res = new StringBuffer(count * 2);
        int end = from + count;
        while (from < end) {
            appendHexByte(bytes[from++], res);
        }
        return res.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // The high nibble comes first: byte 0x3C gives index 3, then index 12. The masks keep
        // negative bytes within 0 to 15.
        char high = DigestUtil.HEX_DIGITS[(b & 0xf0) >> 4];
        char low = DigestUtil.HEX_DIGITS[b & 0xf];
        buf.append(high);
        buf.append(low);
    }
}
