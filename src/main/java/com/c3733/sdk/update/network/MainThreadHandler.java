/*
 * Moves request callbacks onto the main thread: each method posts a Runnable that calls the
 * matching callback method, and does nothing when the callback is null.
 */
package com.c3733.sdk.update.network;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {
	private RequestCallback callback;

	public MainThreadHandler(RequestCallback callback) {
		// Fixed to the main Looper, so events from worker threads run there whichever thread
		// builds this handler.
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	public void onGetCookie(final String cookieValue) {
		if (callback != null)
			post(new Runnable() {
				@Override
				public void run() {
					callback.onGetCookie(cookieValue);
				}
			});
	}

	public void onSuccess(final HttpResult result) {
		if (callback != null)
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(result);
				}
			});
	}

	public void onFailure(final int code, final String msg) {
		if (callback != null)
			post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(code, msg);
				}
			});
	}

	public void onLoading(final long current, final long total) {
		if (callback != null)
			post(new Runnable() {
				@Override
				public void run() {
					callback.onLoading(current, total);
				}
			});
	}
}
