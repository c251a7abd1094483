/*
 * Holds the current UserSettings in one shared instance. The field is volatile, so a value set on
 * one thread is seen by readers on others. hasData stays false until setData is given a non-null
 * value.
 */
package com.jallafen.android.common.caches;

import com.jallafen.android.common.models.UserSettings;

public class UserSettingsCache {
    private static final UserSettingsCache sharedInstance = new UserSettingsCache();
    private volatile UserSettings data;

    public static UserSettingsCache getSharedInstance() {
        return sharedInstance;
    }

    public boolean hasData() {
        return data != null;
    }

    public UserSettings getData() {
        return data;
    }

    public void setData(UserSettings data) {
        this.data = data;
    }
}
