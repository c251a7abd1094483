package com.jallafen.android.common.utils;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;

/** Opens the native screen that an app link (app_scheme://screen) names. */
public class NavigationMediator {
    public static boolean navigate(MainActivity activity, String url, boolean clearStack) {
        String prefix = activity.getString(R.string.app_scheme) + "://";
        // Matched by prefix, so anything after the screen name is ignored.
        if (url.startsWith(prefix + "settings")) {
            activity.showFragment(new SettingsFragment(), activity.getString(R.string.tag_settings), clearStack);
            return true;
        }
        if (url.startsWith(prefix + "debug")) {
            activity.showFragment(new DebugFragment(), null, clearStack);
            return true;
        }
        // False leaves the URL to the caller, which opens it as a web page.
        return false;
    }
}
