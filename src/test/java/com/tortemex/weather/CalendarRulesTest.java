/*
 * Checks date helpers with fixed inputs: DateUtil.nextDateStr across month, leap-day and year
 * boundaries, Util.getWeekDay on valid and unparsable text, and LunarCalendar through the lunar
 * helper.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertEquals;

import com.tortemex.weather.util.DateUtil;
import com.tortemex.weather.util.LunarCalendar;
import com.tortemex.weather.util.Util;

import java.util.Calendar;

import org.junit.Test;

/** The date rules the screens rest on: next day, weekday and lunar date. */
public class CalendarRulesTest {

	@Test
	public void nextDateStrCrossesMonthAndYearEnds() {
		assertEquals("20140301", DateUtil.nextDateStr("20140228"));
		assertEquals("20120229", DateUtil.nextDateStr("20120228"));
		// 2000 is a leap year (divisible by 400) and 1900 is not (divisible by 100 only), so these
		// two lines expect different results.
		assertEquals("20000229", DateUtil.nextDateStr("20000228"));
		assertEquals("19000301", DateUtil.nextDateStr("19000228"));
		assertEquals("20140501", DateUtil.nextDateStr("20140430"));
		assertEquals("20130101", DateUtil.nextDateStr("20121231"));
		assertEquals("20140716", DateUtil.nextDateStr("20140715"));
	}

	@Test
	public void weekDayOfADate() {
		assertEquals("星期六", Util.getWeekDay("2024-02-10"));
		assertEquals("星期三", Util.getWeekDay("2025-01-01"));
		// Unparsable input must give an empty string, not an exception.
		assertEquals("", Util.getWeekDay("not a date"));
	}

	private static String lunar(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// Only year, month and day are set, so the current time of day stays on the calendar,
		// which LunarCalendar ignores.
		cal.set(year, month - 1, day);
		return new LunarCalendar(cal).toString();
	}

	@Test
	public void lunarDates() {
		assertEquals("2024年正月初一", lunar(2024, 2, 10));
		assertEquals("2024年腊月廿九", lunar(2025, 1, 28));
		// These consecutive days show the leap month following a 30-day ordinary second month.
		assertEquals("2023年闰二月初一", lunar(2023, 3, 22));
		assertEquals("2023年二月三十", lunar(2023, 3, 21));
		assertEquals("2033年闰冬月初一", lunar(2033, 12, 22));
		assertEquals("2024年八月十五", lunar(2024, 9, 17));
		assertEquals("1900年正月初一", lunar(1900, 1, 31));
		assertEquals("2026年冬月初十", lunar(2026, 12, 18));
	}
}
