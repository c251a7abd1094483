/*
 * Publishes the running Application statically in onCreate so code with no Context can read
 * resources; before that, getInstance returns null.
 */
package com.jallafen.android.common.app;

public class Application extends android.app.Application {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static String getResourceString(int resId) {
        return instance.getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
