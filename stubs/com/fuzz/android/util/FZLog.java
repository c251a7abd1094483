// Stand-in for the FZLog logging helper, which no registry here serves: it writes to the Android log.
package com.fuzz.android.util;

import android.util.Log;

public class FZLog {
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
