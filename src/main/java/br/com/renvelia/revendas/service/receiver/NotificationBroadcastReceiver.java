/*
 * Receives the delayed broadcast built by showOpportunityNotification. For chat and silent
 * actions, it posts the Notification carried in the intent. While the chat screen is on top, it
 * instead clears notifications and schedules a fresh opportunity notification, pushing the
 * reminder another 15 minutes out. The leads action is accepted and does nothing.
 */
package br.com.renvelia.revendas.service.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.service.messaging.AppFirebaseMessagingService;

public final class NotificationBroadcastReceiver extends BroadcastReceiver{
    public static String NOTIFICATION_ID_EXTRA = "notification_id";
    public static String NOTIFICATION_EXTRA = "notification";


    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION_EXTRA);

        String action = intent.getAction();

        switch (action) {
            case "intent_notification_leads_closed":

                break;
            case "intent_notification_silent":
            case "intent_notification_chat_opened":
            case "intent_notification_chat_closed":


                if (ContextUtils.isChatActivityOnTop(context)) {
                    AppFirebaseMessagingService.showOpportunityNotification(context);
                } else {
                    // Uses the ID the sender put in, which is 1 for opportunity notifications. If
                    // the extra is missing, it falls back to 0.
                    notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID_EXTRA, 0), notification);
                }
                break;
        }
    }

}
