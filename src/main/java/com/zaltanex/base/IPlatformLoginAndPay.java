/*
 * Declares what each platform adapter must offer: init with the game activity and its info, then
 * login, logout, account change, payment, user-data upload, toolbar and game lifecycle calls.
 * Outcomes go back through the three registered callbacks. Only callLogin(String) and
 * callPayRecharge also return an int code.
 */
package com.zaltanex.base;

import com.zaltanex.game.GameInterface;

/**
 * A platform's login, pay and role-data adapter. Results go back through the state callbacks.
 */
public interface IPlatformLoginAndPay {
    void init(IGameActivity activity, PlatformAndGameInfo.GameInfo gameInfo);

    void setPlatformSDKStateCallback(GameInterface.IPlatformSDKStateCallback callback);

    void setGameUpdateStateCallback(GameInterface.IGameUpdateStateCallback callback);

    void setGameAppStateCallback(GameInterface.IGameAppStateCallback callback);

    /**
     * One of PlatformAndGameInfo.SupportUpdateCheck*.
     */
    int isSupportInSDKGameUpdate();

    void callCheckVersionUpdate();

    void Exit();

    PlatformAndGameInfo.GameInfo getGameInfo();

    int callLogin(String info);

    void callLogin();

    void callLogout();

    int callPayRecharge(String payInfo);

    void callShowbar();

    void callHidebar();

    void uploadUserData(String uploadInfo);

    boolean isLogin();

    void ChangeAccount();

    void onGameExit();

    void onGamePause();

    void onGameResume();

    void expandInterface(String expandJsonStr);
}
