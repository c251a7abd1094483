/*
 * Copies the four values out of a push message's data map when built, so later changes to the map
 * do not reach it. A missing key leaves its field null.
 */
package com.jallafen.android.common.push;

import java.util.Map;

/** One push message, from its data keys "title", "message", "url" and "type". */
public class DSInnerNotification {
    private final String title;
    private final String message;
    private final String url;
    private final String type;

    public DSInnerNotification(Map<String, String> data) {
        title = data.get("title");
        message = data.get("message");
        url = data.get("url");
        type = data.get("type");
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
