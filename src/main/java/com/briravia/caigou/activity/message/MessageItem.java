package com.briravia.caigou.activity.message;

import android.graphics.drawable.Drawable;

/**
 * Row of the message centre list: icon, name, unread count and the time of the latest message.
 * Built on the device, not parsed from JSON.
 */
public class MessageItem {

    private Drawable icon;
    private String msgName;
    private String msgCount;
    private String time;

    public Drawable getIcon() {
        return icon;
    }

    public String getMsgName() {
        return msgName;
    }

    public String getMsgCount() {
        return msgCount;
    }

    public String getTime() {
        return time;
    }

    public MessageItem(Drawable icon, String msgName, String msgCount, String time) {
        this.icon = icon;
        this.msgName = msgName;
        this.msgCount = msgCount;
        this.time = time;
    }
}
