/*
 * Fetches and models live observations. getLiveWInfo requests the live URL built by DataInterface,
 * parses the answer with fastjson into a new WLive, and requires only the "l" map. The getters
 * read single keys of that map from the returned instance, and give null for any key the server
 * left out.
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
import java.util.Map;

/**
 * 实况天气
 */
public class WLive implements Serializable {

	private static final long serialVersionUID = -6449187304717592233L;

	// JSON 字段 "l": l1 温度, l2 湿度, l3 风力代码, l4 风向代码, l5 天气代码, l7 发布时间
	private Map<String, String> l;

	public void setL(Map<String, String> l) {
		this.l = l;
	}

	/**
	 * Requests the "observe" data for the city. An answer without "l" fails like a failed request.
	 */
	public WLive getLiveWInfo(Context context, String cityCode, String datetime)
			throws RequestDataFailException, NetWorkInvilableException {
		MyHttpClient client = new MyHttpClient(new NetAttribute(context));
		String url = DataInterface.getWeatherData(cityCode, datetime, DataInterface.OPENWEATHER_LIVE);
		// Failures from getResponse, including having no network, pass through unwrapped. Only the
		// parsing and validation below are wrapped.
		String jsonString = client.getResponse(url).getDataString();
		LogUtil.showLog("weather(live) string == " + jsonString);
		try {
			WLive wlive = JSON.parseObject(jsonString, WLive.class);
			if (wlive == null || wlive.l == null) {
				// Caught by the catch below and rewrapped as RequestDataFailException, as is any
				// fastjson error.
				throw new DataErrorException("no live data: " + jsonString);
			}
			return wlive;
		} catch (Exception e) {
			throw new RequestDataFailException(e);
		}
	}

	/**
	 * Values are raw server strings: keys l1 to l5 map to these five getters without conversion.
	 */
	public String getTemperature() {
		return l.get("l1");
	}
	public String getShidu() {
		return l.get("l2");
	}
	public String getWindPCode() {
		return l.get("l3");
	}
	public String getWindDCode() {
		return l.get("l4");
	}
	public String getWeatherState() {
		return l.get("l5");
	}
}
