package com.zaltanex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.velrobex.micar.IfunLoginAndPay;
import com.xiaomi.migamechannel.MiGameWebsiteActivity;
import com.zaltanex.testtoolss.PuppetsLoginAndPay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.AccountServer;
import standin.Device;
import standin.MiPush;
import standin.Start;
import standin.StatisticsServer;

/** The game as Unity drives it: the start, then each call Unity makes on the running activity. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static AccountServer accounts;
    private static StatisticsServer statistics;
    private Device device;
    private UnityLog unity;

    @BeforeClass
    public static void startServers() throws Exception {
        accounts = AccountServer.start();
        statistics = StatisticsServer.start();
    }

    @AfterClass
    public static void stopServers() {
        accounts.stop();
        statistics.stop();
    }

    @Before
    public void setUp() {
        unity = UnityLog.install();
        device = new Device();
        device.bindable(InfoStatisticsService.class);
    }

    @After
    public void tearDown() {
        device.shutdown();
        unity.uninstall();
    }

    private GameActivity launch(String launcher) {
        return (GameActivity) device.launch(Start.launchIntent(device, launcher));
    }

    private GameActivity toolss() {
        return launch("com.zaltanex.testtoolss.ToolssActivity");
    }

    private static final String ROLE = "{\"role_id\":\"r-5\",\"role_name\":\"Hero\",\"role_level\":\"%s\",\"role_balance\":\"0\","
            + "\"role_vip\":\"0\",\"role_userparty\":\"\",\"server_name\":\"S1\",\"server_id\":\"1\",\"role_infostate\":\"%s\","
            + "\"pass_stage_id\":\"\"}";
    private static final String PAY = "{\"order_id\":\"o-7\",\"product_id\":\"gem60\",\"product_name\":\"60 gems\",\"price\":\"6\","
            + "\"orignal_price\":\"6\",\"count\":\"1\",\"description\":\"gems\",\"cpUserInfo\":\"u\",\"role_balance\":\"10\","
            + "\"role_vip\":\"0\",\"role_level\":\"3\",\"role_userparty\":\"\",\"role_name\":\"Hero\",\"role_id\":\"r-5\","
            + "\"role_servername\":\"S1\",\"role_serverid\":\"1\",\"ifun_usd\":\"0.99\",\"ifun_twd\":\"30\",\"ifun_productid\":\"p1\"}";

    @Test
    public void startRunsTheStatesClearsAnOutdatedDllAndShowsTheSplash() throws Exception {
        File data = device.app().getFilesDir();
        Files.write(new File(data, "version.txt").toPath(), "0.0.1".getBytes());
        File dll = new File(data, "Assembly-CSharp.dll");
        Files.write(dll.toPath(), "old".getBytes());

        GameActivity game = toolss();
        assertFalse(dll.exists());
        assertEquals("0.1.19946", new String(Files.readAllBytes(new File(data, "version.txt").toPath())).trim());
        assertTrue(new File(game.getAppFilesResourcesPath()).isDirectory());
        assertTrue(new File(game.getAppFilesCachePath()).isDirectory());
        assertTrue(game.getPlatformSDK() instanceof PuppetsLoginAndPay);
        assertTrue(device.find("splash_bg").isShown());
        assertTrue(device.service(InfoStatisticsService.class) != null);
    }

    @Test
    public void toolssAnswersInitAndIsSilentOtherwiseWhileStatisticsRecordPayAndRoles() throws Exception {
        GameActivity game = toolss();
        statistics.takeEvents();
        game.platformInit();
        assertEquals(0, new JSONObject(unity.last("InitResult")).getInt("init_result"));

        game.platformLogin("p1");
        game.platformPay(PAY);
        game.platformUploadData(String.format(ROLE, "1", "1"));
        game.platformUploadData(String.format(ROLE, "4", "4"));
        device.settle();
        assertTrue(unity.sent("LoginResult").isEmpty());
        assertTrue(unity.sent("PayResult").isEmpty());
        String events = statistics.takeEvents().toString();
        assertTrue(events, events.contains("\"s\":\"before\"") && events.contains("\"p\":\"600.0\""));
        assertTrue(events, events.contains("\"t\":\"reg\"") && events.contains("\"t\":\"up\"") && events.contains("\"l\":\"4\""));
    }

    @Test
    public void ifunLogsInPaysUploadsAndOpensTheUserCentreThroughTheSdkScreens() throws Exception {
        GameActivity game = launch("com.velrobex.micar.IfunActivity");
        assertTrue(game.getPlatformSDK() instanceof IfunLoginAndPay);
        assertTrue(game.IsSDKInited());
        game.platformInit();
        assertEquals(0, new JSONObject(unity.last("InitResult")).getInt("init_result"));

        game.platformLogin("p1-p2");
        device.settle();
        device.tap("Btn_login_001");
        device.tap("Btn_Role_006");
        JSONObject login = new JSONObject(unity.last("LoginResult"));
        assertEquals(0, login.getInt("login_result"));
        assertTrue(game.isLogined());

        game.platformPay(PAY);
        device.settle();
        assertEquals(1, new JSONObject(unity.last("PayResult")).getInt("result"));

        game.platformUploadData(String.format(ROLE, "1", "1"));
        device.settle();
        assertTrue(accounts.roleEvents().toString(), accounts.roleEvents().contains(
                "create " + login.getString("account_uid_str") + " server=1 name=Hero role=r-5"));

        game.platformExpandInterface("{\"method_name\":\"ifun_Custom\"}");
        device.settle();
        assertEquals("RoleActivity", device.top().getClass().getSimpleName());
        device.tap("Btn_Role_006");
        game.ChangeAccount();
        device.settle();
        assertEquals("LoginActivity", device.top().getClass().getSimpleName());
    }

    @Test
    public void officialWebsiteAnswersUnity() throws Exception {
        GameActivity game = toolss();
        game.OfficeWebsiteInitialize("tok", "http://127.0.0.1:18666/website");
        JSONObject init = new JSONObject(unity.last("OfficeWebsiteInitializeResult"));
        assertEquals("Normal", init.getString("result"));
        assertEquals("tok", init.getString("token"));

        game.OfficialWebsite("");
        device.settle();
        assertTrue(device.top() instanceof MiGameWebsiteActivity);
        device.back();
        assertTrue(device.top() instanceof GameActivity);
        assertNotNull(unity.last("OfficeWebsiteFinishResult"));
    }

    @Test
    public void clipboardDeviceAndNetworkQueries() throws Exception {
        GameActivity game = toolss();
        game.CopyToClipboard("{\"context\":\"gift code 42\"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", new JSONObject(unity.last("CopyToClipboardResult")).getString("result"));

        assertFalse(game.GetDeviceId().isEmpty());
        assertEquals(game.GetDeviceId(), game.GetDeviceId());
        assertEquals("Puppets", game.GetCustomChannel());
        assertEquals("com.velrobex", game.GetPackageName());
        assertTrue(game.getTotalMemory() > game.getAvailMemory() && game.getAvailMemory() > 0);
        assertEquals(3, game.getmemInfo().split("-").length);
        assertTrue(game.getRomTotalSize() >= game.getRomAvailableSize() && game.getRomTotalSize() > 0);
        assertTrue(game.getNetworkType() >= 0);
        assertTrue(game.isFirstStart());
        assertFalse(game.isFirstStart());

        game.GetNetWorkStrength();
        game.GetNetWorkStrength();
        assertTrue(unity.last("NetWorkChangedResult").contains("NetWorkType"));
    }

    @Test
    public void fileAndAssetCallsReadListAndDeleteRealFiles() throws Exception {
        GameActivity game = toolss();
        assertEquals("0.1.19946", new String(game.getBytes("version.txt"), StandardCharsets.UTF_8).trim());
        assertTrue(game.isFileExists("version.txt"));
        assertFalse(game.isFileExists("missing.txt"));

        File file = new File(game.getAppFilesResourcesPath(), "maps/level1.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertTrue(game.isFileExists_SD(file.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, game.getBytes_SD(file.getPath()));
        assertArrayEquals(new String[]{file.getPath()}, game.getfilepath(game.getAppFilesResourcesPath()));
        assertTrue(game.deleteFile(file.getPath()));
        assertFalse(file.exists());

        File dll = new File(game.getFilesDir(), "Assembly-CSharp.dll");
        Files.write(dll.toPath(), "x".getBytes());
        game.DeleteDataVersionDLLAddressFile();
        assertFalse(dll.exists());
        assertFalse(new File(game.getFilesDir(), "version.txt").exists());
    }

    @Test
    public void splashCanBeSwappedAndHidden() {
        GameActivity game = toolss();
        game.setSplash();
        device.settle();
        assertNull(device.find("splash_bg"));
        assertNotNull(game.view);
        assertFalse(game.IsHideAndroidSplash());
        game.HideSplash();
        device.settle();
        assertNull(game.view);
        assertTrue(game.IsHideAndroidSplash());
    }

    @Test
    public void apkDownloadReportsProgress() throws Exception {
        byte[] apk = new byte[200_000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            GameActivity game = toolss();
            game.openUrlOutside("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            device.settle();
            List<String> steps = unity.sent("AppDownInfo");
            assertEquals("0|0|0", steps.get(0));
            assertTrue(steps.toString(), steps.size() > 2 && steps.get(1).startsWith("1|"));
            assertEquals("2|200000|200000", steps.get(steps.size() - 1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void jpushCallsReachThePushService() {
        GameActivity game = toolss();
        game.JPushInit();
        game.JPushSetAlias(3, "hero");
        game.JPushAddTags(4, "vip");
        game.JPushStopPush();
        String log = org.robolectric.shadows.ShadowLog.getLogsForTag("JPush").toString();
        assertTrue(log, log.contains("setAlias 3 hero") && log.contains("vip") && log.contains("stopPush"));
    }

    @Test
    public void exitDialogsAndTheBackKey() {
        GameActivity game = toolss();
        game.ExitGame("{\"exit_title\":\"Leave?\",\"exit_context\":\"See you\",\"exit_positivebtn\":\"Yes\",\"exit_negativebtn\":\"No\"}");
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("See you", shadowOf(exit).getMessage().toString());
        device.tap("button2");
        assertFalse(exit.isShowing());

        game.showDialog("Notice", "Maintenance at 5", 0);
        assertEquals("Maintenance at 5", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        device.tap("button1");

        device.back();
        assertEquals("111", unity.last("ExitGame"));
        assertTrue(device.top() == game && !game.isFinishing());
    }

    @Test
    public void permissionsCallBackAtOnceWhenNoneAreMissing() {
        GameActivity game = toolss();
        int[] answered = {-1};
        game.RequestPermissions(code -> answered[0] = code, 7);
        assertEquals(7, answered[0]);
    }

    @Test
    public void miPushRegistrationAndMessagesReachUnity() throws Exception {
        GameActivity game = toolss();
        JSONObject register = new JSONObject(unity.last("RecvCommandMessage"));
        assertEquals("register", register.getString("command"));
        assertFalse(register.getString("arguments").isEmpty());

        MiPush.deliver(device.app(), "Event", "Double drops today");
        device.settle();
        JSONObject message = new JSONObject(unity.last("RecvPushMessage"));
        assertEquals("Double drops today", message.getString("content"));
        assertEquals("Event", message.getString("title"));
        assertSame(game, device.top());
    }
}
