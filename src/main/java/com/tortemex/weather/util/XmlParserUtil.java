/*
 * Looks up one attribute of an item element in one of four bundled XML resources, picked by the
 * type constant, by matching the item's first attribute against a code. The parser is walked event
 * by event. For each item tag the position of the requested attribute is found by name, and the
 * first item whose first attribute equals code supplies the result. An unmatched code gives the
 * empty string, and parse or I/O errors are printed and also give the empty string.
 */
package com.tortemex.weather.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.tortemex.weather.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析類
 * 用来 根据 各个指标和 code 之间 的映射关系文件  自己判断 和生成 指标描述
 */
public class XmlParserUtil {
    private static final String TAG = "xmlparserutils";
    public static final String TYPE_WEATHER_STATE = "weather_state";
    public static final String TYPE_WIND_D = "wind_d";
    public static final String TYPE_WIND_P = "wind_p";
    public static final String TYPE_W_LIFE_INDEX = "weather_life_index";
    
    /**
     * 根据code 在xml中 来找 对应 的属性值
     * @param context
     * @param type 指标类型
     * @param code 实测数据
     * @param targetAttr 属性值指代 <item 此处的属性
     * @return 属性值
     */
    public static String getAttributeValueFromXML(Context context,
            String type, String code, String targetAttr) {
        LogUtil.showLog("in getAttributeValueFromXML type = " + type
                + " code = " + code
                + " targetAttr  is " + targetAttr);
        String finalValue = "";
        try {
            XmlResourceParser xrp = null;
            int xmlResId = -1;
            // type must equal one of the four constants; any other value leaves the id at -1.
            if (type.equals(TYPE_W_LIFE_INDEX)) {
                xmlResId = R.xml.weather_life;
            } else if (type.equals(TYPE_WIND_D)) {
                xmlResId = R.xml.wind_d;
            } else if (type.equals(TYPE_WIND_P)) {
                xmlResId = R.xml.wind_p;
            } else if (type.equals(TYPE_WEATHER_STATE)) {
                xmlResId = R.xml.weather_state;
            }
            xrp = context.getResources().getXml(xmlResId);
            int eventType = xrp.getEventType();
            String strName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        strName = xrp.getName();
                        // count and index are reset on every start tag, so the attribute search
                        // below runs again for each item.
                        int count = 0;
                        int index = 0;
                        if (strName.equals("item")) {
                            if (count == 0) {
                                count = xrp.getAttributeCount();
                            }
                            if (index == 0) {
                                for (int i = 0; i < count; i++) {
                                    String attrname = xrp.getAttributeName(i);
                                    // Names are matched ignoring case. If no attribute matches
                                    // targetAttr, index stays 0 and the value returned is the code
                                    // attribute itself.
                                    if (attrname.equalsIgnoreCase(targetAttr)) {
                                        index = i;
                                        break;
                                    }
                                }
                            }
                            // 第0个属性为 code
                            if (xrp.getAttributeValue(0).equals(code)) {
                                finalValue = xrp.getAttributeValue(index);
                                xrp.close();
                                return finalValue;
                            }
                        }
                    }
                    // The START_TAG block has no break, so control falls into this case and leaves
                    // the switch here.
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xrp.next();
            }
            xrp.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return finalValue;
    }

}
