/*
 * Hands every caller the one Gson created at class load.
 */
package com.ixnebex.mobilewallet.utils;

import com.google.gson.Gson;

public class GsonInstance {

    private static Gson sGson = new Gson();

    public static Gson getGson() {
        return sGson;
    }
}
