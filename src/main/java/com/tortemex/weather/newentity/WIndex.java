/*
 * Fetches weather index data for the given weatherID and nmc and maps it onto this bean. A network
 * client is built from the context, and DataInterface supplies the URL with the type "index".
 * fastjson then parses the response text into a new WIndex, whose list i holds the Index entries.
 */
package com.tortemex.weather.newentity;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tortemex.weather.datainterface.DataInterface;
import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.http.MyHttpClient;
import com.tortemex.weather.net.NetAttribute;
import com.tortemex.weather.util.LogUtil;

import java.io.Serializable;
import java.util.List;

public class WIndex implements Serializable {
	
	private static final long serialVersionUID = 3955332170263059093L;
	
	// JSON 字段名为 "i"
	private List<Index> i;
	
	public List<Index> getI() {
		return i;
	}
	public void setI(List<Index> i) {
		this.i = i;
	}

	/**
	 * Returns a fresh WIndex rather than filling this one; request or network failures from the
	 * client propagate as the declared exceptions.
	 */
	public WIndex getWIndexData(Context context,String weatherID,String nmc)throws RequestDataFailException, NetWorkInvilableException
	{
		NetAttribute netAttr=new NetAttribute(context);
		MyHttpClient client=new MyHttpClient(netAttr);
		String url=DataInterface.getWeatherData(weatherID, nmc,"index");
		LogUtil.showLog("in WeatherJSon_getWindex url == "+url);
		String jsonString=client.getResponse(url).getDataString();
		LogUtil.showLog("weather(Index) string == "+jsonString);
		return JSON.parseObject(jsonString, WIndex.class);
		
	}
}
