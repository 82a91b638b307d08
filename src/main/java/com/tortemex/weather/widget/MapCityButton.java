/*
 * Hot-city button on the map screen that inflates its own layout, shows a city name, and changes
 * its look on focus and when told its city is the default. The AttributeSet constructor reads the
 * city name and code from a custom namespace and inflates the layout. The other methods use the
 * views found there, so they need that constructor to have run.
 */
package com.tortemex.weather.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.weather.EditActivity;
import com.tortemex.weather.R;

/**
 * 地图界面的热点城市按钮控件,只有两种状态
 * 作为地图界面的子对象,不会单独使用
 * @see MapCityView
 */
public class MapCityButton extends RelativeLayout 
        implements View.OnClickListener, View.OnFocusChangeListener, EditActivity.OnCityIsDefaultMonitor {
    
    /**
     * 命名空间中的cityname与citycode值，
     * 通过它们可以获得本按钮对象的城市名与城市code
     */
    private String mCityNameTag;
    private String mCityCodeTag;
    
    private ViewGroup mHotCityPanel;
    private TextView mCityName;
    
    private static final String NAMESPACE = "http://www.tortemex.com";
    public MapCityButton(Context context) {
        super(context);
    }
    
    public MapCityButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each value is null when the attribute is absent from the layout XML.
        mCityNameTag = attrs.getAttributeValue(NAMESPACE, "city_name");
        mCityCodeTag = attrs.getAttributeValue(NAMESPACE, "city_code");
        layoutInit();
    }
    
    private void layoutInit() {
        LayoutInflater.from(getContext()).inflate(R.layout.weather_map_hot, this);
        // 城市名称通过tag传递
        mHotCityPanel = (ViewGroup) findViewById(R.id.mHotPanel);
        mCityName = (TextView) findViewById(R.id.mHotCityName);
        // The name shown is the view's tag, set from the layout XML by the superclass constructor
        // before this runs, not the city_name attribute.
        mCityName.setText((String) getTag());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            mCityName.setBackgroundResource(R.drawable.hot_city_focus_line);
        }else{
            // Resource id 0 removes the focus underline background.
            mCityName.setBackgroundResource(0);
        }
    }

    @Override
    public void onCityIsDefault() {
        mCityName.setTextColor(Color.WHITE);
        mHotCityPanel.setBackgroundResource(R.drawable.map_hotcity_on);
    }

}
