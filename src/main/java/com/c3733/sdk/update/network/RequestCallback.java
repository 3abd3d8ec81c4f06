/*
 * Receives request outcomes; onSuccess and onFailure are required, while cookie and progress
 * events default to no-ops.
 */
package com.c3733.sdk.update.network;

public abstract class RequestCallback {
	public void onGetCookie(String cookie){};
	public abstract void onSuccess(HttpResult result);
	public abstract void onFailure(int code, String msg);
	public void onLoading(long current, long total){};
}
