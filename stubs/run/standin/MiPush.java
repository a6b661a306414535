/*
 * Stand-in for the Mi push server's side of a message: delivers a push message to the app's Mi push
 * receiver, as the Mi push service on a device does.
 */
package standin;

import android.content.Context;
import android.content.Intent;

public class MiPush {
    public static void deliver(Context app, String title, String content) {
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("messageId", "m" + System.currentTimeMillis())
                .putExtra("title", title)
                .putExtra("content", content)
                .putExtra("passThrough", 1));
    }
}
