// Stand-in for Google Tag Manager, which no registry here serves: it holds the one DataLayer.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static final TagManager instance = new TagManager();
    private final DataLayer dataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
