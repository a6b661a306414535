package com.xiaomi.migamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xiaomi.migamechannel.callback.MiGameOfficialWebsiteCallback;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StatisticsServer;

/** MiGameStatistics called as GameActivity calls it, on the main thread, against the statistics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MiGameStatisticsTest {
    private static StatisticsServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StatisticsServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // MiGameStatistics keeps its state in statics, which outlive a test.
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "initialized", false);
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "initDeviceId", "");
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "resumeTimeSeconds", 0L);
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "appContext", null);
        ReflectionHelpers.setStaticField(MiGameStatistics.class, "channel", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.takeEvents();
    }

    /** The events the server printed since the last call, each as "t u l p s" (the fields it has). */
    private static List<String> events() throws Exception {
        List<String> out = new ArrayList<>();
        for (String line : server.takeEvents()) {
            JSONObject o = new JSONObject(line);
            out.add(String.join(" ", o.optString("t"), o.optString("u"), o.optString("l"), o.optString("p"),
                    o.optString("s")).trim());
        }
        return out;
    }

    private static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void initializeSendsIniOnceAndNothingGoesBeforeIt() throws Exception {
        assertFalse(MiGameStatistics.Login("r1", "1"));
        assertTrue(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.PPS));
        assertFalse(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.PPS));
        List<String> sent = server.takeEvents();
        assertEquals(1, sent.size());
        JSONObject ini = new JSONObject(sent.get(0));
        assertEquals("ini app1 PPS 1.0.8 a", ini.getString("t") + " " + ini.getString("g") + " "
                + ini.getString("ch") + " " + ini.getString("sv") + " " + ini.getString("pl"));
        // the build's own channel, from the manifest's CUSTOM_PPCHANNEL
        assertEquals("PPS", ini.getString("cid"));
    }

    @Test
    public void roleAndPayEventsCarryTheirTypeAndRole() throws Exception {
        MiGameStatistics.Initialize(activity, "app1", MiGameChannel.Others);
        assertTrue(MiGameStatistics.Register("r1", "1"));
        assertTrue(MiGameStatistics.Login("r1", "1"));
        assertTrue(MiGameStatistics.RoleLevelUpgrade("r1", "2"));
        assertTrue(MiGameStatistics.BeforeRecharge("r1", "2", "600.0"));
        assertTrue(MiGameStatistics.AfterRecharge("", "", "600.0"));
        assertEquals(Arrays.asList("ini", "reg r1 1", "hd r1 1", "up r1 2", "pay r1 2 600.0 before",
                "pay r1 2 600.0 suc"), events());
    }

    @Test
    public void pauseAfterResumeSendsThePlayTimeOnce() throws Exception {
        MiGameStatistics.Initialize(activity, "app1", MiGameChannel.Others);
        MiGameStatistics.Login("r1", "3");
        server.takeEvents();
        assertTrue(MiGameStatistics.onResume());
        assertTrue(MiGameStatistics.onPause());
        assertFalse(MiGameStatistics.onPause());
        List<String> sent = server.takeEvents();
        assertEquals(1, sent.size());
        JSONObject ti = new JSONObject(sent.get(0));
        assertEquals("ti r1 3", ti.getString("t") + " " + ti.getString("u") + " " + ti.getString("l"));
        assertEquals(ti.getLong("le") - ti.getLong("c"), ti.getLong("p"));
    }

    @Test
    public void stoppedServiceGivesFalseAndErrorWithoutThrowing() throws Exception {
        MiGameOfficialWebsiteStatus[] status = new MiGameOfficialWebsiteStatus[1];
        server.stop();
        try {
            assertFalse(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.Others));
            MiGameStatistics.OfficeWebsiteInitialize("token1", s -> status[0] = s);
        } finally {
            server = StatisticsServer.start();
        }
        assertEquals(MiGameOfficialWebsiteStatus.Error, status[0]);
        // The refused "ini" leaves the statistics uninitialised for this device key.
        assertFalse(MiGameStatistics.Login("r1", "1"));
        assertTrue(server.takeEvents().isEmpty());
    }

    @Test
    public void websiteStatusComesFromTheService() {
        MiGameOfficialWebsiteStatus[] status = new MiGameOfficialWebsiteStatus[1];
        MiGameStatistics.OfficeWebsiteInitialize("token1", s -> status[0] = s);
        assertEquals(MiGameOfficialWebsiteStatus.Normal, status[0]);
    }

    @Test
    public void channelAndDeviceIdsAreEncodedJsonBeforeAndAfterInitialize() throws Exception {
        assertEquals("{\"ch\":\"\"}", decode(MiGameStatistics.getChannelId()));
        assertEquals("{\"i\":\"\"}", decode(MiGameStatistics.getDeviceId()));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MiGameStatistics.Initialize(activity, "app1", MiGameChannel.XiaoMi);
        assertEquals("{\"ch\":\"XiaoMi\",\"cid\":\"PPS\"}", decode(MiGameStatistics.getChannelId()));
        assertEquals("{\"i\":\"a1b2c3\",\"ifa\":\"\"}", decode(MiGameStatistics.getDeviceId()));
    }

    @Test
    public void websiteShowsTheDefaultPageAndPassesShareAndClose() throws Exception {
        List<String> calls = new ArrayList<>();
        MiGameOfficialWebsiteCallback callback = new MiGameOfficialWebsiteCallback() {
            @Override
            public void finish(String result) {
                calls.add("finish " + result);
            }

            @Override
            public void share(MiGameOfficialWebsiteShareType shareType, MiGameOfficialWebsiteShareContentType contentType,
                              String text, String title, String description, byte[] thumbImageData, byte[] imageData,
                              String url) {
                calls.add("share " + shareType + " " + contentType + " " + title + " " + new String(imageData) + " " + url);
                MiGameStatistics.OfficialWebsiteShareResultNotification(true);
            }
        };
        MiGameStatistics.OfficialWebsite(activity, null, callback);
        MiGameWebsiteActivity website = open();
        ShadowWebView page = page(website);
        assertEquals("http://127.0.0.1:18666/website", page.getLastLoadedUrl());

        MiGameWebsiteActivity.Page bridge = (MiGameWebsiteActivity.Page) page.getJavascriptInterface("MiGameWebsite");
        bridge.share("QQ", "Image", "", "News", "", "", "aW1n", "http://page");
        assertEquals("onShareResult(true)", page.getLastEvaluatedJavascript());
        bridge.close("done");
        assertEquals(Arrays.asList("share QQ Image News img http://page", "finish done"), calls);
        assertTrue(website.isFinishing());

        MiGameStatistics.OfficialWebsite(activity, "http://127.0.0.1:18666/website?news", callback);
        website = open();
        assertEquals("http://127.0.0.1:18666/website?news", page(website).getLastLoadedUrl());
        website.onBackPressed();
        assertEquals("finish null", calls.get(2));
        assertTrue(website.isFinishing());
    }

    /** Starts the website activity that MiGameStatistics asked the game's activity to start. */
    private MiGameWebsiteActivity open() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MiGameWebsiteActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(Activity website) {
        return shadowOf((WebView) ((ViewGroup) website.findViewById(android.R.id.content)).getChildAt(0));
    }
}
