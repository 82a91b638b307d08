/*
 * Downloads life-index data as XML for a city code and builds one Weatherlife per life_data
 * element. getPredictInfo opens an HTTP GET with a 5-second read timeout, passes the stream to
 * parse, then disconnects. parse fills a working object from the clothing, clean_auto, sports and
 * ultraviolet tags. Each tag's first attribute is read by position. Unlike the forecast and
 * warning classes, the list is returned as it is, even when empty.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 *生活指数，　包括穿衣指数，洗车指数，运动指数，紫外线指数
 */
public class Weatherlife extends Weather {
	private static final long serialVersionUID = -6164661384171104546L;
	/**
	 * 解析xml失败
	 */
	public static final int XMLPARSEERROR = 0;
	/**
	 * 连接网络失败
	 */
	public static final int NETERROR = 2;
	/**
	 * 解析xml成功
	 */
	public static final int SUCCESS = 3;

	/**
	 * Element names matched by parse; values are read by attribute index, not through ATTR_VALUE.
	 */
	public static final String NOD_LIFE_DATA = "life_data";
	public static final String ATTR_VALUE = "value";
	public static final String NOD_CLOTHING = "clothing";
	public static final String NOD_CLEAN_AUTO = "clean_auto";
	public static final String NOD_SPORTS = "sports";
	public static final String NOD_ULTRAVIOLET = "ultraviolet";
	
	private static final Logger logger = Logger.getLogger(Weatherlife.class);

	/**
	 * Rebuilt on each parse and returned directly by getPredictInfo.
	 */
	private List<Weather> mList;
	/**
	 * getPredictInfo()
	 * 
	 * @param code
	 *            城市的code
	 * @return
	 * @throws ProtocolException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	 * 
	 */
	@Override
	public List<Weather> getPredictInfo(Context con,String... code)
			throws RequestDataFailException, NetWorkInvilableException,
			DataErrorException, MalformedURLException, IOException, ProtocolException {

		// Only code[0] is used; at least one code must be given.
		URL url = new URL(DataInterface.getLifeWeatherUrl(code[0]));
		logger.debug("in getPredictInfo() url = "+url);
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
		InputStream inputData = MyHttpClient.getInputStream(conn);

		// parse closes the stream before the connection is disconnected.
		parse(inputData);

		if(conn!=null){
			conn.disconnect();
		}
		
		// May be an empty list; this method does not turn empty into null.
		return mList;
	}

	@Override
	protected void parse(Object src) throws DataErrorException{
		if (src instanceof InputStream) {
			InputStream inputData=null;
			try {
				inputData = (InputStream) src;
				XmlPullParser xmlPullParser = Xml.newPullParser();
				xmlPullParser.setInput(inputData, "UTF-8");
				int eventType = xmlPullParser.getEventType();
				Weatherlife mWeatherlife = null;
				mList = new ArrayList<Weather>();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// getEventType reports START_DOCUMENT first, so one object exists before
						// any tag is read. Each life_data end tag adds it and starts a new one for
						// the next element.
						mWeatherlife = new Weatherlife();
						break;
					case XmlPullParser.START_TAG:
						String tagName = xmlPullParser.getName();
						// Values go into the current working object; a repeated tag inside one
						// life_data overwrites the earlier value.
						if (NOD_CLOTHING.equals(tagName)) {
							// The first attribute is read whatever its name, so the value must
							// come first in each of these elements.
							mWeatherlife.mCothing = xmlPullParser
									.getAttributeValue(0);
						}
						if (NOD_CLEAN_AUTO.equals(tagName)) {
							mWeatherlife.mCleanAuto = xmlPullParser
									.getAttributeValue(0);
						}
						if (NOD_SPORTS.equals(tagName)) {
							mWeatherlife.mSports = xmlPullParser
									.getAttributeValue(0);
						}
						if (NOD_ULTRAVIOLET.equals(tagName)) {
							mWeatherlife.mUltraviolet = xmlPullParser
									.getAttributeValue(0);
						}

						break;
					case XmlPullParser.END_TAG:
						// After an entry is added a fresh object takes its place, so tags that
						// follow the last life_data end tag fill an object that never reaches the
						// list.
						if (NOD_LIFE_DATA.equals(xmlPullParser.getName())) {
							mList.add(mWeatherlife);
							mWeatherlife = new Weatherlife();
						}
						break;

					default:
						break;
					}
					eventType = xmlPullParser.next();
				}
			} catch (IOException e) {
				throw new DataErrorException(e);
			} catch (XmlPullParserException e) {
				throw new DataErrorException(e);
			}finally{
				if (inputData !=null) {
					try {
						inputData.close();
					} catch (IOException e) {
						// Here a failure to close is thrown as DataErrorException, whereas the
						// forecast and warning parsers only print it.
						throw new DataErrorException(e);
					}
				}
			}
		}
	}
}
