/*
 * Checks CommonUtil under Robolectric. The UUID must be 36 characters long and stored under "uuid"
 * in the "sdk_config" preferences. IMEI and serial come back as set on Robolectric's
 * TelephonyManager and Build shadows. The jar version is read from a jar's properties entry, and a
 * jar without that entry gives null instead of an exception.
 */
package com.c3733.sdk.update.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.c3733.sdk.entity.Version;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import updateserver.UpdateServer;

/** Device ids and the core's version. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Robolectric's application gives real preferences and system services for these calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getUUIDIsKeptInThePreferences() {
        String uuid = CommonUtil.getUUID(app);
        // 36 is the length of a hyphenated UUID string: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        assertEquals(uuid, app.getSharedPreferences("sdk_config", Context.MODE_PRIVATE).getString("uuid", null));
    }

    @Test
    public void getIMEIAndGetSerialReadTheDevice() {
        // The value is set on the shadow, so getIMEI is expected to read it through the
        // TelephonyManager service.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ShadowBuild.setSerial("SERIAL1");
        assertEquals("860000000000001", CommonUtil.getIMEI(app));
        assertEquals("SERIAL1", CommonUtil.getSerial());
    }

    @Test
    public void getJarVersionReadsThePropertiesEntry() throws Exception {
        String jar = folder.getRoot() + "/core.jar";
        // coreJar(7, ...) writes version_name "1.7", version_code 7 and the describe, which the
        // asserts below read back.
        FileUtil.saveToFile(UpdateServer.coreJar(7, "seven"), jar, false);
        Version version = CommonUtil.getJarVersion(jar);
        assertEquals(7, version.versionCode);
        assertEquals("1.7", version.versionName);
        assertEquals("seven", version.describe);

        // Overwrites the same path with a zip whose only entry is classes.dex, so no properties
        // entry is left; closing the stream finishes the zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
        }
        assertNull(CommonUtil.getJarVersion(jar));
    }
}
