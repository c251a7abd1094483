/*
 * Hosts the app's screens as fragments in the content container, with a bottom bar and a loading
 * indicator around them. A fresh start shows settings as the root screen, then any notification
 * link from the launching intent. Later intents go through onNewIntent to the same link handling.
 * Screens are swapped through showFragment, which either resets the back stack to a new root or
 * pushes a screen over the current one. Back is offered first to the shown AppFragment, then pops
 * one screen, and finishes the activity only when nothing is left to pop.
 */
package com.jallafen.android.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.AppFragment;
import com.jallafen.android.common.fragments.WebFragment;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;

public class MainActivity extends Activity {
    private final DialogModule dialogModule = new DialogModule();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after a recreation the FragmentManager restores the fragments and
        // back stack itself, and this would reset them to settings.
        if (savedInstanceState == null) {
            // Settings is made the root first, so a web link opened next is pushed over it and
            // back returns to settings.
            showSettings(null);
            showNotificationUrl(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotificationUrl(intent);
    }

    /** A notification's link: an app screen replaces the shown one, a web page opens over it. */
    private void showNotificationUrl(Intent intent) {
        String url = intent.getStringExtra("notificationUrl");
        // navigate returns false for any URL that is not an app link, so such URLs fall through to
        // a web page. For example, a link that starts with the app scheme plus "://settings"
        // replaces the screen and returns true instead.
        if (url != null && !NavigationMediator.navigate(this, url, true)) {
            showWebPage(url, false);
        }
    }

    /** clearStack true: the fragment replaces all that is shown; false: it is pushed on the back stack. */
    public void showFragment(Fragment fragment, String tag, boolean clearStack) {
        FragmentManager fragmentManager = getFragmentManager();
        if (clearStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack, so back from
            // the new fragment reaches finish unless the fragment handles it.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Pushed screens may hide the bar through hideBottomBar; a new root screen gets it
            // back here.
            findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.content, fragment, tag);
        if (!clearStack) {
            // Only pushed screens are recorded, so a pop brings back the fragment they replaced.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Passes url and the runKeeper flag to a new WebFragment under the keys Url and RunKeeper, and
     * pushes it so back returns to the current screen.
     */
    public void showWebPage(String url, boolean runKeeper) {
        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putBoolean("RunKeeper", runKeeper);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        showFragment(fragment, null, false);
    }

    /**
     * Takes a View so a layout button can call it, and resets navigation to settings as the root
     * screen.
     */
    public void showSettings(View button) {
        showFragment(new SettingsFragment(), getString(R.string.tag_settings), true);
    }

    public void showWeb(View button) {
        showWebPage(Settings.webBaseUrl(), false);
    }

    public void showDebug(View button) {
        showFragment(new DebugFragment(), null, false);
    }

    public void hideBottomBar() {
        findViewById(R.id.bottomBar).setVisibility(View.GONE);
    }

    /**
     * The work is posted to the UI thread, so worker threads may call this. The flag is final so
     * the Runnable can capture it.
     */
    public void setShowLoad(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public boolean isDrawerOpen() {
        return false;
    }

    public DialogModule getDialogModule() {
        return dialogModule;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home caret, which ContentFragment.showBackCaret turns on, acts like the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment in the content container gets the first say. An AppFragment that returns
        // true has handled back itself, and nothing is popped.
        Fragment shown = getFragmentManager().findFragmentById(R.id.content);
        if (shown instanceof AppFragment && ((AppFragment) shown).onBackPressed()) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // Any screen that hid the bar has just been popped, so the bar is shown again.
            findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * An inner class, so each dialog is built on this activity. The OK button calls the given
     * listener.
     */
    public class DialogModule {
        public void makeDialog(String message, String title, DialogInterface.OnClickListener listener) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .show();
        }
    }
}
