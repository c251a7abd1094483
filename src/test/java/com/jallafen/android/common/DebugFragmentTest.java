/*
 * Robolectric tests of the debug screen, which is reached through the debug button on the bottom
 * bar. Each test starts from a reset log holding two lines, opens the screen and lets the main
 * looper run. It then reads rows straight from the list's adapter. The tests check the row order,
 * the status count after a new log line, the send intent that Email starts with its text and
 * cached JSON file, and that Reset removes the log rows.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.MainActivityTest.idle;
import static com.jallafen.android.common.MainActivityTest.shown;
import static com.jallafen.android.common.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.services.Debug;
import com.jallafen.android.common.views.ItemView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class DebugFragmentTest {
    private MainActivity activity;
    private StickyListHeadersListView list;

    @Before
    public void openDebug() {
        // Debug is a process-wide singleton, so the log is cleared before each test to keep the
        // counts exact.
        Debug.getInstance().reset();
        Debug.getInstance().log("I", "Test", "first");
        Debug.getInstance().log("E", "Test", "second");
        activity = start().get();
        activity.findViewById(R.id.debugButton).performClick();
        shown(activity);
        // Idles the main looper for 20 ms so work posted while the screen opens runs before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list = activity.findViewById(R.id.listView);
    }

    private ItemView row(int position) {
        // Passes no recycled view, so the adapter builds a new ItemView on each call.
        return (ItemView) list.getAdapter().getView(position, null, list);
    }

    private static String text(ItemView row) {
        // Child 0 is the TextView that ItemView.setText adds.
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    @Test
    public void listsStatusActionsThenLogLinesNewestFirst() {
        // Two log lines give four rows: status, actions, then the lines with the newest first.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(text(row(0)).endsWith("Log lines: 2"));
        assertEquals("Email", text(row(1)));
        assertTrue(text(row(2)).endsWith(" E Test: second"));
        assertTrue(text(row(3)).endsWith(" I Test: first"));

        Debug.getInstance().log("I", "Test", "third");
        // A second of idle time lets the screen rebuild. The list's first child is a WrapperView
        // from the sticky-header list, and getItem unwraps the status row inside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text((ItemView) ((WrapperView) list.getListChildAt(0)).getItem()).endsWith("Log lines: 3"));
    }

    @Test
    public void emailAttachesResourceTimestampsAndLogs() throws Exception {
        // Seeds the preference whose formatted value follows "Seed: " in the email text; only the
        // start of that text is checked.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("RESOURCE_SEEDED_TIMESTAMP", 1800014400000L).apply();
        // Child 0 of the actions row is the Email button.
        row(1).getChildAt(0).performClick();
        // The started activity's intent carries the send intent as its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Seed: 2027-01-15 "));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nAcct data: \n"));
        // The attachment is a content URI for debug.v1.json in the cache directory, and the file
        // itself must contain the logged messages.
        assertEquals(Uri.parse("content://com.hititgreat.train.store.own.provider/cache/debug.v1.json"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new String(Files.readAllBytes(new File(activity.getCacheDir(), "debug.v1.json").toPath())).contains("\"second\""));
    }

    @Test
    public void resetEmptiesTheLogLines() {
        // Child 1 is Reset. After the looper idles, only the status and actions rows remain, so
        // the count drops from 4 to 2.
        row(1).getChildAt(1).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
    }
}
