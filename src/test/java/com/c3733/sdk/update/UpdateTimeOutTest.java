/*
 * The server sleeps 1 s before a forced answer for version 3, while the looper clock is pushed 10
 * s ahead at once. The hand-back therefore comes from the timeout before any answer arrives. The
 * test then lets real time pass, expecting the late core in core_temp.jar, no core.jar, and a
 * dialog that cannot be cancelled. Its negative button should kill the process, with no second
 * hand-back.
 */
package com.c3733.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.c3733.sdk.GameHost;
import com.c3733.sdk.GameSDK;
import com.c3733.sdk.update.utils.CommonUtil;
import com.c3733.sdk.update.utils.FileUtil;
import com.c3733.sdk.utils.DexLoader;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import updateserver.UpdateServer;

/** With no answer in 10 s the game goes on; the late core goes to core_temp.jar and a forced update asks for a restart. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTimeOutTest {

	@Test
	public void aLateCoreIsKeptAsTempAndAForcedUpdateAsksToRestart() throws Exception {
		// Forced update to version 3, with the update answer held back 1000 ms.
		UpdateServer server = new UpdateServer(0, 3, true, 1000);
		UpdateServer.useAsProxy(server.getPort());
		Activity game = GameHost.activity("1001");
		String libs = DexLoader.getLibsDir(game);
		AtomicInteger handBacks = new AtomicInteger();

		GameSDK.defaultSDK().start(game, handBacks::incrementAndGet);
		// Advancing only the looper clock fires the 10 s timeout without real waiting, while the
		// server is still sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, handBacks.get());

		// From here real time passes, so the answer and the download can arrive and the dialog can
		// be posted.
		GameHost.runMainLooperUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(3, CommonUtil.getJarVersion(libs + "/core_temp.jar").versionCode);
		// The late core must not touch core.jar; it only appears as core_temp.jar.
		assertFalse(FileUtil.exists(libs + "/core.jar"));
		assertFalse(shadowOf(dialog).isCancelable());
		// Robolectric's ShadowProcess records the kill instead of ending the JVM, so the test can
		// check it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The late answer must not run the hand-back a second time.
		assertEquals(1, handBacks.get());
		server.stop();
	}
}
