/*
 * Stand-in for the Xiaomi Mi Push SDK's push message, read from the broadcast's extras: the
 * strings "messageId", "content", "title", "description", "alias", "topic", "category" and the
 * ints "messageType", "notifyId", "notifyType", "passThrough" (missing ones read as null / 0).
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

public class MiPushMessage {
    private final Bundle extras;

    MiPushMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getMessageId() {
        return extras.getString("messageId");
    }

    public String getContent() {
        return extras.getString("content");
    }

    public String getTitle() {
        return extras.getString("title");
    }

    public String getDescription() {
        return extras.getString("description");
    }

    public String getAlias() {
        return extras.getString("alias");
    }

    public String getTopic() {
        return extras.getString("topic");
    }

    public String getCategory() {
        return extras.getString("category");
    }

    public int getMessageType() {
        return extras.getInt("messageType");
    }

    public int getNotifyId() {
        return extras.getInt("notifyId");
    }

    public int getNotifyType() {
        return extras.getInt("notifyType");
    }

    public int getPassThrough() {
        return extras.getInt("passThrough");
    }
}
