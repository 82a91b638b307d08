/*
 * Fetches and models the four-day forecast. getWForecastData builds the URL through DataInterface,
 * fetches it with MyHttpClient and parses the JSON with fastjson into a new WForecast. It rejects
 * the result unless the city map, the publish time and the day list are all present. The getters
 * read those parsed parts, so they belong to the returned instance, not to the one the method was
 * called on.
 */
package com.tortemex.weather.newentity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tortemex.weather.datainterface.DataInterface;
import com.tortemex.weather.exception.DataErrorException;
import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.http.MyHttpClient;
import com.tortemex.weather.net.NetAttribute;
import com.tortemex.weather.util.LogUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 四天预报
 */
public class WForecast implements Serializable {

	private static final long serialVersionUID = 2870734431646187612L;

	// JSON 字段 "c": c1 城市代码, c3 城市名称; "f": f0 发布时间 yyyyMMddHHmm, f1 逐日预报
	private Map<String, String> c;
	private Forecast f;

	/**
	 * Static so that fastjson can create it without an enclosing WForecast. f0 and f1 are filled
	 * through its setters.
	 */
	public static class Forecast implements Serializable {
		private static final long serialVersionUID = -4167263711203853310L;
		private String f0;
		private List<DayForecast> f1;

		public void setF0(String f0) {
			this.f0 = f0;
		}
		public void setF1(List<DayForecast> f1) {
			this.f1 = f1;
		}
	}

	public void setC(Map<String, String> c) {
		this.c = c;
	}
	public void setF(Forecast f) {
		this.f = f;
	}

	/**
	 * Requests the "forecast4d" data for the city. An answer without city, publish time or days
	 * fails like a failed request.
	 */
	public WForecast getWForecastData(Context context, String cityCode, String datetime)
			throws RequestDataFailException, NetWorkInvilableException {
		MyHttpClient client = new MyHttpClient(new NetAttribute(context));
		String url = DataInterface.getWeatherData(cityCode, datetime, DataInterface.OPENWEATHER_FORCAST);
		// Network and request failures from getResponse leave here unwrapped, outside the try
		// below.
		String jsonString = client.getResponse(url).getDataString();
		LogUtil.showLog("weather(forecast) string == " + jsonString);
		try {
			WForecast forecast = JSON.parseObject(jsonString, WForecast.class);
			if (forecast == null || forecast.c == null || forecast.f == null
					|| forecast.f.f0 == null || forecast.f.f1 == null) {
				// Thrown inside the try, so the catch below rewraps it, along with any fastjson
				// error, as RequestDataFailException.
				throw new DataErrorException("no forecast data: " + jsonString);
			}
			return forecast;
		} catch (Exception e) {
			throw new RequestDataFailException(e);
		}
	}

	public String getCityCode() {
		return c.get("c1");
	}
	public String getCityName() {
		return c.get("c3");
	}
	public String getPublishTime() {
		return f.f0;
	}
	/**
	 * @return the publish date, yyyyMMdd
	 */
	public String getPublishDate() {
		// Takes the yyyyMMdd prefix: "201407151800" gives "20140715". The length is not validated,
		// so an f0 shorter than 8 characters throws here.
		return f.f0.substring(0, 8);
	}
	public List<DayForecast> getFList() {
		return f.f1;
	}
}
