/*
 * Launches a plain activity on a new Device, starts the ifun SDK on it, and then acts as both the
 * IGameActivity handed to the platform adapter and the app-state callback the adapter reports to.
 * Login, pay and init reports are appended in arrival order to three lists, so tests read the
 * newest one from a list's end or compare list sizes before and after an action. The interface
 * methods outside those three reports do nothing or return fixed values such as null, false or
 * true. Small helpers read the top activity's class name and views by id, so tests can check what
 * is on screen.
 */
package com.velrobex.micar;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.zaltanex.base.IGameActivity;
import com.zaltanex.base.IPermissionCallback;
import com.zaltanex.base.IPlatformLoginAndPay;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.game.GameInterface;

import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;
import standin.Device;

/**
 * The game's side as the platform adapter sees it: a running game activity and the app-state
 * callback that records what the platform reports.
 */
class GameHarness implements IGameActivity, GameInterface.IGameAppStateCallback {
    /**
     * Each harness gets a device of its own, so every test launches its game activity separately;
     * the test class shuts the device down in its teardown.
     */
    final Device device = new Device();
    final AccountServer server;
    final Activity game;
    /**
     * These lists are only ever appended to and never cleared here, so the last element is always
     * the most recent report of that kind.
     */
    final List<PlatformAndGameInfo.LoginInfo> logins = new ArrayList<>();
    final List<PlatformAndGameInfo.PayInfo> pays = new ArrayList<>();
    final List<PlatformAndGameInfo.InitInfo> inits = new ArrayList<>();

    GameHarness(AccountServer server) {
        this.server = server;
        // The game activity is launched from the device's application context and is the activity
        // that getActivity hands to the adapter.
        game = device.launch(new Intent(device.app(), Activity.class));
        // as IfunActivity starts the SDK when it is created
        com.velrobex.ifunSDK.init_SDK(game);
    }

    @Override public Activity getActivity() { return game; }
    @Override public PlatformAndGameInfo.GameInfo getGameInfo() { return new PlatformAndGameInfo.GameInfo(); }
    @Override public Handler getMainHandler() { return null; }
    @Override public IPlatformLoginAndPay getPlatformSDK() { return null; }
    @Override public void requestDestroy() { }
    @Override public String getAppFilesRootPath() { return null; }
    @Override public String getAppFilesResourcesPath() { return null; }
    @Override public String getAppFilesCachePath() { return null; }
    @Override public void SkipEvaluate() { }
    @Override public void showToastMsg(String msg) { }
    /**
     * Always answers true, since the constructor has already started the SDK before any test calls
     * the adapter.
     */
    @Override public boolean IsSDKInited() { return true; }
    @Override public boolean RequestPermissions(IPermissionCallback callback, int code) { return false; }
    @Override public boolean RequestPermissions(boolean showTip) { return false; }
    @Override public PlatformAndGameInfo.PayInfo getCurrentPayInfo() { return null; }
    @Override public PlatformAndGameInfo.LoginInfo getCurrentLoginInfo() { return null; }

    @Override public void showWaitingViewImp(boolean waiting, int showType, String msg) { }
    @Override public void notifyLoginResult(PlatformAndGameInfo.LoginInfo info) { logins.add(info); }
    @Override public void notifyEnterGameAppState(Handler h) { }
    @Override public void notifyUninitResult(PlatformAndGameInfo.ExitInfo info) { }
    @Override public void notifyLogoutResult(PlatformAndGameInfo.LogoutInfo info) { }
    @Override public void notifyPayRechargeResult(PlatformAndGameInfo.PayInfo info) { pays.add(info); }
    @Override public void notifyInitResult(PlatformAndGameInfo.InitInfo info) { inits.add(info); }
    @Override public void notifyOnTempShortPause() { }

    String screenName() {
        // The simple class name of the activity currently on top, for example LoginActivity or
        // RoleActivity in the login tests.
        return device.top().getClass().getSimpleName();
    }

    String text(String id) {
        // The found view is cast to TextView, so the id must name a text view; if find returns
        // null, getText throws instead of returning an empty string.
        return ((android.widget.TextView) device.find(id)).getText().toString();
    }

    boolean shown(String id) {
        View v = device.find(id);
        // Returns false both when no view has that id and when the view or one of its ancestors is
        // hidden.
        return v != null && v.isShown();
    }
}
