/*
 * Started Android service that, on each start command, launches a background AsyncTask unless its
 * previous one is still pending or running. The task logs a counter every four seconds for up to
 * 1000 rounds. START_STICKY has the system recreate the service after killing it, and binding is
 * refused because onBind returns null. The task field is the only shared state, and it exists per
 * service instance.
 */
package br.com.renvelia.revendas.service.chat;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.text.MessageFormat;

public class OnlineCheckService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Online Check", "Service Started");
        startCheck();
        return Service.START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Online Check", "Service Destroyed");
    }

    /**
     * Keeps the last launched task so startCheck can see whether it has finished before starting
     * another.
     */
    private CheckTask checkTask;

    public void startCheck() {
        // This is where you do your work in the background: on the thread pool, so the app's
        // other AsyncTasks do not wait an hour behind it, and once while a check still runs.
        if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED) {
            checkTask = new CheckTask();
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    class CheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return runChecks((Void[]) params);
        }

        protected Void runChecks(Void... params) {

            // 1000 rounds at 4000 ms each come to about 4000 seconds, roughly 67 minutes.
            for(int i = 0; i< 1000; i++) {
                Log.d("Online Check", MessageFormat.format("Background mostrar tarefa: {0}", i));
                try {
                    Thread.currentThread().sleep(1000 * 4);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop goes on to its next round.
                    e.printStackTrace();
                }
            }

            return null;
        }

    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("Online Check", "Removeu task");
    }
}
