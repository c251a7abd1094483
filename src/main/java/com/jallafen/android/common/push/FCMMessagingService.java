/*
 * Turns incoming Firebase data messages into a system notification, but only when user settings
 * are already cached and push notifications are enabled in them. Each message is added to a
 * per-type aggregate kept in NotificationDataCache, and the aggregate's count and combined text
 * fill the posted notification. Tapping it opens MainActivity with the message URL as an extra.
 */
package com.jallafen.android.common.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.activities.MainActivity;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.NotificationDataCache;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.responses.NotificationResponseHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMMessagingService";

    private static final String NOTIFICATION_CHANNEL_ID = "com.hititgreat.train.store.own.FCMMessagingService";

    private NotificationManager mManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // With no cached user settings yet, the message is dropped rather than shown by default.
        if (!UserSettingsCache.getSharedInstance().hasData()) {
            return; // drop these notifications
        }
        if (!UserSettingsCache.getSharedInstance().getData().isPush_notifications()) {
            return; // drop these notifications
        }
        Log.d(TAG, "Message Data: " + remoteMessage.getData());
        sendNotification(new DSInnerNotification(remoteMessage.getData()));
    }

    private void sendNotification(DSInnerNotification notification) {
        Context context = Application.getInstance();

        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating a channel whose ID already exists does
        // not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "All Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("All Notifications");
            mManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // MainActivity reads this extra to open the message's target.
        intent.putExtra("notificationUrl", notification.getUrl());
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                (int) (System.currentTimeMillis() & 0xFFFFFFFL),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT );


        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.status_bar_icon)
                        .setContentText(notification.getMessage())
                        .setContentTitle(notification.getTitle())
                        .setAutoCancel(true)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setContentIntent(resultPendingIntent);


        String notificationType = NotificationResponseHelper.getNotificationTypeForNotification(notification);

        // Messages of the same type share one cached DSNotification; a missing entry starts a new
        // aggregate, and writing it back keeps the count across messages.
        DSNotification safeNot = (DSNotification) NotificationDataCache.getSharedInstance().getData().get(notificationType);
        if (safeNot == null) {
            safeNot = new DSNotification();
        }

        safeNot.addNotification(notification);
        NotificationDataCache.getSharedInstance().put(notificationType, safeNot);

        final int count = safeNot.getNotificationCount();
        String bigText = safeNot.getContentText();

        builder.setNumber(count);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));

        // Every message is posted with id 0, so each new one replaces the notification already
        // shown; the aggregate's big text carries the earlier messages of the same type.
        mManager.notify(0, builder.build());
    }
}
