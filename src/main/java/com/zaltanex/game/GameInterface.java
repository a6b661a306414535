/*
 * Defines the integer IDs of the game's activity states and the callback interfaces through which
 * each state calls into the game. IGame merges IGameActivity with every callback, so a single
 * object can serve as the activity and as the callback for every state. Fields declared in an
 * interface are implicitly public, static and final.
 */
package com.zaltanex.game;

import android.os.Handler;
import android.view.View;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.PlatformAndGameInfo;

public interface GameInterface {
    /**
     * Min (0) and Max (7) lie outside the real state IDs 1 to 6 and can serve as range bounds.
     */
    static int GameStateIDMin = 0;

    static int GameLogoStateID = 1;
    static int MuXingUpdateStateID = 2;
    static int PlatformSDKStateID = 3;
    static int GameUpdateStateID = 4;
    static int GameContextStateID = 5;
    static int GameAppStateID = 6;
    static int GameStateIDMax = 7;

    interface IGameLogoStateCallback
    {
        void initAppDataPath(String appPath, String sdcardPath);
    }

    interface IMuXingUpdateStateCallback
    {
    }

    interface IPlatformSDKStateCallback
    {
        void notifyInitPlatformSDKComplete(PlatformAndGameInfo.InitInfo pInitInfo);

        void initPlatformSDK(IPlatformLoginAndPay platformLoginAndPay);
    }

    interface IGameUpdateStateCallback
    {
        void notifyVersionCheckResult(PlatformAndGameInfo.VersionInfo checkResult);
    }

    interface IGameContextStateCallback
    {
        void initU3DAndroidContext(View mainView, View overlayView, Handler handler);
    }

    /**
     * GameAppState both calls an implementation of this and implements it internally to relay
     * platform SDK events to the game.
     */
    interface  IGameAppStateCallback
    {
        void showWaitingViewImp(boolean waittingFlag, int pShowType, String msg);

        void notifyLoginResult(PlatformAndGameInfo.LoginInfo pLoginInfo);

        /**
         * Receives the main-looper handler that GameAppState.enter() creates.
         */
        void notifyEnterGameAppState(Handler h);

        void notifyUninitResult(PlatformAndGameInfo.ExitInfo pExitInfo);

        void notifyLogoutResult(PlatformAndGameInfo.LogoutInfo pLogoutInfo);

        void notifyPayRechargeResult(PlatformAndGameInfo.PayInfo pPayInfo);

        void notifyInitResult(PlatformAndGameInfo.InitInfo pInitInfo);

        void notifyOnTempShortPause();
    }

    /**
     * A class implementing this must provide the IGameActivity methods and every callback method
     * above.
     */
    interface IGame extends IGameActivity,
            IGameLogoStateCallback,
            IMuXingUpdateStateCallback,
            IPlatformSDKStateCallback,
            IGameUpdateStateCallback,
            IGameContextStateCallback,
            IGameAppStateCallback
    {
    }
}
