// Stand-in for Google Tag Manager's data layer: events are written to the Android log.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // An odd last argument is dropped here, whereas the real mapOf throws.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    public void pushEvent(String event, Map<String, Object> update) {
        Log.i("DataLayer", event + " " + update);
    }
}
