/*
 * Checks MiGameStatistics' static API under Robolectric against one statistics server shared by
 * the class; takeEvents returns the JSON events sent since its last call, and the tests use it to
 * drain leftover events. Because the class keeps its state in statics, setUp resets those fields
 * by reflection, so each test starts uninitialised. Tests make the calls in the order GameActivity
 * uses: Initialize first, then Login, onResume and onPause. They also decode the Base64 ids that
 * the getters return.
 */
package com.xiaomi.migamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StatisticsServer;

/**
 * The rules of MiGameStatistics that the game's statistics rest on (one ini, play time once, a stopped
 * service, the encoded ids), called as GameActivity calls it, against the statistics stand-in.
 */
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
        // setup drives a plain activity through creation to resumed, which gives Initialize a real
        // context with a content resolver.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains any events that an earlier test left on the shared server.
        server.takeEvents();
    }

    private static String decode(String encoded) {
        // Decodes with Base64.DEFAULT and reads the bytes as UTF-8, so each id can be compared as
        // JSON text.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void initializeSendsIniOnceAndNothingGoesBeforeIt() throws Exception {
        // Login before Initialize returns false, and the single-event check below shows it sent
        // nothing.
        assertFalse(MiGameStatistics.Login("r1", "1"));
        assertTrue(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.PPS));
        // A second Initialize returns false and sends no second ini event.
        assertFalse(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.PPS));
        List<String> sent = server.takeEvents();
        assertEquals(1, sent.size());
        JSONObject ini = new JSONObject(sent.get(0));
        // Fields t, g, ch, sv and pl joined by spaces; for example, app1 is g and PPS is ch.
        assertEquals("ini app1 PPS 1.0.8 a", ini.getString("t") + " " + ini.getString("g") + " "
                + ini.getString("ch") + " " + ini.getString("sv") + " " + ini.getString("pl"));
        // the build's own channel, from the manifest's CUSTOM_PPCHANNEL
        assertEquals("PPS", ini.getString("cid"));
    }

    @Test
    public void pauseAfterResumeSendsThePlayTimeOnce() throws Exception {
        MiGameStatistics.Initialize(activity, "app1", MiGameChannel.Others);
        MiGameStatistics.Login("r1", "3");
        // Drops the ini and login events, so only the play-time event is left to count.
        server.takeEvents();
        assertTrue(MiGameStatistics.onResume());
        assertTrue(MiGameStatistics.onPause());
        // A second pause with no resume in between returns false and sends nothing.
        assertFalse(MiGameStatistics.onPause());
        List<String> sent = server.takeEvents();
        assertEquals(1, sent.size());
        JSONObject ti = new JSONObject(sent.get(0));
        assertEquals("ti r1 3", ti.getString("t") + " " + ti.getString("u") + " " + ti.getString("l"));
        // p must equal le minus c; for example, le 130 and c 100 give p 30.
        assertEquals(ti.getLong("le") - ti.getLong("c"), ti.getLong("p"));
    }

    @Test
    public void stoppedServiceGivesFalseAndErrorWithoutThrowing() throws Exception {
        MiGameOfficialWebsiteStatus[] status = new MiGameOfficialWebsiteStatus[1];
        // Stopping the shared server makes the requests fail; finally starts a new one and
        // reassigns the field, so later tests and stopServer use the live instance.
        server.stop();
        try {
            assertFalse(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.Others));
            MiGameStatistics.OfficeWebsiteInitialize("token1", s -> status[0] = s);
        } finally {
            server = StatisticsServer.start();
        }
        // The status is read only after the calls return and is expected to be Error while the
        // server was down.
        assertEquals(MiGameOfficialWebsiteStatus.Error, status[0]);
        // The refused "ini" leaves the statistics uninitialised until Initialize runs again.
        assertFalse(MiGameStatistics.Login("r1", "1"));
        assertTrue(server.takeEvents().isEmpty());
        // Initialize succeeds once the server is back, because the refused attempt left the class
        // uninitialised.
        assertTrue(MiGameStatistics.Initialize(activity, "app1", MiGameChannel.Others));
    }

    @Test
    public void channelAndDeviceIdsAreEncodedJsonBeforeAndAfterInitialize() throws Exception {
        // Before Initialize, both getters still return encoded JSON, with empty values.
        assertEquals("{\"ch\":\"\"}", decode(MiGameStatistics.getChannelId()));
        assertEquals("{\"i\":\"\"}", decode(MiGameStatistics.getDeviceId()));
        // The ANDROID_ID set before Initialize is what the device id reports afterwards, alongside
        // an empty ifa.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MiGameStatistics.Initialize(activity, "app1", MiGameChannel.XiaoMi);
        assertEquals("{\"ch\":\"XiaoMi\",\"cid\":\"PPS\"}", decode(MiGameStatistics.getChannelId()));
        assertEquals("{\"i\":\"a1b2c3\",\"ifa\":\"\"}", decode(MiGameStatistics.getDeviceId()));
    }
}
