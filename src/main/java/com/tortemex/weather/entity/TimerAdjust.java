/*
 * Measures how far the device clock is from a server clock. It fetches a JSON document from the
 * time-sync URL and compares its systemTime value with System.currentTimeMillis().
 */
package com.tortemex.weather.entity;

import android.content.Context;

import com.tortemex.weather.datainterface.DataInterface;
import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.http.MyHttpClient;
import com.tortemex.weather.net.NetAttribute;
import com.tortemex.weather.util.LogUtil;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerAdjust implements Serializable{
	private static final long serialVersionUID = -3972157242096801510L;
	
	private final String TAG = "TimerAdjust";
	
	/**
	 * Returns server time minus device time in milliseconds, so a positive result means the device
	 * is behind. For example, systemTime 1000500 against a local 1000000 gives 500. A response
	 * without systemTime yields 0. A non-numeric value throws NumberFormatException, and a body
	 * that is not a JSON object throws JSONException.
	 */
	public long getTimeDeta(Context context) throws RequestDataFailException, NetWorkInvilableException, JSONException{
		String url = DataInterface.getTimeSyncUrl();
		long deta = 0;
        NetAttribute netattr = new NetAttribute(context);
        MyHttpClient client = new MyHttpClient(netattr);
        LogUtil.showLog(TAG, "in getPredictInfo() url = " + url);
        String jsonString = client.getResponse(url).getDataString();
        JSONObject jsonObj = new JSONObject(jsonString);
        if (jsonObj.has("systemTime")){
        	long standTime = Long.parseLong(jsonObj.getString("systemTime"));
        	LogUtil.showLog(TAG, "in getPredictInfo() systemtime is " + standTime + " and json string value is " + jsonObj.getString("systemTime"));
        	// The local time is read only after the response arrives, so the delta is lower by
        	// however long the reply took after the server stamped it.
        	long systemTime = System.currentTimeMillis();
        	LogUtil.showLog(TAG, "server time is " + new Date(standTime).toLocaleString());
        	LogUtil.showLog(TAG, "system time is " + new Date(systemTime).toLocaleString() + " long value is " + systemTime);
        	deta = standTime - systemTime;
        }
        LogUtil.showLog(TAG, "time delay is " + deta);
		return deta;
	}
}
