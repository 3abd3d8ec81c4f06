/*
 * Starts the SDK against a local server offering core version 3 with no core.jar on disk. It
 * expects the download to have finished by the time the single hand-back runs.
 */
package com.c3733.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.c3733.sdk.GameHost;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.utils.SDKUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** The start, the update check (the https server refused, the next one answering) and the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

	@Test
	public void startFetchesANewerCoreAsCoreJarThenHandsBackOnce() throws Exception {
		// Port 0 picks a free port; version 3, not forced, no delay before answering.
		UpdateServer server = new UpdateServer(0, 3, false, 0);
		UpdateServer.useAsProxy(server.getPort());
		Activity game = GameHost.activity("1001");
		AtomicInteger handBacks = new AtomicInteger();

		GameSDK.defaultSDK().start(game, handBacks::incrementAndGet);
		GameHost.runMainLooperUntil(() -> handBacks.get() > 0, 5000);

		assertEquals(1, handBacks.get());
		// The test expects core.jar to hold version 3 as soon as the hand-back has run.
		assertEquals(3, SDKUtil.getCoreLibVersion(game).versionCode);
		// Moves the looper clock past the 10 s timeout, so a second hand-back fired by the timeout
		// would be counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(1, handBacks.get());
		server.stop();
	}
}
