package com.zaltanex.game;

import android.app.Application;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zaltanex.base.GlobalParam;
import com.zaltanex.base.PLog;

/**
 * The game's application: registers the app with Mi push, whose receiver reports the register
 * result (the registration id) and later messages to the game.
 */
public class GameApplication extends Application {
    private static final String TAG = "CatDog" + GameApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        PLog.d(TAG, "register Mi push");
        MiPushClient.registerPush(this, GlobalParam.MiPushAppId, GlobalParam.MiPushAppKey);
    }
}
