/*
 * Callback interface that receives an HttpURLConnection to read the server reply, possibly
 * throwing IOException.
 */
package com.tortemex.weather.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 处理服务器返回数据接口
 *
 *
 */
public interface IHandleHttpData {

	public void handleHttpData(HttpURLConnection httpConnection)
			throws IOException;

}
