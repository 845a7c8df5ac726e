package com.ixnebex.mobilewallet.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Each value is taken as its string form; a null bundle gives an empty map.
     */
    public static Map<String, String> convertBundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                map.put(key, value != null ? value.toString() : null);
            }
        }
        return map;
    }

    /**
     * Every entry becomes a string extra; a null map gives an empty bundle.
     */
    public static Bundle convertMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
