package com.tortemex.weather.base;

import android.content.Context;

import java.util.HashMap;

import org.litepal.LitePalApplication;

public class IfengApplication extends LitePalApplication {
	
    public static final String SHAREDPREFERENCES_NAME = "mSharedPreferences";	
    public static final String KEY_TIME_SYNC_DETA = "time_deta";
    
	/**
	 * Plain HashMap without synchronization, shared by every caller of the application object.
	 */
	private HashMap attribute = new HashMap();
	/**
	 * if the key has been mapped in our map,so put the specified value will overwrite the origin entry
	 */
	public void setAttribute(Object key , Object value){
		attribute.put(key, value);
	}
	public Object getAttribute(Object key){
		return attribute.get(key);
	}
	/**
	 * Casts the application context, so it throws ClassCastException unless the running
	 * application object is an IfengApplication.
	 */
	public static IfengApplication getIfengApplication(Context context){
		return (IfengApplication) context.getApplicationContext();
	}
}
