// Stand-in for Firebase Instance ID's service base (Google push service, not served here): a plain
// Service whose onTokenRefresh is called when the push token changes. Only the members the app calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
