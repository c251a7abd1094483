/*
 * Shared access to app-wide settings. The web base URL comes from a string resource, and I18n
 * looks a key up as a string resource name. Both reach resources through Application.getInstance,
 * so they work only after Application.onCreate.
 */
package com.jallafen.android.common.services;

import android.content.Context;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;

public class Settings {
    private static final Settings instance = new Settings();
    private final I18n i18n = new I18n();

    public static Settings getInstance() {
        return instance;
    }

    public static String webBaseUrl() {
        return Application.getResourceString(R.string.url_web_base);
    }

    public I18n getI18n() {
        return i18n;
    }

    public static class I18n {
        /** The string resource named key, or key itself where there is none. */
        public String format(String key) {
            Context context = Application.getInstance();
            int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
            // getIdentifier returns 0 when no string has that name, so format("Settings") gives
            // the Settings resource if there is one, else "Settings".
            return id == 0 ? key : context.getString(id);
        }
    }
}
