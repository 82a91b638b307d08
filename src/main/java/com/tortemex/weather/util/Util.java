/*
 * Static helpers with no shared state: date formatting, weekday lookup, JSON array to list, title
 * trimming, reading an asset as text, checks for running services and phone calls, MD5 hex
 * digests, bitmap and drawable conversion, and a test for displayable strings. PhoneConfig uses
 * md5s to hash the Wi-Fi MAC.
 */
package com.tortemex.weather.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 杂类封装
 */
public class Util {
    /**
     * 时间转换类 yyyy-MM-dd HH:mm格式
     * 
     * @param date 为null时取当前时间
     * @return 日期字符串
     */
    public static String transformTime2longStr(Date date) {
        if (date == null) {
            date = new Date();
        }
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat dteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dteFormat.format(date);
    }

    /**
     * @param date
     *            数据类型
     * @return string 日期
     */
    public static String transformTime2shortStr(Date date) {
        if (date == null) {
            date = new Date();
        }
        SimpleDateFormat dteFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dteFormat.format(date);
    }

    public static String getWeekDay(String ymd) {
        String weekDay = "";
        try {
            // Expects year, month and day separated by hyphens. The deprecated Date constructor
            // takes the year minus 1900 and a zero-based month, so parts y, m, d become (y - 1900,
            // m - 1, d). Any parse or index error leaves the empty string, and the weekday name is
            // produced in the Chinese locale.
            String[] arr = ymd.split("-");
            Date date = new Date(Integer.parseInt(arr[0]) - 1900, Integer
                    .parseInt(arr[1]) - 1, Integer.parseInt(arr[2]));
            weekDay = new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
        } catch (Exception e) {}
        return weekDay;
    }

    public static List<JSONObject> changeJSONArray2List(JSONArray array)
            throws JSONException {
        // The list keeps array order; JSONException is thrown if any element is not an object.
        int len = array.length();
        List<JSONObject> arraylist = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            arraylist.add(array.getJSONObject(i));
        }
        return arraylist;
    }

    /**
     * 得到标题中关键数据
     * 
     * @param title
     * @return
     */
    public static String transformTitle(String title) {
        try {
            // Keeps the text after the first hyphen, trimmed, so "abc - def" gives "def". With no
            // hyphen, indexOf gives -1, so the start is 0 and the whole title comes back trimmed.
            // A null title is logged and returned unchanged.
            title = title.substring(title.indexOf("-") + 1).trim();
        } catch (Exception e) {
            LogUtil.showLog("title exception", e);
        }
        return title;
    }

    
    /**
     * pack assert file資料轉為string
     * @param ctxt
     * @param fileName
     * @return String
     * @throws IOException
     */
    public static String getStringFromAssert(Context ctxt,String fileName) throws IOException{
        InputStream is =null;
        try{
            is= ctxt.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled with a single read, then decoded
            // with the platform default charset; the finally block closes the stream even when
            // reading throws.
            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);
            return new String(buffer);
        }finally{
            if(is!=null)is.close();
        }
        }
    
    /**
     * 判断service是否run 
     * @param context 
     * @param serviceFullName 服务的完整类名
     * @return
     */
    public static boolean isServiceRun(Context context,String serviceFullName) { 
        // 取得ActivityManager
        ActivityManager am = (ActivityManager) context.getSystemService("activity");  
        // 设置最多返回多少个服务
        int maxNum = 30; 
        // 得到系统正在运转的service 
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(maxNum);
        // Only the first 30 running services are examined, matched by exact class name.
        for (ActivityManager.RunningServiceInfo info : list) {  
                if (info.service.getClassName().equals(serviceFullName)) { 
                        return true; 
                       }
            } 
        return false;
    }
    
    /***
     * 判断是否正在通话
     * @param context
     * @return
     */
    public static boolean isTelephoneCall(Context context){
        // Returns true when the call state is ringing or off-hook, and false when idle.
        TelephonyManager tm = (TelephonyManager) context
                 .getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone also counts as a call.
        if(tm.getCallState()==TelephonyManager.CALL_STATE_RINGING
                ||tm.getCallState()==TelephonyManager.CALL_STATE_OFFHOOK){
            return true;
        }
        return false;
    }
    
    /**
     * Hashes plainText's bytes in the platform default charset and writes each of the 16 digest
     * bytes as two lowercase hex digits, giving 32 characters; returns the empty string if MD5 is
     * unavailable.
     */
    public static String md5s(String plainText) {
        String md5 ="";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so -1 becomes 255 and prints "ff"; values below 16 get a
                // leading zero, so 10 prints "0a".
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }
    
    /**
     * 
     * 将bitmap转换成drawable
     * 
     * @param res res
     * @param bitmap bmp
     * @return Drawable
     */
    public static Drawable changeBitmap2Drawable(Resources res, Bitmap bitmap) {
        // A null bitmap is rejected up front with NullPointerException.
        if (bitmap == null) {
            throw new NullPointerException();
        }
        return new BitmapDrawable(res, bitmap);
    }
    
    /**
     * 将drawable转换成bitmap
     * 
     * @param drawable d
     * @return bitmap
     */
    public static Bitmap changeDrawable2Bitmap(Drawable drawable) {
        // Any drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }
    
    /**
     * 校验字段是否有有效数据要显示
     * 
     * @param data ss
     * @return boolean
     */
    public static boolean isStringAvaliable(String data) {
        // False for null, for "null" in any letter case (JSONObject.NULL prints as "null"), for
        // empty text and for whitespace-only text. The null-text check runs before trimming, so "
        // null " counts as available.
        boolean hasData = data != null;
        boolean isNotNullText = hasData
                && !data.toLowerCase().equals(JSONObject.NULL
                .toString());
        boolean hasContext = isNotNullText && (data.length() > 0)
                && !(data.trim().equals(""));
        return hasContext;
    }

}
