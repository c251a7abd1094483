/*
 * Shows the row's timestamp, level, source and message keys as one line, such as "... E Test:
 * second". A missing key prints as null.
 */
package com.jallafen.android.common.views;

import android.content.Context;

import java.util.Map;

public class DebugLogLineCellView extends ItemView {
    public DebugLogLineCellView(Context context) {
        super(context);
    }

    @Override
    public void setData(Map<String, Object> data) {
        super.setData(data);
        setText(data.get("timestamp") + " " + data.get("level") + " " + data.get("source") + ": " + data.get("message"));
    }
}
