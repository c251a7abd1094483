/*
 * Holds static helpers that the other test classes import: starting MainActivity, reading the
 * shown fragment, and waiting on asynchronous results. It also has one test of the bottom-bar and
 * back navigation.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.fragments.settings.SettingsFragment;
import com.jallafen.android.common.services.Settings;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume and makes it visible before the
     * controller is returned.
     */
    static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper dry first, so that fragment transactions posted to it are applied
     * before the fragment in R.id.content is read.
     */
    static Fragment shown(MainActivity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.content);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition, then sleeps 20 ms and runs the main looper, up to 500 times (about 10
     * seconds). This lets results that are posted back to the main thread arrive. The final assert
     * fails the test if the condition never became true.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void opensOnSettingsAndBottomBarLeadsToWebAndDebug() {
        MainActivity activity = start().get();
        assertTrue(shown(activity) instanceof SettingsFragment);

        activity.findViewById(R.id.webButton).performClick();
        // The web button opens the base URL with the bottom bar hidden; the bar shows again once
        // back returns to settings.
        assertEquals(Settings.webBaseUrl(), shadowOf((WebView) shown(activity).getView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());

        activity.findViewById(R.id.debugButton).performClick();
        assertTrue(shown(activity) instanceof DebugFragment);
        assertEquals("Debug", activity.getTitle());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof SettingsFragment);
        // The settings screen is the root, so a back press there finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
