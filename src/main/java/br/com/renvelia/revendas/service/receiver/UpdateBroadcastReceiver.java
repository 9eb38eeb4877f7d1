/*
 * Reschedules an update alert after the device boots. It sets a one-shot RTC wakeup alarm at the
 * time stored by AppSession, aimed back at this receiver with ACTION_SHOW_ALERT. The fields only
 * carry the current call's context and intent into scheduleAlarm.
 */
package br.com.renvelia.revendas.service.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.renvelia.revendas.util.AppSession;

public class UpdateBroadcastReceiver extends BroadcastReceiver {
    private Intent intent;
    private Context context;

    public static String TAG = UpdateBroadcastReceiver.class.getSimpleName();
    public static String ACTION_SHOW_ALERT = "action_show_alert";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        // Alarms do not survive a reboot, so boot completion is where this one is set again.
        if(this.intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            scheduleAlarm();
        else
            this.intent.getAction().equals(ACTION_SHOW_ALERT);

    }

    private void scheduleAlarm(){
        Intent alarmIntent = new Intent( context, UpdateBroadcastReceiver.class);
        alarmIntent.setAction(ACTION_SHOW_ALERT);

        // A stored time of 0 means nothing to schedule. Any other value is used as wall-clock
        // milliseconds for RTC_WAKEUP.
        long alertTime = AppSession.getAlertUpdateTime(context);

        // Request code 1 with FLAG_UPDATE_CURRENT gives one shared PendingIntent, so scheduling
        // again replaces the earlier alarm.
        PendingIntent broadcast = PendingIntent. getBroadcast ( context, 1 , alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if( alertTime != 0 ){
            AlarmManager alarmManager = (AlarmManager) context.getSystemService ( Context.ALARM_SERVICE );
            alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime , broadcast );
        }
    }
}
