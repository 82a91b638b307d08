/*
 * Runs a start screen that asks DataAnalyseCenter in onResume for a background bitmap, a time sync
 * and the weather data, then collects each reply through sendMessage. sendMessage stores the
 * payload in fields and posts an empty message to mStartUIHandler, which reads those fields to set
 * the background, show an error dialog or start FirstActivity and finish. Navigation waits until
 * time sync and one of the two data replies have both arrived, in either order. mUIHandler is
 * nulled in onStop and restored in onStart, and currentStage records the lifecycle stage for the
 * background check.
 */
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

public class StartActivity extends BaseActivity implements IMessageSender {

	private String defaultCityCode;
	private final Logger logger = Logger.getLogger(StartActivity.class);
	/**
	 * These readiness flags are set only by sendMessage and never reset, so once a reply has
	 * arrived it still counts after a stop and restart.
	 */
	private boolean mainDataPrepareOK = false;
	private boolean dataWithoutLifeInfoOK = false;
	private boolean timeSyncOK = false;
	private Bitmap mBackgroundImg;
	/**
	 * These are filled by sendMessage before the handler reads them, because the posted messages
	 * carry no payload; windex is set only on the life-info path.
	 */
	private WLive wlive;
	private WForecast wforecast;
	private WIndex windex;
	private final IMessageSender.UIHandler mStartUIHandler = new IMessageSender.UIHandler() {
		@Override
		public void handleMessage(Message msg) {
			logger.debug("this is handleMessage() msg what == " + msg.what);
			switch (msg.what) {
			// data with life info is ready
			case QUERY_DEFAULT:
			// Both data-with-life-info codes lead to the same screen. sendMessage only ever posts
			// QUERY_DIY here.
			case QUERY_DIY:
				Intent intentDefault = new Intent(StartActivity.this,
						FirstActivity.class);
				// The without-life-info branch below replaces the "life" extra with "city_code".
				intentDefault.putExtra("present", wlive);
				intentDefault.putExtra("predict", wforecast);
				intentDefault.putExtra("life", windex);
				StartActivity.this.startActivity(intentDefault);
				// onStop runs after finish and recycles mBackgroundImg only if it is non-null, so
				// clearing it here leaves the bitmap that the layout is still drawing unrecycled.
				mBackgroundImg = null;

				finish();
				break;
			// data without life info is ready
			case QUERY_DEFAULT_WITHOUT_LIFEINFO:
			case QUERY_DIY_WITHOUT_LIFEINFO:

				Intent intentWithoutLifeInfo = new Intent(StartActivity.this,
						FirstActivity.class);
				intentWithoutLifeInfo.putExtra("present", wlive);
				intentWithoutLifeInfo.putExtra("predict", wforecast);
				intentWithoutLifeInfo.putExtra("city_code", defaultCityCode);
				StartActivity.this.startActivity(intentWithoutLifeInfo);
				mBackgroundImg = null;
				finish();
				break;
			case CITYDBINITFAILED:
				showError(true, getString(R.string.data_error_title),
						getString(R.string.data_error_msg));
				break;
			case DATA_LOAD_FAIL:
				showError(true, getString(R.string.data_error_title),
						getString(R.string.data_error_msg3));
				break;
			case NETINVISITABLE:
				showError(true, getString(R.string.net_error_title),
						getString(R.string.net_error_msg));
				break;
			// background image loaded
			case LOADING_BIGIMG:
				// The inner condition repeats these checks and adds the stage test; once
				// currentStage reaches STAGE_ONSTOP (5 < 5 is false), the background is set to
				// null instead.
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
	/**
	 * This is the switchable reference that every send path checks; it is null from onStop until
	 * the next onStart.
	 */
	private IMessageSender.UIHandler mUIHandler = mStartUIHandler;

	private final String TAG = getClass().getSimpleName();
	/**
	 * The stages ascend in lifecycle order, and currentStage starts at 0, so a comparison such as
	 * currentStage < STAGE_ONSTOP means the activity has not been stopped yet.
	 */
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
		// The pixel-size call rounds to an int and getDimension returns the raw float; both values
		// are read only for the log line.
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
		// A statistics record is appended and a session is sent on every start, not only the
		// first.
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
		case QUERY_DEFAULT:
		case QUERY_DIY:
			LogUtil.showLog(TAG, "QUERY_DIY ||  QUERY_DEFAULT");
			// The layout is objs[0] WLive, objs[1] WForecast and objs[2] WIndex.
			wlive = (WLive) objs[0];
			wforecast = (WForecast) objs[1];
			windex = (WIndex) objs[2];
			mainDataPrepareOK = true;

			// Navigation needs both flags. If time sync is still pending, the MSG_TIME_SYNC branch
			// posts this message later.
			if (mainDataPrepareOK && timeSyncOK && (mUIHandler != null)) {
				mUIHandler.sendEmptyMessage(QUERY_DIY);
			}
			break;
		case QUERY_DEFAULT_WITHOUT_LIFEINFO:
		case QUERY_DIY_WITHOUT_LIFEINFO:
			LogUtil.showLog(TAG,
					"QUERY_DIY_WITHOUT_LIFEINFO || QUERY_DEFAULT_WITHOUT_LIFEINFO");
			wlive = (WLive) objs[0];
			wforecast = (WForecast) objs[1];
			// The city code is read from index 3, so this path needs at least four elements, and a
			// null there throws on toString.
			defaultCityCode = objs[3].toString();
			dataWithoutLifeInfoOK = true;

			if (dataWithoutLifeInfoOK && timeSyncOK && (mUIHandler != null)) {
				// The same code is posted whichever of the two types arrived, since the handler
				// treats both alike.
				mUIHandler.sendEmptyMessage(QUERY_DEFAULT_WITHOUT_LIFEINFO);
			}
			break;
		case NETINVISITABLE:
			// The handler is nulled in onStop, so results that arrive while stopped are dropped.
			if (mUIHandler != null) {
				Message msg = getUIHandler().obtainMessage();
				msg.what = NETINVISITABLE;
				getUIHandler().sendMessage(msg);
			}
			break;
		case DATA_LOAD_FAIL:
			if (mUIHandler != null) {
				getUIHandler().sendEmptyMessage(DATA_LOAD_FAIL);
			}
			break;
		case CITYDBINITFAILED:
			if (mUIHandler != null) {
				getUIHandler().sendEmptyMessage(CITYDBINITFAILED);
			}
			break;
		// time sync finished
		case MSG_TIME_SYNC:
			// objs[0] must be a Long. Unboxing a null throws, and -1 means no offset is stored, so
			// the previously saved "time_deta" is left as it was.
			long timeDeta = (Long) objs[0];
			LogUtil.showLog(TAG, "MSG_TIME_SYNC timeDeta = " + timeDeta);
			timeSyncOK = true;
			if(timeDeta != -1) {
				IfengApplication.getIfengApplication(this).setAttribute("time_deta", timeDeta);
			}
			// The without-life-info data wins if both flags are set. If no data has arrived yet,
			// nothing is posted here, and the data branch posts later because timeSyncOK is now
			// true.
			if (dataWithoutLifeInfoOK) {
				if (mUIHandler != null) {
					mUIHandler.sendEmptyMessage(QUERY_DEFAULT_WITHOUT_LIFEINFO);
				}
			} else {
				if (mainDataPrepareOK && (mUIHandler != null)) {
					mUIHandler.sendEmptyMessage(QUERY_DIY);
				}
			}
			break;
		case LOADING_BIGIMG:
			// The bitmap is stored before posting because the handler reads it from the field.
			mBackgroundImg = (Bitmap) objs[0];
			if (mUIHandler != null) {
				mUIHandler.sendEmptyMessage(LOADING_BIGIMG);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// It is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);

		currentStage = STAGE_ONRESUME;
		LogUtil.showLog("in onResume() send msg to load bg img");
		// All three requests are sent again on every resume, and the results come back through
		// sendMessage.
		DataAnalyseCenter sender = DataAnalyseCenter.getInstance();
		Message msg = sender.obtainMessage();
		// arg1 carries the drawable resource id to load. The result comes back as LOADING_BIGIMG
		// with the Bitmap in objs[0].
		msg.arg1 = R.drawable.start_bg;
		msg.what = LOADING_BIGIMG;
		sender.sendMessage(msg);

		Message mTimeSync = sender.obtainMessage();
		mTimeSync.what = MSG_TIME_SYNC;
		sender.sendMessage(mTimeSync);

		SharedPreferences sp = StartActivity.this.getSharedPreferences(
				"ifeng_weather_perfrences", MODE_PRIVATE);

		// With no saved preference, the default query is used. Otherwise the saved city code, or a
		// fixed fallback code, is sent as the message obj.
		boolean isUsingDefault = sp.getBoolean("isuseingdefault",
				true);
		LogUtil.showLog(TAG, "in onResume() isUsingDefault == "
				+ isUsingDefault);
		if (isUsingDefault) {
			// The sender and context are registered before the query is posted.
			DataAnalyseCenter.getInstance().setSender(this);
			DataAnalyseCenter.getInstance().setContext(this);
			DataAnalyseCenter.getInstance().sendEmptyMessageDelayed(
					QUERY_DEFAULT, 0);

		} else {
			String cityCode = sp.getString("city_code",
					"101010100");
			DataAnalyseCenter.getInstance().setSender(this);
			DataAnalyseCenter.getInstance().setContext(this);
			DataAnalyseCenter handler = DataAnalyseCenter.getInstance();
			Message msgDiy = handler.obtainMessage();
			msgDiy.obj = cityCode;
			msgDiy.what = QUERY_DIY;
			msgDiy.sendToTarget();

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
			mUIHandler.removeMessages(LOADING_BIGIMG);
			mUIHandler.removeMessages(QUERY_DEFAULT);
			mUIHandler.removeMessages(QUERY_DIY);
			mUIHandler.removeMessages(QUERY_DEFAULT_WITHOUT_LIFEINFO);
			mUIHandler.removeMessages(QUERY_DIY_WITHOUT_LIFEINFO);
			mUIHandler.removeMessages(CITYDBINITFAILED);
			mUIHandler.removeMessages(NETINVISITABLE);
			mUIHandler.removeMessages(DATA_LOAD_FAIL);
			mUIHandler.removeMessages(LOADING_BIGIMG);
			mUIHandler = null;
		}
		// Recycling frees the bitmap's pixels, which is why the handler refuses a recycled bitmap.
		if (mBackgroundImg != null)
			mBackgroundImg.recycle();
		mBackgroundImg = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentStage = STAGE_ONDESTROY;
	}

	/**
	 * This returns null between onStop and onStart, so callers must check it.
	 */
	public IMessageSender.UIHandler getUIHandler() {
		return mUIHandler;
	}

}
