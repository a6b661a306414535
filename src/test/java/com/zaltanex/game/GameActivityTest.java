/*
 * Launches GameActivity on a new Device through a chosen launcher activity, then makes the calls
 * Unity would make on it. It checks what reaches Unity, the account and statistics servers, the
 * file system and Android services. UnityLog is installed per test and records the messages sent
 * to Unity by name; last returns the newest message and sent returns all of them. Both servers
 * start once for the class and are shared, so tests that count statistics events drain them first.
 * Each test's device is shut down in tearDown, and the memory-statistics test relies on that to
 * see its service unbound.
 */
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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.velrobex.micar.IfunLoginAndPay;
import com.zaltanex.base.DeviceUtil;
import com.zaltanex.base.PlatformAndGameInfo;
import com.zaltanex.testtoolss.PuppetsLoginAndPay;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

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
        // Registers InfoStatisticsService as bindable, so the game can bind it when it starts; the
        // last test checks that binding.
        device.bindable(InfoStatisticsService.class);
    }

    @After
    public void tearDown() {
        device.shutdown();
        unity.uninstall();
    }

    private GameActivity launch(String launcher) {
        // The device's top activity after launch is cast to GameActivity, so the named launcher
        // must end in a GameActivity.
        return (GameActivity) device.launch(Start.launchIntent(device, launcher));
    }

    private GameActivity toolss() {
        return launch("com.zaltanex.testtoolss.ToolssActivity");
    }

    /**
     * Role JSON whose role_level and role_infostate, in that order, are filled in by
     * String.format.
     */
    private static final String ROLE = "{\"role_id\":\"r-5\",\"role_name\":\"Hero\",\"role_level\":\"%s\",\"role_balance\":\"0\","
            + "\"role_vip\":\"0\",\"role_userparty\":\"\",\"server_name\":\"S1\",\"server_id\":\"1\",\"role_infostate\":\"%s\","
            + "\"pass_stage_id\":\"\"}";
    /**
     * One item at price 6; the pay test expects the statistics event to report p as 600.0 for it.
     */
    private static final String PAY = "{\"order_id\":\"o-7\",\"product_id\":\"gem60\",\"product_name\":\"60 gems\",\"price\":\"6\","
            + "\"orignal_price\":\"6\",\"count\":\"1\",\"description\":\"gems\",\"cpUserInfo\":\"u\",\"role_balance\":\"10\","
            + "\"role_vip\":\"0\",\"role_level\":\"3\",\"role_userparty\":\"\",\"role_name\":\"Hero\",\"role_id\":\"r-5\","
            + "\"role_servername\":\"S1\",\"role_serverid\":\"1\",\"ifun_usd\":\"0.99\",\"ifun_twd\":\"30\",\"ifun_productid\":\"p1\"}";

    @Test
    public void startRunsTheStatesClearsAnOutdatedDllAndShowsTheSplash() throws Exception {
        File data = device.app().getFilesDir();
        // the apk's version is 0.1.19946: only the third level is newer
        Files.write(new File(data, "version.txt").toPath(), "0.1.19945".getBytes());
        File dll = new File(data, "Assembly-CSharp.dll");
        Files.write(dll.toPath(), "old".getBytes());

        GameActivity game = toolss();
        // The older version.txt makes the start delete the cached dll and write the apk's version
        // in its place.
        assertFalse(dll.exists());
        assertEquals("0.1.19946", new String(Files.readAllBytes(new File(data, "version.txt").toPath())).trim());
        assertTrue(new File(game.getAppFilesResourcesPath()).isDirectory());
        assertTrue(new File(game.getAppFilesCachePath()).isDirectory());
        // The ToolssActivity launcher selects the PuppetsLoginAndPay platform.
        assertTrue(game.getPlatformSDK() instanceof PuppetsLoginAndPay);
        assertTrue(device.find("splash_bg").isShown());
    }

    @Test
    public void platformInitAnswersUnity() throws Exception {
        toolss().platformInit();
        // platformInit answers Unity under InitResult with init_result 0.
        assertEquals(0, new JSONObject(unity.last("InitResult")).getInt("init_result"));
    }

    @Test
    public void roleUploadsReachTheStatistics() throws Exception {
        GameActivity game = toolss();
        statistics.takeEvents();
        game.platformUploadData(String.format(ROLE, "1", "1"));
        game.platformUploadData(String.format(ROLE, "4", "4"));
        // Infostate 1 at level 1 and infostate 4 at level 4 are expected to yield a reg event and
        // an up event carrying l 4.
        device.settle();
        String events = statistics.takeEvents().toString();
        assertTrue(events, events.contains("\"t\":\"reg\"") && events.contains("\"t\":\"up\"") && events.contains("\"l\":\"4\""));
    }

    @Test
    public void payIsCountedInTheStatisticsBeforeRecharge() throws Exception {
        GameActivity game = toolss();
        statistics.takeEvents();
        game.platformPay(PAY);
        device.settle();
        String events = statistics.takeEvents().toString();
        // The event before the recharge is expected to carry s before and p 600.0 for PAY's price
        // of 6.
        assertTrue(events, events.contains("\"s\":\"before\"") && events.contains("\"p\":\"600.0\""));
    }

    @Test
    public void ifunLoginReachesUnityFromTheUserCentre() throws Exception {
        GameActivity game = launch("com.velrobex.micar.IfunActivity");
        assertTrue(game.getPlatformSDK() instanceof IfunLoginAndPay);
        // Through the IfunActivity launcher, the same guest login taps used in the ifun tests
        // reach Unity as a LoginResult message.
        game.platformInit();
        game.platformLogin("p1-p2");
        device.settle();
        device.tap("Btn_login_001");
        device.tap("Btn_Role_006");
        JSONObject login = new JSONObject(unity.last("LoginResult"));
        assertEquals(0, login.getInt("login_result"));
        assertFalse(login.getString("account_uid_str").isEmpty());
        assertTrue(game.isLogined());
    }

    @Test
    public void officialWebsiteOpensSharesAndReportsItsClose() throws Exception {
        GameActivity game = toolss();
        // The init answer echoes the token back with result Normal.
        game.OfficeWebsiteInitialize("tok", "http://127.0.0.1:18666/website");
        JSONObject init = new JSONObject(unity.last("OfficeWebsiteInitializeResult"));
        assertEquals("Normal", init.getString("result"));
        assertEquals("tok", init.getString("token"));

        game.OfficialWebsite("");
        device.settle();
        // The website page is the first child of the top activity's content view, read through its
        // Robolectric shadow.
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) device.top().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://127.0.0.1:18666/website", page.getLastLoadedUrl());
        // Calls the bridge's share method with these nine strings, as the page would; the page is
        // then answered with onShareResult(true).
        script(page, "share", "QQ", "Image", "", "News", "", "", "aW1n", "http://page");
        assertEquals("onShareResult(true)", page.getLastEvaluatedJavascript());
        // close with done finishes the website screen, returns to the game, and sends done to
        // Unity.
        script(page, "close", "done");
        device.settle();
        assertSame(game, device.top());
        assertEquals("{\"result\":\"done\"}", unity.last("OfficeWebsiteFinishResult"));

        game.OfficialWebsite("http://127.0.0.1:18666/website?news");
        device.settle();
        // Leaving with the back key instead sends finish to Unity.
        device.back();
        assertSame(game, device.top());
        assertEquals("{\"result\":\"finish\"}", unity.last("OfficeWebsiteFinishResult"));
    }

    /** Calls the website's script bridge as the page's JavaScript does. */
    private static void script(ShadowWebView page, String method, String... args) throws Exception {
        Object bridge = page.getJavascriptInterface("MiGameWebsite");
        // Every declared method with this name is invoked, so each overload would be called with
        // the same args, and an argument-count mismatch throws IllegalArgumentException.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible lets the call go through even when the bridge method or its class
                // is not public.
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
            }
        }
    }

    @Test
    public void clipboardCopyAnswersUnity() throws Exception {
        GameActivity game = toolss();
        // The JSON's context field is what lands on the clipboard, and Unity gets result 1.
        game.CopyToClipboard("{\"context\":\"gift code 42\"}");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("1", new JSONObject(unity.last("CopyToClipboardResult")).getString("result"));
    }

    @Test
    public void deviceMemoryStorageChannelAndNetworkTypeQueries() {
        GameActivity game = toolss();
        assertFalse(game.GetDeviceId().isEmpty());
        // Puppets is the channel expected when the game is launched through ToolssActivity.
        assertEquals("Puppets", game.GetCustomChannel());
        assertEquals("com.velrobex", game.GetPackageName());
        assertTrue(game.getTotalMemory() > game.getAvailMemory() && game.getAvailMemory() > 0);
        // getmemInfo is expected to return three values joined by dashes.
        assertEquals(3, game.getmemInfo().split("-").length);
        assertTrue(game.getRomTotalSize() >= game.getRomAvailableSize() && game.getRomTotalSize() > 0);
        // isFirstStart is true only on its first call, so the two assertions must stay in this
        // order.
        assertTrue(game.isFirstStart());
        assertFalse(game.isFirstStart());

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is NotConnect; each later case replaces the active
        // network through networkType.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(PlatformAndGameInfo.enNetworkType_NotConnect, game.getNetworkType());
        assertEquals(PlatformAndGameInfo.enNetworkType_WIFI, networkType(game, ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(PlatformAndGameInfo.enNetworkType_2G, networkType(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(PlatformAndGameInfo.enNetworkType_3G, networkType(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertEquals(PlatformAndGameInfo.enNetworkType_4G, networkType(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // An NR subtype falls outside the 2G, 3G and 4G cases and is expected to map to UnKnown.
        assertEquals(PlatformAndGameInfo.enNetworkType_UnKnown, networkType(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
    }

    private static int networkType(GameActivity game, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected network of the given type and subtype on the shadow connectivity
        // manager, then returns the game's own classification of it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return game.getNetworkType();
    }

    @Test
    public void networkStrengthIsSentOnceTheListenerRuns() {
        GameActivity game = toolss();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // After GetNetWorkStrength, two connectivity broadcasts while offline are expected to send
        // exactly one NoNetWork message.
        game.GetNetWorkStrength();
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        device.settle();
        assertEquals(Arrays.asList("{\"NetWorkType\":\"NetWork_NoNetWork\"}"), unity.sent("NetWorkChangedResult"));

        // With an LTE network active, the signal callback is then driven by hand, and GSM strength
        // 10 is expected to be reported as NetWork_Week.
        networkType(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        ((PhoneStateListener) game.mListener).onSignalStrengthsChanged(new SignalStrength() {
            @Override
            public int getGsmSignalStrength() {
                return 10; // ASU, -93 dBm
            }
        });
        assertEquals("{\"NetWorkType\":\"NetWork_Week\"}", unity.last("NetWorkChangedResult"));
        game.GetNetWorkStrength();
        // The second GetNetWorkStrength sends a third message, after the offline one and the weak
        // one.
        assertEquals(3, unity.sent("NetWorkChangedResult").size());

        // the system destroys the game that asked for it once, with the listener registered
        game.requestDestroy();
        device.settle();
        assertTrue(game.isDestroyed());
    }

    @Test
    public void fileAndAssetCallsReadListAndDeleteRealFiles() throws Exception {
        GameActivity game = toolss();
        // getBytes and isFileExists take names relative to the app files, while the _SD variants
        // below take absolute paths.
        assertEquals("0.1.19946", new String(game.getBytes("version.txt"), StandardCharsets.UTF_8).trim());
        assertTrue(game.isFileExists("version.txt"));
        assertFalse(game.isFileExists("missing.txt"));

        File file = new File(game.getAppFilesResourcesPath(), "maps/level1.bin");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertTrue(game.isFileExists_SD(file.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, game.getBytes_SD(file.getPath()));
        // getfilepath is expected to return the nested file's full path, even though the file sits
        // in the maps subfolder.
        assertArrayEquals(new String[]{file.getPath()}, game.getfilepath(game.getAppFilesResourcesPath()));
        assertTrue(game.deleteFile(file.getPath()));
        assertFalse(file.exists());

        File dll = new File(game.getFilesDir(), "Assembly-CSharp.dll");
        Files.write(dll.toPath(), "x".getBytes());
        // DeleteDataVersionDLLAddressFile removes both the dll and version.txt.
        game.DeleteDataVersionDLLAddressFile();
        assertFalse(dll.exists());
        assertFalse(new File(game.getFilesDir(), "version.txt").exists());
    }

    @Test
    public void splashCanBeSwappedAndHidden() {
        GameActivity game = toolss();
        // setSplash swaps the splash_bg view for game.view; HideSplash then clears view and makes
        // IsHideAndroidSplash true.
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
        // Port 0 lets the system pick a free port, which is read back to build the URL.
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
            // Progress messages are stage, done and total joined by bars: 0|0|0 first, 1| during
            // the download, and 2|200000|200000 once all 200000 bytes have arrived.
            assertEquals("0|0|0", steps.get(0));
            assertTrue(steps.toString(), steps.size() > 2 && steps.get(1).startsWith("1|"));
            assertEquals("2|200000|200000", steps.get(steps.size() - 1));
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }

    /** Records the JPush calls that the game makes, in place of the SDK. */
    @Implements(JPushInterface.class)
    public static class JPushCalls {
        /**
         * Calls are appended in order as text, which the JPush test compares as a whole list.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void init(Context context) {
            calls.add("init");
        }

        @Implementation
        protected static void setAlias(Context context, int sequence, String alias) {
            calls.add("setAlias " + sequence + " " + alias);
        }

        @Implementation
        protected static void addTags(Context context, int sequence, Set<String> tags) {
            calls.add("addTags " + sequence + " " + tags);
        }

        @Implementation
        protected static void stopPush(Context context) {
            calls.add("stopPush");
        }
    }

    /**
     * instrumentedPackages makes Robolectric instrument cn.jpush, so that the JPushCalls shadow
     * replaces the real SDK methods.
     */
    @Test
    @Config(shadows = JPushCalls.class, instrumentedPackages = "cn.jpush")
    public void jpushCallsReachThePushSdk() {
        GameActivity game = toolss();
        game.JPushInit();
        game.JPushSetAlias(3, "hero");
        game.JPushAddTags(4, "vip,gold");
        game.JPushStopPush();
        assertEquals(Arrays.asList("init", "setAlias 3 hero", "addTags 4 [vip,gold]", "stopPush"), JPushCalls.calls);
    }

    @Test
    public void exitDialogsAndTheBackKey() {
        GameActivity game = toolss();
        game.ExitGame("{\"exit_title\":\"Leave?\",\"exit_context\":\"See you\",\"exit_positivebtn\":\"Yes\",\"exit_negativebtn\":\"No\"}");
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("See you", shadowOf(exit).getMessage().toString());
        // button2 is the dialog's negative button, and tapping it closes the dialog.
        device.tap("button2");
        assertFalse(exit.isShowing());

        device.back();
        // The back key sends 111 to Unity under ExitGame and leaves the game running on top.
        assertEquals("111", unity.last("ExitGame"));
        assertTrue(device.top() == game && !game.isFinishing());
    }

    @Test
    public void dialogAndPermissionsCallBackAtOnceWhenNoneAreMissing() {
        GameActivity game = toolss();
        game.showDialog("Notice", "Maintenance at 5", 0);
        assertEquals("Maintenance at 5", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // button1 is the positive button, which closes the notice.
        device.tap("button1");

        int[] answered = {-1};
        // With no permissions missing, the callback gets code 7 before RequestPermissions returns.
        game.RequestPermissions(code -> answered[0] = code, 7);
        assertEquals(7, answered[0]);
    }

    @Test
    public void miPushRegistrationAndMessagesReachUnity() throws Exception {
        GameActivity game = toolss();
        // At start, Unity receives a register command whose arguments are not empty.
        JSONObject register = new JSONObject(unity.last("RecvCommandMessage"));
        assertEquals("register", register.getString("command"));
        assertFalse(register.getString("arguments").isEmpty());

        DeviceUtil.packageName = null; // as in a process that the push started
        // The delivered push still reaches Unity with its title and content, and the game stays on
        // top.
        MiPush.deliver(device.app(), "Event", "Double drops today");
        device.settle();
        JSONObject message = new JSONObject(unity.last("RecvPushMessage"));
        assertEquals("Double drops today", message.getString("content"));
        assertEquals("Event", message.getString("title"));
        assertSame(game, device.top());
    }

    @Test
    public void memoryStatisticsServiceGetsTheGamesCallbackUntilTheGameEnds() {
        toolss();
        // The service that the game bound at start holds a non-null mInfoStatistics.
        InfoStatisticsService service = device.service(InfoStatisticsService.class);
        assertNotNull(ReflectionHelpers.getField(service, "mInfoStatistics"));
        device.shutdown();
        // Shutting the device down leaves exactly one unbound service connection, the game's own.
        assertEquals(1, shadowOf(device.app()).getUnboundServiceConnections().size());
    }
}
