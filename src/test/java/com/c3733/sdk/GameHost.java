package com.c3733.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What the host gives a game under Robolectric: its Activity, with the appid in its meta-data, and a running main looper. */
public class GameHost {

	public static Activity activity(String appid) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApplicationInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putString(GameSDK.APPID_KEY, appid);
		return activity;
	}

	/** Runs the main looper, its clock going with real time, until done or the bound (in ms) passes. */
	public static void runMainLooperUntil(BooleanSupplier done, long bound) throws InterruptedException {
		for (long t = 0; t < bound && !done.getAsBoolean(); t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
