package com.tortemex.weather.base;

import android.os.Handler;

/**
 * message sender interface.
 * used to set result data to the ui classes
 * 
 */
public interface IMessageSender {
	
	/**
	 * These codes serve as Message.what values and switch labels, so each must stay unique.
	 * DataAnalyseCenter also replies with 0, EditActivity.TYPE_ALLCITY and TYPE_HINT.
	 */
	public static final int DATA_LOAD_FAIL = 31265;
	public static final int QUERY_DEFAULT = 13041;
	public static final int QUERY_DEFAULT_WITHOUT_LIFEINFO = 13042;//第一屏非完整性加载
	public static final int QUERY_HINT = 1026711465;
	public static final int MSG_TIME_SYNC = 145187;
	public static final int QUERY_ALLCITIES = -1895165434;//查询所有城市
	public static final int QUERY_WARN = -2082525648;//查询预警信息
	public static final int QUERY_CITIES_WEATHERINFO = 77848097;//查询地图页面城市的天气信息
	public static final int QUERY_LIFE_INFO_ONLY = 145321;//只更新生活指数
	public static final int LOADING_BIGIMG = 6979345;
	public static final int DEFAULT = 247519;
	public static final int QUERY_DIY = 22993;//diy刷新
	public static final int QUERY_DIY_WITHOUT_LIFEINFO = 22994;//DIY页面刷新，不含生活指数
	public static final int CITYDBINITFAILED = 37348;
	public static final int NETINVISITABLE = 29878;
	public static final int REQUERY_FIRSTSCREEN = 37588194;
	public static final int REQUES_TIMEOUT_TOAST = 8766;
	
	/**
	 * Payload order depends on msgWhat; for example, QUERY_DEFAULT passes live, forecast and
	 * life-index data in that order.
	 */
	public void sendMessage(int msgWhat,Object... objs);
	public UIHandler getUIHandler();
	public abstract class UIHandler extends Handler{
		
	}
	
}
