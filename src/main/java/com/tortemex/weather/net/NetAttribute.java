package com.tortemex.weather.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络的属性
 */
public class NetAttribute {

	/**
	 * Reported as the net type when no network is active.
	 */
	public static final String NET_NONE = "none";

	private Context mContext;

	public NetAttribute(Context context) {
		this.mContext = context;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * @return the active network's type name, e.g. "WIFI" or "MOBILE", or NET_NONE
	 */
	public String getNetType() {
		NetworkInfo info = getActiveNetwork();
		return info == null ? NET_NONE : info.getTypeName();
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}
}
