/*
 * Debug screen that lists a status row, an actions row and every entry from the shared Debug log,
 * newest first, in a sticky-header list. The fragment owns the list and builds a DebugDataSource
 * that turns the log into row maps, and the fragment also receives that adapter's button
 * selections. While the screen is shown, a one-second loop re-binds the visible rows so status
 * values stay current; onPause cancels the loop. The email action packs resource timestamps and a
 * JSON dump of the log into a share intent, and the reset action clears the log and rebuilds the
 * rows.
 */
package com.jallafen.android.common.fragments.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.ContentFragment;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.DebugActionsCellView;
import com.jallafen.android.common.views.DebugLogLineCellView;
import com.jallafen.android.common.views.DebugStatusCellView;
import com.jallafen.android.common.views.ItemView;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class DebugFragment extends ContentFragment {
    private static final String TAG = "DebugFragment";

    @PIView
    private StickyListHeadersListView listView;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLoadArgs(true);

        super.onCreate(savedInstanceState);

        mLayout = R.layout.fragment_debug;

        mTitle = Settings.getInstance().getI18n().format("Debug");
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        listView.setDividerHeight(0);

        // canShowData is always true, so when the view is recreated and the fragment still holds
        // an adapter, that adapter is reattached instead of rebuilt.
        if (adapter != null && adapter.canShowData()) {
            listView.setAdapter(adapter);
            updateMainUi();
        } else {
            initDataSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showBackCaret();

        // The runnable reposts itself with this, giving a tick every 1000 ms; it stops once the
        // activity is gone or its decor view is no longer shown, and onPause also removes it.
        handler.postDelayed(new Runnable() {
            public void run() {
                Activity activity = getActivity();
                Window window = (activity == null) ? null : activity.getWindow();
                if (window != null && window.getDecorView().isShown()) {
                    refresh();
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // Records a screen view for analytics and leaves a Crashlytics breadcrumb each time the
        // screen resumes.
        TagManager tagManager = TagManager.getInstance(getContext());
        DataLayer dataLayer = tagManager.getDataLayer();
        dataLayer.pushEvent("screenView", DataLayer.mapOf("screenName", TAG));
        FirebaseCrashlytics.getInstance().log(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Menu item click wiring is skipped while the navigation drawer is open.
        if (getMainActivity().isDrawerOpen()) {
            return;
        }

        PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();

        if (adapter == null || adapter.canShowData()) {
            return;
        }
    }

    @Override
    public void selected(final String scheme, String domain, String selector) {
        if (scheme.equals("pressed") && domain.equals("button") && selector.equals("email")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"debug-reports@app.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug Info");

            // A key that was never written reads as 0, which format turns into an empty string.
            Long resourceSeededTimestamp = StaticPrefs.getLong("RESOURCE_SEEDED_TIMESTAMP", 0L);
            Long resourceAugmentedTimestamp = StaticPrefs.getLong("RESOURCE_AUGMENTED_TIMESTAMP", 0L);
            Long resourceSyncedTimestamp = StaticPrefs.getLong("RESOURCE_SYNCED_TIMESTAMP", 0L);
            Long resourceUserResourcesTimestamp = StaticPrefs.getLong("RESOURCE_USER_RESOURCES_TIMESTAMP", 0L);
            Long resourceImageResourcesTimestamp = StaticPrefs.getLong("RESOURCE_IMAGE_RESOURCES_TIMESTAMP", 0L);

            String resourceTimesStr = "";
            resourceTimesStr += "Seed: " + format(resourceSeededTimestamp) + "\n";
            resourceTimesStr += "Acct data: " + format(resourceAugmentedTimestamp) + "\n";
            resourceTimesStr += "Synced: " + format(resourceSyncedTimestamp) + "\n";
            resourceTimesStr += "User data: " + format(resourceUserResourcesTimestamp) + "\n";
            resourceTimesStr += "Image data: " + format(resourceImageResourcesTimestamp) + "\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, resourceTimesStr);

            try
            {
                // The log dump goes into a file in the cache directory; the fixed name means each
                // send overwrites the previous dump.
                List<List<Object>> debugLogsList = Debug.getInstance().getLogs();
                String debugLogsString = JSON.toJSONString(debugLogsList, SerializerFeature.PrettyFormat);

                final String filename = "debug.v1.json";
                File file = new File(getContext().getCacheDir(), filename);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(debugLogsString.getBytes());
                }

                // FileProvider exposes the cache file as a content URI, and the read-grant flag
                // lets the chosen mail app open it.
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.hititgreat.train.store.own.provider", file);

                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(sendIntent, "Debug Info"));
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
                Log.e(TAG, "" + e.getStackTrace());
            }
        } else if (scheme.equals("pressed") && domain.equals("button") && selector.equals("reset")) {
            Debug.getInstance().reset();
            // The rows are rebuilt right away so the cleared log disappears from the list.
            adapter.generateViewModel();
        } else {
            super.selected(scheme, domain, selector);
        }
    }

    /**
     * Formats an epoch-millisecond value in the device time zone with a numeric offset; values
     * below 1, such as the default 0, give an empty string, and 0 becomes "".
     */
    protected String format(Long timestamp) {
        if (timestamp < 1) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Only rows currently attached to the list are touched; setting an ItemView's own data back
     * onto it forces a redraw with fresh values without rebuilding the adapter.
     */
    protected void refresh() {
        for(int i=0; i < listView.getListChildCount(); i++) {
            WrapperView wrapperView = (WrapperView) listView.getListChildAt(i);
            if (wrapperView.getItem() instanceof ItemView) {
                ItemView itemView = ((ItemView) wrapperView.getItem());
                itemView.setData(itemView.getData());
            }
        }
    }

    protected void initDataSource() {
        // The fragment serves as both the screen delegate and the selection delegate, which routes
        // the email and reset buttons to selected.
        adapter = new DebugDataSource(listView.getContext(), this, this);
        listView.setAdapter(adapter);
    }

    private class DebugDataSource
            extends ScreenDataSourceAdapter
            implements
                StickyListHeadersAdapter,
                ScreenDataSourceAdapter.SelectionDelegate {
        public DebugDataSource(Context context, ScreenDataSourceDelegate screenDelegate, SelectionDelegate selectionDelegate) {
            super(context, screenDelegate, selectionDelegate);

            Runnable requestDataAction = new Runnable() {
                public void run() {
                    DebugDataSource.this.requestData();
                }
            };
            // The first build is posted 10 ms later, so the constructor returns and the adapter is
            // attached to the list before rows exist.
            new Handler().postDelayed(requestDataAction, 10);
        }

        public void requestData() {
            generateViewModel();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void generateViewModelDebounced() {
            if (!canShowData()) { // avoid building layout if unnecessary
                return;
            }

            // A fresh sections list replaces the old one on every build, so reset or new log
            // entries never leave stale rows behind.
            sections = new ArrayList<Map<String, Object>>();

            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

            rows.add(new HashMap<String, Object>() {{
                put("type", DebugStatusCellView.class);
            }});

            rows.add(new HashMap<String, Object>() {{
                put("type", DebugActionsCellView.class);
            }});

            List<List<Object>> debugLogs = Debug.getInstance().getLogs();
            // Walks the log from its end so the newest entry shows first; with three entries the
            // rows are status, actions, then entries 2, 1 and 0.
            for (int i = debugLogs.size() - 1; i >= 0; i--) {
                final List<Object> log = debugLogs.get(i);

                rows.add(new HashMap<String, Object>() {{
                    put("type", DebugLogLineCellView.class);
                    // Each log entry is read by position as timestamp, level, source and message,
                    // so every entry needs at least four elements.
                    put("timestamp", log.get(0));
                    put("level", log.get(1));
                    put("source", log.get(2));
                    put("message", log.get(3));
                }});
            }

            sections.add(new HashMap<String, Object>() {{
                put("rows", rows);
            }});

            // The list is notified first, then the screen delegate, so both the rows and the
            // fragment's screen state update.
            notifyDataSetChanged();
            notifyDelegateDataUpdated("");
        }

        public Boolean canShowData() {
            return true;
        }
    }
}
