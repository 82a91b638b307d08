/*
 * Checks the lookups the screens rely on, each called directly with the Robolectric application.
 * They cover MatchingUtil's background, scene and warning pictures, CitiesAdapter's initial
 * headers, and CityDBHelper's fuzzy city search. The scene test shifts the application's stored
 * clock offset so that the day and night pictures are checked at fixed hours.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tortemex.weather.adapter.CitiesAdapter;
import com.tortemex.weather.base.IfengApplication;
import com.tortemex.weather.database.CityDBHelper;
import com.tortemex.weather.entity.City;
import com.tortemex.weather.util.MatchingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on: pictures for the weather, pinyin grouping and city search. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void backgroundFollowsTheWeather() {
		assertEquals(R.drawable.fine, MatchingUtil.getBackgroundPic("晴", app));
		// Combined text such as 晴 转 多云 keeps the fine background, while rain in the text, or
		// sleet, must pick the rain background.
		assertEquals(R.drawable.fine, MatchingUtil.getBackgroundPic("晴 转 多云", app));
		assertEquals(R.drawable.rain, MatchingUtil.getBackgroundPic("晴 转 小雨", app));
		assertEquals(R.drawable.rain, MatchingUtil.getBackgroundPic("雨夹雪", app));
		assertEquals(R.drawable.cloudy, MatchingUtil.getBackgroundPic("阴", app));
		assertEquals(R.drawable.cloudy, MatchingUtil.getBackgroundPic("多云", app));
		assertEquals(R.drawable.fog, MatchingUtil.getBackgroundPic("霾", app));
		assertEquals(R.drawable.snow, MatchingUtil.getBackgroundPic("小雪", app));
		assertEquals(R.drawable.sand, MatchingUtil.getBackgroundPic("浮尘", app));
		// Text with no match, and null, must both fall back to the start background.
		assertEquals(R.drawable.start_bg, MatchingUtil.getBackgroundPic("无", app));
		assertEquals(R.drawable.start_bg, MatchingUtil.getBackgroundPic(null, app));
	}

	/** Shifts the app's clock offset so that the app's time is today at the given hour. */
	private void clockAt(int hour) {
		// Keeps today's date, minutes and seconds and replaces only the hour. At 09:30 now,
		// clockAt(12) stores +3 h (10800000 ms), so the app's time reads 12:30.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, hour);
		IfengApplication.getIfengApplication(app).setAttribute("time_deta",
				at.getTimeInMillis() - System.currentTimeMillis());
	}

	@Test
	public void scenePictureByWeatherAndTimeOfDay() {
		// At noon the test expects the day pictures, and at 22:00 the night pictures for the same
		// weather.
		clockAt(12);
		assertEquals(R.drawable.bqing, MatchingUtil.getScenePic("晴", app));
		assertEquals(R.drawable.duoyun, MatchingUtil.getScenePic("多云", app));
		assertEquals(R.drawable.zhenyu, MatchingUtil.getScenePic("阵雨", app));
		clockAt(22);
		assertEquals(R.drawable.yqing, MatchingUtil.getScenePic("晴", app));
		assertEquals(R.drawable.ydyun, MatchingUtil.getScenePic("多云", app));
		assertEquals(R.drawable.yzhenyu, MatchingUtil.getScenePic("阵雨", app));
		assertEquals(R.drawable.yin, MatchingUtil.getScenePic("阴", app));
		assertEquals(R.drawable.xy, MatchingUtil.getScenePic("小雨", app));
		assertEquals(R.drawable.lzy, MatchingUtil.getScenePic("雷阵雨", app));
		assertEquals(R.drawable.xx, MatchingUtil.getScenePic("小雪", app));
		assertEquals(R.drawable.wu, MatchingUtil.getScenePic("雾", app));
		assertEquals(R.drawable.scb, MatchingUtil.getScenePic("沙尘暴", app));
		assertEquals(R.drawable.yc, MatchingUtil.getScenePic("扬沙", app));
		// Weather text with no picture of its own gives strange, while 无 gives the unknown
		// picture.
		assertEquals(R.drawable.strange, MatchingUtil.getScenePic("虹", app));
		assertEquals(R.drawable.weather_info_unknown, MatchingUtil.getScenePic("无", app));
		assertEquals(R.drawable.weather_info_unknown, MatchingUtil.getScenePic("", app));
	}

	@Test
	public void warningPictureByTypeAndLevel() {
		assertEquals(R.drawable.dafeng_b, MatchingUtil.getWarnPic("大风", "蓝色", app));
		assertEquals(R.drawable.baoyu_r, MatchingUtil.getWarnPic("暴雨", "红色", app));
		assertEquals(R.drawable.leibao_o, MatchingUtil.getWarnPic("雷电", "橙色", app));
		// A known type at a level with no picture gives -1, while an unknown type gives the
		// unknown picture.
		assertEquals(-1, MatchingUtil.getWarnPic("高温", "蓝色", app));
		assertEquals(R.drawable.weather_info_unknown, MatchingUtil.getWarnPic("地震", "红色", app));
	}

	/**
	 * Joins each row's initial tag with '|', so an empty tag shows as two bars in a row.
	 */
	private static String tags(CitiesAdapter adapter) {
		StringBuilder tags = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			tags.append(AppHost.text(adapter.getView(i, null, null).findViewById(R.id.mPinyinTag))).append('|');
		}
		return tags.toString();
	}

	@Test
	public void citiesAreGroupedByPinyinInitial() {
		Map<String, List<City>> all = new HashMap<String, List<City>>();
		for (char c = 'a'; c <= 'z'; c++) {
			all.put(c + "", new ArrayList<City>());
		}
		all.get("b").add(new City("北京", "101010100"));
		all.get("c").addAll(Arrays.asList(new City("重庆", "101040100"), new City("长春", "101060101")));
		all.get("h").add(new City("海口", "101310101"));
		// Only the first city of each letter that has cities shows the upper-case initial: B for
		// 北京, C for 重庆, none for 长春 and H for 海口. Empty letters add no rows.
		assertEquals("B|C||H|", tags(new CitiesAdapter(all, app)));

		// Adding a city under a puts A first and moves every other row down one place.
		all.get("a").add(new City("安庆", "101220601"));
		assertEquals("A|B|C||H|", tags(new CitiesAdapter(all, app)));
		// An adapter built from a plain list must show no initial.
		assertEquals("|", tags(new CitiesAdapter(Arrays.asList(new City("北京", "101010100")), app)));
	}

	private List<String> search(String blur) {
		List<String> names = new ArrayList<String>();
		// Collects the names in the order the query returns them, so the tests below also check
		// order.
		for (City city : CityDBHelper.getInstance().queryCityBlur(blur, app)) {
			names.add(city.getCityName());
		}
		return names;
	}

	@Test
	public void searchMatchesNamePinyinAndInitials() throws Exception {
		// This search must run before initCityDB, so the order of these lines matters.
		assertEquals(Arrays.asList(), search("x")); // no database file yet
		CityDBHelper.initCityDB(app);
		assertEquals(Arrays.asList("哈尔滨"), search("哈"));
		assertEquals(Arrays.asList("重庆"), search("chong"));
		assertEquals(Arrays.asList("呼和浩特"), search("hhht"));
		// The single initial x must match 西安, 西宁 and 厦门, in this order.
		assertEquals(Arrays.asList("西安", "西宁", "厦门"), search("x"));
		assertEquals(Arrays.asList(), search("zzz"));
	}
}
