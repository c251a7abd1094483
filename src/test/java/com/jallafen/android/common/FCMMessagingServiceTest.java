/*
 * Robolectric tests of the push service. Each test hands data maps straight to
 * FCMMessagingService.onMessageReceived and checks what the shadow NotificationManager records.
 * Whether a message is shown depends on MainActivity having been started through
 * MainActivityTest.start() and on its push switch.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.MainActivityTest.shown;
import static com.jallafen.android.common.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;

import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.fragments.account.DebugFragment;
import com.jallafen.android.common.push.FCMMessagingService;
import com.jallafen.android.common.services.Settings;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
    /**
     * JUnit makes a new instance for every test, so each test gets its own service, created by
     * setupService, and a fresh shadow that records what the service posts.
     */
    private final FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void clearCaches() {
        // Both caches are reached through getSharedInstance, so they are reset here to keep
        // settings and collected messages from one test out of the next.
        UserSettingsCache.getSharedInstance().setData(null);
        NotificationDataCache.getSharedInstance().getData().clear();
    }

    private void receive(Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void droppedWhileSettingsNotLoadedOrPushOff() {
        Map<String, String> message = Map.of("type", "plan", "message", "first");
        receive(message);
        assertEquals(0, notifications.size());
        // Starting MainActivity opens the settings screen with the push switch. Its checked state
        // then decides whether messages reach the notification manager.
        Switch push = start().get().findViewById(R.id.pushSwitch);
        push.setChecked(false);
        receive(message);
        assertEquals(0, notifications.size());
        push.setChecked(true);
        receive(message);
        assertEquals(1, notifications.size());
    }

    @Test
    public void messagesOfOneTypeAreCountedAndSummed() {
        start();
        receive(Map.of("type", "plan", "message", "first"));
        receive(Map.of("type", "plan", "message", "second"));
        // Both plan messages use notification id 0, so the second updates the first. As a result,
        // number counts them (2) and the big text joins their texts with a newline.
        Notification notification = notifications.getNotification(0);
        assertEquals(2, notification.number);
        assertEquals("first\nsecond", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A message with no type also lands on id 0, but its count starts again at 1 instead of
        // becoming the third plan message.
        receive(Map.of("message", "third"));
        assertEquals(1, notifications.getNotification(0).number);
    }

    @Test
    public void tapOpensMainActivityOnTheMessagesLink() {
        start();
        receive(Map.of("message", "New plan", "url", Settings.webBaseUrl() + "plans/7"));
        // The notification's content PendingIntent is unwrapped to the Intent it would fire, and a
        // new MainActivity is built from it to show what a tap does.
        Intent tap = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(Settings.webBaseUrl() + "plans/7", shadowOf((WebView) shown(controller.get()).getView()).getLastLoadedUrl());

        // The debug link is delivered to the running activity through onNewIntent, and afterwards
        // the back stack is still empty.
        controller.newIntent(new Intent().putExtra("notificationUrl", "jallafen://debug"));
        assertTrue(shown(controller.get()) instanceof DebugFragment);
        assertEquals(0, controller.get().getFragmentManager().getBackStackEntryCount());
    }
}
