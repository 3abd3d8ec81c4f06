/*
 * Downloads one URL to a file on its own thread and reports progress, success or failure through a
 * MainThreadHandler built from the caller's callback. Bytes go to path plus ".part" and are
 * renamed onto path only when the received count matches the declared length. A non-200 answer
 * reports its own code; any IOException, including a failed rename, reports -1.
 */
package com.c3733.sdk.update.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownload extends Thread {
	private MainThreadHandler mainHandler;
	private String url;
	private String path;

	public HttpDownload(String url, String path, RequestCallback callback) {
		this.url = url;
		this.path = path;
		mainHandler = new MainThreadHandler(callback);
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5 * 1000);
			if (conn.getResponseCode() != 200) {
				mainHandler.onFailure(conn.getResponseCode(), conn.getResponseMessage());
				return;
			}
			// This is -1 when the server sends no length, and then the length check below is
			// skipped.
			long total = conn.getContentLengthLong();
			long current = 0;
			// path is replaced only by a whole download; a broken one leaves the file there as it was
			File part = new File(path + ".part");
			try (InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(part)) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					current += len;
					// Called once per read, so a 10000-byte body typically reports 4096, 8192 and
					// then 10000, each against the same total.
					mainHandler.onLoading(current, total);
				}
			}
			// For example, 8192 of 10000 bytes throws, and so does a whole download whose rename
			// fails; both end in onFailure(-1).
			if ((total >= 0 && current != total) || !part.renameTo(new File(path)))
				throw new IOException("incomplete download: " + current + "/" + total);
			mainHandler.onSuccess(null);
		} catch (IOException e) {
			e.printStackTrace();
			mainHandler.onFailure(-1, "下载失败");
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
