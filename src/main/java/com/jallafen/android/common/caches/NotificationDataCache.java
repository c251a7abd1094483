/*
 * A process-wide map from a notification type to its data, held in one shared instance. The map is
 * concurrent, so threads may put and read at once; getData returns the map itself.
 */
package com.jallafen.android.common.caches;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationDataCache {
    private static final NotificationDataCache sharedInstance = new NotificationDataCache();
    private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

    public static NotificationDataCache getSharedInstance() {
        return sharedInstance;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void put(String type, Object value) {
        data.put(type, value);
    }
}
