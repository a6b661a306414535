package com.xiaomi.migamechannel.util;

import android.content.Context;

public final class AdvertisingIdProvider {
  /**
   * The device's OAID as MIUI's system IdentifierManager gives it (a local call that does not
   * block); "" on devices without it.
   */
  public static String getAdvertisingId(Context context) {
    try {
      Object oaid = Class.forName("com.android.id.IdentifierManager")
          .getMethod("getOAID", Context.class).invoke(null, context);
      return oaid == null ? "" : oaid.toString();
    } catch (Exception e) {
      return "";
    }
  }
}
