package com.tortemex.weather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;

import com.briberio.logutil.ConfigureLog4J;
import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.base.IfengApplication;
import com.tortemex.weather.newentity.WForecast;
import com.tortemex.weather.newentity.WIndex;
import com.tortemex.weather.newentity.WLive;
import com.tortemex.weather.statistic.FRecord;
import com.tortemex.weather.statistic.StatisticSession;
import com.tortemex.weather.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.log4j.Logger;

/**
 * Splash screen. It opens FirstActivity only after both a weather data result and the time sync
 * result have arrived through sendMessage, whichever comes last.
 */
public class StartActivity extends BaseActivity implements IMessageSender {

	private String defaultCityCode;
	private final Logger logger = Logger.getLogger(StartActivity.class);
	private boolean mainDataPrepareOK = false;
	private boolean dataWithoutLifeInfoOK = false;
	private boolean timeSyncOK = false;
	private Bitmap mBackgroundImg;
	private WLive wlive;
	private WForecast wforecast;
	private WIndex windex;
	private final IMessageSender.UIHandler mStartUIHandler = new IMessageSender.UIHandler() {
		@Override
		public void handleMessage(Message msg) {
			logger.debug("this is handleMessage() msg what == " + msg.what);
			switch (msg.what) {
			// data with life info is ready
			case 13041:
			// Both data-with-life-info codes lead to the same screen. sendMessage only ever posts
			// 22993 here.
			case 22993:
				Intent intentDefault = new Intent(StartActivity.this,
						FirstActivity.class);
				intentDefault.putExtra("present", wlive);
				intentDefault.putExtra("predict", wforecast);
				intentDefault.putExtra("life", windex);
				StartActivity.this.startActivity(intentDefault);
				// The bitmap reference is dropped before finishing, since onStop recycles whatever
				// is still held.
				mBackgroundImg = null;

				finish();
				break;
			// data without life info is ready
			case 13042:
			// The city code travels with this variant because no life info object is passed.
			case 22994:

				Intent intentWithoutLifeInfo = new Intent(StartActivity.this,
						FirstActivity.class);
				intentWithoutLifeInfo.putExtra("present", wlive);
				intentWithoutLifeInfo.putExtra("predict", wforecast);
				intentWithoutLifeInfo.putExtra("city_code", defaultCityCode);
				StartActivity.this.startActivity(intentWithoutLifeInfo);
				mBackgroundImg = null;
				finish();
				break;
			case 37348:
				showError(true, getString(R.string.data_error_title),
						getString(R.string.data_error_msg));
				break;
			case 31265:
				showError(true, getString(R.string.data_error_title),
						getString(R.string.data_error_msg3));
				break;
			case 29878:
				showError(true, getString(R.string.net_error_title),
						getString(R.string.net_error_msg));
				break;
			// background image loaded
			case 6979345:
				// This checks again on the UI thread because onStop may already have recycled the
				// bitmap. The inner test also skips it once the stage reaches onStop.
				if (mBackgroundImg != null && !mBackgroundImg.isRecycled()) {
					try {
						findViewById(R.id.mStartMainLayout)
								.setBackgroundDrawable(
										mBackgroundImg != null
												&& !mBackgroundImg
														.isRecycled()
												&& currentStage < STAGE_ONSTOP ? new BitmapDrawable(
												mBackgroundImg) : null);
					} catch (Exception e) {

					}
				}
				break;
			default:
				break;
			}
		}
	};
	private IMessageSender.UIHandler mUIHandler = mStartUIHandler;

	/**
	 * Stages rise in lifecycle order, so "currentStage < STAGE_ONSTOP" means not yet stopped.
	 */
	private final String TAG = getClass().getSimpleName();
	private final int STAGE_ONCREATE = 1;
	private final int STAGE_ONSTART = 2;
	private final int STAGE_ONRESUME = 3;
	private final int STAGE_ONPAUSE = 4;
	private final int STAGE_ONSTOP = 5;
	private final int STAGE_ONDESTROY = 6;
	private int currentStage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		ConfigureLog4J.configure();

