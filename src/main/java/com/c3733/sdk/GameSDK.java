package com.c3733.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.c3733.sdk.entity.MetaData;
import com.c3733.sdk.update.Update;

public class GameSDK {
	/** The meta-data name under which the game's manifest declares its appid. */
	public static final String APPID_KEY = "c3733_appid";
	private static final GameSDK sdk = new GameSDK();
	private Activity activity;
	private MetaData metaData = new MetaData();
	private Runnable onUpdateDone;

	public static GameSDK defaultSDK() {
		return sdk;
	}

	/**
	 * Starts the SDK from the game's Activity, on its main thread. onUpdateDone
	 * runs there once, when the update step ends and the game goes on.
	 */
	public void start(Activity activity, Runnable onUpdateDone) {
		this.activity = activity;
		this.onUpdateDone = onUpdateDone;
		try {
			Bundle data = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object appid = data != null ? data.get(APPID_KEY) : null;
			metaData.appid = appid != null ? appid.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new Update(activity);
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public Activity getActivityContext() {
		return activity;
	}

	public Runnable getOnUpdateDone() {
		return onUpdateDone;
	}
}
