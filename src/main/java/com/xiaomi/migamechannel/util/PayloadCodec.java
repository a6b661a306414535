package com.xiaomi.migamechannel.util;

import android.util.Base64;

public final class PayloadCodec {
  /**
   * The statistics protocol's payload encoding: Base64 of the UTF-8 JSON bytes, without line
   * breaks. The server decodes it.
   */
  public static String encode(byte[] utf8Json) {
    return Base64.encodeToString(utf8Json, Base64.NO_WRAP);
  }
}
