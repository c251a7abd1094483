/*
 * One shared in-memory log. Each line gets the time of the call and the level and source the
 * caller gives. CopyOnWriteArrayList lets threads log while others iterate, and each iteration
 * sees a snapshot.
 */
package com.jallafen.android.common.services;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's debug log, kept in memory: each line is [timestamp, level, source, message]. */
public class Debug {
    private static final Debug instance = new Debug();
    private final List<List<Object>> logs = new CopyOnWriteArrayList<List<Object>>();

    public static Debug getInstance() {
        return instance;
    }

    public List<List<Object>> getLogs() {
        return logs;
    }

    public void log(String level, String source, String message) {
        // A new SimpleDateFormat on each call, since one instance must not be used by several
        // threads at once. The device's default time zone applies.
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        logs.add(Arrays.<Object>asList(timestamp, level, source, message));
    }

    public void reset() {
        logs.clear();
    }
}
