/*
 * Base activity whose onCreate stores a first-launch time in private preferences and passes it to
 * PhoneConfig along with the screen density and size. It also gives subclasses an about dialog and
 * an error dialog. The string constants name preference files and keys, but only
 * IFENG_WEATHER_PERFRENCES and PREFFERENCE_LOGIN_TIME are read here.
 */
package com.tortemex.weather;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortemex.weather.util.PhoneConfig;

/**
 * 基础Activity，多用于一些数据的通用处理
 */
public class BaseActivity extends Activity {
	public static final String IFENG_WEATHER = "ifeng_weather";
	public static final String DEFAULT_CITY_CODE = "default_city_code";
	public static final String CITY_CODE = "city_code";
	public static final String ISUSEINGDEFAULT = "isuseingdefault";
	public static final String SUBSCRIBER_CITY_DIY = "subscriber_city_diy";

	public static final String SUBSCRIBER_INCREASES = "subscriber_increases";
	public static final String SUBSCRIBER_ACTIVE = "subscriber_active";
	public static final String CITY_ORIGINAL = "city_original";
	public static final String CITY_EDITED = "city_edited";
	public static final String CITY_CURRENT = "city_current";
	public static final String IS_APP_FIRST_START = "is_app_first_start";
	/**
	 * 用于第一次登录时，取登录时间
	 */
	public static final String PREFFERENCE_LOGIN_TIME = "loginTime";
	public static final String IFENG_WEATHER_PERFRENCES = "ifeng_weather_perfrences";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appStaticAttrInit();
	}

	/**
	 * app静态属性初使化
	 */
	protected void appStaticAttrInit() {
		SharedPreferences prefferences = getSharedPreferences(
				IFENG_WEATHER_PERFRENCES, Context.MODE_PRIVATE);
		// A value of -1 means the key is missing. A stored value is never overwritten, so later
		// launches reuse the time from the first launch.
		Long loginTime = prefferences.getLong(PREFFERENCE_LOGIN_TIME, -1l);
		if (loginTime < 0) {
			loginTime = System.currentTimeMillis();
			// commit() writes synchronously, so the time is saved before PhoneConfig receives it.
			prefferences.edit().putLong(PREFFERENCE_LOGIN_TIME, loginTime)
					.commit();
		}
		PhoneConfig.phoneConfigInit(this, loginTime);
		// 屏幕相关参数初使化
		DisplayMetrics metric = new DisplayMetrics();
		// The metrics come from the default display and give its size in pixels, with density as
		// the scale factor.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		PhoneConfig.initScreenParams(metric.density, metric.widthPixels,
				metric.heightPixels);
	}

	/**
	 * 显示有关说明的Dialog
	 */
	protected void showAbout() {
		final Dialog dialog = new Dialog(this, R.style.dialog_theme);
		// The dialog is shown before its content view is set, and the findViewById call below
		// searches the dialog_about layout set on the dialog's window.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_about);
		Button mAboutBackBtn = (Button) dialog.getWindow().findViewById(
				R.id.mAboutBackBtn);
		mAboutBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示异常信息
	 */
	protected void showError(final boolean forceCloce, String... info) {
		final Dialog dialog = new Dialog(this, R.style.dialog_theme);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_error);
		TextView mTitleInfo = (TextView) dialog.getWindow().findViewById(
				R.id.mTitleInfo);
		TextView mMsgInfo = (TextView) dialog.getWindow().findViewById(
				R.id.mMsgInfo);
		// info must hold at least two strings, the title first and the message second; with fewer,
		// this throws ArrayIndexOutOfBoundsException.
		mTitleInfo.setText(info[0]);
		mMsgInfo.setText(info[1]);
		Button mBtnConfirmError = (Button) dialog.getWindow().findViewById(
				R.id.mBtnConfirmError);
		mBtnConfirmError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// When forceCloce is true, confirming the error also finishes the activity that
				// showed it.
				if (forceCloce) {
					finish();
				}
			}
		});
	}
}
