/*
 * Base row view for ScreenDataSourceAdapter: a LinearLayout holding its row map and the delegate
 * that taps report to. Subclasses need a public constructor taking a Context, since the adapter
 * builds them by reflection.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;

import java.util.Map;

public class ItemView extends LinearLayout {
    protected ScreenDataSourceAdapter.SelectionDelegate selectionDelegate;
    private Map<String, Object> data;

    public ItemView(Context context) {
        super(context);
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setSelectionDelegate(ScreenDataSourceAdapter.SelectionDelegate selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }

    protected void setText(CharSequence text) {
        // The first call adds a TextView as child 0, and later calls reuse it. A subclass that
        // adds children first must make child 0 a TextView.
        if (getChildCount() == 0) {
            addView(new TextView(getContext()));
        }
        ((TextView) getChildAt(0)).setText(text);
    }
}
