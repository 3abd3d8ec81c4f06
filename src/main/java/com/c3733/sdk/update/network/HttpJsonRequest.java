/*
 * Sends one JSON request on its own thread and hands the reply to a callback on the main thread.
 * run opens the connection and writes the body produced by Encrypt.computeData. On HTTP 200 it
 * buffers the whole response, decodes it with Encrypt.processResult and wraps it in an HttpResult.
 * Any other status reports its code and message, while an IOException reports code -1 with the
 * default message.
 */
package com.c3733.sdk.update.network;

import android.util.Log;

import com.c3733.sdk.update.utils.Encrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpJsonRequest extends Thread {
	private MainThreadHandler mainHandler;
	private String requestMethod = "POST";
	private String url;
	private String jsonParams;
	private boolean doEncrypt;
	private boolean doZip;

	public HttpJsonRequest(String url, String jsonParams,
			boolean doEncrypt, boolean doZip, RequestCallback callback) {
		this.url = url;
		this.jsonParams = jsonParams;
		this.doEncrypt = doEncrypt;
		this.doZip = doZip;
		mainHandler = new MainThreadHandler(callback);
	}

	public HttpJsonRequest(String url, String jsonParams,
			RequestCallback callback) {
		this(url, jsonParams, true, true, callback);
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void run() {
		int code = -1;
		String msg = "请求失败";
		HttpURLConnection conn = null;
		try {
			conn = getConnection(url);
			conn.connect();
			// A null body writes nothing, and getConnection also turns doOutput off for it.
			if (jsonParams != null) {
				byte[] entityBytes = Encrypt.computeData(jsonParams, doEncrypt,
						doZip);
				OutputStream os = conn.getOutputStream();
				os.write(entityBytes);
				os.flush();
			}
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// len first sizes the buffer, then holds each read count.
				int len = 1024;
				byte[] buffer = new byte[len];
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
				byte[] arr = bos.toByteArray();
				bos.close();
				ByteArrayInputStream bis = new ByteArrayInputStream(arr);

				String resultData = Encrypt.processResult(bis, doEncrypt,
						doZip);
				if (resultData != null) {
					Log.e("3733", resultData);
				}
				// Reached even when processResult returns null; HttpResult then fails to parse and
				// reports code 0.
				mainHandler.onSuccess(new HttpResult(resultData));
			} else {
				code = conn.getResponseCode();
				msg = conn.getResponseMessage();
				Log.e("3733", "code:" + code + ";msg:" + msg);
				mainHandler.onFailure(code, msg);
			}
		} catch (MalformedURLException e) {
			mainHandler.onFailure(code, msg);
			e.printStackTrace();
		} catch (IOException e) {
			mainHandler.onFailure(code, msg);
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}

	}

	/**
	 * requestMethod must be set before start because run reads it in getConnection; as a Thread,
	 * an instance can be started only once.
	 */
	public void post() {
		requestMethod = "POST";
		start();
	}

	public void get() {
		requestMethod = "GET";
		start();
	}

	private HttpURLConnection getConnection(String url) throws IOException {
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.addRequestProperty("Charset", "UTF-8");
		conn.addRequestProperty("content-type", "application/json");
		conn.setRequestMethod(requestMethod);
		conn.setDoOutput(jsonParams != null);
		return conn;
	}
}
