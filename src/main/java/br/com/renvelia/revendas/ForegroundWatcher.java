/*
 * Tracks whether any activity of the application is started by counting start and stop callbacks.
 * It tells a single listener when the count goes from zero to one (foreground) or back to zero
 * (background). One shared instance is registered with the Application, and a later register call
 * replaces its listener.
 */
package br.com.renvelia.revendas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities started but not yet stopped. Only the 0→1 and 1→0 edges are reported, so a switch
     * between two activities, where the new one starts before the old one stops, reports nothing.
     */
    private int startedCount;
    private ForegroundListener listener;

    private ForegroundWatcher() {
        startedCount = 0;
    }

    private static ForegroundWatcher instance = new ForegroundWatcher();

    public static void register(Application application,
            ForegroundListener listener) {
        application.registerActivityLifecycleCallbacks(instance);
        instance.setListener(listener);
    }

    private void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && listener != null) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0 && listener != null) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ForegroundListener {
        public void onForeground();
        public void onBackground();
    }

}
