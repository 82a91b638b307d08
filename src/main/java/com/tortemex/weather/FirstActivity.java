/*
 * Shows the current city's live weather, a four-day forecast strip, life indices and any warning
 * signal on one screen, starting from data passed in the launch intent. Requests go out as
 * messages to DataAnalyseCenter handlers. Replies come back through sendMessage(), which stores
 * the data in fields and posts a code to mUIHandler, whose handleMessage() refills the views on
 * the UI thread. Clicking or focusing a forecast cell redraws the top pane for that day, and the
 * edit button opens EditActivity, whose result starts a new query for the chosen city. Missing
 * life indices are queried after a 30-second timer and retried at most twice more, and the
 * activity binds the refresh service while resumed and hands itself to it as the message sender.
 */
package com.tortemex.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.base.Weather;
import com.tortemex.weather.newentity.DayForecast;
import com.tortemex.weather.newentity.Index;
import com.tortemex.weather.newentity.WForecast;
import com.tortemex.weather.newentity.WIndex;
import com.tortemex.weather.newentity.WLive;
import com.tortemex.weather.service.RefreshService;
import com.tortemex.weather.util.DateUtil;
import com.tortemex.weather.util.LogUtil;
import com.tortemex.weather.util.LunarCalendar;
import com.tortemex.weather.util.MatchingUtil;
import com.tortemex.weather.util.Util;
import com.tortemex.weather.util.XmlParserUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * the main(first) activity of the app. first fire the weather & info
 * fetch procedure, then fill the main view with the weather info from
 * remote server.
 */
public class FirstActivity extends BaseActivity implements IMessageSender
{
    /**
     * 初始化定时更新发送者消息
     */
    private static final int INITUPATESENDER = 13013;
    private ViewGroup mMainLayout;
    private TextView mCity, mInfo, mTemperature, mWind, mWindPower, mDS, mDate, mWeek, mMoon;
    /**
     * Loaded background bitmap. It is recycled whenever the background id changes and in
     * onDestroy(), and the UI handler applies it only while it is not recycled.
     */
    private Bitmap mBackgroundImg;
    /**
     * indicate the current activity's background image resource id.
     * in loadRealBg() method, first check if current background image
     * should be updated or not through this variable.
     */
    private int mCurrenBgImgId;
    /**
     * The four forecast cells, today first. After fillupPredictWeatherList() each one holds its
     * DayForecast as its tag. mLifeLayout holds the life-index values and is shown only for
     * today's live data.
     */
    private ViewGroup mPredict1, mPredict2, mPredict3, mPredict4, mLifeLayout;
    private TextView mClothing, mClothingValue, mCleanAutoValue, mSportsValue,
            mUltravioletValue;
    private ViewGroup mEditBtn, mAboutBtn;
    private ViewGroup mRequeryProgress;
    private ImageView mWarnPic;
    /**
     * Warning signals from the QUERY_WARN reply. The list is null until that reply arrives, and
     * fillWarnWeatherInfo() treats null as no warning.
     */
    private List<Weather> warnList;
    /**
     * The latest data, from the launch intent or from the last reply in sendMessage().
     * sendMessage() may run on the calling thread when it writes these, and the fill methods read
     * them on the UI thread.
     */
    private WLive wlive;
    private WForecast wforecast;
    /**
     * Stays null when no life indices were received, and fillupLiveWeatherInfo() then schedules a
     * delayed query for them.
     */
    private WIndex windex;

    private final String TAG = FirstActivity.class.getSimpleName();

    /**
     * Set by fillupLiveWeatherInfo() from the forecast. Pending TimerMissions compare their tag
     * against it, and so does fillWarnWeatherInfo().
     */
    private String currentCityName;
    /**
     * Code of the city last queried. The timer mission, the WITHOUT_LIFEINFO replies and
     * onActivityResult() update it, and onActivityResult() compares against it to decide whether
     * to hide the life pane.
     */
    private String currentCityCode;

    private RefreshService mRefreshService;

    /**
     * 1000 * 30 = 30 000 ms, i.e. 30 s. It serves both as the first timer delay and as the delay
     * of each life-info retry.
     */
    private final int QUERY_LIFE_INFO_DELAY_TIME = 1000 * 30;
    /**
     * A single timer thread runs every life-info mission in scheduling order. It is cancelled in
     * onDestroy().
     */
    private Timer timer = new Timer();

