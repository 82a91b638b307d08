/*
 * Bound service that re-queries the current city's weather every 30 minutes on its handler, once
 * initSender has supplied a sender and a context. Each run builds a fresh DataAnalyseCenter with
 * the stored sender and posts it a query message, so results go to the sender rather than through
 * the service.
 */
package com.tortemex.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.util.LogUtil;

/**
 * 定时刷新服务：界面绑定后，按刷新周期重新查询当前城市的天气，结果交给界面的IMessageSender
 */
public class RefreshService extends Service {

	/**
	 * 刷新周期
	 */
	public static final long REFRESH_PERIOD = 1000 * 60 * 30;

	private final IBinder mBinder = new MyBinder();
	/**
	 * Uses the looper of the thread that constructs the service, so refreshes run on that thread.
	 */
	private final Handler mTimer = new Handler();
	private IMessageSender mSender;
	private Context mContext;

	/**
	 * Reposts itself after every run, so one refresh stays pending per period until it is removed.
	 */
	private final Runnable mRefreshTask = new Runnable() {
		@Override
		public void run() {
			refresh();
			mTimer.postDelayed(this, REFRESH_PERIOD);
		}
	};

	public class MyBinder extends Binder {
		public RefreshService getService() {
			return RefreshService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Starts the timed update; each later call replaces the sender and restarts the period.
	 */
	public void initSender(IMessageSender sender, Context context) {
		mSender = sender;
		mContext = context;
		mTimer.removeCallbacks(mRefreshTask);
		// The first refresh comes one full period (1,800,000 ms) after this call, not immediately.
		// Removing the task first keeps repeated calls from stacking timers.
		mTimer.postDelayed(mRefreshTask, REFRESH_PERIOD);
	}

	/**
	 * Asks for the current city's weather as the start screen does: the located city while
	 * "isuseingdefault", else the saved "city_code".
	 */
	private void refresh() {
		SharedPreferences sp = mContext.getSharedPreferences("ifeng_weather_perfrences",
				Context.MODE_PRIVATE);
		DataAnalyseCenter handler = new DataAnalyseCenter(mSender, mContext);
		Message msg = handler.obtainMessage();
		if (sp.getBoolean("isuseingdefault", true)) {
			msg.what = IMessageSender.QUERY_DEFAULT;
		} else {
			msg.what = IMessageSender.QUERY_DIY;
			// Falls back to "101010100" when no city code was saved.
			msg.obj = sp.getString("city_code", "101010100");
		}
		LogUtil.showLog("RefreshService refresh msg what == " + msg.what);
		msg.sendToTarget();
	}

	@Override
	public void onDestroy() {
		// Stops the self-reposting task, which would otherwise keep firing on the handler after
		// the service is gone.
		mTimer.removeCallbacks(mRefreshTask);
		super.onDestroy();
	}
}
