/*
 * Exposes native encrypt and decrypt calls, each taking an Android Context, data and key, and
 * sends info and error messages through one tagged logger.
 */
package ru.evritro.whitebox;

import android.content.Context;

import com.ixnebex.logger.Logger;

public class WhiteBox {
    final static String LOG_TAG = "whiteboxlib";
    final static int SHA256_SIZE = 32;

    public static void logi(String message) {
        Logger.d(LOG_TAG, message);
    }

    public static void loge(String error) {
        Logger.e(LOG_TAG, error);
    }

    public static native byte[] encrypt(Context context, byte[] exdata, byte[] key);
    public static native byte[] decrypt(Context context, byte[] exdata, byte[] key);

    static {
        // Loads the native library when the class is initialized, before any native call can be
        // linked.
        System.loadLibrary("whitebox");
    }
}
