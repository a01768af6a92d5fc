/*
 * Converts a Gregorian date to a lunar year, month and day by counting days from the table's base
 * day through the packed per-year data. It then formats the result as a festival name, a month
 * name or a day name. getLunarDate calls convert, which stores its result in four instance fields.
 * getFestival and the formatting read those fields, so they rely on convert having run first, and
 * an instance keeps the last conversion.
 */
package com.action.hzzq.sporter.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历：把公历日期换算成日历格子下方显示的农历文字。
 */
public class LunarCalendar {

	/**
	 * One entry per lunar year from 1900 to 2100. Bits 0-3: the leap month (0 = none); bits 4-15:
	 * months 12 down to 1, set = 30 days, clear = 29 days; bit 16: the leap month has 30 days.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 }; // 2100

	private static final int MIN_YEAR = 1900;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	/** 1900-01-31, the first day of lunar year 1900. */
	private static final long BASE_MILLIS = utcMillis(1900, 1, 31);

	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月" };
	/**
	 * The tens prefix is picked by day / 10: days 1 to 9 use 初, 11 to 19 use 十, and 21 to 29 use
	 * 廿.
	 */
	private static final String[] DAY_TENS = { "初", "十", "廿" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * Written only by a successful convert; getFestival and getLunarDate read them.
	 */
	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private boolean leapMonth;

	/**
	 * The lunar text of a Gregorian date. month is 1-based; 0 and 13 (and day overflow) roll into
	 * the neighbouring month or year. With dayOnly false, a lunar festival shows its name and the
	 * first day of a lunar month shows the month's name; otherwise the text is the lunar day
	 * (初一 .. 三十). Dates outside 1900-01-31 .. 2100 give "".
	 */
	public String getLunarDate(int year, int month, int day, boolean dayOnly) {
		if (!convert(year, month, day)) {
			return "";
		}
		if (!dayOnly) {
			String festival = getFestival();
			if (festival != null) {
				return festival;
			}
			// The first day of a month shows the month's name instead of 初一, and a leap month is
			// prefixed with 闰; leap month 4 gives 闰四月.
			if (lunarDay == 1) {
				return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
			}
		}
		return dayText(lunarDay);
	}

	private boolean convert(int year, int month, int day) {
		// Both instants are UTC midnights, so the difference is an exact whole number of days with
		// no daylight-saving drift; the day after the base day gives offset 1.
		long offset = (utcMillis(year, month, day) - BASE_MILLIS) / DAY_MILLIS;
		if (offset < 0) {
			return false;
		}
		int y = MIN_YEAR;
		int daysOfYear;
		// Whole lunar years are subtracted while days remain; the length check stops the walk at
		// the end of the table.
		while (y - MIN_YEAR < LUNAR_INFO.length && offset >= (daysOfYear = yearDays(y))) {
			offset -= daysOfYear;
			y++;
		}
		// The walk ran past the table, so the date is later than the last year covered.
		if (y - MIN_YEAR >= LUNAR_INFO.length) {
			return false;
		}
		int leap = leapMonth(y);
		boolean isLeap = false;
		int m = 1;
		// Months run m, then the leap copy of m when m is the leap month, then m + 1; with leap
		// month 4, month 4 is followed by leap month 4 of leapDays length and then month 5. The
		// loop ends because offset is already below the year's total days.
		while (true) {
			int daysOfMonth = isLeap ? leapDays(y) : monthDays(y, m);
			if (offset < daysOfMonth) {
				break;
			}
			offset -= daysOfMonth;
			if (isLeap) {
				isLeap = false;
				m++;
			} else if (m == leap) {
				isLeap = true;
			} else {
				m++;
			}
		}
		lunarYear = y;
		lunarMonth = m;
		// offset counts from 0 within the month, so adding 1 gives the day; offset 0 of the first
		// year yields month 1, day 1, shown as 春节.
		lunarDay = (int) offset + 1;
		leapMonth = isLeap;
		return true;
	}

	private String getFestival() {
		// Festivals fall only in ordinary months, so a leap month that repeats a festival's month
		// number shows none.
		if (leapMonth) {
			return null;
		}
		if (lunarMonth == 1 && lunarDay == 1) return "春节";
		if (lunarMonth == 1 && lunarDay == 15) return "元宵";
		if (lunarMonth == 5 && lunarDay == 5) return "端午";
		if (lunarMonth == 7 && lunarDay == 7) return "七夕";
		if (lunarMonth == 7 && lunarDay == 15) return "中元";
		if (lunarMonth == 8 && lunarDay == 15) return "中秋";
		if (lunarMonth == 9 && lunarDay == 9) return "重阳";
		if (lunarMonth == 12 && lunarDay == 8) return "腊八";
		// The eve is the last day of month 12, which is 29 or 30 depending on that month's bit for
		// the year.
		if (lunarMonth == 12 && lunarDay == monthDays(lunarYear, 12)) return "除夕";
		return null;
	}

	private static String dayText(int day) {
		// These three need their own text: for 10, day / 10 is 1 and 10 % 10 - 1 is -1, which is
		// no DIGITS index, and the same holds for 20 and 30. For other days, 21 gives 廿 plus 一.
		if (day == 10) return "初十";
		if (day == 20) return "二十";
		if (day == 30) return "三十";
		return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
	}

	private static int yearDays(int year) {
		// 348 is twelve months of 29 days; the loop adds one day for each of the twelve month
		// bits, 0x8000 down to 0x10, that marks a 30-day month.
		int sum = 348;
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((LUNAR_INFO[year - MIN_YEAR] & bit) != 0) {
				sum++;
			}
		}
		return sum + leapDays(year);
	}

	private static int leapMonth(int year) {
		// The low four bits; 0 means the year has no leap month.
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	private static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int year, int month) {
		// Month 1 tests bit 0x8000 and month 12 tests bit 0x10, matching the months-12-down-to-1
		// layout.
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static long utcMillis(int year, int month, int day) {
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear zeroes every field, so the result is midnight UTC with no milliseconds left over
		// from the current time.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis();
	}
}
