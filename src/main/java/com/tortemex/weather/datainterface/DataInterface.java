/*
 * Builds the request URLs that the weather code fetches. It holds fixed endpoint strings as
 * constants, plus static methods that append a city code, IP address or encoded city name to a
 * prefix. Most builders just join prefix, argument and a file suffix, with no checks.
 * getWeatherData differs: it fills in a default area and the current time, signs the full query
 * with the private key through SercurityUtil.standardURLEncoder, and appends that result as the
 * key parameter of a second query. Because the class holds no mutable state, calls may come in any
 * order.
 */
package com.tortemex.weather.datainterface;

import android.util.Log;

import com.tortemex.weather.util.LogUtil;
import com.tortemex.weather.util.SercurityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataInterface {
	/*
	 * 用户获取ip的接口，格式如下
	 * http://ip.taobao.com/service/getIpInfo.php?ip= 后接ip地址
	 */
	private static final String IPADDRESS_CITY_PREFIX = "http://ip.taobao.com/service/getIpInfo.php?ip=";
	
	/*
	 * 当前气象状况的接口，格式如下
	 * http://www.weather.com.cn/data/sk/101010100.html
	 */
	private static final String WEATHER_CURRENT_PREFIX = "http://www.weather.com.cn/data/sk/";
	
	/*
	 * 天气预报接口，格式如下
	 * http://code.weather.gov.cn/service/data/predict/ 101010100 .xml
	 */
	private static final String WEATHER_PREDICT_PREFIX = "http://code.weather.gov.cn/service/data/predict/";
	
	/*
	 * 生活指数接口，格式如下
	 * http://code.weather.gov.cn/service/data/life/ 101010100 .xml
	 */
	private static final String WEATHER_LIFE_PREFIX = "http://code.weather.gov.cn/service/data/life/";
	
	/*
	 * 天气综合信息，包含今日或明日，温度，风向。格式如下
	 * http://www.weather.com.cn/data/cityinfo/101040300.html
	 */
	private static final String WEATHER_SIMPLE_PREFIX = "http://www.weather.com.cn/data/cityinfo/";
	
	/**
	 * Public and used as-is by WeatherJson.getPredictInfo; unlike the other endpoints it carries
	 * no city or area parameter.
	 */
	public static final String WEATHER_PREDICT_URL_AUTO = "http://i.newsportal.example/phoneweather?vt=2&icon=tv";
	
	/**
	 * 天气预警的接口
	 */
	private static final String WEATHER_WARNING = "http://code.weather.gov.cn/service/alert/alertsignalcurrent.do?method=xml";
	
	/*
	 * 华风接口
	 */
	private static final String SINAWEATHERINFO_PREFIX = "http://php.weather.sina.com.cn/xml.php";
	
	private static final String private_key = "YOUR_PRIVATE_KEY";
	/**
	 * Both values go into the signed text in full; appid must have at least six characters,
	 * because the request keeps only that prefix.
	 */
	private static final String appid = "YOUR_APP_ID";
	
	private static final String TAG = DataInterface.class.getSimpleName();
	/**
	 * openweather 实时
	 */
	public static final String OPENWEATHER_LIVE = "observe";
	/**
	 *  openweather 预报
	 */
	public static final String OPENWEATHER_FORCAST = "forecast4d";
	/**
	 *  openweather 预警
	 */
	public static final String OPENWEATHER_WARN = "alarm";
	/**
	 *  openweather 指数
	 */
	public static final String OPENWEATHER_INDEX = "index";
	
	/**
	 * 预测新接口
	 */
	private static final String OPEN_WEATHER_DOMAIN = "http://open.weather.com.cn/data/?";
	private static final String WEATHER_TYPE_OBSERVE = "observe";
	private static final String WEATHER_TYPE_FORCAST = "forcast";
	private static final String WEATHER_TYPE_WARN = "warn";
	
	/**
	 * 统计接口
	 */
	public static final String STATISTIC = "http://stat.newsportal.example/stat.js";
	
	
	/**
	 * Returns the signed request URL for one area and data type; type is appended unchecked, for
	 * example one of the public OPENWEATHER_* values.
	 */
	public final static String getWeatherData(String areaid, String date, String type)
	{
		// A blank or null area id falls back to a fixed default area id rather than failing.
		if (areaid == null || "".equals(areaid.trim())){
			areaid = "101010100";
		}
		
		// Without a date, the current device time is used, formatted as twelve digits: year,
		// month, day, hour and minute.
		if (date == null || "".equals(date.trim())){
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmm");
			date = myFmt.format(new Date());
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append(OPEN_WEATHER_DOMAIN);
		builder.append("areaid=").append(areaid).append("&");
		builder.append("type=").append(type).append("&");
		builder.append("date=").append(date).append("&");
		builder.append("appid=").append(appid);
		// This complete query, with the full appid, is the text that gets signed. It lists the
		// same fields in the same order as the request built below, which differs only in the
		// appid and the added key.
		String public_key = builder.toString();
		LogUtil.showLog("public_key == " + public_key);
		String encodedKey = SercurityUtil.standardURLEncoder(public_key, private_key);
		LogUtil.showLog("encodedKey == " + encodedKey);
		
		// the request carries only the first six characters of the app id
		StringBuilder requestsb = new StringBuilder(OPEN_WEATHER_DOMAIN);
		requestsb.append("areaid=").append(areaid);
		requestsb.append("&");
		requestsb.append("type=").append(type);
		requestsb.append("&");
		requestsb.append("date=").append(date);
		requestsb.append("&");
		// substring throws StringIndexOutOfBoundsException if appid is shorter than six
		// characters.
		requestsb.append("appid=").append(appid.substring(0, 6));
		requestsb.append("&");
		// The signature goes last, as key, after the four signed fields.
		requestsb.append("key=").append(encodedKey);
		
		String url = requestsb.toString();
		Log.i(TAG, "weather(" + type + ") url is " + url);
		return url; 
	}
	
	/**
	 * Encodes the city name as GB2312 bytes before placing it in the query. If that charset were
	 * unsupported, the exception is only printed and the city parameter is left empty. dayIndex is
	 * appended unencoded.
	 */
	public static final String getPredictWeatherUrl2(String cityName, String dayIndex){
		String encodedCityName = "";
	     try {
			  encodedCityName = URLEncoder.encode(cityName, "gb2312");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return SINAWEATHERINFO_PREFIX + "?city=" + encodedCityName + "&password=YOUR_PASSWORD&day=" + dayIndex ;
	}
	
	/**
	 * Plain concatenation: the code 101270101 yields the prefix followed by 101270101.xml, and a
	 * null code becomes the text null.
	 */
	public static final String getPredictWeatherUrl(String cityCode){
		//http://code.weather.gov.cn/service/data/predict/101270101.xml
		StringBuffer predicStrb = new StringBuffer(WEATHER_PREDICT_PREFIX);
		predicStrb.append(cityCode);
		predicStrb.append(".xml");
		return predicStrb.toString();
	}
	
	public static final String getLifeWeatherUrl(String cityCode) {
		StringBuffer lifeStrb = new StringBuffer(WEATHER_LIFE_PREFIX);
		lifeStrb.append(cityCode);
		lifeStrb.append(".xml");
		return lifeStrb.toString();
	}
	
	public static final String getCurrentWeatherUrl(String cityCode){
		StringBuffer lifeStrb = new StringBuffer(WEATHER_CURRENT_PREFIX);
		lifeStrb.append(cityCode);
		lifeStrb.append(".html");
		return lifeStrb.toString();
	}
	
	/**
	 * The IP address is appended without encoding; an empty IP yields the bare prefix ending in
	 * ip=.
	 */
	public static final String getIPtoCityUrl(String ip){
		StringBuffer ipTo = new StringBuffer(IPADDRESS_CITY_PREFIX);
		ipTo.append(ip);
		return ipTo.toString();
	}
	
	public static final String getSimpleWeatherUrl(String cityCode){
		StringBuffer lifeStrb = new StringBuffer(WEATHER_SIMPLE_PREFIX);
		lifeStrb.append(cityCode);
		lifeStrb.append(".html");
		return lifeStrb.toString();
	}
	
	/**
	 * Takes no area argument; every call returns the same fixed URL.
	 */
	public static final String getWeatherWarningUrl(){
		return WEATHER_WARNING;
	}

	/**
	 * @return the timesync url
	 */
	public static final String getTimeSyncUrl() {
		return "http://vcsp.newsportal.example/vcsp/appData/launchapp.do?useType=androidPhone";
	}
}
