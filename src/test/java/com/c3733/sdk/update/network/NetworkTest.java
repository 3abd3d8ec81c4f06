/*
 * Runs HttpJsonRequest, HttpResult and HttpDownload against an echo server and against the update
 * server. The echo server sends back the posted bytes unchanged, so a request's own wire format
 * comes back and is decoded again. Recorder captures what the callback receives; await pumps the
 * main looper, so the ends that the worker threads post are delivered, and it fails the test if an
 * end ran off the main looper.
 */
package com.c3733.sdk.update.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.c3733.sdk.GameHost;
import com.c3733.sdk.update.utils.CommonUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** HttpJsonRequest, HttpResult and HttpDownload against local servers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer echo;
	private String echoUrl;

	/** What reaches a callback, and whether it came on the main thread. */
	static class Recorder extends RequestCallback {
		HttpResult result;
		int failureCode;
		String failureMsg;
		/**
		 * loaded and total keep only the most recent progress report.
		 */
		long loaded;
		long total;
		boolean done;
		/**
		 * Starts true and is ANDed in end, so one off-thread end makes it false for good.
		 */
		boolean onMainThread = true;

		@Override
		public void onSuccess(HttpResult result) {
			this.result = result;
			end();
		}

		@Override
		public void onFailure(int code, String msg) {
			failureCode = code;
			failureMsg = msg;
			end();
		}

		@Override
		public void onLoading(long current, long total) {
			loaded = current;
			this.total = total;
		}

		private void end() {
			// On a worker thread Looper.myLooper() is null, so the comparison fails there.
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}

		Recorder await() throws InterruptedException {
			// The bound is 5 s; if nothing ended by then, the assert below fails.
			GameHost.runMainLooperUntil(() -> done, 5000);
			assertTrue(done && onMainThread);
			return this;
		}
	}

	@Before
	public void startEcho() throws Exception {
		// answers 500 on /fail, else the request's body, or the request's method when it has none
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (body.length == 0)
				body = ("{\"code\":1,\"msg\":\"" + exchange.getRequestMethod() + "\"}").getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		echo.start();
		// The server was bound to port 0, so the port it actually got is read back.
		echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort();
	}

	@After
	public void stopEcho() {
		echo.stop(0);
	}

	@Test
	public void postSendsItsBodyAndGetsTheAnswerDecodedWithAndWithoutEncryptionAndZip() throws Exception {
		// The data carries a string, a boolean and a number, one for each getter checked below.
		String json = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"jar_url\":\"http://h/core.jar\",\"force_update\":true,\"n\":7}}";
		// First plain, then with both wire flags on; since the echo returns the request bytes,
		// decoding must undo exactly what encoding did.
		for (boolean wire : new boolean[] { false, true }) {
			Recorder recorder = new Recorder();
			new HttpJsonRequest(echoUrl + "/", json, wire, wire, recorder).post();
			HttpResult result = recorder.await().result;
			assertTrue(result.sucess() && result.checkData());
			assertEquals("http://h/core.jar", result.getDataString("jar_url"));
			assertTrue(result.getDataBoolean("force_update"));
			assertEquals(7L, result.getDataLong("n"));
		}
	}

	@Test
	public void getSendsNoBody() throws Exception {
		Recorder recorder = new Recorder();
		// With a null body the echo receives nothing and answers with the method name as msg.
		new HttpJsonRequest(echoUrl + "/", null, false, false, recorder).get();
		assertEquals("GET", recorder.await().result.getMessage());
	}

	@Test
	public void failuresReachOnFailure() throws Exception {
		Recorder answered = new Recorder();
		new HttpJsonRequest(echoUrl + "/fail", "{}", false, false, answered).post();
		// An HTTP 500 reaches onFailure with that code.
		assertEquals(500, answered.await().failureCode);

		// With the server stopped, the connect fails, which gives -1 and a fixed message. This
		// constructor takes no wire flags.
		echo.stop(0);
		Recorder unreachable = new Recorder();
		new HttpJsonRequest(echoUrl + "/", "{}", unreachable).post();
		assertEquals(-1, unreachable.await().failureCode);
		assertEquals("请求失败", unreachable.failureMsg);
	}

	@Test
	public void anAnswerWithoutDataOrJsonHasNoData() {
		// code 0 means no success, and with no data field checkData is false too.
		HttpResult refused = new HttpResult("{\"code\":0,\"msg\":\"no appid\"}");
		assertFalse(refused.sucess() || refused.checkData());
		assertEquals("no appid", refused.getMessage());
		// Text that is not JSON gives neither success nor data, and no exception.
		HttpResult broken = new HttpResult("<html>");
		assertFalse(broken.sucess() || broken.checkData());
	}

	@Test
	public void downloadWritesTheServedFileWithProgress() throws Exception {
		// Serves a version 4 core jar at /core.jar; other paths answer 404.
		UpdateServer server = new UpdateServer(0, 4, false, 0);
		String url = "http://127.0.0.1:" + server.getPort();
		String path = new File(folder.getRoot(), "core.jar").getPath();

		Recorder recorder = new Recorder();
		new HttpDownload(url + "/core.jar", path, recorder).start();
		recorder.await();
		// A failureCode of 0 means onFailure never ran.
		assertEquals(0, recorder.failureCode);
		// The server sends the length, so the last total equals the size of the file written.
		assertEquals(new File(path).length(), recorder.total);
		assertEquals(recorder.total, recorder.loaded);
		assertEquals(4, CommonUtil.getJarVersion(path).versionCode);

		Recorder missing = new Recorder();
		// A different target path keeps the first downloaded file out of this failing case.
		new HttpDownload(url + "/missing.jar", path + "2", missing).start();
		assertEquals(404, missing.await().failureCode);
		server.stop();
	}
}