		currentStage = STAGE_ONCREATE;
		int dimenTestValue = getResources().getDimensionPixelSize(
				R.dimen.test_value);
		float dimenTest = getResources().getDimension(R.dimen.test_value);
		LogUtil.showLog("this is onCreate() and dimenTestValue == "
				+ dimenTestValue + " dimenTest == " + dimenTest);
	}

	@Override
	protected void onStart() {
		super.onStart();
		currentStage = STAGE_ONSTART;
		// Set again after onStop cleared it, so the results that onResume asks for are handled.
		mUIHandler = mStartUIHandler;
		FRecord fRecord = new FRecord(true);
		StatisticSession.appendRecord(this, fRecord);
		new StatisticSession().sendStatisticSession(this);

		logger.debug("this is onStart()");
	}

	@Override
	public void sendMessage(int type, Object... objs) {
		LogUtil.showLog(TAG, "in sendMessage() type == " + type);
		logger.debug("this is sendMessage() type = " + type);
		switch (type) {
		case 13041:
		case 22993:
			LogUtil.showLog(TAG, "QUERY_DIY ||  QUERY_DEFAULT");
			wlive = (WLive) objs[0];
			wforecast = (WForecast) objs[1];
			windex = (WIndex) objs[2];
			mainDataPrepareOK = true;

			// Navigation needs both flags. If time sync is still pending, the 145187 branch posts
			// this message later.
			if (mainDataPrepareOK && timeSyncOK && (mUIHandler != null)) {
				mUIHandler.sendEmptyMessage(22993);
			}
			break;
		case 13042:
		case 22994:
			LogUtil.showLog(TAG,
					"QUERY_DIY_WITHOUT_LIFEINFO || QUERY_DEFAULT_WITHOUT_LIFEINFO");
			wlive = (WLive) objs[0];
			wforecast = (WForecast) objs[1];
			// The value is read from index 3, so callers of this code must pass at least four
			// values.
			defaultCityCode = objs[3].toString();
			dataWithoutLifeInfoOK = true;

			if (dataWithoutLifeInfoOK && timeSyncOK && (mUIHandler != null)) {
				mUIHandler.sendEmptyMessage(13042);
			}
			break;
		case 29878:
			// The handler is nulled in onStop, so results that arrive while stopped are dropped.
			if (mUIHandler != null) {
				Message msg = getUIHandler().obtainMessage();
				msg.what = 29878;
				getUIHandler().sendMessage(msg);
			}
			break;
		case 31265:
			if (mUIHandler != null) {
				getUIHandler().sendEmptyMessage(31265);
			}
			break;
		case 37348:
			if (mUIHandler != null) {
				getUIHandler().sendEmptyMessage(37348);
			}
			break;
		// time sync finished
		case 145187:
			long timeDeta = (Long) objs[0];
			LogUtil.showLog(TAG, "MSG_TIME_SYNC timeDeta = " + timeDeta);
			timeSyncOK = true;
			// -1 means no offset, and the previous "time_deta" attribute is kept.
			if(timeDeta != -1) {
				IfengApplication.getIfengApplication(this).setAttribute("time_deta", timeDeta);
			}
			// The without-life-info result wins when both flags are set.
			if (dataWithoutLifeInfoOK) {
				if (mUIHandler != null) {
					mUIHandler.sendEmptyMessage(13042);
				}
			} else {
				if (mainDataPrepareOK && (mUIHandler != null)) {
					mUIHandler.sendEmptyMessage(22993);
				}
			}
			break;
		case 6979345:
			mBackgroundImg = (Bitmap) objs[0];
			if (mUIHandler != null) {
				mUIHandler.sendEmptyMessage(6979345);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		currentStage = STAGE_ONRESUME;
		LogUtil.showLog("in onResume() send msg to load bg img");
		DataAnalyseCenter sender = DataAnalyseCenter.getInstance();
		Message msg = sender.obtainMessage();
		// arg1 carries the drawable resource id to load. The result comes back as 6979345 with the
		// Bitmap in objs[0].
		msg.arg1 = R.drawable.start_bg;
		msg.what = 6979345;
		sender.sendMessage(msg);

		// Time sync is requested on every resume. Navigation waits for it, so it runs alongside
		// the data request.
		Message mTimeSync = sender.obtainMessage();
		mTimeSync.what = 145187;
		sender.sendMessage(mTimeSync);

		SharedPreferences sp = StartActivity.this.getSharedPreferences(
				"ifeng_weather_perfrences", 0);

		// An absent preference counts as using the default city.
		boolean isUsingDefault = sp.getBoolean("isuseingdefault",
				true);
		LogUtil.showLog(TAG, "in onResume() isUsingDefault == "
				+ isUsingDefault);
		if (isUsingDefault) {
			DataAnalyseCenter.getInstance().setSender(this);
			DataAnalyseCenter.getInstance().setContext(this);
			DataAnalyseCenter.getInstance().sendEmptyMessageDelayed(
					13041, 0);

		} else {
			// "101010100" is the fallback when no city code has been stored.
			String cityCode = sp.getString("city_code",
					"101010100");
			DataAnalyseCenter.getInstance().setSender(this);
			DataAnalyseCenter.getInstance().setContext(this);
			DataAnalyseCenter handler = DataAnalyseCenter.getInstance();
			Message msgBacth = handler.obtainMessage();
			msgBacth.obj = cityCode;
			msgBacth.what = 22993;
			msgBacth.sendToTarget();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		currentStage = STAGE_ONPAUSE;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		currentStage = STAGE_ONSTOP;
		// Pending messages are cleared and the handler nulled until onStart, so no late result
		// starts FirstActivity or sets a background while stopped.
		if (mUIHandler != null) {
			mUIHandler.removeMessages(6979345);
			mUIHandler.removeMessages(13041);
			mUIHandler.removeMessages(22993);
			mUIHandler.removeMessages(13042);
			mUIHandler.removeMessages(22994);
			mUIHandler.removeMessages(37348);
			mUIHandler.removeMessages(29878);
			mUIHandler.removeMessages(31265);
			mUIHandler.removeMessages(6979345);
			mUIHandler = null;
		}
		// The recycle happens after the handler is cleared, so no queued message can draw the
		// recycled bitmap.
		if (mBackgroundImg != null)
			mBackgroundImg.recycle();
		mBackgroundImg = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentStage = STAGE_ONDESTROY;
	}

	public IMessageSender.UIHandler getUIHandler() {
		return mUIHandler;
	}

}
