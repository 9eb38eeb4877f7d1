/*
 * Handles incoming FCM data messages. The data map is turned into a PushNotification through JSON
 * and Gson, and its type chooses what happens. Chat-related types go out as broadcasts limited to
 * this package. Leads get one broadcast, while chat types also get a generic
 * "chat_new_notification" broadcast. Boleto messages post a system notification that opens a URL.
 * Block-access messages log the user out when the access token matches the stored session's title.
 * Static helpers let NotificationBroadcastReceiver schedule an "opportunity" notification through
 * AlarmManager after clearing all current notifications.
 */
package br.com.renvelia.revendas.service.messaging;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.service.receiver.NotificationBroadcastReceiver;
import br.com.renvelia.revendas.views.activity.ChatMensagensActivity;
import br.com.renvelia.revendas.views.activity.ChatRevendaActivity;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    public AppFirebaseMessagingService() {
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("v recebido", "push recebido");
        // A message with an empty data map, such as a notification-only push, falls through and
        // does nothing here.
        if (remoteMessage.getData().size() > 0) {

            final JSONObject data = new JSONObject(remoteMessage.getData());
            Gson gson = new Gson();
            PushNotification notification = gson.fromJson(data.toString(), PushNotification.class);

            Log.d("onMessageReceived", data.toString());
            // The data map is turned into JSON and mapped onto PushNotification, so payload keys must
            // match its field names.
            switch (notification.getType()) {
                // Any type without a case below is ignored.
                case SILENT:

                    SessionDao sessionDao2 = new SessionDao();
                    BannerItem bannerItem = sessionDao2.getSession(getApplicationContext());
                    // Returns early only when a non-empty token equals the stored session's title.
                    // A missing token or a missing session lets the broadcast go out.
                    if(notification.getToken() != null && !notification.getToken().isEmpty() && bannerItem != null && bannerItem.getTitle().equals( notification.getToken())){
                        return;
                    }


                    broadcastChatNotification(notification, "intent_notification_silent");

                    // A zero unanswered count clears every notification this app has posted, not
                    // only chat ones.
                    if(notification.getUnansweredCount() == 0)
                        cancelNotifications(this);
                    break;
                case LEADS:
                    broadcastNotification(notification, "intent_notification_leads_closed");
                    break;
                case MESSAGE:

                    // The badge is set only for positive counts, so a count of zero leaves any
                    // earlier badge number unchanged.
                    if (notification.getUnansweredCount() > 0 ){
                        ShortcutBadger.applyCount(this, notification.getUnansweredCount());
                    }


                    // The "opened" action is used only when the chat screen is on top and shows
                    // the same user and vehicle. In every other case, including a different
                    // conversation on screen, the "closed" action is sent.
                    if (!ContextUtils.isChatActivityOnTop(this)) {
                        broadcastChatNotification(notification, "intent_notification_chat_closed");
                    } else {
                        if (isChatOpen(notification)) {
                            broadcastChatNotification(notification, "intent_notification_chat_opened");
                        } else {
                            broadcastChatNotification(notification, "intent_notification_chat_closed");
                        }
                    }
                    break;
                case BOLETO:
                    showBoletoNotification(getApplicationContext(),notification);
                    break;
                case BLOCK_ACCESS:

                    SessionDao sessionDao = new SessionDao();
                    // Logout needs a stored session whose title equals the message's access token.
                    // If the app is in the foreground, it also restarts so the user leaves the
                    // current screen.
                    if(getApplicationContext() != null &&sessionDao.getSession(getApplicationContext()) != null && sessionDao.getSession(getApplicationContext()).getTitle().equals(notification.getAccessToken())) {
                        if (ContextUtils.isOwnAppOnTop(getApplicationContext()))
                            ContextUtils.logoutAndRestart(getApplicationContext());
                        else
                            ContextUtils.logout(getApplicationContext());
                    }
                    break;
            }
        }


    }



    private void broadcastNotification(PushNotification notification, String intentNotification) {

        Intent intent = new Intent(intentNotification);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("notification_obj",notification);
        sendBroadcast(intent);
    }


    private void broadcastChatNotification(PushNotification notification, String intentNotification) {
        Intent intent = new Intent(intentNotification);
        intent.setPackage(getPackageName());
        intent.putExtra("notification_obj", notification);
        sendBroadcast(intent);
        // This second broadcast has no extras and goes out whatever the first action was, so any
        // chat listener learns that something new arrived.
        sendBroadcast(new Intent( "chat_new_notification").setPackage(getPackageName()));
    }

    /**
     * Compares against the static userId and vehicleId held by ChatMensagensActivity. equals is
     * called on the notification's values, so those must be non-null.
     */
    private boolean isChatOpen(PushNotification notification) {

        return notification.getUserId().equals(ChatMensagensActivity.userId) &&
                notification.getVehicleId().equals(ChatMensagensActivity.vehicleId);
    }


    public static void showBoletoNotification(Context context, PushNotification notification){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getBoletoUrl()));
        // The URL is part of the intent's identity, so different boleto URLs get separate
        // PendingIntents while the same URL reuses one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

        // Sound
        Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION);
        // On O and later, the channel with this ID is created below before notify is called. Older
        // versions ignore the ID.
        String NOTIFICATION_CHANNEL_ID = "Aviso boleto pendente";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_notification))
                .setAutoCancel(true)
                .setContentText(notification.getBody())
                .setContentTitle(notification.getTitle())
                .setVibrate(new long[]{1, 1, 1 })
                .setNumber(2)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSound(alarmSound);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(notification.getBody());
        style.setBigContentTitle(notification.getTitle());
        String CHANNEL_NM = "Boletos pendentes";
        style.setSummaryText(CHANNEL_NM);

        notificationBuilder.setStyle(style);
        notificationBuilder.setContentIntent(pendingIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "Avisos", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription(CHANNEL_NM);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The ID is the current time in seconds, so each boleto gets its own notification. Two
        // arriving in the same second share an ID, and the later one replaces the earlier.
        notificationManager.notify((int) (new Date().getTime() / 1000), notificationBuilder.build());
    }

    /**
     * Clears all notifications, then builds a notification without posting it. The notification is
     * packed into a broadcast that AlarmManager sends to NotificationBroadcastReceiver 15 minutes
     * later, and that receiver decides whether to post it.
     */
    public static void showOpportunityNotification(Context context) {
        cancelNotifications(context);

        Intent notifyIntent = new Intent(context, ChatRevendaActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every opportunity notification uses ID 1, so posting a new one replaces the previous
        // one.
        final int notificationId = 1;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notifyIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = Uri.parse( ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +context.getPackageName() + "/" + R.raw.iphone );

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle("\uD83D\uDE98 Oportunidade de venda!")
                .setContentText("Existem mensagens não-lidas. Aproveite e feche negócio! \uD83D\uDE09")
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setNumber(1)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        // Uses an action that NotificationBroadcastReceiver handles, so it either posts this
        // notification or, if the chat screen is on top at that moment, calls this method again.
        intent.setAction("intent_notification_chat_closed");
        intent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID_EXTRA, notificationId);
        intent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_EXTRA, notificationBuilder.build());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and setting an alarm
        // with the same PendingIntent replaces the pending one instead of adding a second.
        PendingIntent pendingBroadcast = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Alarm time: 15 minutes from now
        long alarmTime = SystemClock.elapsedRealtime() + 900000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // On newer Android versions set() is inexact, so delivery may come later than 15 minutes.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingBroadcast);
    }

    private static void cancelNotifications(Context context){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including boleto ones.
        notificationManager.cancelAll();
    }

}
