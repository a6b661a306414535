package com.torsavel.miracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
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
        System.setProperty("standin.xg.user", "u-77:Xia");
        // a new process: the statistics have not been initialised yet
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "initDeviceId", "");
        statistics.takeEvents();
        unity = UnityLog.install();
        device = new Device();
        device.bindable(InfoStatisticsService.class);
    }

    @After
    public void tearDown() {
        device.shutdown();
        unity.uninstall();
        System.clearProperty("standin.xg.user");
        System.clearProperty("standin.xg.channel");
    }

    private XiGuaActivity start() {
        game = (XiGuaActivity) device.launch(new Intent(Intent.ACTION_MAIN).setClassName(device.app(), XiGuaActivity.class.getName()));
        return game;
    }

    private static String logOf(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void startFollowsTheBuildsChannelAndInitialisesTheSdk() throws Exception {
        start();
        assertTrue(statistics.takeEvents().toString().contains("\"ch\":\"PPS\""));
        assertTrue(device.find("splash_bg").isShown());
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
        JSONObject login = new JSONObject(unity.last("LoginResult"));
        assertEquals(0, login.getInt("login_result"));
        assertEquals("u-77", new JSONObject(login.getString("login_session")).getString("uid"));

        game.platformLogout();
        device.settle();
        assertEquals(0, new JSONObject(unity.last("LogoutResult")).getInt("logout_result"));

        System.setProperty("standin.xg.user", "u-78:Yan");
        game.ChangeAccount();
        device.settle();
        assertEquals(2, unity.sent("LogoutResult").size());
        assertTrue(unity.last("LoginResult").contains("u-78"));

        System.clearProperty("standin.xg.user");
        game.platformLogin();
        device.settle();
        assertEquals(2, new JSONObject(unity.last("LoginResult")).getInt("login_result"));
    }

    @Test
    public void onTheTtChannelLoginWaitsForTheOverlayPermission() throws Exception {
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
    public void payIsUnpaidAndAMissingKeyNeverReachesTheSdk() throws Exception {
        start();
        String pay = "{\"xg_uid\":\"u-77\",\"product_id\":\"gem60\",\"product_name\":\"60 gems\",\"description\":\"gems\","
                + "\"product_unit\":\"gem\",\"product_quantity\":\"60\",\"orignal_price\":\"6\",\"price\":\"6\","
                + "\"currency_name\":\"CNY\",\"role_id\":\"r-5\",\"role_name\":\"Hero\",\"role_level\":\"3\",\"role_vip\":\"0\","
                + "\"role_serverid\":\"1\",\"zone_id\":\"z1\",\"party_name\":\"\",\"virtual_currency_balance\":\"10\",\"cp_order_id\":\"o-9\"}";
        game.platformPay(pay);
        device.settle();
        assertEquals(1, new JSONObject(unity.last("PayResult")).getInt("result"));
        assertTrue(logOf("XGSDK").contains("pay gem60 600 for order o-9"));

        ShadowLog.clear();
        game.platformPay(pay.replace("\"cp_order_id\":\"o-9\"", "\"order\":\"o-9\""));
        device.settle();
        JSONObject failed = new JSONObject(unity.last("PayResult"));
        assertEquals(1, failed.getInt("result"));
        assertEquals("failed, json analysis error", failed.getString("description"));
        assertFalse(logOf("XGSDK").contains("pay "));
    }

    @Test
    public void roleDataReachesTheSdksRoleCalls() {
        start();
        String role = "{\"xg_uid\":\"u-77\",\"server_id\":\"1\",\"server_name\":\"S1\",\"zone_id\":\"z1\",\"party_name\":\"\","
                + "\"zone_name\":\"Z1\",\"role_id\":\"r-5\",\"role_name\":\"Hero\",\"role_create_time\":\"1700000000000\","
                + "\"role_level\":\"%s\",\"role_infostate\":\"%s\"}";
        game.platformUploadData(String.format(role, "1", "1"));
        game.platformUploadData(String.format(role, "1", "2"));
        game.platformUploadData(String.format(role, "9", "4"));
        device.settle();
        String log = logOf("XGSDK");
        assertTrue(log.contains("onCreateRole RoleInfo[uid=u-77, server=1 S1, zone=z1 Z1, party=, role=r-5 Hero, level=1"));
        assertEquals(2, log.split("onEnterGame").length - 1);
        assertTrue(log.contains("onRoleLevelup RoleInfo[uid=u-77, server=1 S1, zone=z1 Z1, party=, role=r-5 Hero, level=9"));
    }

    @Test
    public void everyExpandStatusReachesItsHandler() {
        start();
        for (int status = 1; status <= 16; status++) {
            String json = "{\"expand_status\":\"" + status + "\"}";
            game.platformExpandInterface(json);
            long handled = ShadowLog.getLogsForTag("CatDogXiGuaLoginAndPay").stream()
                    .filter(l -> l.msg.endsWith("：" + json) && !l.msg.contains("拓展接口")).count();
            assertEquals(json, 1, handled);
        }
    }

    @Test
    public void everyExitShowsTheGamesExitDialog() {
        start();
        game.ExitGame();
        device.settle();
        assertEquals("确定要退出游戏吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        device.tap("button2");

        game.ExitGame("{\"exit_title\":\"Leave?\",\"exit_context\":\"See you\",\"exit_positivebtn\":\"Yes\",\"exit_negativebtn\":\"No\"}");
        device.settle();
        assertEquals("See you", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        device.tap("button2");

        game.platformExit();
        device.settle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        device.tap("button2");
        assertFalse(exit.isShowing() || game.isFinishing());
    }
}
