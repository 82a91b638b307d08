/*
 * Reads the current conditions from a JSON response whose "weatherinfo" object holds string
 * values. parse copies each key that is present into the inherited fields and rejects the object
 * unless temperature and SD both pass Util.isStringAvaliable. There are two ways in. The static
 * getWeatherPresent parses a JSON string the caller supplies and returns null when the data is
 * rejected. getPredictInfo fetches the JSON through MyHttpClient and wraps the single result in a
 * one-element list, or returns null when the data is rejected. Both throw JSONException when the
 * "weatherinfo" key is absent.
 */
package com.tortemex.weather.entity;

import android.content.Context;

import com.tortemex.weather.base.Weather;
import com.tortemex.weather.datainterface.DataInterface;
import com.tortemex.weather.exception.DataErrorException;
import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.http.MyHttpClient;
import com.tortemex.weather.net.NetAttribute;
import com.tortemex.weather.util.LogUtil;
import com.tortemex.weather.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherPresent extends Weather {

	private static final long serialVersionUID = 6288167785316148212L;

	private static final Logger logger = Logger.getLogger(WeatherPresent.class);

	public WeatherPresent() {
		super();
	}
	/**
	 * Parses straight away, so for a JSONObject argument a rejected payload throws here instead of
	 * yielding a half-filled instance.
	 */
	public WeatherPresent(JSONObject jo) throws DataErrorException{
		super();
		parse(jo);
	}
	
	/**
	 * Throws JSONException for text that is not JSON or that has no "weatherinfo" key, and returns
	 * null when the inner object is rejected.
	 */
	public static WeatherPresent getWeatherPresent(String jsonStr) throws JSONException  {
		WeatherPresent weatherPresent = null;
		JSONObject jsonObj = new JSONObject(jsonStr);

		if (jsonObj.has("weatherinfo")) {
			try {
				JSONObject weatherJsonObj = jsonObj
						.getJSONObject("weatherinfo");
				// A DataErrorException from the constructor is caught and discarded, which leaves
				// weatherPresent null.
				weatherPresent = new WeatherPresent(weatherJsonObj);
			} catch (DataErrorException e) {
			}
		} else {
			throw new JSONException("there is no weathinfo key!");
		}
		return weatherPresent;
	}
	
	
	/**
	 * Keys looked up inside the "weatherinfo" object; the matching is case-sensitive, so "WD" and
	 * "wd" differ.
	 */
	public static final String CITY_CODE = "cityid";
	public static final String CITY_NAME = "city";
	public static final String TEMPERATRUE = "temp";
	public static final String DRIECT = "WD";
	public static final String POWER = "WS";
	public static final String SD = "SD";
	public static final String REFERSH_TIME = "time";

	@Override
	protected void parse(Object src) throws DataErrorException {
		if (src instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) src;
			try {
				// Each key is optional. A missing key leaves its field unchanged, and the check
				// after the block decides whether the result is usable.
				if (jsonObj.has(CITY_CODE)) {
					mCurCityCode = jsonObj.getString(CITY_CODE);
				}
				if (jsonObj.has(CITY_NAME)) {
					mCityName = jsonObj.getString(CITY_NAME);
				}
				if (jsonObj.has(TEMPERATRUE)) {
					mCurTemperature = jsonObj.getString(TEMPERATRUE);
				}
				if (jsonObj.has(DRIECT)) {
					mCurDriect = jsonObj.getString(DRIECT);
				}
				if (jsonObj.has(POWER)) {
					mCurPower = jsonObj.getString(POWER);
				}
				if (jsonObj.has(SD)) {
					mCurSd = jsonObj.getString(SD);
				}
				if (jsonObj.has(REFERSH_TIME)) {
					mCurRefershTime = jsonObj.getString(REFERSH_TIME);
				}
			} catch (JSONException e) {
				// getString failures become DataErrorException, the same exception the validity
				// check throws.
				throw new DataErrorException(e);
			}
			// An object without a usable temperature or SD value is rejected.
			if (!Util.isStringAvaliable(mCurTemperature) || !Util.isStringAvaliable(mCurSd)) {
				throw new DataErrorException("Program data invaliable");
			}
		}
	}

	/**
	 * getPredictInfo()实现了当前天气的获取
	 * @param code  地区code
	 * @return 当前天气列表，数据无效时返回null
	 * @throws JSONException 
	 * @throws NetWorkInvilableException 
	 * @throws RequestDataFailException 
	 */
	@Override
	public List<Weather> getPredictInfo(Context con, String... code)
			throws JSONException, NetWorkInvilableException,
			RequestDataFailException {
		// NetAttribute is built from the caller's Context and passed to MyHttpClient for the
		// request.
		NetAttribute netattr = new NetAttribute(con);
		MyHttpClient http = new MyHttpClient(netattr);
		String url = DataInterface.getCurrentWeatherUrl(code[0]);
		LogUtil.showLog("in getPredictInfo() url == "+url+" thread id = "+Thread.currentThread().getId());
		
		logger.debug("in getPredictInfo() url == "+url+" thread id = "+Thread.currentThread().getId());
		// The whole response body is read as one string before any JSON parsing starts.
		String jsonStr = http.getResponse(url).getDataString();
		List<Weather> wpList = new ArrayList<Weather>();
		// A body that is not valid JSON throws JSONException, which reaches the caller unchanged.
		JSONObject jsonObj = new JSONObject(jsonStr);
		LogUtil.showLog("in getPredictInfo() jsonString is "+jsonObj.toString());
		
		logger.debug("in getPredictInfo() jsonString is "+jsonObj.toString());
		
		if (jsonObj.has("weatherinfo")) {
			try {
				JSONObject weatherJsonObj = jsonObj
						.getJSONObject("weatherinfo");
				WeatherPresent wp = new WeatherPresent(weatherJsonObj);
				wpList.add(wp);
			} catch (DataErrorException e) {
				// Rejected data gives null rather than an empty list, matching how the other
				// getPredictInfo methods report no data.
				wpList = null;
			}
		} else {
			throw new JSONException("there is no weathinfo key!");
		}
		// Holds exactly one WeatherPresent when not null.
		return wpList;
	}
}
