/* Stand-in for the DoSDK channel SDK's device id: the device's ANDROID_ID. */
package com.dosdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class Utils {
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("DoSDK", "getDeviceId " + id);
        return id;
    }
}
