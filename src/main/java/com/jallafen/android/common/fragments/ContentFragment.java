/*
 * A screen with a title that also receives its adapter's callbacks. On each resume it puts mTitle
 * on the activity and hides the home caret, which showBackCaret can turn on afterwards.
 * dataSourceUpdated routes data changes to updateMainUi, which subclasses override.
 */
package com.jallafen.android.common.fragments;

import android.os.Bundle;

import com.jallafen.android.common.adapters.ScreenDataSourceAdapter;

public class ContentFragment extends AppFragment
        implements ScreenDataSourceAdapter.ScreenDataSourceDelegate, ScreenDataSourceAdapter.SelectionDelegate {
    protected String mTitle;
    protected ScreenDataSourceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns, so mTitle must be set before the first resume. The
        // caret is reset so it does not carry over from another screen.
        getActivity().setTitle(mTitle);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void showBackCaret() {
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void updateMainUi() {
    }

    @Override
    public void dataSourceUpdated(String key) {
        updateMainUi();
    }

    @Override
    public void selected(String scheme, String domain, String selector) {
    }
}
