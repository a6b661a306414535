package com.velrobex.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velrobex.common.GameValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/**
 * The account requests' error branch that no screen test reaches; the requests themselves are
 * tested through the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    /** Runs a request and waits until its handler gets the reply on the main looper. */
    public static Bundle await(Consumer<Handler> request) throws InterruptedException {
        final Bundle[] reply = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData();
            }
        };
        request.accept(handler);
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (reply[0] == null) throw new AssertionError("no reply");
        return reply[0];
    }

    @Test
    public void refusedConnectionIsReportedAsFailure() throws Exception {
        // no account server runs during this test
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameValue.setHost(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("SDK_HOST"));
        GameValue.initDevice(activity);
        Bundle reply = await(h -> new AccountLoginRequest(activity).login(4, "someone", "secret1", h));
        assertFalse(reply.getBoolean("sendresult"));
        assertTrue(reply.getString("senddata"), reply.getString("senddata").contains("Connect"));
    }
}
