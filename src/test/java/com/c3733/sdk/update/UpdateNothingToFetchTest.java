/*
 * Puts a core.jar at version 3 on disk, the same version the server holds. Since 3 is not above
 * the sent version of 3, the server leaves jar_url out. The test expects a single hand-back within
 * 5 s and the local file left unchanged.
 */
package com.c3733.sdk.update;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.c3733.sdk.GameHost;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.update.utils.FileUtil;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.SDKUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** Core.jar's version goes out as "sv", and with nothing newer the SDK hands back at once. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNothingToFetchTest {

	@Test
	public void aCoreAsNewAsTheServersIsKeptAndTheGameGoesOnBeforeTheTimeOut() throws Exception {
		UpdateServer server = new UpdateServer(0, 3, false, 0);
		UpdateServer.useAsProxy(server.getPort());
		Activity game = GameHost.activity("1001");
		// The describe "local" marks this file, so a download overwriting it would show.
		FileUtil.saveToFile(UpdateServer.coreJar(3, "local"), DexLoader.getLibsDir(game) + "/core.jar", false);
		AtomicInteger handBacks = new AtomicInteger();

		GameSDK.defaultSDK().start(game, handBacks::incrementAndGet);
		// The 5 s bound is well under the 10 s timeout, so a hand-back arriving here comes from
		// the answer, not from the timeout.
		GameHost.runMainLooperUntil(() -> handBacks.get() > 0, 5000);

		assertEquals(1, handBacks.get());
		// A downloaded core would carry the server's describe instead of "local".
		assertEquals("local", SDKUtil.getCoreLibVersion(game).describe);
		server.stop();
	}
}
