/*
 * Checks the main activity after a launch: the live weather, date, lunar date and background, the
 * four forecast panes, the life index, the warning picture, the about dialog and timed refreshes.
 * Expected dates and week names are computed from the current clock the same way the screen shows
 * them, so the checks hold on any day. Where a data change matters, a test edits the data with
 * host.readData and host.writeData. It then either launches again or advances the main looper so
 * that the app asks for the data anew.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortemex.weather.service.RefreshService;
import com.tortemex.weather.util.DateUtil;
import com.tortemex.weather.util.LunarCalendar;
import com.tortemex.weather.util.MatchingUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the main screen shows, forecast days, life index, warnings, about, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void mainScreenShowsTheWeather() {
		Activity first = host.launch();
		assertEquals("北京", AppHost.text(first, R.id.mCity));
		assertEquals("晴", AppHost.text(first, R.id.mInfo));
		assertEquals("6℃", AppHost.text(first, R.id.mTemperature));
		assertEquals("北风", AppHost.text(first, R.id.mWind));
		assertEquals("3-4级", AppHost.text(first, R.id.mWindPower));
		assertEquals("湿度:35%", AppHost.text(first, R.id.mDS));
		Date now = new Date();
		// The date and week are formatted here from the same clock, so they match on whatever day
		// the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now), AppHost.text(first, R.id.mDate));
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(now), AppHost.text(first, R.id.mWeek));
		// The moon field must show LunarCalendar's text without its first five characters.
		assertEquals(new LunarCalendar(Calendar.getInstance()).toString().substring(5), AppHost.text(first, R.id.mMoon));
		// mCurrenBgImgId is private, so it is read by reflection; the weather 晴 must give the fine
		// background.
		assertEquals(R.drawable.fine, (int) ReflectionHelpers.getField(first, "mCurrenBgImgId"));
		// The background bitmap is set after a later load, so the test waits up to 10 s for it.
		assertTrue(AppHost.idleUntil(() -> first.findViewById(R.id.mMainLayout).getBackground()
				instanceof BitmapDrawable, 10000));

		View today = first.findViewById(R.id.mPredict1);
		assertEquals("今天", AppHost.text(today, R.id.mWeekDay));
		assertEquals("-3℃/8℃", AppHost.text(today, R.id.mWeekDayTemp));
		Calendar day = Calendar.getInstance();
		int[] panes = {R.id.mPredict2, R.id.mPredict3, R.id.mPredict4};
		// Each following pane names the next day. DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday, so a Saturday uses WEEK_DAY_NAMES[6]. Starting on a Friday, the three panes
		// show Saturday, Sunday and Monday.
		for (int pane : panes) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			assertEquals(DateUtil.WEEK_DAY_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1],
					AppHost.text(first.findViewById(pane), R.id.mWeekDay));
		}
		assertEquals(R.drawable.wm, AppHost.picture(first.findViewById(R.id.mPredict3), R.id.mWeekDayTempPic));

		assertEquals(View.VISIBLE, first.findViewById(R.id.mLifeLayout).getVisibility());
		assertEquals("冷", AppHost.text(first, R.id.mClothingValue));
		assertEquals("弱", AppHost.text(first, R.id.multravioletValue));
		assertEquals("适宜", AppHost.text(first, R.id.mCleanValue));
		assertEquals("较适宜", AppHost.text(first, R.id.mSportsValue));
	}

	@Test
	public void forecastPaneShowsThatDay() {
		Activity first = host.launch();
		// Clicking the last pane must show that day, three days ahead: its weather, temperature
		// range, date and lunar date, with the life index hidden.
		first.findViewById(R.id.mPredict4).performClick();
		assertEquals("沙尘暴 转 阴", AppHost.text(first, R.id.mInfo));
		assertEquals("-1℃~9℃", AppHost.text(first, R.id.mTemperature));
		// The wind shown for a forecast day depends on whether MatchingUtil.isDay counts now as
		// day, so the expected text follows the same call.
		boolean day = MatchingUtil.isDay(first);
		assertEquals(day ? "西北风" : "北风", AppHost.text(first, R.id.mWind));
		Calendar in3days = Calendar.getInstance();
		in3days.add(Calendar.DAY_OF_MONTH, 3);
		Date date = in3days.getTime();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(date), AppHost.text(first, R.id.mDate));
		assertEquals(new SimpleDateFormat("EEEE", Locale.CHINA).format(date), AppHost.text(first, R.id.mWeek));
		assertEquals(new LunarCalendar(in3days).toString().substring(5), AppHost.text(first, R.id.mMoon));
		assertEquals(View.GONE, first.findViewById(R.id.mLifeLayout).getVisibility());

		// Focus alone must also switch the shown day, here to the second pane.
		first.findViewById(R.id.mPredict2).requestFocus();
		assertEquals("多云", AppHost.text(first, R.id.mInfo));

		// Going back to the first pane must bring back today's live temperature and the life
		// index.
		first.findViewById(R.id.mPredict1).performClick();
		assertEquals("晴", AppHost.text(first, R.id.mInfo));
		assertEquals("6℃", AppHost.text(first, R.id.mTemperature));
		assertEquals(View.VISIBLE, first.findViewById(R.id.mLifeLayout).getVisibility());
	}

	@Test
	public void warningShowsOnlyForTheCurrentCity() throws Exception {
		Activity first = host.launch();
		// The warning picture appears after its own load; dafeng_b is the picture RulesTest
		// expects for 大风 at 蓝色.
		assertTrue(AppHost.idleUntil(() -> first.findViewById(R.id.mWarnPic).getVisibility() == View.VISIBLE, 10000));
		assertEquals(R.drawable.dafeng_b, AppHost.picture(first.findViewById(R.id.mMainLayout), R.id.mWarnPic));

		JSONObject data = host.readData();
		JSONArray warnings = data.getJSONArray("warnings");
		// Removes only the warnings for 北京, so warnings for other cities stay in the data and must
		// not be shown.
		warnings.removeIf(w -> "北京".equals(((JSONObject) w).getString("city")));
		host.writeData(data);
		Activity again = host.launch();
		// A view staying hidden can't be waited for, so the test idles a fixed second before
		// checking.
		AppHost.idleUntil(() -> false, 1000);
		assertEquals(View.GONE, again.findViewById(R.id.mWarnPic).getVisibility());
	}

	@Test
	public void aboutDialogOpensAndCloses() {
		Activity first = host.launch();
		first.findViewById(R.id.mAbout).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.mAboutBackBtn).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void refreshServiceReloadsTheCity() throws Exception {
		Activity first = host.launch();
		// Waits until the private mRefreshService field is set before the data is changed and the
		// looper is advanced.
		assertTrue(AppHost.idleUntil(() -> ReflectionHelpers.getField(first, "mRefreshService") != null, 10000));
		JSONObject data = host.readData();
		data.getJSONObject("cities").getJSONObject("101010100").getJSONObject("live").put("l1", "15");
		host.writeData(data);

		// Advancing the main looper one second short of REFRESH_PERIOD must leave 6℃ on screen;
		// the final second must then bring in the new 15.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshService.REFRESH_PERIOD - 1000));
		AppHost.idleUntil(() -> false, 1000);
		assertEquals("6℃", AppHost.text(first, R.id.mTemperature));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(AppHost.idleUntil(() -> "15℃".equals(AppHost.text(first, R.id.mTemperature)), 10000));

		// an answer without the life index refreshes the screen too
		data.getJSONObject("cities").getJSONObject("101010100").remove("index");
		data.getJSONObject("cities").getJSONObject("101010100").getJSONObject("live").put("l1", "16");
		host.writeData(data);
		// One full period more must bring the next refresh and show 16.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RefreshService.REFRESH_PERIOD));
		assertTrue(AppHost.idleUntil(() -> "16℃".equals(AppHost.text(first, R.id.mTemperature)), 10000));
	}

	@Test
	public void lifeIndexIsAskedForAgainLater() throws Exception {
		JSONObject data = host.readData();
		data.getJSONObject("cities").getJSONObject("101010100").remove("index");
		JSONObject shanghai = data.getJSONObject("cities").getJSONObject("101020100");
		// Keeps 上海's index so it can be put back after 上海 is chosen.
		Object index = shanghai.remove("index");
		host.writeData(data);
		Activity first = host.launch();
		assertTrue(first instanceof FirstActivity);
		assertEquals(View.GONE, first.findViewById(R.id.mLifeLayout).getVisibility());
		// the first ask, 30 s later, finds no index either
		assertTrue(AppHost.idleUntil(() -> (int) ReflectionHelpers.getField(first, "lifeQueryTimes") == 1, 45000));

		// a city chosen then, also without its index, is asked for on the same timer
		first.findViewById(R.id.mEditCityBtn).performClick();
		Intent edit = shadowOf(first).getNextStartedActivityForResult().intent;
		// Delivers the result the edit screen would give for 上海 without running that screen.
		shadowOf(first).receiveResult(edit, Activity.RESULT_OK,
				new Intent().putExtra("cityCode", "101020100").putExtra("cityName", "上海"));
		assertTrue(AppHost.idleUntil(() -> "上海".equals(AppHost.text(first, R.id.mCity)), 10000));
		// The index is restored only after the switch, so the life layout can appear only through
		// a later ask made for 上海.
		shanghai.put("index", index);
		host.writeData(data);
		assertTrue(AppHost.idleUntil(() -> first.findViewById(R.id.mLifeLayout).getVisibility() == View.VISIBLE, 45000));
		// 较冷 differs from 北京's 冷, which shows that the index on screen is the new city's.
		assertEquals("较冷", AppHost.text(first, R.id.mClothingValue));
	}
}
