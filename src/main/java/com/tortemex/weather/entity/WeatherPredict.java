/*
 * Downloads a multi-day forecast as XML and turns each detail element into its own WeatherPredict
 * instance. getPredictInfo builds the URL from the first code and opens an HTTP GET with a
 * 5-second read timeout. It takes the response stream from MyHttpClient and hands it to parse,
 * which fills mList on the object it is called on. The pull parser keeps three values between
 * events: the city name from predict_data, the entry being built, and a day/night flag. The flag
 * sends each weather and wind element's attributes to the day or night fields. An entry joins the
 * list only when its detail end tag is reached.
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

public class WeatherPredict extends Weather implements Serializable {

	/**
	 * Element names (NOD_ prefix) and attribute names (ATTR_ prefix) of the forecast XML, compared
	 * exactly against the parser's current tag.
	 */
	private static final String NOD_PREDICT_DATA = "predict_data";
	private static final String ATTR_CITY_NAME = "city_name";
	private static final String ATTR_CITY_CODE = "city_code";
	private static final String NOD_DETAIL = "detail";
	private static final String ATTR_DATE = "date";
	private static final String ATTR_DATE_TIME = "date_time";
	private static final String NOD_DAY = "day";
	private static final String NOD_NIGHT = "night";
	private static final String NOD_WEATHER = "weather";
	private static final String ATTR_INFO = "info";
	private static final String ATTR_TEMPERATURE = "temperature";
	private static final String NOD_WIND = "wind";
	private static final String ATTR_DIRECT = "direct";
	private static final String ATTR_POWER = "power";
	private static final String ATTR_PT = "pt";
	private static final long serialVersionUID = 7913736867600470746L;

	/**
	 * Replaced with a new list at the start of every parse of a stream, so a second call drops the
	 * entries from the first.
	 */
	private List<Weather> mList;

	/**
	 * 获取天气预报
	 * 
	 * @param code
	 *            城市的code
	 * @return 预报列表，没有数据时返回null
	 * 
	 */
	@Override
	public List<Weather> getPredictInfo(Context con, String... code)
			throws RequestDataFailException, NetWorkInvilableException,
			DataErrorException, IOException {
		// Only code[0] is read, so at least one code must be passed or the array access throws
		// ArrayIndexOutOfBoundsException.
		URL url = new URL(DataInterface.getPredictWeatherUrl(code[0]));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 5000 ms limits each read; no connect timeout is set here.
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inputData = MyHttpClient.getInputStream(conn);
		// parse closes the stream in its finally block, so it is not closed again here.
		parse(inputData);
		// An empty list is reported as null, so callers test only for null.
		if (mList != null && mList.size() != 0) {
			return mList;
		} else
			return null;
	}

	@Override
	protected void parse(Object src) throws DataErrorException {

		// Any other source type is ignored and mList keeps its previous contents.
		if (src instanceof InputStream) {
			WeatherPredict mWeatherPredict = null;
			InputStream is = null;
			XmlPullParser xmlPullParser = Xml.newPullParser();
			mList = new ArrayList<Weather>();// 创建集合对象
			is = (InputStream) src;
			// Read from the predict_data start tag and copied into every later detail entry; it
			// stays "" if no predict_data tag comes first.
			String cityName = "";
			// Set by day and night start tags and read by later weather and wind tags; it starts
			// false, so values read before any day tag go to the night fields.
			boolean isDay = false;

			try {
				xmlPullParser.setInput(is, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagName = "";
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tagName = xmlPullParser.getName();
						if (NOD_PREDICT_DATA.equals(tagName)) {
							cityName = xmlPullParser
									.getAttributeValue(null, ATTR_CITY_NAME);
						}
						// Starts a fresh entry; the previous one was already added at its own end
						// tag.
						if (NOD_DETAIL.equals(tagName)) {
							mWeatherPredict = new WeatherPredict();
							mWeatherPredict.mCityName = cityName;
							mWeatherPredict.mDateTime = xmlPullParser
									.getAttributeValue(null, ATTR_DATE);
						}

						// Tags that come before the first detail element are skipped because there
						// is no entry to fill yet.
						if (mWeatherPredict != null) {
							if (NOD_DAY.equals(tagName)) {
								isDay = true;
							}
							if (NOD_NIGHT.equals(tagName)) {
								isDay = false;
							}
							if (NOD_WEATHER.equals(tagName)) {
								if (isDay) {
									mWeatherPredict.mDayInfo = xmlPullParser
											.getAttributeValue(null, ATTR_INFO);
									String temper = xmlPullParser
											.getAttributeValue(null,
													ATTR_TEMPERATURE);
									// Example: "34.5" has indexOf(".") == 2, so substring(0, 2)
									// gives "34"; "-3.5" gives "-3". A value without a dot is kept
									// as it is.
									if(temper.contains(".")){ // 温度带小数点时（比如34.5度）只保留整数部分
										temper = temper.substring(0, temper.indexOf("."));
									}
									mWeatherPredict.mDayTemperature = temper;
								} else {
									mWeatherPredict.mNightInfo = xmlPullParser
											.getAttributeValue(null, ATTR_INFO);
									String temper = xmlPullParser
											.getAttributeValue(null,
													ATTR_TEMPERATURE);
									if(temper.contains(".")){ // 温度带小数点时（比如34.5度）只保留整数部分
										temper = temper.substring(0, temper.indexOf("."));
									}
									mWeatherPredict.mNightTemperature = temper;
								}
							}
							// Wind direction and power go to the day or night fields according to
							// the last day/night tag seen.
							if (NOD_WIND.equals(tagName)) {
								if (isDay) {
									mWeatherPredict.mDayDirect = xmlPullParser
											.getAttributeValue(null, ATTR_DIRECT);
									mWeatherPredict.mDayPower = xmlPullParser
											.getAttributeValue(null, ATTR_POWER);
								} else {
									mWeatherPredict.mNightDirect = xmlPullParser
											.getAttributeValue(null, ATTR_DIRECT);
									mWeatherPredict.mNightPower = xmlPullParser
											.getAttributeValue(null, ATTR_POWER);
								}
							}
						}
						break;
					// Adding at the end tag means the entry already holds all day and night values
					// read inside that detail element.
					case XmlPullParser.END_TAG:
						if (NOD_DETAIL.equals(xmlPullParser.getName())
								&& mWeatherPredict != null) {
							mList.add(mWeatherPredict);
						}
						break;
					default:
						break;
					}
					eventType = xmlPullParser.next();
				}

			} catch (XmlPullParserException e) {
				// The entries added before the failure stay in mList, but the exception leaves
				// getPredictInfo before anything is returned.
				throw new DataErrorException(e);

			} catch (IOException e) {
				throw new DataErrorException(e);
			} finally {
				// A failure to close is only printed, so it neither replaces an exception already
				// thrown nor fails a successful parse.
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
