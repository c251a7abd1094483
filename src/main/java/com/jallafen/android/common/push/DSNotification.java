/*
 * Collects the messages of the added notifications in the order they arrive. The content text
 * joins them with newlines, so "a" and "b" give "a\nb".
 */
package com.jallafen.android.common.push;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DSNotification {
    private final List<String> messages = new ArrayList<String>();

    public void addNotification(DSInnerNotification notification) {
        messages.add(notification.getMessage());
    }

    public int getNotificationCount() {
        return messages.size();
    }

    public String getContentText() {
        return TextUtils.join("\n", messages);
    }
}
