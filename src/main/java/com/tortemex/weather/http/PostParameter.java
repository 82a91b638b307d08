/*
 * Builds a query string from name/value pairs. For example, ("a","x y") and ("b","1") give
 * "a=x+y&b=1", and an empty array gives "".
 */
package com.tortemex.weather.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数：名称与值
 */
public class PostParameter {

	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Joins the parameters as name=value pairs with '&', the values URL-encoded as UTF-8.
	 */
	public static String encodeParameters(PostParameter[] params) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i != 0) {
				buf.append("&");
			}
			try {
				// Only the value is encoded, and String.valueOf turns a null value into the text
				// "null". Names are appended as given.
				buf.append(params[i].name).append("=")
						.append(URLEncoder.encode(String.valueOf(params[i].value), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return buf.toString();
	}
}