    /**
     * Timer task tagged with the city name that was current when it was scheduled, so its run()
     * can tell whether the user has since moved to another city.
     */
    private abstract class TimerMission extends TimerTask {
        private String tag;

        public TimerMission(String missionTag) {
            this.tag = missionTag;
        }

        public String getMissionTag() {
            return this.tag;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first);

        // get the weather info of current city from the starting activity.
        Intent intent = getIntent();
        // The fills below dereference wlive and wforecast, so this screen has to be started with
        // the present and predict extras.
        if (intent.getExtras() != null) {
            wlive = (WLive) intent.getSerializableExtra("present");
            wforecast = (WForecast) intent.getSerializableExtra("predict");
            // Life indices are optional. A failure here is only logged and windex stays null,
            // which makes fillupLiveWeatherInfo() schedule the delayed query.
            try {
                windex = (WIndex) intent.getSerializableExtra("life");
            }catch (Exception e) {
                LogUtil.showError(e);
            }
        }

        // A negative value always passes the test in loadRealBg(), so the first call sets the
        // background whatever the id.
        mCurrenBgImgId = -1;

        mMainLayout = (ViewGroup) findViewById(R.id.mMainLayout);
        mCity = (TextView) findViewById(R.id.mCity);
        mInfo = (TextView) findViewById(R.id.mInfo);
        mTemperature = (TextView) findViewById(R.id.mTemperature);
        mWind = (TextView) findViewById(R.id.mWind);
        mWindPower = (TextView) findViewById(R.id.mWindPower);
        mDS = (TextView) findViewById(R.id.mDS);
        mDate = (TextView) findViewById(R.id.mDate);
        mWeek = (TextView) findViewById(R.id.mWeek);
        mMoon = (TextView) findViewById(R.id.mMoon);
        mPredict1 = (ViewGroup) findViewById(R.id.mPredict1);
        mPredict2 = (ViewGroup) findViewById(R.id.mPredict2);
        mPredict3 = (ViewGroup) findViewById(R.id.mPredict3);
        mPredict4 = (ViewGroup) findViewById(R.id.mPredict4);

        mLifeLayout = (ViewGroup) findViewById(R.id.mLifeLayout);
        mClothing = (TextView) findViewById(R.id.mClothing);
        mClothingValue = (TextView) findViewById(R.id.mClothingValue);
        mCleanAutoValue = (TextView) findViewById(R.id.mCleanValue);
        mSportsValue = (TextView) findViewById(R.id.mSportsValue);
        mUltravioletValue = (TextView) findViewById(R.id.multravioletValue);

        mEditBtn = (ViewGroup) findViewById(R.id.mEditCityBtn);
        mAboutBtn = (ViewGroup) findViewById(R.id.mAbout);

        mRequeryProgress = (ViewGroup) findViewById(R.id.mRequeryPregress);
        mWarnPic = (ImageView) findViewById(R.id.mWarnPic);

        // These fills must come before the listeners are attached. fillupPredictWeatherList() sets
        // the DayForecast tags the listeners read, and its requestFocusFromTouch() then fires no
        // focus callback.
        fillupLiveWeatherInfo();
        fillupPredictWeatherList();

        mPredict1.setOnFocusChangeListener(mOnFocusChangeListener);
        mPredict2.setOnFocusChangeListener(mOnFocusChangeListener);
        mPredict3.setOnFocusChangeListener(mOnFocusChangeListener);
        mPredict4.setOnFocusChangeListener(mOnFocusChangeListener);

        mPredict1.setOnClickListener(mOnClickListener);
        mPredict2.setOnClickListener(mOnClickListener);
        mPredict3.setOnClickListener(mOnClickListener);
        mPredict4.setOnClickListener(mOnClickListener);
        mEditBtn.setOnClickListener(mOnClickListener);
        mAboutBtn.setOnClickListener(mOnClickListener);

        // Asks for the warning list. The reply reaches sendMessage() as QUERY_WARN, and the UI
        // handler then runs fillWarnWeatherInfo().
        DataAnalyseCenter messageHandler = new DataAnalyseCenter(this, this);
        Message msg = messageHandler.obtainMessage();
        msg.what = QUERY_WARN;
        msg.sendToTarget();
    }

