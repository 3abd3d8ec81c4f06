/*
 * Reads the version of libs/core.jar, giving null when the file is absent, and runs the hand-back
 * Runnable that GameSDK.start stored.
 */
package com.c3733.sdk.utils;

import android.content.Context;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.entity.Version;
import com.c3733.sdk.update.utils.CommonUtil;
import com.c3733.sdk.update.utils.FileUtil;

public class SDKUtil {

    public static Version getCoreLibVersion(Context context) {
        String core = DexLoader.getLibsDir(context) + "/core.jar";
        return FileUtil.exists(core) ? CommonUtil.getJarVersion(core) : null;
    }

    /**
     * Runs on the caller's thread and does nothing when start was given null.
     */
    public static void updateDone() {
        Runnable onUpdateDone = GameSDK.defaultSDK().getOnUpdateDone();
        if (onUpdateDone != null) {
            onUpdateDone.run();
        }
    }
}
