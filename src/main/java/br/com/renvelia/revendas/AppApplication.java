/*
 * Application entry point that keeps a static reference to itself and, through ForegroundWatcher,
 * refreshes plan limits each time the app comes to the foreground. When that happens and a session
 * is stored, ResaleService fetches the resale info, and dataListener writes the vehicle limit and
 * chat flag into SessionDao.
 */
package br.com.renvelia.revendas;

import android.app.Application;
import android.content.Context;

import br.com.renvelia.revendas.model.PlanSettings;
import br.com.renvelia.revendas.service.api.LogoutApi;
import br.com.renvelia.revendas.service.api.ResaleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

public final class AppApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static AppApplication instance;

    private ResaleService apiService;
    private LogoutApi logoutApi;

    /**
     * OnCreate method of the Application.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Created before the lifecycle listener is registered, because onForeground calls it.
        apiService = new ResaleService();
        logoutApi = new LogoutApi();
        instance = this;
        registerForegroundListener();
    }

    private void registerForegroundListener() {
        ForegroundWatcher.register(AppApplication.this, new ForegroundWatcher.ForegroundListener() {
            @Override
            public void onForeground() {
                Context context = AppApplication.this.getApplicationContext();
                SessionDao sessionDao = new SessionDao();
                // Without a stored session the fetch is skipped.
                if (context!=null && sessionDao.getSession(context) != null) {
                    // dataListener is an instance field initialised when the Application is
                    // constructed, so it is already set before any foreground event.
                    apiService.fetchResaleInfo(context, dataListener);
                }
            }

            @Override
            public void onBackground() {
                Context context = AppApplication.this.getApplicationContext();
                SessionDao sessionDao = new SessionDao();
                sessionDao.getSession(context);
            }

        });
    }

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     * Listener that copies plan limits into the session store on success; failures and errors are
     * ignored. Each return to the foreground with a session requests the limits with it.
     */
    private final ItemListener<PlanSettings> dataListener = new ItemListener<PlanSettings>() {
        @Override
        public void onSuccess(PlanSettings item) {
            Context context = AppApplication.this.getApplicationContext();

            SessionDao sessionDao = new SessionDao();
            // item is read without a null check, so a success callback must carry a non-null
            // PlanSettings.
            sessionDao.updateLimits(context,item.getHasVehicleLimit(),item.getVehicleLimit(),item.getChatEnabled());
        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onError(String message, ConnectionErrorDialogFragment.ErrorType type) {

        }
    };
}
