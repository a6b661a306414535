package com.zaltanex.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** The rules of the own file, permission and network utilities that the game's calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FileUtil.init(app);
    }

    @Test
    public void dataFilesAreWrittenReadListedAndDeletedAsTrees() throws Exception {
        String dir = FileUtil.GetDataDllPath() + "Assets/";
        FileUtil.writeDataStringToFile(dir + "a.txt", " 0.1.2\n");
        FileUtil.writeDataStringToFile(dir + "sub/b.bin", "xy");

        assertEquals("0.1.2", FileUtil.readDataFileToString(dir + "a.txt"));
        assertArrayEquals("xy".getBytes("UTF-8"), FileUtil.readFileToBytes(dir + "sub/b.bin"));
        List<String> files = FileUtil.getfilepath(dir);
        assertEquals(2, files.size());
        assertTrue(files.containsAll(Arrays.asList(new File(dir, "a.txt").getAbsolutePath(),
                new File(dir, "sub/b.bin").getAbsolutePath())));

        assertTrue(FileUtil.delete(dir));
        assertFalse(FileUtil.fileExists(dir));
        assertTrue(FileUtil.getfilepath(dir).isEmpty());
        try {
            FileUtil.readFileToBytes(dir + "a.txt");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void versionAndSettingsComeFromTheApkAssetsAndMissingOnesReadEmpty() {
        assertTrue(FileUtil.GetApkVersionCode().matches("\\d+\\.\\d+\\.\\d+"));
        assertTrue(FileUtil.GetUrlByKey("HttpDataDownLoadPath").startsWith("http://127.0.0.1"));
        assertEquals("", FileUtil.GetUrlByKey("NoSuchKey"));
        assertEquals("", FileUtil.GetDataVersion());
    }

    @Test
    public void missingPermissionsAreNoneForNoListAndOverlayGoesBySettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] perms = {Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.READ_PHONE_STATE};

        assertEquals(0, PermissionsHelper.getNotGrantPermissions(activity, null).length);
        assertArrayEquals(perms, PermissionsHelper.getNotGrantPermissions(activity, perms));

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(0, PermissionsHelper.getNotGrantPermissions(activity, perms).length);
    }

    @Test
    public void networkTypeFollowsTheActiveConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[][] cases = {
                {ConnectivityManager.TYPE_WIFI, 0, PlatformAndGameInfo.enNetworkType_WIFI},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, PlatformAndGameInfo.enNetworkType_2G},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, PlatformAndGameInfo.enNetworkType_3G},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, PlatformAndGameInfo.enNetworkType_4G},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, PlatformAndGameInfo.enNetworkType_UnKnown},
        };
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], NetworkUtil.getNetworkType(app));
            assertEquals(c[0] == ConnectivityManager.TYPE_WIFI, NetworkUtil.isWifi(app));
            assertTrue(NetworkUtil.isNetworkAvailable(app));
        }

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(PlatformAndGameInfo.enNetworkType_NotConnect, NetworkUtil.getNetworkType(app));
        assertFalse(NetworkUtil.isNetworkAvailable(app));
    }
}
