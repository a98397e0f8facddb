/*
 * Tests CommonAsyncTask and RestClient against a local HttpServer on a free port. Its single
 * handler echoes the method, raw query and body back as the response text. Each run builds a task
 * with this test as listener and request id 22, waits up to 10 s for it, then idles the main
 * looper. The completion callback stores the result, the id and its thread in fields the tests
 * check.
 */
package com.welnerio.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welnerio.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/** The backend calls against a server on 127.0.0.1 that answers with what it received. */
@RunWith(RobolectricTestRunner.class)
public class CommonAsyncTaskTest implements CommonAsyncTask.onAsynctaskCompletedListener<String> {
	private HttpServer server;
	private String base;
	/**
	 * Starts as "none", so a callback that never fires cannot pass as a null result.
	 */
	private String result = "none";
	private int requestId;
	private Thread listenerThread;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The echo is "METHOD query body". A request with no query echoes the text null in
				// that place, as the POST tests expect.
				String body = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
						+ RestClient.convertStreamToString(exchange.getRequestBody());
				byte[] bytes = body.getBytes("UTF-8");
				// The length sent is the exact byte count, so the client reads a fixed-length
				// body.
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/v9/api/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Override
	public void onTaskCompleted(String result, int requestId) {
		this.result = result;
		this.requestId = requestId;
		listenerThread = Thread.currentThread();
	}

	private void run(String url, LinkedHashMap<String, String> params, String method) throws Exception {
		CommonAsyncTask task = new CommonAsyncTask(RuntimeEnvironment.getApplication(), this, "key", 22);
		task.execute(url, params, method);
		task.get(10, TimeUnit.SECONDS);
		// get only waits for the background work. The listener is asserted to run on the main
		// thread, so it fires only once the main looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getSendsTheParamsAsQueryAndHandsTheBodyToTheListenerOnTheUiThread() throws Exception {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("app_version", "1.0 beta");
		run(base + "checkAppVersion/", params, "GET");
		// The space in the value is encoded as '+', and the trailing space stands for the empty
		// body of a GET.
		assertEquals("GET app_version=1.0+beta ", result);
		assertEquals(22, requestId);
		assertEquals(Looper.getMainLooper().getThread(), listenerThread);
	}

	@Test
	public void postSendsTheParamsAsForm() throws Exception {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("UserName", "a@b.example");
		params.put("Location", "1.5;2");
		run(base + "login/", params, "POST");
		// '@' and ';' are percent-encoded, and the parameters keep the insertion order of the
		// LinkedHashMap.
		assertEquals("POST null UserName=a%40b.example&Location=1.5%3B2", result);

		// Null params still send a POST, with an empty body.
		run(base + "getLanguage/", null, "POST");
		assertEquals("POST null ", result);
	}

	@Test
	public void getKeepsAQueryAlreadyInTheUrl() throws Exception {
		RestClient client = new RestClient(base + "countryVideolist?CountryName=India");
		client.addParam("x", "1");
		// RestClient is called directly and synchronously. A query already in the URL is kept, and
		// the added parameter is joined on with '&'.
		assertEquals("GET CountryName=India&x=1 ", client.execute(RestClient.RequestMethod.GET));
	}

	@Test
	public void aFailedCallStillReachesTheListenerWithNull() throws Exception {
		// With the server stopped the connection fails. The listener still gets a null result and
		// the request id.
		server.stop(0);
		run(base + "login/", new LinkedHashMap<String, String>(), "POST");
		assertNull(result);
		assertEquals(22, requestId);
	}
}
