/*
 * Stand-in for the Xiaomi Mi Push SDK's command result, read from the broadcast's extras: the
 * strings "command" and "reason", the long "resultCode" (0 is success) and the string list
 * "arguments" (for "register", the registration id).
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private final Bundle extras;

    MiPushCommandMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getCommand() {
        return extras.getString("command");
    }

    public long getResultCode() {
        return extras.getLong("resultCode");
    }

    public String getReason() {
        return extras.getString("reason");
    }

    public List<String> getCommandArguments() {
        ArrayList<String> arguments = extras.getStringArrayList("arguments");
        return arguments != null ? arguments : new ArrayList<String>();
    }
}
