/*
 * Ignores the row's values. It shows the build's version name and code, the web base URL and the
 * current number of Debug log lines, read each time the row is bound.
 */
package com.jallafen.android.common.views;

import android.content.Context;

import com.jallafen.android.common.BuildConfig;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Settings;

import java.util.Map;

public class DebugStatusCellView extends ItemView {
    public DebugStatusCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        super.setData(data);
        setText("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + Settings.webBaseUrl() + "\n"
                + "Log lines: " + Debug.getInstance().getLogs().size());
    }
}
