/*
 * Reads a single-day summary for one city code and maps it onto the same Weather fields as the
 * forecast parser. getPredictInfo fetches the city-info URL for strings[0], expects a top-level
 * weatherinfo object, and parses it through the JSONObject constructor. parse splits the condition
 * text into day and night parts, strips the degree sign from both temperatures, then orders them
 * so the higher one is stored as the day value.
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
import com.tortemex.weather.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherJsonSimple extends Weather{
	
	private static final long serialVersionUID = -619638097937577761L;
	
	private static final String CITY = "city";
	private static final String TEMP1 = "temp1";
	private static final String TEMP2 = "temp2";
	private static final String WEATHER = "weather";
	
	public WeatherJsonSimple(){};
	
	public WeatherJsonSimple(JSONObject jsonObj) throws DataErrorException{
		parse(jsonObj);
	}

	@Override
	public List<Weather> getPredictInfo(Context context, String... strings) throws JSONException,
			NetWorkInvilableException, RequestDataFailException, DataErrorException {
		NetAttribute netattr = new NetAttribute(context);
    	MyHttpClient client = new MyHttpClient(netattr);
    	// Needs at least one argument, the city code; with none, strings[0] throws
    	// ArrayIndexOutOfBoundsException.
    	String url = DataInterface.getSimpleWeatherUrl(strings[0]);
    	String jsonString = client.getResponse(url).getDataString();
    	List<Weather> weatherList = new ArrayList<Weather>();
    	
    	JSONObject info = new JSONObject(jsonString);
    	// A response without weatherinfo is reported as JSONException, and a DataErrorException
    	// from parsing propagates, so a normal return holds exactly one item.
    	if(info.has("weatherinfo")){
    		JSONObject jo = info.getJSONObject("weatherinfo");
	    	Weather w = new WeatherJsonSimple(jo);
	        weatherList.add(w);
    	}else{
    		throw new JSONException("can't find a key which named weatherinfo !");
    	}
    	if (weatherList.size() == 0){
    		weatherList = null;
    	}
		return weatherList;
	}

	@Override
	public void parse(Object obj) throws DataErrorException {
		if (obj instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) obj;
			try {
				if (jsonObj.has(CITY))
					mCityName = jsonObj.getString(CITY);
				if (jsonObj.has(WEATHER)){
					// Text like A转B splits into day A and night B; without 转, the whole text is
					// used for both.
					String weatherInfo = jsonObj.getString(WEATHER);
					/*
					 * ：三明白天到夜间多云
					 */
					mDayInfo = weatherInfo.contains("转") ? weatherInfo.split("转")[0] : weatherInfo;
					mNightInfo = weatherInfo.contains("转") ? weatherInfo.split("转")[1] : weatherInfo;
				}
					
				if (jsonObj.has(TEMP1)){
					// Everything from ℃ onward is cut, so 12℃ becomes 12; a value without ℃ is
					// kept as is.
					String temp1 = jsonObj.getString(TEMP1);
					if(temp1.contains("℃")){
						temp1 = temp1.substring(0, temp1.indexOf("℃"));
					}
					mDayTemperature = temp1;
				}
					
				if (jsonObj.has(TEMP2)){
					String temp2 = jsonObj.getString(TEMP2);
					if(temp2.contains("℃")){
						temp2 = temp2.substring(0, temp2.indexOf("℃"));
					}
					mNightTemperature = temp2;
				}
				
				//对白天和晚上气温进行排序，白天温度一定高于夜间
				
				String day = Integer.parseInt(mDayTemperature) > Integer.parseInt(mNightTemperature) ? mDayTemperature : mNightTemperature ;
				String night = Integer.parseInt(mDayTemperature) > Integer.parseInt(mNightTemperature) ? mNightTemperature : mDayTemperature ;
				// For example, temp1 5 and temp2 12 are swapped so day is 12 and night is 5, while
				// equal values keep their places. Both values must parse as integers: a missing or
				// non-numeric temperature throws NumberFormatException, which is not wrapped as
				// DataErrorException.
				mDayTemperature = day;
				mNightTemperature = night;
				
			} catch (JSONException e) {
				throw new DataErrorException(e);
			}

			// Only the condition texts are required here; unlike the forecast parser, the city
			// name is not checked.
			if (!(Util.isStringAvaliable(mDayInfo) && Util
						.isStringAvaliable(mNightInfo))) {
				throw new DataErrorException("Program data invaliable");
			}
		}
	}
	
}
