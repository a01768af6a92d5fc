/*
 * Plain JUnit tests, with no Robolectric runner, of three conversions: a team name to the pinyin
 * letter its sorting uses, a Gregorian date to its lunar day text, and QR content built by
 * encrypting and then encoding.
 */
package com.action.hzzq.sporter.common;

import static org.junit.Assert.assertEquals;

import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.calendar.LunarCalendar;
import com.action.hzzq.sporter.encoding.CryptoUtil;
import com.action.hzzq.sporter.encoding.RequestBodyBuilder;

import org.junit.Test;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The conversions that the team list, the calendars and the QR code rest on. */
public class EncodingRulesTest {

    @Test
    public void teamNameSortsByThePinyinOfItsFirstCharacter() {
        // The first character's pinyin initial decides the letter, so 中 gives Z.
        assertEquals("Z", CharacterParser.getInstance().convert("中山篮球队").substring(0, 1).toUpperCase());
        // A name that starts with a Latin letter sorts by that letter.
        assertEquals("A", CharacterParser.getInstance().convert("Alpha队").substring(0, 1).toUpperCase());
    }

    @Test
    public void lunarDayTextOfKnownDates() {
        LunarCalendar lunar = new LunarCalendar();
        // The same date gives the festival name when the last argument is false and the plain day
        // text when it is true.
        assertEquals("初二", lunar.getLunarDate(2026, 2, 18, false));
        assertEquals("春节", lunar.getLunarDate(2026, 2, 17, false));
        assertEquals("初一", lunar.getLunarDate(2026, 2, 17, true));
    }

    @Test
    public void qrContentDecodesBackWithTheSameKey() throws Exception {
        byte[] key = "REPLACE_WITH_24_BYTE_KEY".getBytes();
        String content = new RequestBodyBuilder().encode(CryptoUtil.encrypt(key, "{\"user_guid\":\"g\"}".getBytes("UTF-8")));
        // Decrypted on its own with triple DES in ECB mode and PKCS5 padding; the MIME Base64
        // decoder also accepts line breaks inside the encoded text.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(content));
        assertEquals("{\"user_guid\":\"g\"}", new String(plain, "UTF-8"));
    }
}
