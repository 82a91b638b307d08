package com.tortemex.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The host's part, as Android would do it: runs the stand-in server with its data file, points the
 * JVM's proxy at it, launches the manifest's launcher activity, lets the main looper run and starts
 * each activity that the app asks for with its intent. A test uses it as a rule.
 */
public class AppHost extends ExternalResource {

	public File data;
	public StandInServer server;
	private long statisticsStart;

	/** A host whose server reads a copy of stubs/weather-data.json, for a test to change. */
	public AppHost() {
	}

	public AppHost(File data) {
		this.data = data;
	}

	@Override
	protected void before() throws IOException {
		if (data == null) {
			data = File.createTempFile("weather-data", ".json");
			data.deleteOnExit();
			Files.copy(new File("stubs/weather-data.json").toPath(), data.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		server = StandInServer.start(data);
		statisticsStart = server.statisticsLog().length();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Override
	protected void after() {
		server.stop();
	}

	public JSONObject readData() throws IOException {
		return JSON.parseObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
	}

	public void writeData(JSONObject json) throws IOException {
		Files.write(data.toPath(), JSON.toJSONString(json, true).getBytes(StandardCharsets.UTF_8));
	}

	/** What the statistics server logged since this host started. */
	public String statistics() {
		File log = server.statisticsLog();
		try {
			byte[] all = log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
			return new String(all, (int) statisticsStart, all.length - (int) statisticsStart,
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs the main looper until the condition holds; false after the timeout. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Builds the activity that the intent names, with that intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Launches the launcher activity and waits until it asks for the next activity (which is then
	 * started) or shows the error dialog; returns the activity in front.
	 */
	public Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.tortemex.weather");
		Activity splash = start(launcher).get();
		idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
				|| errorText() != null, 20000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			return splash;
		}
		Activity first = start(next).get();
		idleUntil(() -> false, 300);
		return first;
	}

	/** The title and message of the error dialog in front, or null. */
	public static String errorText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return text(dialog.getWindow().findViewById(R.id.mTitleInfo)) + ": "
				+ text(dialog.getWindow().findViewById(R.id.mMsgInfo));
	}

	public static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The drawable resource that the ImageView shows. */
	public static int picture(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
