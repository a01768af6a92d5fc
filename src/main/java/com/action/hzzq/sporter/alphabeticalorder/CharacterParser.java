/*
 * Turns Chinese text into toneless lowercase pinyin through pinyin4j, so team names can be ordered
 * by their first letter. One shared instance holds the output format, which the private
 * constructor builds once.
 */
package com.action.hzzq.sporter.alphabeticalorder;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音，用于球队名称的首字母排序
 */
public class CharacterParser {

	/**
	 * Created eagerly when the class loads, so getInstance needs no lock.
	 */
	private static CharacterParser instance = new CharacterParser();

	private final HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 绿 gives lv rather than a non-ASCII letter.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * Each Chinese character becomes its (first) toneless lowercase pinyin syllable; every other
	 * character is kept as it is. "篮球Team" gives "lanqiuTeam".
	 */
	public String convert(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// pinyin4j returns null for a character without a Chinese reading, such as a Latin
			// letter or a digit, which then falls through to the else branch unchanged.
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings yields several syllables; only the first is
				// used, so such a character may sort under a reading other than the intended one.
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
