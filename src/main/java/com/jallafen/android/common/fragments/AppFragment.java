/*
 * Base fragment for the app's screens. Subclasses set mLayout before onCreateView, which inflates
 * that layout and runs PowerInflater.inject on the fragment and view. With setLoadArgs(true), the
 * arguments are also loaded into fields during onCreate. The host is reached through
 * getMainActivity, and onBackPressed is the hook that MainActivity consults first on back.
 */
package com.jallafen.android.common.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallafen.android.common.activities.MainActivity;
import com.fuzz.android.powerinflater.view.PowerInflater;

public class AppFragment extends Fragment {
    /**
     * Must hold a layout id by the time onCreateView runs; subclasses set it in onCreate, as
     * SettingsFragment does.
     */
    protected int mLayout;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean loadArgs;

    /** When set before onCreate, onCreate fills the @PIArg fields from the arguments. */
    public void setLoadArgs(boolean loadArgs) {
        this.loadArgs = loadArgs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loadArgs && getArguments() != null) {
            PowerInflater.loadArgs(this, getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayout, container, false);
        PowerInflater.inject(this, view);
        return view;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /** Shows or hides the activity's loading indicator; callable from any thread. */
    public void setShowLoad(boolean show) {
        MainActivity activity = getMainActivity();
        // getActivity is null once the fragment is detached, so a late call from a worker does
        // nothing.
        if (activity != null) {
            activity.setShowLoad(show);
        }
    }

    /**
     * Return true when the fragment has handled back itself; MainActivity then neither pops nor
     * finishes.
     */
    public boolean onBackPressed() {
        return false;
    }
}
