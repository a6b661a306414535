/*
 * Static helpers that read device and app facts from Build constants, system settings, kernel
 * files and storage statistics. init must run first: it fills the package and version fields and
 * points the internal-storage sizes at the app's files directory. Before init those sizes measure
 * Environment.getDataDirectory() instead. Reads that fail are logged through PLog and give "" or a
 * Build value rather than throwing.
 */
package com.zaltanex.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * Device and app information.
 */
public class DeviceUtil {
    /**
     * These fields stay null and 0 until init runs.
     */
    public static String packageName;
    public static int apkVersionCode;
    public static String apkVersion;

    /**
     * Only cpu0's files are read, so on devices whose cores run at different rates the values are
     * those of core 0.
     */
    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";
    /** A directory on the data partition: the app's own files directory once init has run. */
    private static File dataDir = Environment.getDataDirectory();

    /**
     * Fills the app's package name, version code and version name.
     */
    public static void init(Activity activity) {
        packageName = activity.getPackageName();
        dataDir = activity.getFilesDir();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
            apkVersionCode = info.versionCode;
            apkVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PLog.e("DeviceUtil", "package info", e);
        }
    }

    /**
     * The device's ANDROID_ID; where there is none, a random id kept in the app's preferences, so
     * the answer stays the same.
     */
    public static String getDeviceUUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty treats a null id and an empty id alike.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id lives in the preferences file "device_id" under key "uuid"; the first
        // call stores a random UUID and later calls read it back. Clearing the app's data gives a
        // new one.
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the preferences already hold the value, so the
            // next call finds it.
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }

    public static String getDetailInfo() {
        // Nine semicolon-separated key:value pairs, for example
        // "brand:X;manufacturer:Y;...;fingerprint:Z".
        return "brand:" + Build.BRAND + ";manufacturer:" + Build.MANUFACTURER + ";model:" + Build.MODEL
                + ";device:" + Build.DEVICE + ";product:" + Build.PRODUCT + ";hardware:" + Build.HARDWARE
                + ";release:" + Build.VERSION.RELEASE + ";sdk:" + Build.VERSION.SDK_INT
                + ";fingerprint:" + Build.FINGERPRINT;
    }

    /**
     * The CPU frequencies are in kHz, as the kernel reports them; "" when it does not.
     */
    public static String getMaxCpuFreq() {
        // A line such as "1804800" stands for 1.8 GHz, since the value is in kHz.
        return readFirstLine(CPU_FREQ_DIR + "cpuinfo_max_freq");
    }

    public static String getMinCpuFreq() {
        return readFirstLine(CPU_FREQ_DIR + "cpuinfo_min_freq");
    }

    public static String getCurCpuFreq() {
        return readFirstLine(CPU_FREQ_DIR + "scaling_cur_freq");
    }

    /**
     * The "Hardware" (or, on x86, "model name") entry of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuName() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // Lines without a colon are skipped, and the first line starting with either
                    // name wins; "model name : Some CPU" gives "Some CPU".
                    if (colon > 0 && (line.startsWith("Hardware") || line.startsWith("model name"))) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            PLog.d("DeviceUtil", "cpuinfo: " + e);
        }
        // Reached when no line matched or the file could not be read.
        return Build.HARDWARE;
    }

    /**
     * Sizes in bytes: the internal data storage and the external storage.
     */
    public static long getRomTotalSize() {
        // For a path that names no partition, File reports 0.
        return dataDir.getTotalSpace();
    }

    public static long getRomAvailableSize() {
        // Usable space counts only what this app may write, so it can be less than the free space.
        return dataDir.getUsableSpace();
    }

    public static long getSDCardTotalMemory() {
        return sdCard().getTotalSpace();
    }

    public static long getSDCardAvailableMemory() {
        return sdCard().getUsableSpace();
    }

    /**
     * Android 6 and later report 02:00:00:00:00:00 to apps.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    /**
     * 1 when the screen turns with the device, else 0.
     */
    public static int getRotationStatus(Context context) {
        // Gives 0 when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public static boolean isEmulator(Context context) {
        // Any single match counts, so a fingerprint starting with "generic" alone makes this true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator") || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    private static File sdCard() {
        return Environment.getExternalStorageDirectory();
    }

    private static String readFirstLine(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line = reader.readLine();
                // An empty file gives "", and trim drops the trailing newline.
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged at debug level and gives "".
            PLog.d("DeviceUtil", path + ": " + e);
            return "";
        }
    }
}
