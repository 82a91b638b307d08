/*
 * Launches the app through an AppHost given the data file stubs/weather-data.json and prints what
 * the main screen shows as plain lines. The lines cover the city, weather, temperature, wind,
 * humidity text, date and the four forecast panes, plus the life index and warning when they are
 * visible. A launch that does not reach the main activity fails with the error text, and Start
 * prints that message.
 */
package com.tortemex.weather;

import static com.tortemex.weather.AppHost.text;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app as a user would and prints what the main screen shows; run by Start (surefire
 * does not pick this class up by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Rule
	public final AppHost host = new AppHost(new File("stubs/weather-data.json"));

	@Test
	public void launch() throws Exception {
		Activity shown = host.launch();
		if (!(shown instanceof FirstActivity)) {
			fail("launch failed: " + AppHost.errorText());
		}
		// Idles 1.5 s so that later loads, such as the warning picture, can show before visibility
		// is checked.
		AppHost.idleUntil(() -> false, 1500);
		System.out.println("城市: " + text(shown, R.id.mCity));
		System.out.println("天气: " + text(shown, R.id.mInfo));
		System.out.println("温度: " + text(shown, R.id.mTemperature));
		System.out.println("风: " + text(shown, R.id.mWind) + " " + text(shown, R.id.mWindPower));
		System.out.println(text(shown, R.id.mDS));
		System.out.println("日期: " + text(shown, R.id.mDate) + " " + text(shown, R.id.mWeek)
				+ " " + text(shown, R.id.mMoon));
		int[] panes = {R.id.mPredict1, R.id.mPredict2, R.id.mPredict3, R.id.mPredict4};
		for (int pane : panes) {
			View item = shown.findViewById(pane);
			System.out.println("预报: " + text(item, R.id.mWeekDay) + " " + text(item, R.id.mWeekDayTemp)
					+ " " + text(item, R.id.mWeekDayTempName) + " [" + picture(item, R.id.mWeekDayTempPic) + "]");
		}
		if (shown.findViewById(R.id.mLifeLayout).getVisibility() == View.VISIBLE) {
			System.out.println("生活指数: 穿衣 " + text(shown, R.id.mClothingValue) + ", 紫外线 "
					+ text(shown, R.id.multravioletValue) + ", 洗车 " + text(shown, R.id.mCleanValue)
					+ ", 运动 " + text(shown, R.id.mSportsValue));
		}
		if (shown.findViewById(R.id.mWarnPic).getVisibility() == View.VISIBLE) {
			System.out.println("预警: [" + picture(shown.findViewById(android.R.id.content), R.id.mWarnPic) + "]");
		}
	}

	/**
	 * Turns the drawable id reported by AppHost.picture into its resource entry name for printing.
	 */
	private static String picture(View parent, int id) {
		return parent.getResources().getResourceEntryName(AppHost.picture(parent, id));
	}
}
