/*
 * Static access to the app's default SharedPreferences, fetched on each call through the
 * Application instance, so it works only after Application.onCreate. putString saves with apply,
 * which updates memory at once and writes to disk in the background.
 */
package com.jallafen.android.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jallafen.android.common.app.Application;

public class StaticPrefs {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
    }

    public static Long getLong(String key, Long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
