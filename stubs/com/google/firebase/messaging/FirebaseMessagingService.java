// Stand-in for Firebase Cloud Messaging's service base (Google push delivery, not served here):
// a plain Service whose onMessageReceived gets each push message handed to it. Only the members the app calls.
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
