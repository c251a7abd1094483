/*
 * Settings kept as JSON; push notifications default to on when the JSON has no such field.
 */
package com.jallafen.android.common.models;

public class UserSettings {
    private boolean push_notifications = true;

    public boolean isPush_notifications() {
        return push_notifications;
    }

    public void setPush_notifications(boolean push_notifications) {
        this.push_notifications = push_notifications;
    }
}
