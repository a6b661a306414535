/*
 * Describes what the start-up states and platform adapters may ask of the game's activity: its
 * Android activity and main-thread handler, the game, pay and login info, the platform SDK, app
 * file paths, permission requests, toasts and a destroy request.
 */
package com.zaltanex.base;

import android.app.Activity;
import android.os.Handler;

/**
 * The game's activity as the states and the platform adapters see it.
 */
public interface IGameActivity {
    Activity getActivity();

    PlatformAndGameInfo.GameInfo getGameInfo();

    Handler getMainHandler();

    IPlatformLoginAndPay getPlatformSDK();

    void requestDestroy();

    String getAppFilesRootPath();

    String getAppFilesResourcesPath();

    String getAppFilesCachePath();

    void SkipEvaluate();

    void showToastMsg(String msg);

    boolean IsSDKInited();

    boolean RequestPermissions(IPermissionCallback callback, int code);

    boolean RequestPermissions(boolean showTip);

    PlatformAndGameInfo.PayInfo getCurrentPayInfo();

    PlatformAndGameInfo.LoginInfo getCurrentLoginInfo();
}
