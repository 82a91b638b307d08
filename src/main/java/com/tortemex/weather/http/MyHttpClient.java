/*
 * Issues GET requests through HttpURLConnection with 10-second connect and read timeouts, and
 * refuses to start when NetAttribute reports no connected network. getResponse hands the open
 * connection to Response and always disconnects afterwards. getInputStream serves callers that
 * prepare their own connection and accepts only status 200.
 */
package com.tortemex.weather.http;

import com.tortemex.weather.exception.NetWorkInvilableException;
import com.tortemex.weather.exception.RequestDataFailException;
import com.tortemex.weather.net.NetAttribute;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET 请求
 */
public class MyHttpClient {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;

	private NetAttribute mNetAttribute;

	public MyHttpClient(NetAttribute netAttribute) {
		this.mNetAttribute = netAttribute;
	}

	/**
	 * GETs the url. An error status still returns its body, as Response reads the error stream.
	 */
	public Response getResponse(String url) throws RequestDataFailException,
			NetWorkInvilableException {
		// Checked before any connection is opened, so an offline device fails with
		// NetWorkInvilableException and sends no request.
		if (!mNetAttribute.isConnected()) {
			throw new NetWorkInvilableException();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			// The finally block disconnects as soon as this constructor returns, so anything
			// Response needs from conn must be read inside it.
			return new Response(conn);
		} catch (IOException e) {
			// A malformed URL is also an IOException, so every I/O failure reaches callers as
			// RequestDataFailException.
			throw new RequestDataFailException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Opens the body of a prepared connection; a status other than 200 fails the request.
	 */
	public static InputStream getInputStream(HttpURLConnection conn)
			throws RequestDataFailException, NetWorkInvilableException {
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// A non-200 status becomes an IOException so the single catch wraps it too. For
				// example, a 404 gives "HTTP 404 for" followed by the URL.
				throw new IOException("HTTP " + code + " for " + conn.getURL());
			}
			return conn.getInputStream();
		} catch (IOException e) {
			throw new RequestDataFailException(e);
		}
	}
}
