/*
 * The settings screen. onCreate loads UserSettings from preferences as JSON into the shared cache.
 * The push switch then reads the cache and writes the JSON back on each change. A button opens an
 * authorize page, built from string resources, in a WebFragment with the runKeeper flag set. The
 * id saved by setRKId is shown on each resume. onCreate must run before the setup methods, since
 * they read the cache it fills.
 */
package com.jallafen.android.common.fragments.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.R;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.models.UserSettings;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.StaticPrefs;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;

public class SettingsFragment extends ContentFragment {
    private static final String USER_SETTINGS = "USER_SETTINGS";
    private static final String RUNKEEPER_ACCESS_TOKEN = "RUNKEEPER_ACCESS_TOKEN";
    private static final String RUNKEEPER_ID = "RUNKEEPER_ID";

    @PIView
    private TextView runKeeperStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView so AppFragment inflates this layout.
        mLayout = R.layout.fragment_settings;
        mTitle = Settings.getInstance().getI18n().format("Settings");
        // With no saved preference, "{}" parses to a default UserSettings with push on. Each
        // onCreate rereads preferences and replaces the cached object.
        UserSettingsCache.getSharedInstance().setData(
                JSON.parseObject(StaticPrefs.getString(USER_SETTINGS, "{}"), UserSettings.class));
    }

    /**
     * Marked for PowerInflater, which AppFragment runs on the inflated view in onCreateView.
     */
    @PIMethod
    private void setupPushSwitch(Switch pushSwitch) {
        pushSwitch.setChecked(UserSettingsCache.getSharedInstance().getData().isPush_notifications());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                UserSettings userSettings = UserSettingsCache.getSharedInstance().getData();
                // Edits the cached object in place and then saves it, so the cache and the stored
                // JSON hold the same value.
                userSettings.setPush_notifications(isChecked);
                StaticPrefs.putString(USER_SETTINGS, JSON.toJSONString(userSettings));
            }
        });
    }

    @PIMethod
    private void setupConnectRunKeeper(Button connectRunKeeper) {
        connectRunKeeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url_runkeeper_authorize is a format string filled with the client id and the
                // callback URL. Uri.encode escapes the callback so it can sit inside the other
                // URL. The final true is passed on as RunKeeper.
                getMainActivity().showWebPage(getString(R.string.url_runkeeper_authorize,
                        getString(R.string.RUNKEEPER_CLIENT_ID),
                        Uri.encode(getString(R.string.RUNKEEPER_CALLBACK_URL))), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String runKeeperId = StaticPrefs.getString(RUNKEEPER_ID, null);
        // Reread on each resume, so an id stored while the web page was on top shows on return.
        // With no id stored, the not-connected text is shown.
        runKeeperStatus.setText(runKeeperId == null
                ? getString(R.string.runkeeper_not_connected)
                : getString(R.string.runkeeper_connected, runKeeperId));
    }

    /** Called from worker threads, so these touch no view; onResume shows the id. */
    public void setRKAccessToken(String accessToken) {
        StaticPrefs.putString(RUNKEEPER_ACCESS_TOKEN, accessToken);
    }

    public void setRKId(Integer rkId) {
        // Stored as text, since StaticPrefs writes only strings; onResume reads it back under
        // RUNKEEPER_ID.
        StaticPrefs.putString(RUNKEEPER_ID, String.valueOf(rkId));
    }
}
