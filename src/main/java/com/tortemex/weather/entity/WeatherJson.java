/*
 * Turns a JSON array of daily forecasts into Weather objects. getPredictInfo downloads the array
 * from the fixed auto-forecast URL, converts it with Util.changeJSONArray2List, and builds one
 * WeatherJson per element through the JSONObject constructor, which calls parse. parse copies each
 * known key into the inherited m* fields and rejects entries that lack a city name, day info or
 * night info. Rejected entries are dropped rather than failing the whole request, and an empty
 * result comes back as null instead of an empty list.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherJson extends Weather {

	// json keys
	private static final String CITY_NAME = "city_name";
	private static final String CITY_PROVINCE = "city_province";
	private static final String DATE_TIME = "date_time";
	private static final String DETAIL_DAY_INFO = "detail_day_info";
	private static final String DETAIL_NIGHT_INFO = "detail_night_info";
	private static final String DETAIL_NIGHT_TEMPERATURE = "detail_night_temperature";
	private static final String DETAIL_DAY_TEMPERATURE = "detail_day_temperature";
	private static final String DETAIL_NIGHT_DIRECT = "detail_night_direct";
	private static final String DETAIL_DAY_DIRECT = "detail_day_direct";
	private static final String DETAIL_NIGHT_POWER = "detail_night_power";
	private static final String DETAIL_DAY_POWER = "detail_day_power";
	private static final String MOON = "moon";
	private static final String WEEK = "week";

	private static final long serialVersionUID = -5772428181585372285L;

	/**
	 * Logs under the Weather category, so this class's debug output shares that logger's
	 * configuration.
	 */
	private static final Logger logger = Logger.getLogger(Weather.class);

	public WeatherJson() {
	}

	/**
	 * Throws DataErrorException when parse rejects the object, so an instance built from a
	 * non-null object has a city name plus day and night info.
	 */
	public WeatherJson(JSONObject jsonObj) throws DataErrorException {
		parse(jsonObj);
	}

	/**
	 * The varargs strings are not read, so every call requests the same fixed URL. Failures of the
	 * client call surface as the declared exceptions, and a body that is not a JSON array throws
	 * JSONException.
	 */
	@Override
	public List<Weather> getPredictInfo(Context context, String... strings)
			throws JSONException, NetWorkInvilableException,
			RequestDataFailException {

		NetAttribute netattr = new NetAttribute(context);
		MyHttpClient client = new MyHttpClient(netattr);
		
		String url = DataInterface.WEATHER_PREDICT_URL_AUTO;
		LogUtil.showLog("in WeatherJSon_getPredictInfo() url == " + url);

		logger.debug("in getPredictInfo() url == " + url);
		
		String jsonString = client.getResponse(url).getDataString();
		LogUtil.showLog("in getPredictInfo() jsonString == " + jsonString);
		logger.debug("in getPredictInfo() jsonString == " + jsonString);
		List<Weather> weatherList = new ArrayList<Weather>();
		
		JSONArray weatherArr = new JSONArray(jsonString);
		List<JSONObject> jsonList = Util.changeJSONArray2List(weatherArr);
		
		// One bad day does not stop the loop, so the remaining elements still reach the result.
		for (JSONObject jo : jsonList) {
			try {
				Weather w = new WeatherJson(jo);
				weatherList.add(w);
			} catch (DataErrorException e) {
				// skip entries with incomplete data
			}
		}

		// Callers must check for null, not for emptiness: zero usable entries, including an empty
		// array, returns null.
		if (weatherList.size() == 0) {
			weatherList = null;
		}

		return weatherList;
	}

	/**
	 * 解析json object 到实体
	 */
	@Override
	public void parse(Object obj) throws DataErrorException {
		// Anything other than a JSONObject is ignored without error and leaves the fields
		// unchanged.
		if (obj instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) obj;
			try {
				// An absent key is skipped, leaving its field with whatever value it already had.
				if (jsonObj.has(CITY_NAME))
					mCityName = jsonObj.getString(CITY_NAME);
				if (jsonObj.has(CITY_PROVINCE))
					mProvince = jsonObj.getString(CITY_PROVINCE);
				if (jsonObj.has(DATE_TIME))
					mDateTime = jsonObj.getString(DATE_TIME);
				if (jsonObj.has(DETAIL_DAY_INFO))
					mDayInfo = jsonObj.getString(DETAIL_DAY_INFO);
				if (jsonObj.has(DETAIL_NIGHT_INFO))
					mNightInfo = jsonObj.getString(DETAIL_NIGHT_INFO);
				if (jsonObj.has(DETAIL_NIGHT_TEMPERATURE))
					mNightTemperature = jsonObj
							.getString(DETAIL_NIGHT_TEMPERATURE);
				if (jsonObj.has(DETAIL_DAY_TEMPERATURE))
					mDayTemperature = jsonObj.getString(DETAIL_DAY_TEMPERATURE);
				if (jsonObj.has(DETAIL_NIGHT_DIRECT))
					mNightDirect = jsonObj.getString(DETAIL_NIGHT_DIRECT);
				if (jsonObj.has(DETAIL_DAY_DIRECT))
					mDayDirect = jsonObj.getString(DETAIL_DAY_DIRECT);
				if (jsonObj.has(DETAIL_NIGHT_POWER))
					mNightPower = jsonObj.getString(DETAIL_NIGHT_POWER);
				if (jsonObj.has(DETAIL_DAY_POWER))
					mDayPower = jsonObj.getString(DETAIL_DAY_POWER);
				if (jsonObj.has(MOON))
					mMoon = jsonObj.getString(MOON);
				if (jsonObj.has(WEEK))
					mWeek = jsonObj.getString(WEEK);
			} catch (JSONException e) {
				throw new DataErrorException(e);
			}

			// Validation runs after all the copies, so a rejected object still has its fields set
			// when the exception is thrown. Util.isStringAvaliable decides what counts as
			// available.
			if (!(Util.isStringAvaliable(mCityName)
					&& Util.isStringAvaliable(mDayInfo) && Util
						.isStringAvaliable(mNightInfo))) {
				throw new DataErrorException("Program data invaliable");
			}
		}
	}
}