    /**
     * Moving focus onto a cell redraws the top pane the same way a click does. mPredict1 restores
     * today's live data, and the other cells pass their day offset, 1 to 3, from the publish date.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                switch (v.getId())
                {
                    case R.id.mPredict1:
                        fillupLiveWeatherInfo();
                        break;
                    case R.id.mPredict2:
                        // The tag must be the DayForecast set in fillupPredictWeatherList(); the
                        // cast fails otherwise.
                        fillupPredictWeatherInfo((DayForecast) mPredict2.getTag(), 1);
                        break;
                    case R.id.mPredict3:
                        fillupPredictWeatherInfo((DayForecast) mPredict3.getTag(), 2);
                        break;
                    case R.id.mPredict4:
                        fillupPredictWeatherInfo((DayForecast) mPredict4.getTag(), 3);
                        break;
                    case R.id.mEditCityBtn:
                        intentToEdit();
                        break;
                    case R.id.mAbout:
                        showAbout();
                        break;
                }
            }
        }
    };

    /**
     * Same mapping as the focus listener, for clicks. The edit and about buttons are attached here
     * as well.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.mPredict1:
                    fillupLiveWeatherInfo();
                    break;
                case R.id.mPredict2:
                    fillupPredictWeatherInfo((DayForecast) mPredict2.getTag(), 1);
                    break;
                case R.id.mPredict3:
                    fillupPredictWeatherInfo((DayForecast) mPredict3.getTag(), 2);
                    break;
                case R.id.mPredict4:
                    fillupPredictWeatherInfo((DayForecast) mPredict4.getTag(), 3);
                    break;
                case R.id.mEditCityBtn:
                    intentToEdit();
                    break;
                case R.id.mAbout:
                    showAbout();
                    break;
            }
        }
    };

    /**
     * Fills the top pane with today's live data: the weather name looked up from its state code,
     * the background, city, temperature, wind, humidity, date, weekday and lunar date. It also
     * saves the city to shared preferences, then either shows the life pane or schedules the query
     * for it.
     */
    private void fillupLiveWeatherInfo()
    {
        // Set first, because the warning fill and the timer mission created below both compare
        // against this name.
        currentCityName = wforecast.getCityName();

        String weatherInfo = XmlParserUtil.getAttributeValueFromXML(this, "weather_state",
                wlive.getWeatherState(), "cname");
        int drawableId = MatchingUtil.getBackgroundPic(weatherInfo, this);

        loadRealBg(drawableId);

        mInfo.setText(weatherInfo);
        mCity.setText(wforecast.getCityName());

        SharedPreferences pref = getSharedPreferences("ifeng_weather_perfrences",
                Context.MODE_PRIVATE);
        // commit() writes synchronously on the UI thread before the method goes on.
        pref.edit().putString("city_current", currentCityName).commit();

        mTemperature.setText(wlive.getTemperature() + getString(R.string.centigrade1));
        mWind.setText(XmlParserUtil.getAttributeValueFromXML(this, "wind_d", wlive.getWindDCode(),
                "value"));
        mWindPower.setText(XmlParserUtil.getAttributeValueFromXML(this, "wind_p", wlive
                .getWindPCode(), "value"));
        mDS.setText(getString(R.string.sd) + wlive.getShidu() + getString(R.string.sd_percentage));

        // The date text is taken to be yyyy-MM-dd, since it is split on '-' below.
        String ymd = DateUtil.getStandDate(getApplicationContext());
        mDate.setText(ymd);
        mWeek.setText(Util.getWeekDay(ymd));

        Calendar cal = Calendar.getInstance();

        String[] dateArr = ymd.split("-");

        // Calendar months are zero-based, so a month field of 03 becomes 2.
        cal.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer
                .parseInt(dateArr[2]));
        LunarCalendar lunarCal = new LunarCalendar(cal);

        // Only the text from index 5 of the lunar string onward is shown.
        mMoon.setText(lunarCal.toString().substring(5));

