// Stand-in for Firebase Cloud Messaging's service, which no registry here serves. The push host is not
// rebuilt: it starts this service and calls onMessageReceived with each message it delivers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
