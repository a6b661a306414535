package com.xiaomi.migamechannel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.xiaomi.migamechannel.MiGameChannel;

/**
 * The device and app fields of the statistics events. A null context (before Initialize) gives ""
 * (null for the channel id).
 */
public final class DeviceInfo {
  /**
   * Needs no Context: the build fingerprint, never empty (Build gives "unknown" when it is missing)
   * and the same for the device until its system changes.
   */
  public static String getInitKey() {
    return Build.FINGERPRINT;
  }

  public static String getDeviceId(Context context) {
    if (context == null) {
      return "";
    }
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return id == null ? "" : id;
  }

  public static String getAppVersion(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      return "";
    }
  }

  public static String getChannel(Context context, MiGameChannel channel) {
    return channel == null ? "" : channel.toString();
  }

  /**
   * The build's own channel name (meta-data CUSTOM_PPCHANNEL), which tells apart the stores that
   * MiGameChannel folds into Others; null when the build names none.
   */
  public static String getChannelId(Context context, MiGameChannel channel) {
    try {
      return context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA).metaData.getString("CUSTOM_PPCHANNEL");
    } catch (Exception e) {
      return null;
    }
  }

  public static String getUserAgent() {
    return System.getProperty("http.agent", "");
  }

  public static String getModel() {
    return Build.MODEL;
  }

  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  public static String getCarrier(Context context) {
    if (context == null) {
      return "";
    }
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephony == null ? "" : telephony.getNetworkOperatorName();
  }
}