        // With no life indices, a mission runs after 30 s. If it still matches the city, it sends
        // QUERY_LIFE_INFO_ONLY. That reply either fills the pane or starts up to two delayed
        // retries in sendMessage().
        if (windex != null) {
            fillupLifeInfoPane();
        } else {
            TimerMission mission = new TimerMission(wforecast.getCityName()) {
                @Override
                public void run() {
                    LogUtil.showLog(TAG, "current timer mission() tag == "
                            + getMissionTag() + " current cityName = " + currentCityName
                            + "\u3000thread id = " + Thread.currentThread().getId());
                    try {
                        // The tag is the city at scheduling time. If the shown city has changed
                        // since, the mission ends without querying for the old city.
                        if (getMissionTag() != null
                            && getMissionTag().equals(currentCityName)) {
                            LogUtil.showLog(TAG,"    try to request life info >>>>>>>>>>>>>> add looper");

                            // The city code is the shown forecast's own; when it is missing or
                            // blank, the one from the launch intent is used.
                            currentCityCode = wforecast.getCityCode();
                            if (currentCityCode == null || currentCityCode.trim().equals("")) {
                                currentCityCode = getIntent().getExtras().getString("city_code");
                            }

                            // The request handler is built on the UI thread, whose looper runs on,
                            // so this timer thread is free for the next mission.
                            final String cityCode = currentCityCode;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DataAnalyseCenter messageHandler = new DataAnalyseCenter(FirstActivity.this,
                                    FirstActivity.this);
                                    Message msg = messageHandler.obtainMessage();
                                    msg.obj = cityCode;
                                    // The reply comes back through sendMessage().
                                    msg.what = QUERY_LIFE_INFO_ONLY;
                                    messageHandler.sendMessage(msg);
                                }
                            });
                            
                            LogUtil.showLog("send msg over");
                        }
                        else {
                            LogUtil.showLog(TAG,"    cancel mission for city: " + getMissionTag());
                            // For a one-shot task that is already running, cancel() only marks it
                            // cancelled; the run simply ends here.
                            cancel();
                        }
                    } catch (Exception e) {
                        LogUtil.showError(e);
                    }
                }
            };

            // Each call that finds no life data schedules its own mission on the shared timer.
            timer.schedule(mission, QUERY_LIFE_INFO_DELAY_TIME);
        }
    }
    
    /**
     * Shows the life pane and routes each Index entry by its code: ct to mClothingValue, uv to
     * mUltravioletValue, xc to mCleanAutoValue. Any other code goes to mSportsValue, so when
     * several such entries exist the last one stays on screen.
     */
    private void fillupLifeInfoPane() {
        LogUtil.showInfoLog("in fillupLifeInfoPane() ");

        mLifeLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < windex.getI().size(); i++) {
            Index index = windex.getI().get(i);
            String indexCode = index.getI1();

            if (indexCode.equals("ct")) {
                mClothingValue.setText(index.getIndexValue());
            } else if (indexCode.equals("uv")) {
                mUltravioletValue.setText(index.getIndexValue());
            } else if (indexCode.equals("xc")) {
                mCleanAutoValue.setText(index.getIndexValue());
            } else {
                mSportsValue.setText(index.getIndexValue());
            }
        }
    }

    /**
     * show predict weather info on the main screen.
     * 
     * @param forecast
     *            The weather info model, contains detail info of particular
     *            day's predictation.
     * @param index
     *            The date position of particular forecast's date from today,
     *            eg: today to tomorrow... 0 ~ 3
     */
    private void fillupPredictWeatherInfo(DayForecast forecast, int index)
    {
        // The life indices are only filled for today's live data, so the pane is hidden on
        // forecast days.
        mLifeLayout.setVisibility(View.GONE);

        String predictDayInfo = XmlParserUtil.getAttributeValueFromXML(this, "weather_state",
                forecast.getDaytimeWState(), "cname");
        String predictNightInfo = XmlParserUtil.getAttributeValueFromXML(this, "weather_state",
                forecast.getNightWState(), "cname");

        // Stays empty when either state code has no name, and getBackgroundPic() then receives an
        // empty string.
        String weatherInfo = "";

        if (predictDayInfo != null && predictNightInfo != null)
        {
            // Equal day and night names are shown once. Different names are joined by the literal
            // separator, day first.
            if (predictDayInfo.equals(predictNightInfo))
            {
                weatherInfo = predictDayInfo;
            }
            else
            {
                weatherInfo = predictDayInfo + " 转 " + predictNightInfo;
            }
        }

        // get background pic id from the weather info strings.
        int drawableId = MatchingUtil.getBackgroundPic(weatherInfo, this);

        loadRealBg(drawableId);

        mInfo.setText(weatherInfo);
        mCity.setText(wforecast.getCityName());

        // Night temperature first, then daytime, around the tilde.
        mTemperature.setText(forecast.getNightTemp() + getString(R.string.centigrage2) + "~"
                + forecast.getDaytimeTemp() + getString(R.string.centigrade1));
        // Day or night wind is chosen by the current time of day from isDay(), not by the forecast
        // day.
        mWind.setText(MatchingUtil.isDay(getApplicationContext()) ? XmlParserUtil
                .getAttributeValueFromXML(this, "wind_d", forecast.getDayWindD(), "value")
                : XmlParserUtil.getAttributeValueFromXML(this, "wind_d",
                        forecast.getNightWindD(), "value"));
        mWindPower.setText(MatchingUtil.isDay(getApplicationContext()) ? XmlParserUtil
                .getAttributeValueFromXML(this, "wind_p", forecast.getDayWindP(), "value")
                : XmlParserUtil.getAttributeValueFromXML(this, "wind_p",
                        forecast.getNightWindP(), "value"));
        // Cleared so that today's humidity does not stay visible on a forecast day.
        mDS.setText("");

        // The publish date is compact yyyyMMdd, as the slicing at 4 and 6 below shows. Stepping it
        // index times gives the shown day; for example, index 2 steps twice, to two days after
        // publishing.
        String ymd = wforecast.getPublishDate();
        LogUtil.showLog("in fillupPredictWeatherInfo() ymd is " + ymd);

        for (int i = 0; i < index; i++)
        {
            ymd = DateUtil.nextDateStr(ymd); // 下一个日期
        }

        String year_month_day = ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-"
                + ymd.substring(6);

        mDate.setText(year_month_day);
        mWeek.setText(Util.getWeekDay(year_month_day));

        LogUtil.showLog("in fillupPredictWeatherInfo() dateString is " + year_month_day);

        Calendar cal = Calendar.getInstance();

        String[] dateArr = year_month_day.split("-");

        cal.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]) - 1, Integer
                .parseInt(dateArr[2]));
        LunarCalendar lunarCal = new LunarCalendar(cal);

        mMoon.setText(lunarCal.toString().substring(5));
    }

    /**
     * 更新UI背景图
     * 
     * @param drawableId
     *            图片文件
     */
    private void loadRealBg(int drawableId)
    {
        // Work is done only when the id changes, so switching between days with the same
        // background keeps the current bitmap. The initial -1 always passes.
        if (mCurrenBgImgId < 0 || mCurrenBgImgId != drawableId)
        {
            if (null != mBackgroundImg)
            {
                // The old bitmap is released before the next one is requested. The UI handler
                // skips recycled bitmaps, so a late apply of this one does nothing.
                mBackgroundImg.recycle();
                mBackgroundImg = null;
            }

            // The resource is shown at once. A bitmap for the same id is then requested, and it
            // comes back as LOADING_BIGIMG in sendMessage(), which stores it and has mUIHandler
            // apply it.
            mMainLayout.setBackgroundResource(drawableId);

            DataAnalyseCenter sender = new DataAnalyseCenter(this, this);
            Message m = sender.obtainMessage();
            m.arg1 = drawableId;
            m.what = LOADING_BIGIMG;
            m.sendToTarget();

            // Stored after the request, so the next call with the same id returns at once.
            mCurrenBgImgId = drawableId;
        }
    }

    /**
     * show predict weather info list on the mPredictPane in the main body pane.
     */
    private void fillupPredictWeatherList()
    {
        // The first eight characters of the publish time are read as yyyyMMdd and rewritten as
        // yyyy-MM-dd for the parser below.
        String publishDate = wforecast.getPublishTime();
        String dateStr = publishDate.substring(0, 8);

        dateStr = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-"
                + dateStr.substring(6);
        Log.d(TAG, "in fillupForecastW() date is " + dateStr);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date dateObj;

        try
        {
            dateObj = format.parse(dateStr);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // An unparsable date falls back to the device's current date, so the weekday labels
            // still appear.
            dateObj = new Date();
        }

        int index = DateUtil.getWeekDIndexFromDate(dateObj);
        View weekDayItemLay;

        // Four cells are filled, so the forecast list must hold at least four entries; get(i)
        // throws otherwise.
        for (int i = 0; i < 4; i++)
        {
            DayForecast forecast = wforecast.getFList().get(i);

            weekDayItemLay = getLayoutInflater().inflate(R.layout.weather_predict_item, null);

            TextView weekDay = (TextView) weekDayItemLay.findViewById(R.id.mWeekDay);
            // Weekday names start at the publish date's index and wrap around the week. For
            // example, index 5 with i = 3 gives (5 + 3) % 7 = 1.
            String weekDayName = DateUtil.WEEK_DAY_NAMES[DateUtil.WEEK_DAY_INDEX[(index + i) % 7]];

            weekDay.setText(weekDayName);

            TextView weekDayTemp = (TextView) weekDayItemLay.findViewById(R.id.mWeekDayTemp);

            weekDayTemp.setText(MatchingUtil.getTemperatureInfo(forecast.getNightTemp(), forecast
                    .getDaytimeTemp(), this));

            ImageView weekDayPic = (ImageView) weekDayItemLay.findViewById(R.id.mWeekDayTempPic);
            String dayWS = XmlParserUtil.getAttributeValueFromXML(getApplicationContext(),
                    "weather_state", forecast.getDaytimeWState(), "cname");
            String nightWS = XmlParserUtil.getAttributeValueFromXML(getApplicationContext(),
                    "weather_state", forecast.getNightWState(), "cname");
            // In the daytime the daytime state is used unless its name is null or blank, in which
            // case the night one is used. At night the night state is always used.
            String weatherInfo = MatchingUtil.isDay(getApplicationContext()) ? (dayWS != null && !dayWS
                    .trim().equals("")) ? dayWS
                    : nightWS
                    : nightWS;

            LogUtil.showLog(TAG, "in fillupPredictWeatherList(" + i + ") weatherInfo == "
                    + weatherInfo);

            int imgRes = MatchingUtil.getScenePic(weatherInfo, this);

            LogUtil.showLog(TAG, "in fillupPredictWeatherList() imgRes id == " + imgRes);
            // When no scene picture matches, the fallback image is shown and the weather name is
            // written into the item as text, so the state is still readable.
            if (imgRes == R.drawable.strange)
            {
                TextView textv = (TextView) weekDayItemLay.findViewById(R.id.mWeekDayTempName);
                textv.setText(weatherInfo);
            }

            weekDayPic.setImageDrawable(getApplicationContext().getResources().getDrawable(imgRes));

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            switch (i)
            {
                case 0:
                    // The first cell gets a fixed label in place of its weekday name.
                    weekDay.setText("今天");
                    // Children are cleared so that refills replace the item instead of stacking
                    // it. The tag keeps the DayForecast for the listeners.
                    mPredict1.removeAllViews();
                    mPredict1.addView(weekDayItemLay, rlp);
                    mPredict1.setTag(forecast);
                    break;
                case 1:
                    mPredict2.removeAllViews();
                    mPredict2.addView(weekDayItemLay, rlp);
                    mPredict2.setTag(forecast);
                    break;
                case 2:
                    mPredict3.removeAllViews();
                    mPredict3.addView(weekDayItemLay, rlp);
                    mPredict3.setTag(forecast);
                    break;
                case 3:
                    mPredict4.removeAllViews();
                    mPredict4.addView(weekDayItemLay, rlp);
                    mPredict4.setTag(forecast);
                    break;
            }
        }

        // Puts focus back on today's cell, which matches the live data shown in the top pane.
        mPredict1.requestFocusFromTouch();
    }

    /**
     * Shows the warning picture of the signal for the current city, or hides it when there is none.
     */
    private void fillWarnWeatherInfo()
    {
        // Hidden first, so a null list or a city without a signal ends with no picture. Only the
        // first entry matching the current city name is shown.
        mWarnPic.setVisibility(View.GONE);
        for (int i = 0; warnList != null && i < warnList.size(); i++)
        {
            Weather warn = warnList.get(i);
            if (warn.getmWarnCity() != null && warn.getmWarnCity().equals(currentCityName))
            {
                mWarnPic.setImageResource(MatchingUtil.getWarnPic(warn.getmWarnType(),
                        warn.getmWarnLevel(), this));
                mWarnPic.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Intent to edit activity.
     */
    private void intentToEdit()
    {
        Intent intent = new Intent(this, EditActivity.class);
        // Passes the displayed city name. The result comes back through onActivityResult(), which
        // does not check the request code.
        intent.putExtra("city_name", mCity.getText().toString());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A result without data changes nothing. Otherwise the progress view stays visible until
    	// the UI handler gets a reply or an error.
    	if(null != data)
    	{
			mRequeryProgress.setVisibility(View.VISIBLE);
    		Bundle bundle = data.getExtras();
    		if (bundle != null)
    		{
    		    String cityCode = bundle.getString("cityCode");

    		    Intent cityChangeIntent = new Intent("com.tortemex.weather.action.citychange");
    		    String cName = bundle.getString("cityName");
    		    Bundle cityBundle = new Bundle();
    		    cityBundle.putString("citycode", cityCode);
    		    cityBundle.putString("cityName", cName);
    		    cityChangeIntent.putExtras(cityBundle);
    		    // Other receivers are told of the new city before the QUERY_DIY request, whose
    		    // reply refills the whole screen.
    		    sendBroadcast(cityChangeIntent);
    		    
    		    DataAnalyseCenter messageHandler = new DataAnalyseCenter(this, this);
                Message msg = messageHandler.obtainMessage();
                msg.obj = cityCode;
                msg.what = QUERY_DIY;
                msg.sendToTarget();

                // The life pane is hidden only for a different city, since its values belong to
                // the previous one.
                if (!cityCode.equals(currentCityCode)) {
                    mLifeLayout.setVisibility(View.INVISIBLE);
                }

                currentCityCode = cityCode;
    		}
    	}
    }

    /**
     * Private code posted to the UI handler once life indices have arrived.
     */
    private static final int INIT_LIFE_INFO_MSG = 145321;
    
    /**
     * Retries made so far for missing life indices. It is reset to 0 only after indices arrive, in
     * the INIT_LIFE_INFO_MSG case.
     */
    private int lifeQueryTimes = 0;

    /**
     * Receives replies from DataAnalyseCenter and, once initSender() has run, from the refresh
     * service, possibly off the UI thread. It only stores data in fields and posts a code to
     * mUIHandler, which does all view work. The null checks skip posting once onDestroy() has
     * cleared the handler.
     */
    @Override
    public void sendMessage(int msgType, Object... params)
    {
        switch (msgType)
        {
            case NETINVISITABLE: // 网络错误
                if(mUIHandler != null)
                    mUIHandler.sendEmptyMessage(NETINVISITABLE);
                break;
            case DATA_LOAD_FAIL: // 数据错误
                if(mUIHandler != null)
                mUIHandler.sendEmptyMessage(DATA_LOAD_FAIL);
                break;
            case QUERY_DEFAULT:
            case QUERY_DIY:
                // params holds, in order, the live data, the forecast, the life indices and, at
                // index 3, the city code.
                wlive = (WLive) params[0];
                wforecast = (WForecast) params[1];
                windex = (WIndex) params[2];

                if (mUIHandler != null) {
                    mUIHandler.sendEmptyMessage(QUERY_DIY);
                }

                // A missing or non-string city code at index 3 is caught and printed. The data
                // stored above is still applied.
                try {
                    String cc = (String) params[3];
                    Intent cityChangedIntent = new Intent("KONKA_INTENT_ACTION_CITY_CHANGED");
                    cityChangedIntent.putExtra("cityid", cc);
                    sendBroadcast(cityChangedIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case QUERY_DEFAULT_WITHOUT_LIFEINFO:
            case QUERY_DIY_WITHOUT_LIFEINFO:
                wlive = (WLive) params[0];
                wforecast = (WForecast) params[1];
                // params[3] carries the city code that later life-info queries use.
                currentCityCode = params[3].toString();

                if(mUIHandler != null)
                mUIHandler.sendEmptyMessage(QUERY_DIY_WITHOUT_LIFEINFO);
                break;
            case QUERY_LIFE_INFO_ONLY:
                try {
                    // A failed cast is only logged and leaves windex holding its previous value.
                    windex = (WIndex) params[0];
                } catch (Exception e) {
                    LogUtil.showInfoLog("f*** MIUI Box!");
                }

                if (windex != null) {
                    if (mUIHandler != null) {
                        mUIHandler.sendEmptyMessage(INIT_LIFE_INFO_MSG);
                    }
                } else {
                    // With 30 s between tries, this count allows two more requests after the
                    // first. After that the pane stays as it is until another query brings
                    // indices.
                    if (lifeQueryTimes < 2) {
                        /* try to get life info within 90 sec */
                        LogUtil.showLog("in sendMessage() try to query life info " + lifeQueryTimes
                            + " times... thread id == " + Thread.currentThread().getId());

                        lifeQueryTimes++;

                        // The delayed request waits on the UI thread's looper, not on this worker.
                        final String cityCode = params[1].toString();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DataAnalyseCenter messageHandler = new DataAnalyseCenter(FirstActivity.this, FirstActivity.this);
                                Message msg = messageHandler.obtainMessage();
                                msg.obj = cityCode;
                                msg.what = QUERY_LIFE_INFO_ONLY;
                                messageHandler.sendMessageDelayed(msg, QUERY_LIFE_INFO_DELAY_TIME);
                            }
                        });
                    }
                }

                break;
            case LOADING_BIGIMG:
                // params[0] is the bitmap for the id requested in loadRealBg().
                mBackgroundImg = (Bitmap) params[0];
                if(mUIHandler != null)
                    mUIHandler.sendEmptyMessage(LOADING_BIGIMG);
                break;
            case QUERY_WARN:
                // params[0] is cast to List<Weather> unchecked.
                warnList = (List<Weather>) params[0];
                if(mUIHandler != null)
                    mUIHandler.sendEmptyMessage(QUERY_WARN);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts the analytics session for this screen; onPause() ends it.
        MobclickAgent.onResume(FirstActivity.this);
        Intent serviceIntent = new Intent(this, RefreshService.class);
        // Bound on every resume and unbound on every pause, so the connection exists only while
        // the screen is in front.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(FirstActivity.this);

        unbindService(mServiceConnection);

        if (mRefreshService != null)
        {
            mRefreshService.onDestroy();
        }
    }

    /**
     * UI层绑定服务的回调方法
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mRefreshService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mRefreshService = ((RefreshService.MyBinder) service).getService();
            if (mRefreshService != null)
            {
                // initSender() is run through the UI handler, so the service receives this
                // activity as its message sender on the UI thread.
                getUIHandler().sendEmptyMessage(INITUPATESENDER);
            }
        }

    };

    @Override
    public UIHandler getUIHandler()
    {
        // Returns null once onDestroy() has run.
        return mUIHandler;
    }

    private Object lock = new Object();

    /** UI层消息处理，刷新主页面 */
    private IMessageSender.UIHandler mUIHandler = new IMessageSender.UIHandler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DATA_LOAD_FAIL:
                    mRequeryProgress.setVisibility(View.GONE);
                    showError(false,getString(R.string.data_error_title), getString(R.string.data_error_msg2));
                    break;
                case NETINVISITABLE:
                    mRequeryProgress.setVisibility(View.GONE);
                    showError(false,getString(R.string.net_error_title),getString(R.string.net_error_msg));
                    break;
                case QUERY_DIY_WITHOUT_LIFEINFO:
                    // Both successful replies fill the screen in this order. The live fill sets
                    // currentCityName, which the warning fill then matches against.
                    mRequeryProgress.setVisibility(View.GONE);

                    fillupLiveWeatherInfo();
                    fillupPredictWeatherList();
                    fillWarnWeatherInfo();

                    break;
                case QUERY_DIY:
                    mRequeryProgress.setVisibility(View.GONE);

                    fillupLiveWeatherInfo();
                    fillupPredictWeatherList();
                    fillWarnWeatherInfo();

                    break;
                case INITUPATESENDER:
                    if (mRefreshService != null)
                        mRefreshService.initSender(FirstActivity.this, FirstActivity.this);
                    break;

                case LOADING_BIGIMG:
                    // The bitmap may have been recycled by loadRealBg() between the post and this
                    // handling, so it is checked again here.
                    if (null != mBackgroundImg && !mBackgroundImg.isRecycled())
                    {
                        mMainLayout
                                .setBackgroundDrawable(mBackgroundImg != null
                                        && !mBackgroundImg.isRecycled() ? new BitmapDrawable(
                                        mBackgroundImg) : null);
                    }
                    break;

                case INIT_LIFE_INFO_MSG:
                    fillupLifeInfoPane();
                    // Reset after a successful fill, so the next missing-index query gets its full
                    // retries.
                    lifeQueryTimes = 0;
                    break;

                case QUERY_WARN:
                    fillWarnWeatherInfo();
                    break;
            }
        };
    };

    @Override
    protected void onDestroy()
    {
        Log.v("z.h ", "fistScreen is destroied !");
        // The bitmap is recycled here because this screen owns it.
        if (null != mBackgroundImg)
        {
            mBackgroundImg.recycle();
        }
        mBackgroundImg = null;
        // The pending life-info missions go with the screen, and so do queued fills that would
        // schedule new ones.
        timer.cancel();
        mUIHandler.removeCallbacksAndMessages(null);
        // Cleared last, so replies arriving later meet the null checks in sendMessage().
        mUIHandler = null;
        super.onDestroy();
    }
}
