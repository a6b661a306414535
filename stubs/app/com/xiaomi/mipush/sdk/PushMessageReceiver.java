/*
 * Stand-in for the Xiaomi Mi Push SDK's receiver base class. The app's manifest receiver gets
 * broadcasts with action com.xiaomi.mipush.RECEIVE_MESSAGE; one with the string extra "command"
 * is a command result (MiPushCommandMessage), any other is a push message (MiPushMessage). The
 * extras are read by those two classes.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Log.i("MiPush", "onReceive " + extras);
        if (extras.getString("command") != null) {
            onCommandResult(context, new MiPushCommandMessage(extras));
        } else {
            onReceiveMessage(context, new MiPushMessage(extras));
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
