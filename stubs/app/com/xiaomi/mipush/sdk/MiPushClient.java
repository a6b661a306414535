/*
 * Stand-in for the Xiaomi Mi Push SDK's client. registerPush answers at once, as the push
 * service would after registering: it sends the app's own package the broadcast that its
 * PushMessageReceiver listens to, a "register" command result with result code 0 and a newly
 * generated registration id as the one argument.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        Log.i("MiPush", "registerPush " + appId + " " + appKey);
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(UUID.randomUUID().toString().replace("-", ""));
        Intent result = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra("command", "register")
                .putExtra("resultCode", 0L)
                .putExtra("reason", "")
                .putStringArrayListExtra("arguments", arguments);
        context.sendBroadcast(result);
    }
}
