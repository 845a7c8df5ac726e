package com.ixnebex.mobilewallet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.BaseWalletService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Facts about the build, the device and this app's install that the service sends to the server
 * or uses as keys. What the device does not give (no IMEI permission, no field in /proc/cpuinfo, no
 * SD card serial) comes back as null.
 */
public class AndroidUtil {

    private static final String CLASS_TAG = "AndroidUtil";

    /**
     * The WhiteBox key for the login code sent to the server (SimpleAuthorizeHttpConnection); 32
     * bytes, as long as the instance identifier digest used for the local data.
     */
    public static final byte[] WHITE_BOX_AUTH_DIVERSIFIER = "ixnebex.mobilewallet.wb.auth.div".getBytes();

    private static final String PREFERENCES = "android_util";
    private static final String KEY_INSTANCE_ID = "instance_id";

    private static final String CPU_INFO_FILE = "/proc/cpuinfo";
    private static final String SD_SERIAL_FILE = "/sys/block/mmcblk0/device/serial";

    /**
     * A debug build is one marked debuggable in its manifest.
     */
    public static boolean isDebugVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable(Context context) {
        return isDebugVersion(context);
    }

    /**
     * The IMEI, or null where the platform refuses it (no READ_PHONE_STATE, or Android 10 and
     * later for apps that are not privileged) or the device has no phone.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            Logger.e(CLASS_TAG, "getImei: " + e.toString());
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    /**
     * A random id made on the first call and kept in the app's preferences, so it lives as long as
     * this install's data. It is the passphrase of the CBP database.
     */
    public static synchronized String getInstanceIdentifier(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_INSTANCE_ID, id).commit();
        }
        return id;
    }

    /**
     * The SHA-256 of the instance identifier: the WhiteBox key of the card profiles and SUKs kept
     * on the device.
     */
    public static byte[] getInstanceIdentifierMessageDigest(Context context) {
        return digest("SHA-256", getInstanceIdentifier(context).getBytes());
    }

    /**
     * The app's fingerprint: the SHA-1 of its signing certificate, in the Base64 form of
     * generateSHA1FromSignature.
     */
    public static String getFingerprint(Context context) {
        return generateSHA1FromSignature(getSignature(context));
    }

    /**
     * The passphrase the CBP database had before the instance identifier: the app's fingerprint.
     */
    public static String getFingerPrintKey(Context context) {
        return getFingerprint(context);
    }

    /**
     * The MD5 of the running service's signing certificate (16 bytes).
     */
    public static byte[] getMD5Fingerprint() {
        return digest("MD5", getSignature(BaseWalletService.getInstance()));
    }

    /**
     * The SHA-1 of a signing certificate in Base64 without line breaks, as the client lists
     * hold it; null if SHA-1 is not available.
     */
    public static String generateSHA1FromSignature(byte[] signature) {
        byte[] sha1 = digest("SHA-1", signature);
        return sha1 != null ? Base64.encodeToString(sha1, Base64.NO_WRAP) : null;
    }

    public static String getCpuInfoHardware() {
        return getCpuInfoValue("Hardware");
    }

    public static String getCpuInfoSerial() {
        return getCpuInfoValue("Serial");
    }

    /**
     * The serial of the built-in SD/eMMC card, or null where the file is absent or unreadable.
     */
    public static String getSDSerial() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(SD_SERIAL_FILE));
            String line = reader.readLine();
            return line != null ? line.trim() : null;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * "true" on an emulator build, "false" otherwise.
     */
    public static String getWhiteBoxEmulatorValue() {
        return String.valueOf(isEmulator());
    }

    /**
     * Device and build facts as a mutable map, for the device dump.
     */
    public static Map<String, String> getDeviceInfoParameters(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("device", Build.DEVICE);
        map.put("product", Build.PRODUCT);
        map.put("hardware", Build.HARDWARE);
        map.put("build_fingerprint", Build.FINGERPRINT);
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        map.put("serial", getDeviceSerial());
        map.put("imei", getImei(context));
        map.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("cpu_hardware", getCpuInfoHardware());
        map.put("cpu_serial", getCpuInfoSerial());
        map.put("sd_serial", getSDSerial());
        map.put("emulator", getWhiteBoxEmulatorValue());
        return map;
    }

    /**
     * The first signing certificate of the app the context belongs to. A host that installs the
     * app without a signature gives no bytes, so the digests over it stay defined.
     */
    private static byte[] getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toByteArray();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(CLASS_TAG, "getSignature: " + e.toString());
        }
        return new byte[0];
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            Logger.e(CLASS_TAG, "digest: " + e.toString());
            return null;
        }
    }

    /**
     * The value of the first "name : value" line of /proc/cpuinfo with that name, or null.
     */
    private static String getCpuInfoValue(String name) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(CPU_INFO_FILE));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            Logger.e(CLASS_TAG, "getCpuInfoValue: " + e.toString());
        } finally {
            closeQuietly(reader);
        }
        return null;
    }

    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    private static void closeQuietly(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }
}
