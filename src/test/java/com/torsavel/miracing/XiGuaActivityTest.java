/*
 * Drives the XiGua activity under Robolectric as the Unity side would. It launches the activity,
 * calls its platform methods and reads the messages the activity sends to Unity through UnityLog.
 * One statistics server runs for the whole class and collects the events the app reports. Each
 * test starts on a fresh device, with a user set in a system property and reset statistics state.
 * Most SDK calls are followed by device.settle() before the result message is read.
 */
package com.torsavel.miracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.xiaomi.migamechannel.MiGameStatistics;
import com.zaltanex.game.InfoStatisticsService;
import com.zaltanex.game.UnityLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.Start;
import standin.StatisticsServer;

/** The XiGua build as Unity drives it, over the XG channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class XiGuaActivityTest {
    private static StatisticsServer statistics;
    private Device device;
    private UnityLog unity;
    private XiGuaActivity game;

    @BeforeClass
    public static void startServer() throws Exception {
        statistics = StatisticsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        statistics.stop();
    }

    @Before
    public void setUp() {
        // Sets the user the XG SDK signs in as, written as uid:name; the login test reads back the
        // uid part, u-77.
        System.setProperty("standin.xg.user", "u-77:Xia");
        // a new process: the statistics have not been initialised yet
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "initDeviceId", "");
        // Drains events left by earlier tests, so the takeEvents after start() sees only this
        // launch's events.
        statistics.takeEvents();
        unity = UnityLog.install();
        device = new Device();
        // Lets the activity bind InfoStatisticsService on the test device.
        device.bindable(InfoStatisticsService.class);
    }

    @After
    public void tearDown() {
        device.shutdown();
        unity.uninstall();
        // Both properties are cleared because some tests change or remove the user and set the
        // channel.
        System.clearProperty("standin.xg.user");
        System.clearProperty("standin.xg.channel");
    }

    private XiGuaActivity start() {
        game = (XiGuaActivity) device.launch(Start.launchIntent(device, XiGuaActivity.class.getName()));
        return game;
    }

    @Test
    public void startFollowsTheBuildsChannelAndInitialisesTheSdk() throws Exception {
        start();
        // The launch reports the build's channel, PPS, among the statistics events, while
        // GetCustomChannel below returns the SDK's channel, xg.
        assertTrue(statistics.takeEvents().toString().contains("\"ch\":\"PPS\""));
        assertTrue(device.find("splash_bg").isShown());
        // The SDK already counts as initialised right after launch, and platformInit then sends
        // Unity an InitResult whose init_message is xg.
        assertTrue(game.IsSDKInited());
        game.platformInit();
        assertEquals("xg", new JSONObject(unity.last("InitResult")).getString("init_message"));
        assertEquals("xg", game.GetCustomChannel());
    }

    @Test
    public void loginLogoutAndSwitchingAccount() throws Exception {
        start().platformInit();
        game.platformLogin();
        device.settle();
        // login_session is itself a JSON string, so it is parsed a second time to read the uid.
        JSONObject login = new JSONObject(unity.last("LoginResult"));
        assertEquals(0, login.getInt("login_result"));
        assertEquals("u-77", new JSONObject(login.getString("login_session")).getString("uid"));

        game.platformLogout();
        device.settle();
        assertEquals(0, new JSONObject(unity.last("LogoutResult")).getInt("logout_result"));

        // Switching account logs out first, which makes a second LogoutResult, and then sends a
        // LoginResult for the new user u-78.
        System.setProperty("standin.xg.user", "u-78:Yan");
        game.ChangeAccount();
        device.settle();
        assertEquals(2, unity.sent("LogoutResult").size());
        assertTrue(unity.last("LoginResult").contains("u-78"));

        // With no user set, login answers with login_result 2 instead of 0.
        System.clearProperty("standin.xg.user");
        game.platformLogin();
        device.settle();
        assertEquals(2, new JSONObject(unity.last("LoginResult")).getInt("login_result"));
    }

    @Test
    public void onTheTtChannelLoginWaitsForTheOverlayPermission() throws Exception {
        // On the tt channel, login first shows a tip dialog for the overlay permission. No
        // LoginResult is sent until the dialog's positive button, button1, is tapped.
        System.setProperty("standin.xg.channel", "tt");
        start().platformInit();
        game.platformLogin();
        device.settle();
        assertTrue(unity.sent("LoginResult").isEmpty());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        device.tap("button1");
        assertEquals(0, new JSONObject(unity.last("LoginResult")).getInt("login_result"));
    }

    @Test
    public void payIsUnpaidAndAMissingKeyIsAnError() throws Exception {
        start();
        // A pay request with every key present; it gets result 1, the same code as the malformed
        // request below, so only description tells them apart.
        String pay = "{\"xg_uid\":\"u-77\",\"product_id\":\"gem60\",\"product_name\":\"60 gems\",\"description\":\"gems\","
                + "\"product_unit\":\"gem\",\"product_quantity\":\"60\",\"orignal_price\":\"6\",\"price\":\"6\","
                + "\"currency_name\":\"CNY\",\"role_id\":\"r-5\",\"role_name\":\"Hero\",\"role_level\":\"3\",\"role_vip\":\"0\","
                + "\"role_serverid\":\"1\",\"zone_id\":\"z1\",\"party_name\":\"\",\"virtual_currency_balance\":\"10\",\"cp_order_id\":\"o-9\"}";
        game.platformPay(pay);
        device.settle();
        assertEquals(1, new JSONObject(unity.last("PayResult")).getInt("result"));

        // Renaming cp_order_id to order removes a required key, which is reported as a JSON
        // analysis error.
        game.platformPay(pay.replace("\"cp_order_id\":\"o-9\"", "\"order\":\"o-9\""));
        device.settle();
        JSONObject failed = new JSONObject(unity.last("PayResult"));
        assertEquals(1, failed.getInt("result"));
        assertEquals("failed, json analysis error", failed.getString("description"));
    }

    @Test
    public void everyExitShowsTheGamesExitDialog() {
        start();
        // ExitGame shows the game's own dialog asking whether to quit the game, and button2, the
        // negative button, closes it.
        game.ExitGame();
        device.settle();
        assertEquals("确定要退出游戏吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        device.tap("button2");

        // platformExit also shows an exit dialog instead of finishing, and declining it leaves the
        // activity running.
        game.platformExit();
        device.settle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        device.tap("button2");
        assertFalse(exit.isShowing() || game.isFinishing());
    }
}
