/*
 * Writes a core.jar and a core_temp.jar with different versions and describe texts, then starts
 * the SDK with no hand-back. core.jar's describe is read as soon as start returns, so the swap is
 * expected to happen inside start, before any network answer. The describe text shows which file
 * ended up as core.jar.
 */
package com.c3733.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.c3733.sdk.GameHost;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.update.utils.FileUtil;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.SDKUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/** At the next start a core_temp.jar replaces core.jar only when its version is above core.jar's. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNextStartTest {
	private UpdateServer server;
	private Activity game;
	private String libs;

	@Before
	public void setUp() throws Exception {
		// Version 0 is never above the sent version, so the server's answer never offers a jar
		// that could overwrite the files under test.
		server = new UpdateServer(0, 0, false, 0);
		UpdateServer.useAsProxy(server.getPort());
		game = GameHost.activity("1001");
		libs = DexLoader.getLibsDir(game);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the game with a core.jar and a core_temp.jar of those versions; gives core.jar's describe after. */
	private String startWith(int coreVersion, int tempVersion) throws Exception {
		// Both jars are written fresh before each start, overwriting what an earlier run left.
		FileUtil.saveToFile(UpdateServer.coreJar(coreVersion, "core"), libs + "/core.jar", false);
		FileUtil.saveToFile(UpdateServer.coreJar(tempVersion, "temp"), libs + "/core_temp.jar", false);
		// A null hand-back is allowed: SDKUtil.updateDone skips it.
		GameSDK.defaultSDK().start(game, null);
		return SDKUtil.getCoreLibVersion(game).describe;
	}

	@Test
	public void aNewerTempReplacesCore() throws Exception {
		// Here temp is 2 and core is 1; 2 is above 1, so temp becomes core.jar and its own file is
		// gone.
		assertEquals("temp", startWith(1, 2));
		assertFalse(FileUtil.exists(libs + "/core_temp.jar"));
	}

	@Test
	public void aTempNotNewerStaysWhereItIs() throws Exception {
		// Equal versions, 2 and 2, keep core.jar and leave core_temp.jar in place.
		assertEquals("core", startWith(2, 2));
		assertTrue(FileUtil.exists(libs + "/core_temp.jar"));
	}
}
