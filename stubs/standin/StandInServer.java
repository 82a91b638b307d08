/*
 * A stand-in for the servers the app talks to that can't be had here, used by the start and
 * the tests. The app reaches it through the JVM's standard proxy setting (http.proxyHost /
 * http.proxyPort), so each request arrives with the original Host header and is answered by
 * host and path. Every answer is built from one data file that is re-read on each request.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String XML_TYPE = "text/xml; charset=utf-8";
	private static final String TEXT_TYPE = "text/plain; charset=utf-8";

	private final File dataFile;
	private final File statisticsLog;
	private final HttpServer server;
	private final ExecutorService executor;

	/** What one request is answered with. */
	private static final class Answer {
		final int code;
		final String type;
		final String body;

		Answer(int code, String type, String body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private StandInServer(File dataFile) throws IOException {
		this.dataFile = dataFile;
		// Statistics uploads are only appended to target/statistics.log, resolved against the
		// working directory, and echoed to standard output; nothing is sent on, and
		// AppHost.statistics reads this file from the length it had when the host started.
		this.statisticsLog = new File("target", "statistics.log").getAbsoluteFile();
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		this.executor = Executors.newCachedThreadPool();
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Starts a server on a free loopback port, answering from dataFile. */
	public static StandInServer start(File dataFile) throws IOException {
		StandInServer s = new StandInServer(dataFile);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public File statisticsLog() {
		return statisticsLog;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			answer = answer(exchange);
		} catch (IllegalArgumentException e) {
			answer = text(400, "bad request: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			answer = text(500, "error: " + e);
		}
		byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		exchange.sendResponseHeaders(answer.code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Answer answer(HttpExchange exchange) throws Exception {
		URI uri = exchange.getRequestURI();
		String host = host(exchange);
		String path = uri.getPath();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		if (host.equals("i.newsportal.example") && path.equals("/phoneweather")) {
			JSONArray list = new JSONArray();
			list.add(data().getJSONObject("locate"));
			return json(list);
		}
		if (host.equals("open.weather.com.cn") && path.equals("/data/")) {
			return openWeather(host, path, query);
		}
		if (host.equals("code.weather.gov.cn") && path.equals("/service/alert/alertsignalcurrent.do")) {
			return warnings();
		}
		if (host.equals("vcsp.newsportal.example") && path.equals("/vcsp/appData/launchapp.do")) {
			// The reported systemTime is this machine's clock shifted by clock_offset_ms from the
			// data file, not a remote server's clock, so a test can skew the time the app sees by
			// editing that one value.
			long now = System.currentTimeMillis() + data().getLongValue("clock_offset_ms");
			JSONObject o = new JSONObject(true);
			o.put("systemTime", String.valueOf(now));
			return json(o);
		}
		if (host.equals("stats.example") && path.equals("/stat.js")) {
			logStatistics(query);
			return text(200, "ok");
		}
		// Any other host or path gets a plain-text 404 here instead of reaching a real service, so
		// a request the app makes to an endpoint not listed above fails rather than being
		// forwarded.
		return text(404, "not served: " + host + path);
	}

	/** The open weather data endpoint: checks the signed key, then answers by type. */
	private Answer openWeather(String host, String path, Map<String, String> q) throws Exception {
		JSONObject data = data();
		String appid = data.getString("appid");
		String publicKey = "http://" + host + path + "?areaid=" + q.get("areaid") + "&type=" + q.get("type")
				+ "&date=" + q.get("date") + "&appid=" + appid;
		String expected = sign(publicKey, data.getString("private_key"));
		String given = q.getOrDefault("key", "");
		boolean keyOk = MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
				given.getBytes(StandardCharsets.UTF_8));
		boolean appidOk = appid.length() >= 6 && appid.substring(0, 6).equals(q.get("appid"));
		if (!keyOk || !appidOk) {
			return text(403, "forbidden: key or appid does not match");
		}
		JSONObject city = data.getJSONObject("cities").getJSONObject(String.valueOf(q.get("areaid")));
		if (city == null) {
			return text(404, "unknown areaid");
		}
		String type = String.valueOf(q.get("type"));
		JSONObject out = new JSONObject(true);
		if (type.equals("observe") && city.containsKey("live")) {
			out.put("l", city.getJSONObject("live"));
		} else if (type.equals("forecast4d") && city.containsKey("forecast")) {
			JSONObject c = new JSONObject(true);
			c.put("c1", q.get("areaid"));
			c.put("c3", city.getString("name"));
			JSONObject f = new JSONObject(true);
			f.put("f0", q.get("date"));
			f.put("f1", city.getJSONArray("forecast"));
			out.put("c", c);
			out.put("f", f);
		} else if (type.equals("index") && city.containsKey("index")) {
			out.put("i", city.getJSONArray("index"));
		} else {
			return text(404, "no " + type + " for " + q.get("areaid"));
		}
		return json(out);
	}

	/** Base64 of HMAC-SHA1 over publicKey, keyed with privateKey (both UTF-8). */
	static String sign(String publicKey, String privateKey) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		byte[] digest = mac.doFinal(publicKey.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(digest);
	}

	private Answer warnings() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><signals>");
		JSONArray list = data().getJSONArray("warnings");
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject w = list.getJSONObject(i);
			xml.append("<signal");
			for (String name : new String[] { "type", "level", "city", "province" }) {
				xml.append(' ').append(name).append("=\"").append(escapeXml(w.getString(name))).append('"');
			}
			xml.append("/>");
		}
		xml.append("</signals>");
		return new Answer(200, XML_TYPE, xml.toString());
	}

	/** Appends one line per upload: the decoded session, then the other parameters. */
	private synchronized void logStatistics(Map<String, String> query) throws IOException {
		StringBuilder line = new StringBuilder("session=").append(query.getOrDefault("session", ""));
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (!e.getKey().equals("session")) {
				line.append(' ').append(e.getKey()).append('=').append(e.getValue());
			}
		}
		String text = line.toString().replace("\r", "\\r").replace("\n", "\\n");
		statisticsLog.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(statisticsLog, true), StandardCharsets.UTF_8)) {
			w.write(text + "\n");
		}
		System.out.println(text);
	}

	private JSONObject data() throws IOException {
		String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		return JSON.parseObject(text, Feature.OrderedField);
	}

	/** The request's host from the Host header, without a port. */
	private static String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = exchange.getRequestURI().getHost();
		}
		if (host == null) {
			return "";
		}
		int colon = host.lastIndexOf(':');
		if (colon >= 0 && host.indexOf(']') < colon) {
			host = host.substring(0, colon);
		}
		return host.toLowerCase();
	}

	/** Splits a raw query into name/value pairs, URL-decoding both as UTF-8. */
	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static Answer json(Object value) {
		return new Answer(200, JSON_TYPE, JSON.toJSONString(value));
	}

	private static Answer text(int code, String body) {
		return new Answer(code, TEXT_TYPE, body);
	}
}
