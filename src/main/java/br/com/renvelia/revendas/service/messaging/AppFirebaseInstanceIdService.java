/*
 * Reacts to Firebase instance-ID token refreshes. It first marks the stored token as not saved,
 * then reads the new token, logs it and passes it to a new TokenHolder. Last, it creates the app's
 * default notification channel. The channel is built only on Android O and later, with lights,
 * vibration, a vibration pattern and a custom sound from the raw resources, using the channel ID
 * and name from string resources.
 */
package br.com.renvelia.revendas.service.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.util.Log;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.payload.TokenHolder;
import br.com.renvelia.revendas.util.AppSession;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.text.MessageFormat;

public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The saved flag is cleared before the new token is read, so the flag never claims that a
        // replaced token is still the stored one.
        AppSession.setTokenSaved(getApplicationContext(), false);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("token", MessageFormat.format("refreshedToken {0}", refreshedToken));
        new TokenHolder().setToken(refreshedToken);

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create channel to show notifications.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {

            String channelId  = getResources().getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.channel_name);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            Uri notificationSound = Uri.parse( ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +getPackageName() + "/" + R.raw.iphone );
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            notificationChannel.setSound(notificationSound, audioAttributes  );
            // Durations are in milliseconds and alternate between off and on, so the pattern
            // starts with a 100 ms pause followed by 200 ms of vibration.
            notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Creating a channel whose ID already exists leaves a single channel, and it does not
            // change that channel's sound or vibration, so repeating this on every refresh adds
            // nothing.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
