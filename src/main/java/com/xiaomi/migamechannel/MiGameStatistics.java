/*
 * Records game analytics events (initialization, registration, login, level-up, recharge before
 * and after payment, and play sessions between resume and pause) and uploads each one as an
 * encoded JSON payload. All state is static: Initialize stores the context, app id and channel
 * that buildBaseJson reads, and it sets initialized only when its "ini" upload is accepted. Each
 * event method rechecks the device key and re-runs Initialize when that key has changed. It then
 * overwrites the "t" type in the base JSON, adds its own fields, encodes the UTF-8 bytes with
 * PayloadCodec and returns what StatisticsUploader.send reports.
 */
package com.xiaomi.migamechannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.migamechannel.callback.MiGameOfficialWebsiteCallback;
import com.xiaomi.migamechannel.upload.StatisticsUploader;
import com.xiaomi.migamechannel.util.AdvertisingIdProvider;
import com.xiaomi.migamechannel.util.DeviceInfo;
import com.xiaomi.migamechannel.util.PayloadCodec;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class MiGameStatistics {
  /**
   * Initialize sets this before its upload, whether or not that upload succeeds; every payload
   * builder reads it, and it stays null until Initialize is called with valid arguments.
   */
  private static Context appContext;
  private static MiGameChannel channel;
  private static String TAG = "MiGameStatistics";
  /**
   * True only while the last "ini" upload was accepted. A failed re-initialization triggered from
   * an event method sets it back to false, which blocks every event method until Initialize
   * succeeds again.
   */
  private static boolean initialized = false;
  /**
   * Start of the open play session in whole seconds since the epoch; 0 means no session is open,
   * which is what onPause checks before reporting.
   */
  private static long resumeTimeSeconds = 0;
  /**
   * Most recently encoded payload, overwritten by each event just before it is sent.
   */
  private static String encodedPayload = "";
  // Value of DeviceInfo.getInitKey() at the last Initialize; a change triggers re-initialization.
  private static String initDeviceId = "";
  
  private static String appId = "";
  private static String reserved = "";
  /**
   * Role id and level from the last Login, Register, RoleLevelUpgrade or recharge call; onPause
   * reports them, and the recharge methods fall back to them when given empty values.
   */
  private static String roleId = "";
  private static String roleLevel = "";

  /**
   * Reports a completed payment of cent, which must be non-empty, as a "pay" event with status
   * "suc". An empty role id or level keeps the remembered value, e.g. after Login("r1", "5"),
   * AfterRecharge("", "", "600") sends u "r1", l "5", p "600".
   */
  public static boolean AfterRecharge(String inRoleId, String inRoleLevel, String cent) {
    boolean result = false;
    if (initialized)  {
      if (TextUtils.isEmpty(cent) == false) {
        // When the key has changed, Initialize runs again with the stored context, app id and
        // channel; if its upload fails, this event is not sent and false is returned.
        if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
          Log.i(TAG, "AfterRecharge:[roleId:" + inRoleId + 
                     ",roleLevel:" + inRoleLevel +
                     ",cent:" + cent + "]");
          if (TextUtils.isEmpty(inRoleId) == false) {
            roleId = inRoleId;
          }
          if (TextUtils.isEmpty(inRoleLevel) == false) {
            roleLevel = inRoleLevel;
          }
          JSONObject data = buildBaseJson();
          try {
            data.put("t", "pay");
            data.put("u", roleId);
            data.put("l", roleLevel);
            data.put("p", cent);
            data.put("s", "suc");
            encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          result = StatisticsUploader.send(encodedPayload);
        }
      }
    }
    return result;
  }

  /**
   * Works like AfterRecharge, but it sends status "before" to mark a payment that has not yet
   * completed.
   */
  public static boolean BeforeRecharge(String inRoleId, String inRoleLevel, String cent) {
    boolean result = false;
    if (initialized)  {
      if (TextUtils.isEmpty(cent) == false) {
        if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
          Log.i(TAG, "BeforeRecharge:[roleId:" + inRoleId + 
                     ",roleLevel:" + inRoleLevel +
                     ",cent:" + cent + "]");
          if (TextUtils.isEmpty(inRoleId) == false) {
            roleId = inRoleId;
          }
          if (TextUtils.isEmpty(inRoleLevel) == false) {
            roleLevel = inRoleLevel;
          }
          JSONObject data = buildBaseJson();
          try {
            data.put("t", "pay");
            data.put("u", roleId);
            data.put("l", roleLevel);
            data.put("p", cent);
            data.put("s", "before");
            encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          result = StatisticsUploader.send(encodedPayload);
        }
      }
    }
    return result;
  }

  /**
   * Needs a non-null context, a non-empty app id and a non-null channel; otherwise it returns
   * false without touching any state.
   */
  public static boolean Initialize(Context context, String inAppId, MiGameChannel inChannel) {
    boolean result = false;
    if (context != null) {
      if (TextUtils.isEmpty(inAppId) == false) {
        if (inChannel != null) {
          // Initialize returns false when the device key still matches the last accepted one, so
          // calling it twice with the same key sends nothing and returns false after a first call
          // that succeeded.
          if (initDeviceId.equals(DeviceInfo.getInitKey()) == false) {
            // The version logged here is the same string that buildBaseJson sends as "sv".
            Log.i(TAG, "Initialize:[version:" + "1.0.8" +
                       ",appId:" + inAppId +
                       ",channel:" + inChannel.toString() + "]");
            // Keeping the application context means the static field does not hold on to an
            // Activity passed in; all three fields must be set before buildBaseJson runs below.
            appContext = context.getApplicationContext();
            appId = inAppId;
            channel = inChannel;
            JSONObject data = buildBaseJson();
            try {
              data.put("t", "ini");
              Log.e("MiGameAnalytic",data.toString());
              encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
            } catch (Exception e) {
              e.printStackTrace();
            }
            initialized = StatisticsUploader.send(encodedPayload);
            // The key is recorded only once the upload is accepted, so a later call retries a failed one.
            if (initialized)
              initDeviceId = DeviceInfo.getInitKey();
            result = initialized;
          }
        }
      }
    }
    return result;
  }

  /**
   * Both values must be non-empty, and they replace the remembered role before an "hd" event is
   * sent.
   */
  public static boolean Login(String inRoleId, String inRoleLevel) {
    boolean result = false;
    if (initialized)  {
      if (TextUtils.isEmpty(inRoleId) == false) {
        if (TextUtils.isEmpty(inRoleLevel) == false) {
          if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
            Log.i(TAG, "Login:[roleId:" + inRoleId + 
                       ",roleLevel:" + inRoleLevel + "]");
            roleId = inRoleId;
            roleLevel = inRoleLevel;
            JSONObject data = buildBaseJson();
            try {
              data.put("t", "hd");
              data.put("u", roleId);
              data.put("l", roleLevel);
          
              encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
            } catch (Exception e) {
              e.printStackTrace();
            }
            result = StatisticsUploader.send(encodedPayload);
          }
        }
      }
    }
    return result;
  }

  /**
   * Same checks as Login, but it sends a "reg" event.
   */
  public static boolean Register(String inRoleId, String inRoleLevel) {
    boolean result = false;
    if (initialized)  {
      if (TextUtils.isEmpty(inRoleId) == false) {
        if (TextUtils.isEmpty(inRoleLevel) == false) {
          if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
            Log.i(TAG, "Register:[roleId:" + inRoleId + 
                       ",roleLevel:" + inRoleLevel + "]");
            roleId = inRoleId;
            roleLevel = inRoleLevel;
            JSONObject data = buildBaseJson();
            try {
              data.put("t", "reg");
              data.put("u", roleId);
              data.put("l", roleLevel);
              
              encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
            } catch (Exception e) {
              e.printStackTrace();
            }
            result = StatisticsUploader.send(encodedPayload);
          }
        }
      }
    }
    return result;
  }

  /**
   * Same checks as Login, but it sends an "up" event carrying the new level.
   */
  public static boolean RoleLevelUpgrade(String inRoleId, String inRoleLevel) {
    boolean result = false;
    if (initialized)  {
      if (TextUtils.isEmpty(inRoleId) == false) {
        if (TextUtils.isEmpty(inRoleLevel) == false) {
          if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
            Log.i(TAG, "RoleLevelUpgrade:[roleId:" + inRoleId + 
                       ",roleLevel:" + inRoleLevel + "]");
            roleId = inRoleId;
            roleLevel = inRoleLevel;
            JSONObject data = buildBaseJson();
            try {
              data.put("t", "up");
              data.put("u", roleId);
              data.put("l", roleLevel);
          
              encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
            } catch (Exception e) {
              e.printStackTrace();
            }
            result = StatisticsUploader.send(encodedPayload);
          }
        }
      }
    }
    return result;
  }

  /**
   * Builds the fields every event shares: device id, advertising id (only for the XiaoMi channel,
   * otherwise an empty string), app id, app version, SDK version, channel, optional channel id,
   * platform "a", user agent, model, OS version and carrier. Every caller except Initialize
   * overwrites the "t" set here. Any exception stops the filling and returns the fields put so
   * far.
   */
  private static JSONObject buildBaseJson() {
    JSONObject data = new JSONObject();
    try {
      data.put("t", "ini");
      data.put("i", DeviceInfo.getDeviceId(appContext));
      if (channel.equals(MiGameChannel.XiaoMi)) {
        data.put("ifa", AdvertisingIdProvider.getAdvertisingId(appContext));
      } else {
        data.put("ifa", "");
      }
      data.put("g", appId);
      data.put("v", DeviceInfo.getAppVersion(appContext));
      data.put("sv", "1.0.8");
      data.put("ch", DeviceInfo.getChannel(appContext, channel));
      String cid = DeviceInfo.getChannelId(appContext, channel);
      // Unlike ifa, which is sent empty, cid is left out entirely when it is null.
      if (cid != null) {
        data.put("cid", cid);
      }
      data.put("pl", "a");
      data.put("ua", DeviceInfo.getUserAgent());
      data.put("m", DeviceInfo.getModel());
      data.put("os", DeviceInfo.getOsVersion());
      data.put("cr", DeviceInfo.getCarrier(appContext));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  /**
   * Returns the channel and channel id, encoded the same way as events, matching ch and cid in
   * buildBaseJson; it returns an empty string if UTF-8 encoding is unsupported. It reads the
   * stored context and channel, so its result depends on Initialize having run.
   */
  public static String getChannelId() {
    JSONObject data = new JSONObject();
    try {
      data.put("ch", DeviceInfo.getChannel(appContext, channel));
      String cid = DeviceInfo.getChannelId(appContext, channel);
      if (cid != null) {
        data.put("cid", cid);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String encoded;
    try {
      encoded = PayloadCodec.encode(data.toString().getBytes("utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      encoded = "";
    }
    return encoded;
  }

  /**
   * Unlike buildBaseJson, it leaves ifa out rather than sending it empty for other channels.
   * Before Initialize, channel is null, so channel.equals throws and is caught, leaving only the
   * fields already put.
   */
  public static String getDeviceId() {
    JSONObject data = new JSONObject();
    try {
      data.put("i", DeviceInfo.getDeviceId(appContext));
      if (channel.equals(MiGameChannel.XiaoMi)) {
        data.put("ifa", AdvertisingIdProvider.getAdvertisingId(appContext));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    String encoded;
    try {
      encoded = PayloadCodec.encode(data.toString().getBytes("utf-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      encoded = "";
    }
    return encoded;
  }

  /**
   * Reports the session opened by onResume as a "ti" event with start c, end le and p as their
   * difference, e.g. a resume at 1000 and a pause at 1090 give p "90". It returns false without
   * sending when no session is open.
   */
  public static boolean onPause() {
    boolean result = false;
    if (resumeTimeSeconds != 0) {
      if (initialized) {
        if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
          Log.i(TAG, "onPause");
          long leaveTimeSeconds = System.currentTimeMillis()/1000;
          long playTimeSeconds = leaveTimeSeconds - resumeTimeSeconds;
          JSONObject data = buildBaseJson();
          try {
            data.put("t", "ti");
            data.put("u", roleId);
            data.put("l", roleLevel);
            data.put("c", String.valueOf(resumeTimeSeconds));
            data.put("le", String.valueOf(leaveTimeSeconds));
            data.put("p", String.valueOf(playTimeSeconds));
          
            encodedPayload = PayloadCodec.encode(data.toString().getBytes("utf-8"));
          } catch (Exception e) {
            e.printStackTrace();
          }
          // The session is cleared before sending, so a failed upload is not counted again by a
          // later pause; the next onResume opens a new session.
          resumeTimeSeconds = 0;
          result = StatisticsUploader.send(encodedPayload);
        }
      }
    }
    return result;
  }

  /**
   * Opens a session only when none is open, so repeated resumes without a pause keep the earliest
   * start; it returns true without uploading anything.
   */
  public static boolean onResume() {
    boolean result = false;
    if (initialized) {
      if (initDeviceId.equals(DeviceInfo.getInitKey()) || Initialize(appContext, appId, channel)) {
        Log.i(TAG, "onResume");
        if (resumeTimeSeconds == 0) {
          resumeTimeSeconds = System.currentTimeMillis()/1000;
        }
        result = true;
      }
    }
    return result;
  }

  /**
   * Asks the statistics service whether the website is open for this token and answers
   * config(status) before returning; Error when the service could not be asked.
   */
  public static void OfficeWebsiteInitialize(String token, MiGameRoleConfig config) {
    config.config(StatisticsUploader.getWebsiteStatus(token));
  }

  /**
   * Shows the website (url, or the default page when it is null) in MiGameWebsiteActivity, which
   * hands the page's share requests and its closing to callback.
   */
  public static void OfficialWebsite(Activity activity, String url, MiGameOfficialWebsiteCallback callback) {
    // The callback goes into a static field before the activity starts, so a later OfficialWebsite
    // call replaces the callback of an earlier one.
    MiGameWebsiteActivity.callback = callback;
    activity.startActivity(new Intent(activity, MiGameWebsiteActivity.class).putExtra("url", url));
  }

  /**
   * Hands the game's share result back to the open website's page.
   */
  public static void OfficialWebsiteShareResultNotification(boolean success) {
    MiGameWebsiteActivity.shareResult(success);
  }
}
