/*
 * Reads the active network from ConnectivityManager and reduces it to a yes or no for Wi-Fi or for
 * any connection, or to one of the PlatformAndGameInfo network type codes. All three public
 * methods go through activeNetwork, so a missing connectivity service reads as no network.
 */
package com.zaltanex.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's active network connection.
 */
public class NetworkUtil {

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active Wi-Fi network that is still connecting counts as false, as does a connected
        // network of any other type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * One of PlatformAndGameInfo.enNetworkType_*: not connected, Wi-Fi, or the mobile generation
     * of the active connection; anything else (Ethernet, 5G, an unknown radio) is "unknown".
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isConnected is checked as well because an active network can still be connecting.
        if (info == null || !info.isConnected()) {
            return PlatformAndGameInfo.enNetworkType_NotConnect;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return PlatformAndGameInfo.enNetworkType_WIFI;
        }
        // Past this point only mobile networks remain, and their subtype picks the generation
        // below.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return PlatformAndGameInfo.enNetworkType_UnKnown;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return PlatformAndGameInfo.enNetworkType_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return PlatformAndGameInfo.enNetworkType_3G;
            // IWLAN is counted as 4G alongside LTE.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return PlatformAndGameInfo.enNetworkType_4G;
            default:
                return PlatformAndGameInfo.enNetworkType_UnKnown;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and each caller treats
        // that as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
