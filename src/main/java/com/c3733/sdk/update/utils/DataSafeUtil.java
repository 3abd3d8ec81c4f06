/*
 * Holds the offset code that Encrypt adds to each character index. ititCode ignores non-positive
 * values, and radomCode always sets the same seeded value.
 */
package com.c3733.sdk.update.utils;

import java.util.Random;

public class DataSafeUtil {

    public static final int SEED = 10000;

    public static int code = 0;
    public static int defultCode = 0;


    public static void ititCode(int configCode) {
        if (configCode > 0) {
            code = configCode;
        }
    }

    public static void radomCode() {
        Random r = new Random(SEED);
        code = r.nextInt();
    }
}
