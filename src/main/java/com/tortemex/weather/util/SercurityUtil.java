package com.tortemex.weather.util;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 开放天气接口的请求签名
 */
public class SercurityUtil {

	/**
	 * @return the request key: HMAC-SHA1 of publicKey keyed with privateKey, Base64 encoded, then
	 *         URL-encoded as UTF-8
	 */
	public static String standardURLEncoder(String publicKey, String privateKey) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(privateKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] signature = mac.doFinal(publicKey.getBytes("UTF-8"));
			String base64 = Base64.encodeToString(signature, Base64.NO_WRAP);
			return URLEncoder.encode(base64, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
