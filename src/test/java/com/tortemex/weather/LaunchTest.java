/*
 * Checks the first start of the app: the main screen for the located city, the main screen for a
 * city saved in preferences, and the error dialog that closes the start activity when the data or
 * the network fails. Tests change the data through host.readData and host.writeData before
 * launching. The splash tests start the launcher activity themselves, so they can drive its
 * lifecycle step by step.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.tortemex.weather.base.IfengApplication;
import com.tortemex.weather.entity.WeatherJson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launch with the located city, with a saved city, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void launchLoadsLocatedCity() throws Exception {
		JSONObject data = host.readData();
		// Puts an hour of clock offset in the data; the app is expected to keep a matching
		// time_deta.
		data.put("clock_offset_ms", 3600000);
		host.writeData(data);

		Activity splash = host.launch();
		assertTrue(splash instanceof FirstActivity);
		assertEquals("北京", AppHost.text(splash.findViewById(R.id.mCity)));
		assertEquals("6℃", AppHost.text(splash.findViewById(R.id.mTemperature)));
		long deta = (Long) IfengApplication.getIfengApplication(splash).getAttribute("time_deta");
		// Allows up to a minute of difference from 3600000 ms, for the time that passes between
		// the offset being produced and the app reading it.
		assertTrue("clock offset " + deta, Math.abs(deta - 3600000) < 60000);
		assertTrue(host.statistics(), host.statistics().contains("[OpenApp=YES]"));
		assertEquals("微风", new WeatherJson().getPredictInfo(splash).get(0).getmNightPower());
	}

	@Test
	public void splashLeftBeforeLoadingLoadsAgainOnReturn() {
		ActivityController<Activity> splash = AppHost.start(RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("com.tortemex.weather"));
		// Leaves the splash at once, then idles 2 s with a condition that is never true, which
		// only lets time pass.
		splash.pause().stop();
		AppHost.idleUntil(() -> false, 2000);
		// Drops anything started before the return, so only a start made after resuming satisfies
		// the 20 s wait below.
		shadowOf(splash.get()).clearNextStartedActivities();
		splash.restart().resume();
		assertTrue(AppHost.idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null, 20000));
	}

	@Test
	public void splashShowsItsBackground() {
		Activity splash = AppHost.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tortemex.weather")).get();
		assertTrue(AppHost.idleUntil(() -> splash.findViewById(R.id.mStartMainLayout)
				.getBackground() instanceof BitmapDrawable, 10000));
	}

	@Test
	public void launchLoadsSavedCity() {
		// With the default flag off and a saved code, the launch must show the saved city instead
		// of the located 北京.
		RuntimeEnvironment.getApplication().getSharedPreferences("ifeng_weather_perfrences",
				Context.MODE_PRIVATE).edit().putBoolean("isuseingdefault", false)
				.putString("city_code", "101020100").commit();
		Activity first = host.launch();
		assertEquals("上海", AppHost.text(first.findViewById(R.id.mCity)));
	}

	@Test
	public void launchFailuresShowTheirErrorAndClose() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		JSONObject data = host.readData();
		// The three failures run in order and each keeps the earlier changes. First the day info
		// is missing. Then it is restored but the city is unknown. Last the network is gone as
		// well, and the network error is expected even though the city is still unknown.
		data.getJSONObject("locate").remove("detail_day_info");
		host.writeData(data);
		assertFailure(app.getString(R.string.data_error_msg3));

		data.getJSONObject("locate").put("detail_day_info", "晴");
		data.getJSONObject("locate").put("city_name", "火星");
		host.writeData(data);
		assertFailure(app.getString(R.string.data_error_msg));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFailure(app.getString(R.string.net_error_msg));
	}

	/**
	 * Each failure must leave the app on the start activity with an error ending in the given
	 * message; confirming the error finishes the activity and clears the error text.
	 */
	private void assertFailure(String message) {
		Activity splash = host.launch();
		assertTrue(splash instanceof StartActivity);
		String error = AppHost.errorText();
		assertTrue(error, error.endsWith(": " + message));
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnConfirmError).performClick();
		assertTrue(splash.isFinishing());
		assertNull(AppHost.errorText());
	}
}
