/*
 * Converts a Gregorian date, in the constructor, into a lunar year, month, day and leap flag, and
 * toString renders them as Chinese text. The date becomes a day count since lunar new year 1900
 * via epochDay. Whole lunar years are subtracted first, then months, with the leap month placed
 * right after its same-numbered ordinary month; the remainder is the day. Every year, month and
 * leap length comes from LUNAR_INFO through yearDays, leapMonth, leapDays and monthDays.
 */
package com.tortemex.weather.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 农历（阴历）日期转换，支持公历 1900-01-31 至 2101-01-28（农历 1900 年正月初一至 2100 年腊月末）。
 * toString() 返回形如 "2024年正月初一"、"2023年闰二月初一" 的文本，前 5 个字符固定为 "YYYY年"。
 * 只使用 Calendar 的年、月、日字段，与时刻和时区无关。
 */
public class LunarCalendar {

	/**
	 * 1900-2100 年农历数据。每个值：bit 0-3 为闰月月份（0 表示无闰月），
	 * bit 4-15 依次为 12 月到正月是否为大月（30 天），bit 16 为闰月是否为大月。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520 // 2100
	};

	/**
	 * Index 0 of LUNAR_INFO is this year. Its 201 entries cover 1900 through 2100.
	 */
	private static final int FIRST_YEAR = 1900;

	/** 公历 1900-01-31（农历 1900 年正月初一）距 1970-01-01 的天数。 */
	private static final long BASE_EPOCH_DAY = epochDay(1900, 1, 31);

	private static final String[] MONTH_NAMES = {
			"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"
	};

	private static final String[] DIGITS = {
			"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
	};

	private final int year;
	private final int month;
	private final int day;
	private final boolean leap;

	/**
	 * @param cal 公历日期，只读取 YEAR、MONTH、DAY_OF_MONTH 字段
	 * @throws IllegalArgumentException 日期超出 1900-01-31 至 2101-01-28 的范围
	 */
	public LunarCalendar(Calendar cal) {
		int y = cal.get(Calendar.YEAR);
		// BC years are converted to astronomical numbering (1 BC becomes 0), which falls before
		// the base date and is rejected below.
		if (cal instanceof GregorianCalendar && cal.get(Calendar.ERA) == GregorianCalendar.BC) {
			y = 1 - y;
		}
		long offset = epochDay(y, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
				- BASE_EPOCH_DAY;
		if (offset < 0) {
			throw new IllegalArgumentException("date before 1900-01-31 is not supported");
		}

		int lunarYear = FIRST_YEAR;
		int daysOfYear;
		while (true) {
			// Checked before yearDays indexes the table, so a date past lunar 2100 fails with a
			// message rather than an array index error.
			if (lunarYear - FIRST_YEAR >= LUNAR_INFO.length) {
				throw new IllegalArgumentException("date after 2101-01-28 is not supported");
			}
			daysOfYear = yearDays(lunarYear);
			if (offset < daysOfYear) {
				break;
			}
			offset -= daysOfYear;
			lunarYear++;
		}

		int leapMonth = leapMonth(lunarYear);
		int lunarMonth = 1;
		boolean isLeap = false;
		while (true) {
			int daysOfMonth = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
			if (offset < daysOfMonth) {
				break;
			}
			offset -= daysOfMonth;
			// When ordinary month leapMonth ends, isLeap switches on and lunarMonth stays put, so
			// leap month 2 follows month 2 before month 3. With leapMonth 0, no month number
			// matches.
			if (!isLeap && lunarMonth == leapMonth) {
				isLeap = true;
			} else {
				isLeap = false;
				lunarMonth++;
			}
		}

		this.year = lunarYear;
		this.month = lunarMonth;
		this.day = (int) offset + 1;
		this.leap = isLeap;
	}

	/** 返回形如 "2024年正月初一" 或 "2023年闰二月初一" 的农历日期。 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(12);
		sb.append(year).append('年');
		if (leap) {
			sb.append('闰');
		}
		sb.append(MONTH_NAMES[month - 1]).append('月');
		sb.append(dayName(day));
		return sb.toString();
	}

	private static String dayName(int d) {
		if (d == 10) {
			return "初十";
		}
		if (d == 20) {
			return "二十";
		}
		if (d == 30) {
			return "三十";
		}
		// Days 11-19 take 十 and days 21-29 take 廿. Days 10, 20 and 30 were handled above, because
		// d % 10 - 1 would be -1 for them.
		String prefix = d < 10 ? "初" : d < 20 ? "十" : "廿";
		return prefix + DIGITS[d % 10 - 1];
	}

	/** 农历某年的总天数。 */
	private static int yearDays(int y) {
		int info = LUNAR_INFO[y - FIRST_YEAR];
		// Starts from 12 months of 29 days (348). The loop tests the 12 month bits from 0x8000
		// down to 0x10 and adds one for each 30-day month. For example, 7 such months and a 29-day
		// leap month give 348 + 7 + 29 = 384.
		int sum = 12 * 29;
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((info & bit) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	/** 闰月月份，0 表示无闰月。 */
	private static int leapMonth(int y) {
		return LUNAR_INFO[y - FIRST_YEAR] & 0xf;
	}

	/** 闰月天数，无闰月时为 0。 */
	private static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历某年某个（非闰）月的天数。 */
	private static int monthDays(int y, int m) {
		// Month m uses bit 16 - m: 0x10000 >> 1 is 0x8000 for month 1, and >> 12 is 0x10 for month
		// 12.
		return (LUNAR_INFO[y - FIRST_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/** 公历（前推格里历）日期距 1970-01-01 的天数，纯整数运算，与时区无关。 */
	private static long epochDay(int y, int m, int d) {
		// January and February count as the last months of the previous year, so the leap day
		// falls at the end of a March-based year.
		long yy = m <= 2 ? y - 1 : y;
		// Eras of 400 years hold 146097 days. Subtracting 399 makes the division round down for
		// negative years.
		long era = (yy >= 0 ? yy : yy - 399) / 400;
		long yoe = yy - era * 400;
		long mp = (m + 9) % 12;
		long doy = (153 * mp + 2) / 5 + d - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		// Traced for 1970-01-01: yy 1969, era 4, yoe 369, doy 306, doe 135080, and 4 * 146097 +
		// 135080 - 719468 = 0.
		return era * 146097 + doe - 719468;
	}
}
