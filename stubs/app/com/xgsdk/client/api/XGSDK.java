/*
 * Stand-in for the XG ("XiGua") channel SDK, which signs players in, takes payments and shows the
 * channel's exit screen. Initialisation answers onInitSuccess once the activity has registered its
 * callback; login signs in the player that the system property standin.xg.user names
 * ("<uid>:<name>") and reports cancel when none is named; payments end unpaid; the channel has no
 * exit screen of its own. The channel id comes from the system property standin.xg.channel.
 * Answers arrive on the main looper, as the SDK posts them to the UI thread.
 */
package com.xgsdk.client.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xgsdk.client.api.callback.ExitCallBack;
import com.xgsdk.client.api.callback.PayCallBack;
import com.xgsdk.client.api.callback.UserCallBack;
import com.xgsdk.client.api.entity.PayInfo;
import com.xgsdk.client.api.entity.PayResult;
import com.xgsdk.client.api.entity.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Keeps one shared instance whose registered UserCallBack receives every init, login and logout
 * answer. Each answer is posted to the main looper and reads the field only when it runs, so a
 * callback set after onCreate but before the looper turns still gets onInitSuccess. switchAccount
 * posts logout before login, so onLogoutFinish arrives first. The login token is a name-based UUID
 * of the whole property value, so the same user string gives the same token on every run.
 * Lifecycle, role and release calls only log.
 */
public class XGSDK {
    private static final String TAG = "XGSDK";
    private static XGSDK instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private UserCallBack userCallBack;

    public static synchronized XGSDK getInstance() {
        if (instance == null) {
            instance = new XGSDK();
        }
        return instance;
    }

    public String getChannelId() {
        return System.getProperty("standin.xg.channel", "xg");
    }

    public void setUserCallBack(UserCallBack callBack) {
        userCallBack = callBack;
    }

    /** Starts initialisation; its answer goes to the callback registered by then. */
    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
        main.post(() -> {
            if (userCallBack != null) userCallBack.onInitSuccess(0, "init success", getChannelId());
        });
    }

    public void login(Activity activity, String ext) {
        main.post(() -> {
            String user = System.getProperty("standin.xg.user", "");
            if (user.isEmpty()) {
                userCallBack.onLoginCancel(-1, "no user signed in");
                return;
            }
            int colon = user.indexOf(':');
            try {
                JSONObject auth = new JSONObject()
                        .put("uid", colon < 0 ? user : user.substring(0, colon))
                        .put("name", colon < 0 ? user : user.substring(colon + 1))
                        .put("channelId", getChannelId())
                        .put("token", UUID.nameUUIDFromBytes(user.getBytes()).toString());
                userCallBack.onLoginSuccess(0, auth.toString());
            } catch (JSONException e) {
                userCallBack.onLoginFail(-1, e.getMessage(), user);
            }
        });
    }

    public void logout(Activity activity, String ext) {
        main.post(() -> userCallBack.onLogoutFinish(0, "logout"));
    }

    public void switchAccount(Activity activity, String ext) {
        logout(activity, ext);
        login(activity, ext);
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallBack callBack) {
        Log.i(TAG, "pay " + payInfo.getProductId() + " " + payInfo.getPayAmount() + " for order " + payInfo.getGameTradeNo());
        main.post(() -> callBack.onPayFail(payInfo, new PayResult(-1, "not paid", payInfo.getGameTradeNo())));
    }

    public void exit(Activity activity, ExitCallBack callBack, String ext) {
        main.post(callBack::onNoChannelExiter);
    }

    public void releaseResource(Activity activity, String ext) {
        Log.i(TAG, "releaseResource");
    }

    public void onCreateRole(RoleInfo roleInfo) {
        Log.i(TAG, "onCreateRole " + roleInfo);
    }

    public void onEnterGame(RoleInfo roleInfo) {
        Log.i(TAG, "onEnterGame " + roleInfo);
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
        Log.i(TAG, "onRoleLevelup " + roleInfo);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onBackPressed(Activity activity) {
        Log.i(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {
        Log.i(TAG, "onConfigurationChanged");
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }
}
