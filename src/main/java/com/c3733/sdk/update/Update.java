/*
 * Checks a remote server for a newer core jar, downloads it, and calls SDKUtil.updateDone when the
 * check finishes or a 10-second timeout passes, whichever comes first. The constructor first
 * promotes a temp jar left by an earlier run. It then reads the core version, arms the timeout
 * message and posts the request. Servers are tried in list order, and a failure moves on to the
 * next one. Once the done message has run, isTimeOut is true, so a later download goes to
 * core_temp.jar and is promoted on the next start.
 */
package com.c3733.sdk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.entity.Version;
import com.c3733.sdk.update.network.HttpDownload;
import com.c3733.sdk.update.network.HttpJsonRequest;
import com.c3733.sdk.update.network.HttpResult;
import com.c3733.sdk.update.network.RequestCallback;
import com.c3733.sdk.update.utils.CommonUtil;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.SDKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Update {
	private static final String UPDATE_MODEL = "/sdk/update.php";
	private static final int MESSAGE_DONE = 2;
	private static final long INIT_TIME_OUT = 10 * 1000;
	private static final List<String> serverList = new ArrayList<String>();
	/**
	 * Static and shared by all instances, and it only grows: once both servers have been tried, a
	 * later Update sends no request and only its timeout fires.
	 */
	private static int serverIndex = 0;
	static {
		serverList.add("https://u.primary.example");
		serverList.add("http://u.secondary.example");
	}
	/**
	 * Set whenever MESSAGE_DONE is handled, whether by the timeout or by a finished check, so it
	 * means completion has already been reported.
	 */
	private volatile boolean isTimeOut = false;
	private int coreVersionCode;
	private boolean forceUpdate;
	private Context context;

	public Update(Context context) {
		this.context = context;
		this.forceUpdate = false;
		checkLocal();
		// Read after checkLocal, so a jar that was just promoted is the version sent as sv.
		this.coreVersionCode = getCoreLibVersionCode(context);
		Message msg = mHandler.obtainMessage();
		msg.what = MESSAGE_DONE;
		mHandler.sendMessageDelayed(msg, INIT_TIME_OUT);
		checkSDKUpdate();
	}

	private int getCoreLibVersionCode(Context context) {
		Version version = SDKUtil.getCoreLibVersion(context);
		// 0 when no version is found, so a temp jar with any positive version counts as newer.
		return version != null ? version.versionCode : 0;
	}

	private void checkSDKUpdate() {
		if (serverIndex < serverList.size()) {
			JSONObject json = new JSONObject();
			try {
				json.put("imei", CommonUtil.getIMEI(context));
				json.put("uuid", CommonUtil.getUUID(context));
				json.put("model", Build.MODEL);
				json.put("a", GameSDK.defaultSDK().getMetaData().appid);
				json.put("sv", coreVersionCode);
				json.put("from", "3");
				json.put(
						"vc",
						context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String params = json.toString();
			Log.i("3733", "sdk version:" + coreVersionCode);
			// Post-increment: the first call uses the first server, and a retry uses the second.
			String url = serverList.get(serverIndex++) + UPDATE_MODEL;
			new HttpJsonRequest(url, params, true, true, new RequestCallback() {

				@Override
				public void onSuccess(HttpResult result) {
					// Cancels the timeout, so from here done is reported only by notifyDone or by
					// the download callbacks.
					mHandler.removeMessages(MESSAGE_DONE);
					if (result.sucess()) {
						if (result.checkData()) {
							try {
								String url = result.getDataString("jar_url");
								forceUpdate = result.getDataBoolean("force_update");
								if (!TextUtils.isEmpty(url)) {
									// After the timeout the running core is in use, so download to a temp file
									String path = DexLoader.getLibsDir(context)
											+ (isTimeOut ? "/core_temp.jar" : "/core.jar");
									downloadCoreLib(url, path, !isTimeOut);
								} else {
									notifyDone();
								}
							} catch (Exception e) {
								e.printStackTrace();
								notifyDone();
							}
						} else {
							notifyDone();
						}
					} else {
						notifyDone();
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// Sends no done message; once no server is left, the still-pending timeout
					// reports completion.
					if (serverIndex < serverList.size()) {
						checkSDKUpdate();
					}
				}

				private void notifyDone() {
					if (!isTimeOut)
						mHandler.sendEmptyMessage(MESSAGE_DONE);
				}
			}).post();
		}

	}

	private void checkLocal() {
		String libsDir = DexLoader.getLibsDir(context);
		File tempFile = new File(libsDir + "/core_temp.jar");
		if (tempFile.exists()) {
			Version tempVersion = CommonUtil.getJarVersion(tempFile
					.getAbsolutePath());
			if (tempVersion != null) {
				int coreVersionCode = getCoreLibVersionCode(context);
				// Example: a temp jar at version 12 over a core at 11 is promoted; an equal or
				// older temp jar is left in place.
				if (tempVersion.versionCode > coreVersionCode) {
					File coreFile = new File(libsDir + "/core.jar");
					if (coreFile.exists())
						coreFile.delete();
					boolean success = tempFile.renameTo(coreFile);
					if (success)
						tempFile.delete();
				}
			}
		}
	}

	private void downloadCoreLib(String url, String path, final boolean notify) {
		new HttpDownload(url, path, new RequestCallback() {
			@Override
			public void onLoading(long current, long total) {
				Log.i("3733", "updating:" + current + "/" + total);
			}

			@Override
			public void onSuccess(HttpResult result) {
				// Before the timeout, the end of the download reports done, through this success
				// path or the failure path below.
				if (notify) {
					mHandler.sendEmptyMessage(MESSAGE_DONE);
				}else{
					// After the timeout the jar sits in core_temp.jar; a forced update shows a
					// dialog that cannot be cancelled, and its button kills the process so the
					// next start promotes the jar.
					if(forceUpdate){
						AlertDialog.Builder builder = new AlertDialog.Builder(GameSDK.defaultSDK().getActivityContext());
						builder.setCancelable(false);
						builder.setTitle("提示");
						builder.setMessage("检测到更新，请重新启动游戏");
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
						builder.create().show();
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (notify) {
					mHandler.sendEmptyMessage(MESSAGE_DONE);
				}
			}
		}).start();
	}

	/**
	 * This field initializer runs before the constructor body that sends to it. The no-argument
	 * Handler binds to the constructing thread's Looper, so Update must be built on a thread that
	 * has one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DONE:
				isTimeOut = true;
				SDKUtil.updateDone();
				break;
			default:
				break;
			}
		}

	};
}
