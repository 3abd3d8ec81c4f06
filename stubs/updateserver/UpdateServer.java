/*
 * Stand-in for the SDK's update server, which can't be had here; not part of the SDK.
 * An HTTP server on a local port that the SDK reaches through the JVM's proxy settings
 * (http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort), so that the SDK's
 * fixed server names stay. It speaks the SDK's wire format (Encrypt, gzip) and serves
 * one core jar built from its settings. CONNECT is refused (the JDK's HttpServer drops it),
 * so the https server fails and the SDK falls over to its next server.
 *
 * Settings: port [core version code, default 2] [force_update, default false] [delay in seconds before an update answer, default 0]
 */
package updateserver;

import com.c3733.sdk.update.utils.Encrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class UpdateServer {
	private final HttpServer server;
	private final int versionCode;
	private final boolean forceUpdate;
	private final long delayMillis;
	private final byte[] coreJar;

	public UpdateServer(int port, int versionCode, boolean forceUpdate, long delayMillis) throws IOException {
		this.versionCode = versionCode;
		this.forceUpdate = forceUpdate;
		this.delayMillis = delayMillis;
		this.coreJar = coreJar(versionCode, "core of the update server's stand-in");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sends this JVM's http and https requests through the stand-in on that port. */
	public static void useAsProxy(int port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port));
		}
	}

	/** A core jar: a zip whose "properties" entry holds its version. */
	public static byte[] coreJar(int versionCode, String describe) throws IOException {
		JSONObject properties = new JSONObject();
		try {
			properties.put("version_name", "1." + versionCode);
			properties.put("version_code", versionCode);
			properties.put("describe", describe);
		} catch (Exception e) {
			throw new IOException(e);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("properties"));
			zip.write(properties.toString().getBytes("UTF-8"));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(method) && path.endsWith("/sdk/update.php")) {
			byte[] answer = Encrypt.computeData(answerUpdate(exchange), true, true);
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			send(exchange, 200, answer);
		} else if ("GET".equals(method) && "/core.jar".equals(path)) {
			send(exchange, 200, coreJar);
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private String answerUpdate(HttpExchange exchange) throws IOException {
		String request = Encrypt.processResult(exchange.getRequestBody(), true, true);
		JSONObject answer = new JSONObject();
		try {
			JSONObject json = new JSONObject(request);
			if (json.isNull("a")) {
				answer.put("code", 0);
				answer.put("msg", "appid (a) is missing");
				return answer.toString();
			}
			JSONObject data = new JSONObject();
			if (versionCode > json.optInt("sv")) {
				data.put("jar_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/core.jar");
			}
			data.put("force_update", forceUpdate);
			answer.put("code", 1);
			answer.put("msg", "ok");
			answer.put("data", data);
		} catch (Exception e) {
			throw new IOException("not an update request: " + request, e);
		}
		return answer.toString();
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(Integer.parseInt(args[0]),
				args.length > 1 ? Integer.parseInt(args[1]) : 2,
				args.length > 2 && Boolean.parseBoolean(args[2]),
				args.length > 3 ? Long.parseLong(args[3]) * 1000 : 0);
		System.out.println("update server stand-in on 127.0.0.1:" + server.getPort());
	}
}
