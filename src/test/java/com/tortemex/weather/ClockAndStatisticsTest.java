/*
 * Runs the app against AppHost's server. One test changes the server's clock offset and broadcasts
 * a time change. The other stores statistics records, shows that a failed upload keeps them, and
 * that a launched app uploads and then clears them.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.tortemex.weather.base.IfengApplication;
import com.tortemex.weather.statistic.FRecord;
import com.tortemex.weather.statistic.StatisticSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clock offset after a system time change, and the statistics upload. */
@RunWith(RobolectricTestRunner.class)
public class ClockAndStatisticsTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void timeChangeSyncsTheClockAgain() throws Exception {
		JSONObject data = host.readData();
		// Minus two hours in milliseconds, written into the data the server reads.
		data.put("clock_offset_ms", -7200000);
		host.writeData(data);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTrue(AppHost.idleUntil(() -> {
			Object deta = IfengApplication.getIfengApplication(app).getAttribute("time_deta");
			// Passes once the stored "time_deta" is within one minute of -7,200,000 ms, which
			// leaves slack for the exchange itself.
			return deta != null && Math.abs((Long) deta + 7200000) < 60000;
		}, 10000));
	}

	@Test
	public void recordsBuildUpAndAreUploadedThenCleared() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StatisticSession.appendRecord(app, new FRecord(false));
		StatisticSession.appendRecord(app, new FRecord("北京", "上海"));
		// Records wait under the "session" key of the "mSharedPreferences" preferences.
		assertTrue(app.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE).contains("session"));

		// an upload that fails keeps them for the next one
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the upload cannot go out. The looper then runs for a second to
		// process any posted work.
		shadowOf(net).setActiveNetworkInfo(null);
		new StatisticSession().sendStatisticSession(app);
		AppHost.idleUntil(() -> false, 1000);
		assertTrue(app.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE).contains("session"));
		shadowOf(net).setActiveNetworkInfo(online);

		host.launch();
		// All three records must arrive in order on one session= line. The test never appends
		// OpenApp=YES itself, so it comes from the launch.
		assertTrue(AppHost.idleUntil(() -> host.statistics().matches(
				"(?s)session=[^\\n]*#F#\\[OpenApp=NO\\]@[^\\n]*#F#\\[ChangeCity=北京-上海\\]@[^\\n]*#F#\\[OpenApp=YES\\] .*"), 10000));
		// After a successful upload, the "session" key must be gone.
		assertTrue(AppHost.idleUntil(() -> !app.getSharedPreferences("mSharedPreferences",
				Context.MODE_PRIVATE).contains("session"), 10000));
	}
}
