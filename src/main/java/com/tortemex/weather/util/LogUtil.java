/*
 * Debug logging wrappers around android.util.Log that print only while the public flag IS_DEBUG is
 * true. It defaults to false, so every method does nothing until some code sets it.
 */
package com.tortemex.weather.util;

import android.util.Log;

/**
 * 日志工具类，IS_DEBUG为true时才输出日志
 * 可以在任意线程中调用，而不仅仅是UI线程中
 */
public class LogUtil {

	public static boolean IS_DEBUG = false;

	private static final String TAG = "weather";

	private static final String INTERFACE_TAG = "weather";

	public static void showLog(String msg) {
		if (IS_DEBUG) {
			Log.d(TAG, msg);
		}
	}
	public static void showLog(String tag,String msg) {
		if (IS_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void showInterfaceLog(String msg) {
		if (IS_DEBUG) {
			Log.d(INTERFACE_TAG, msg);
		}
	}

	public static void showLog(String msg, Throwable tr) {
		if (IS_DEBUG) {
			Log.d(TAG, msg, tr);
		}
	}

	public static void showLog(Throwable tr) {
		if (IS_DEBUG) {
			Log.d(TAG, "Exception:", tr);
		}
	}

	/**
	 * showError and showInfoLog ignore TAG and write under their own fixed tag.
	 */
	public static void showError(Throwable tr) {
		if (IS_DEBUG) {
			Log.e("z.h", "Exception:", tr);
		}
	}
	
	public static void showInfoLog(String msg) {
		if (IS_DEBUG) {
			Log.d("z.h", msg);
		}
	}
}
