/*
 * Downloads weather warning signals as XML and turns each signal element into its own WeatherWarn.
 * getPredictInfo requests a fixed URL from DataInterface with a 5-second read timeout and passes
 * the response stream to parse. parse takes the type, level, city and province from each signal
 * start tag and adds the entry to mList at the matching end tag. An empty result is returned as
 * null.
 */
package com.tortemex.weather.entity;

import android.content.Context;
import android.util.Xml;

import com.tortemex.weather.base.Weather;
import com.tortemex.weather.datainterface.DataInterface;
import com.tortemex.weather.exception.DataErrorException;
import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.http.MyHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherWarn extends Weather implements Serializable {

	/**
	 * Names of the signal element and of the attributes read from it.
	 */
	private static final String NOD_SIGNAL = "signal";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_LEVEL = "level";
	private static final String ATTR_CITY = "city";
	private static final String ATTR_PROVINCE = "province";

	private static final long serialVersionUID = 6773423668533079899L;
	/**
	 * A new list is made on each parse of a stream and is filled only with the WeatherWarn entries
	 * created there.
	 */
	private List<Weather> mList;

	@Override
	public List<Weather> getPredictInfo(Context con, String... code)
			throws RequestDataFailException, NetWorkInvilableException,
			DataErrorException, IOException {

		// The code arguments are not read, so every call requests the same URL.
		URL url = new URL(DataInterface.getWeatherWarningUrl());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inputData = MyHttpClient.getInputStream(conn);
		// parse closes the stream.
		parse(inputData);
		// No signals gives null instead of an empty list.
		if (mList != null && mList.size() != 0) {
			return mList;
		} else
			return null;

	}

	@Override
	protected void parse(Object src) throws DataErrorException {

		if (src instanceof InputStream) {
			WeatherWarn mWeatherWarn = null;
			InputStream is = null;
			XmlPullParser xmlPullParser = Xml.newPullParser();
			mList = new ArrayList<Weather>();
			is = (InputStream) src;

			try {
				xmlPullParser.setInput(is, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagName = "";
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tagName = xmlPullParser.getName();
						// All values come from the start tag's attributes; an absent attribute
						// gives null from getAttributeValue, and nested elements are ignored.
						if (NOD_SIGNAL.equals(tagName)) {
							mWeatherWarn = new WeatherWarn();
							mWeatherWarn.mWarnType = xmlPullParser
									.getAttributeValue(null, ATTR_TYPE);
							mWeatherWarn.mWarnLevel = xmlPullParser
									.getAttributeValue(null, ATTR_LEVEL);
							mWeatherWarn.mWarnCity = xmlPullParser
									.getAttributeValue(null, ATTR_CITY);
							mWeatherWarn.mWarnProvince = xmlPullParser
									.getAttributeValue(null, ATTR_PROVINCE);
						}
						break;
					case XmlPullParser.END_TAG:
						// A self-closing <signal/> still produces an END_TAG event, so it is added
						// like any other signal.
						if (NOD_SIGNAL.equals(xmlPullParser.getName())
								&& mWeatherWarn != null) {
							mList.add(mWeatherWarn);
						}
						break;
					default:
						break;
					}
					eventType = xmlPullParser.next();
				}

			} catch (XmlPullParserException e) {
				// XML and read errors both become DataErrorException for the caller.
				throw new DataErrorException(e);

			} catch (IOException e) {
				throw new DataErrorException(e);
			} finally {
				// A failure to close is printed rather than thrown, so a successful parse still
				// returns.
				if (is != null) {

					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
