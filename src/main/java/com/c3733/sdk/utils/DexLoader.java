/*
 * Gives the absolute path of the app-private "libs" directory, which Context.getDir creates when
 * it is missing.
 */
package com.c3733.sdk.utils;

import android.content.Context;

public class DexLoader {

    public static String getLibsDir(Context context) {
        return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }
}
