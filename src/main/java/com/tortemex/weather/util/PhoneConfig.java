/*
 * Collects device and app identity values, keeps them in static fields, and formats them into a
 * query string for requests. phoneConfigInit must run first: it fills mos, softversion, loginTime,
 * userkey and ua, which the getters and getPhoneConfigCombineString then read. Screen density and
 * size are stored separately by initScreenParams and used by changeDpiToPx. Other helpers query
 * system services for running services and the Wi-Fi MAC. getMyUserkey keeps a generated key in
 * shared preferences so that later launches reuse it.
 */
package com.tortemex.weather.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneConfig {
    private static String mos;
    private static String ua;
    private static String softversion;
    /**
     * Sent as the logintime parameter, and also used as the prefix of a newly generated user key.
     */
    private static long loginTime;
    private static final String softid = "IFENGWEATHERTV";
    private static String publishid = "10012";
    private static final String USER_AGENT = "IFENGWEATHER_Platform_Android";
    /**
     * Loaded or created by getMyUserkey during phoneConfigInit; it stays null until then.
     */
    private static String userkey;
    
    /**
     * Density, width and height stay zero until initScreenParams runs, so changeDpiToPx returns 0
     * before that.
     */
    private static float DENSITY;

    private static float screenWidth;

    private static float screenHeight;
    
    /**
     * Every field read by the getters is set here. Calling it again returns the already stored
     * user key rather than creating a new one.
     */
    public static void phoneConfigInit(Context ctx,long loginTime){
        mos = "android_" + Build.VERSION.SDK_INT;
        softversion = softwareVersionInit(ctx);
        PhoneConfig.loginTime = loginTime;
        userkey = getMyUserkey(ctx,loginTime);
        ua = uAinit();
    } 
    
    public static String getMos() {
        return mos;
    }
    
    public static String getUa() {
        return ua;
    }

    public static String getSoftversion() {
        return softversion;
    }
    
    public static String getPublishid() {
        return publishid;
    }
    
    public static String getSoftid() {
        return softid;
    }

    /**
     * Reads this app's versionName from the package manager; if the package lookup fails, the
     * empty string is returned.
     */
    private static String softwareVersionInit(Context ctx) {
        String version = ""; 
        try {
            PackageInfo pi = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    @SuppressWarnings("unused")
    private static String imeiInit(Context ctx) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }
    
    /**
     * Model and release are joined by an underscore and URL-encoded so that spaces and symbols are
     * safe in a query, e.g. model "My TV" with release "4.4" gives "My+TV_4.4". Any encoding
     * failure falls back to the fixed platform string.
     */
    private static String uAinit(){
        String ua;
        try {
            ua = URLEncoder.encode(Build.MODEL + "_" + Build.VERSION.RELEASE, "utf-8");
        } catch (Exception e) {
            ua =USER_AGENT;
        }
        return ua;
    }
    
    /**
     * Values are appended as they are, and only ua is encoded; net comes from the caller. Before
     * phoneConfigInit has run, the unset fields appear as the text null.
     */
    public static String getPhoneConfigCombineString(String net) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("mos=").append(mos)
            .append("&softid=").append(softid)
            .append("&softversion=").append(softversion)
            .append("&publishid=").append(publishid)
            .append("&userkey=").append(userkey)
            .append("&ua=").append(ua)
            .append("&net=").append(net)
            .append("&datatype=ifengweather")
            .append("&city=Mars")
            .append("&logintime=").append(loginTime);
        return buffer.toString();
    }
    
    public static void initScreenParams(float density, int width, int height) {
        PhoneConfig.DENSITY = density;
        PhoneConfig.screenWidth = width;
        PhoneConfig.screenHeight = height;
    }
    
    /**
     * Returns a new array ordered density, width, height, so changing it does not touch the stored
     * values.
     */
    public static float[] getScreenParams() {
        return new float[] { PhoneConfig.DENSITY, PhoneConfig.screenWidth,
                PhoneConfig.screenHeight };
    }

    /**
     * Scales by density and rounds with rint, which rounds halves to even: with density 1.5, 10
     * gives 15 and 3 gives 4.5, which becomes 4.
     */
    public static int changeDpiToPx(int dip) {
        float px = dip * PhoneConfig.DENSITY;
        return (int) Math.rint(px);
    }

    public static float getDensity() {
        return PhoneConfig.DENSITY;
    }
    
    /**
     * Asks for up to Integer.MAX_VALUE entries so that no running service is skipped, then
     * compares each class name exactly with className; an empty list gives false.
     */
    public static boolean isServiceExisted(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = 
                activityManager.getRunningServices(
                        Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
    /**
     * The MAC is accepted only as six hex pairs joined by colons, in either case, and is then
     * returned as its MD5 hex from Util.md5s. A malformed address yields null. A null address also
     * yields null, through the exception caught below.
     */
    public static String getWifiMac(Context context) {
        String wifiMac = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String m_szWLANMAC = wifiInfo.getMacAddress();
        
        //如果wifimac获取不对时，返回null
        try {
            String macPatten = "^([0-9a-f]{2}:){5}[0-9a-f]{2}$";
            Pattern pattern = Pattern.compile(macPatten, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(m_szWLANMAC);
            if (matcher.matches()) {
                wifiMac = Util.md5s(m_szWLANMAC);
            }
        } catch (Exception e) {
            wifiMac = null;
        }        
        return wifiMac;
    }
    
    /**
     * Creates the key only once. On the first call it is loginTime followed by a random number
     * from 0 to 9999, e.g. loginTime 1234 and draw 56 give "123456", and it is saved with commit
     * so it is written before returning. Later calls return the stored value and ignore loginTime.
     */
    public static String getMyUserkey(Context context,long loginTime) {
        SharedPreferences pref = 
                context.getSharedPreferences(softid + "userKey",  
                        Context.MODE_PRIVATE);
        String userKey;
        if (pref.getString("userkey", null) == null) {
            StringBuilder ukey = new StringBuilder();
            Random random = new Random();
            ukey.append(loginTime).append(random.nextInt(10000));
            pref.edit().putString("userkey", ukey.toString()).commit();
            userKey = ukey.toString();
        } else {
            userKey = pref.getString("userkey", "");
        }
        return userKey;
    }

    public static String getUserkey() {
        return userkey;
    }
}
