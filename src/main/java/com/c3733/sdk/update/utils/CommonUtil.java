/*
 * Derives and caches a per-install identifier, reads the device serial and IMEI with failures
 * turned into empty results, and reads version metadata from a JSON entry inside an archive
 * through FileUtil. getUUID and setUUID share the "uuid" key of the private "sdk_config"
 * preferences, so the first value computed is returned on every later call.
 */
package com.c3733.sdk.update.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.c3733.sdk.entity.Version;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class CommonUtil {

    @SuppressLint("NewApi")
    public static String getUUID(Context context) {
        String saved = context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE).getString("uuid", null);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        long mostSigBits;
        long leastSigBits;

        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            mostSigBits = new Random().nextLong();
        } else {
            // String.hashCode is an int, widened to long with sign extension, so a negative hash
            // fills the upper 32 bits with ones.
            mostSigBits = androidId.hashCode();
        }

        String serial = getSerial();
        if (TextUtils.isEmpty(serial)) {
            leastSigBits = new Random().nextLong();
        } else {
            leastSigBits = serial.hashCode();
        }

        String uuid = new UUID(mostSigBits, leastSigBits).toString();
        setUUID(context, uuid);
        return uuid;
    }


    public static String getSerial() {
        // On O and later, getSerial can throw, for example without the phone-state permission. The
        // exception is swallowed and "" is returned, which getUUID treats as empty.
        String serial = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (Exception e) {
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    private static void setUUID(Context context, String uuid) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE);
        // apply writes asynchronously, so if the process dies before the write lands, the next
        // getUUID computes a new value.
        sharedPrefs.edit().putString("uuid", uuid).apply();
    }


    public static Version getJarVersion(String filePath) {
        // Expects the archive entry named "properties" to hold JSON with version_name,
        // version_code and describe. A missing file, a missing entry or any missing key yields
        // null.
        String versionStr = FileUtil.getContentFromZip(filePath, "properties");
        if (TextUtils.isEmpty(versionStr)) {
            return null;
        }
        Version version = new Version();
        try {
            JSONObject json = new JSONObject(versionStr);
            version.versionName = json.getString("version_name");
            version.versionCode = json.getInt("version_code");
            version.describe = json.getString("describe");
        } catch (Exception e) {
            return null;
        }

        return version;
    }

    public static String getIMEI(Context context) {
        // Yields "" when the telephony service is absent or the call throws; otherwise it returns
        // whatever getDeviceId returns.
        String deviceId = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr == null) {
                deviceId = "";
            } else {
                deviceId = mTelephonyMgr.getDeviceId();
            }

        } catch (Exception ex) {

        }

        return deviceId;
    }
}
