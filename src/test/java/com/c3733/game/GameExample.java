package com.c3733.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.c3733.sdk.GameHost;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.entity.Version;
import com.c3733.sdk.update.network.HttpDownload;
import com.c3733.sdk.update.network.HttpJsonRequest;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.SDKUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/**
 * The example: a game's Activity starts the SDK and waits for its hand-back, under Robolectric,
 * against the update server's stand-in on -Dstub.port (README). Not a test: the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private boolean handedBack;

	@Test
	public void run() throws Exception {
		UpdateServer.useAsProxy(Integer.getInteger("stub.port", 8099));
		Activity game = GameHost.activity(System.getProperty("appid", "1001"));

		GameSDK.defaultSDK().start(game, () -> {
			handedBack = true;
			print("handed back to the game", game);
		});
		// the game runs on until the SDK has handed back and has no request or download left (or 60 s pass)
		GameHost.runMainLooperUntil(() -> {
			boolean atWork = sdkAtWork();
			shadowOf(Looper.getMainLooper()).idle(); // takes what a request that has ended posted
			return handedBack && !atWork && !sdkAtWork();
		}, 60000);
		print("at the end", game);
	}

	private static boolean sdkAtWork() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof HttpJsonRequest || t instanceof HttpDownload);
	}

	private static void print(String when, Activity game) {
		String[] files = new File(DexLoader.getLibsDir(game)).list();
		Arrays.sort(files);
		Version core = SDKUtil.getCoreLibVersion(game);
		System.out.println("== " + when + ": libs folder holds " + Arrays.toString(files)
				+ ", core.jar version " + (core != null ? core.versionCode : "none"));
	}
}
