/*
 * Map-screen cell that fetches and shows today's weather icon and temperature for one city code.
 * The AttributeSet constructor inflates the layout, then sends a query message carrying the city
 * code to a DataAnalyseCenter. The result comes back through sendMessage, which stores the
 * forecast and then signals mUIHandler; its handleMessage reads that forecast to fill the views.
 * Clicking the cell asks the hosting EditActivity to confirm switching to this city.
 */
package com.tortemex.weather.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.weather.EditActivity;
import com.tortemex.weather.R;
import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.base.Weather;
import com.tortemex.weather.newentity.DayForecast;
import com.tortemex.weather.newentity.WForecast;
import com.tortemex.weather.util.LogUtil;
import com.tortemex.weather.util.MatchingUtil;
import com.tortemex.weather.util.XmlParserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图界面的城市详情控件,有三种状态<br>
 * a:城市名称选中样式 <br>
 * b:城市切换的click样式<br>
 * c:基本城市天气情况<br>
 * 继承自LinearLayout 作为地图界面集合的子对象,共同使用.
 */
public class MapCityView extends LinearLayout implements 
        IMessageSender, View.OnClickListener {

    private static final Map<String, List<Weather>> map = 
            new HashMap<String, List<Weather>>();
    
    /**
     * 城市名，城市code
     */
    private String mCityName;
    private String mCityCode;

    private ImageView mWeatherInfo;
    private TextView mTemperatureInfo;
    
    private WForecast wforecast;

    /**
     * Runs after sendMessage has stored wforecast. It reads only the first day of the list, so
     * that list must not be empty.
     */
    private UIHandler mUIHandler = new UIHandler() {

        @Override
        public void handleMessage(Message msg) {
            List<DayForecast> fList = wforecast.getFList();
            DayForecast todayForecast = fList.get(0);
            String dayWS = XmlParserUtil.getAttributeValueFromXML(
                    mContext,
                    XmlParserUtil.TYPE_WEATHER_STATE,
                    todayForecast.getDaytimeWState(), "cname");
            String nightWS = XmlParserUtil.getAttributeValueFromXML(
                    mContext,
                    XmlParserUtil.TYPE_WEATHER_STATE,
                    todayForecast.getNightWState(), "cname");

            // The day state is preferred and the night state is used when the day name is blank,
            // but outside daytime, as judged by MatchingUtil.isDay, the night name always wins.
            String info = dayWS;

            if (info == null || info.trim().equals("")) {
                info = nightWS;
            }
            if (!MatchingUtil.isDay(getContext())) {
                info = nightWS;
            }
            int resId = MatchingUtil.getScenePic(info, mContext);
            LogUtil.showLog("in handleMessage() info == " + info + " resId == "
                    + resId);
            mWeatherInfo.setImageResource(resId);
            // Temperature text is built from the night and daytime values; after this the
            // grandparent view is made visible.
            mTemperatureInfo.setText(MatchingUtil.getTemperatureInfo(
                    todayForecast.getNightTemp(), todayForecast.getDaytimeTemp(),
                    mContext));
            ((View) getParent()
                    .getParent())
                    .setVisibility(View.VISIBLE);
            final String currentCityName = mContext.getSharedPreferences(
                            "ifeng_weather_perfrences", Context.MODE_PRIVATE).
                            getString("city_current", "");
            // The parent gets the focus background only when this cell's tag name equals the saved
            // current city.
            if (mCityName.equals(currentCityName)) {
                ((View) getParent())
                        .setBackgroundResource(R.drawable.edit_city_focus);
            }
        }
    };

    private Context mContext;
    
    public MapCityView(Context context) {
        super(context);
    }

    private static final String NAMESPACE = "http://www.tortemex.com";

    public MapCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext is set here, after field initializers have run, but the handler reads it only
        // when a message arrives.
        this.mContext = context;
        mCityCode = attrs.getAttributeValue(NAMESPACE, "city_code");
        initLayout();
        setOnClickListener(this);
        // The request goes out as soon as the view is built, with the city code in msg.obj; the
        // reply arrives later through sendMessage.
        DataAnalyseCenter handler = new DataAnalyseCenter(this, mContext);
        Message msg = handler.obtainMessage();
        msg.what = QUERY_CITIES_WEATHERINFO;
        msg.obj = mCityCode;
        LogUtil.showLog("MapCityView constructor begin to reuqest "
                + mCityCode + " city's weather");
        msg.sendToTarget();
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.weather_map_item,
                this);
        mWeatherInfo = (ImageView) findViewById(R.id.mMapWeatherInfo);
        mTemperatureInfo = (TextView) findViewById(R.id.mMapTemperature);
        // The city name comes from the view's tag, not from an attribute.
        mCityName = (String) getTag();
    }

    @Override
    public void sendMessage(int resultCode, Object... data) {
        // data[0] must be a WForecast. It is stored before the UI message is sent because
        // handleMessage reads this field.
        wforecast = (WForecast) data[0];
        getUIHandler().sendEmptyMessage(0);
    }

    @Override
    public UIHandler getUIHandler() {
        return mUIHandler;
    }
    
    public interface OnChooseMonitor {
        public void onChoose(MapCityView mapCityView);
    }

    @Override
    public void onClick(View v) {
        // The cast requires this view to have been created with an EditActivity context.
        LogUtil.showInfoLog("in onClick mCityName == " + mCityName + " and mCityCode == " + mCityCode);  
        ((EditActivity)mContext).showCityChooseConfirm(mCityName, mCityCode);
    }
}
