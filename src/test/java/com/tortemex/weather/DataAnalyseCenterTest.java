/*
 * Drives DataAnalyseCenter directly with query messages, with this test acting as the
 * IMessageSender that collects each reply. Each test may rewrite the data behind AppHost's server,
 * covering a city without life index data, an unknown city, and request keys that stop matching.
 */
package com.tortemex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.tortemex.weather.base.DataAnalyseCenter;
import com.tortemex.weather.base.IMessageSender;
import com.tortemex.weather.datainterface.DataInterface;
import com.tortemex.weather.http.MyHttpClient;
import com.tortemex.weather.net.NetAttribute;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataAnalyseCenter's partial and failed results, and the open interface's request key. */
@RunWith(RobolectricTestRunner.class)
public class DataAnalyseCenterTest implements IMessageSender {

	private final Application app = RuntimeEnvironment.getApplication();
	private final LinkedBlockingQueue<Object[]> replies = new LinkedBlockingQueue<Object[]>();
	@Rule
	public final AppHost host = new AppHost();

	@Override
	public void sendMessage(int msgWhat, Object... objs) {
		// Each reply is stored as one array holding the message code first and then the sent
		// objects in order, so index 1 is the first object.
		Object[] reply = new Object[objs.length + 1];
		reply[0] = msgWhat;
		System.arraycopy(objs, 0, reply, 1, objs.length);
		replies.add(reply);
	}

	@Override
	public UIHandler getUIHandler() {
		return null;
	}

	private Object[] ask(int what, Object obj) throws InterruptedException {
		// A new DataAnalyseCenter is built for each question. The main looper then runs until a
		// reply arrives, and the call fails after 10 seconds.
		Message msg = new DataAnalyseCenter(this, app).obtainMessage(what, obj);
		msg.sendToTarget();
		assertTrue(AppHost.idleUntil(() -> !replies.isEmpty(), 10000));
		return replies.take();
	}

	@Test
	public void resultWithoutLifeIndexIsSentAsPartial() throws Exception {
		JSONObject data = host.readData();
		// Removing "index" for this city keeps its other data, and the reply codes must be the
		// WITHOUT_LIFEINFO variants.
		data.getJSONObject("cities").getJSONObject("101010100").remove("index");
		host.writeData(data);

		Object[] located = ask(QUERY_DEFAULT, null);
		assertEquals(QUERY_DEFAULT_WITHOUT_LIFEINFO, located[0]);
		assertNotNull(located[1]);
		assertNotNull(located[2]);
		// This slot must be empty when the index data is missing.
		assertNull(located[3]);
		assertEquals("101010100", located[4]);
		// assertEquals on objects compares a boxed Float, so the reply must carry exactly 0.67f,
		// not a double.
		assertEquals(0.67f, located[5]);

		Object[] chosen = ask(QUERY_DIY, "101010100");
		assertEquals(QUERY_DIY_WITHOUT_LIFEINFO, chosen[0]);
		assertEquals("101010100", chosen[4]);

		Object[] life = ask(QUERY_LIFE_INFO_ONLY, "101010100");
		assertEquals(QUERY_LIFE_INFO_ONLY, life[0]);
		assertNull(life[1]);
		// With life info only, the city code sits at index 2 and index 1 is null.
		assertEquals("101010100", life[2]);
	}

	@Test
	public void cityTheServerDoesNotKnowFails() throws Exception {
		assertEquals(NETINVISITABLE, ask(QUERY_DIY, "101999999")[0]);
	}

	@Test
	public void requestKeyPassesTheServerCheck() throws Exception {
		MyHttpClient client = new MyHttpClient(new NetAttribute(app));
		String url = DataInterface.getWeatherData("101010100", "202612161200", DataInterface.OPENWEATHER_LIVE);
		assertTrue(client.getResponse(url).getDataString().startsWith("{\"l\""));
		// Changing the date by one minute without recomputing the key must fail the server's
		// check. A body still arrives, as getResponse also returns error bodies.
		assertFalse(client.getResponse(url.replace("date=202612161200", "date=202612161201"))
				.getDataString().startsWith("{\"l\""));

		JSONObject data = host.readData();
		// A server private key that no longer matches the app's makes a full query end in
		// NETINVISITABLE.
		data.put("private_key", "ANOTHER_KEY");
		host.writeData(data);
		assertEquals(NETINVISITABLE, ask(QUERY_DIY, "101010100")[0]);
	}
}
