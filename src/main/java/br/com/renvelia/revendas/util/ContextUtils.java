package br.com.renvelia.revendas.util;

import android.content.Context;
import android.content.Intent;

import br.com.renvelia.revendas.service.database.SessionDao;

public final class ContextUtils {

    /**
     * Clears the local login (session row, logged-in flag, selected resale) and restarts the app
     * at its launcher, which then opens the login. Safe to call off the main thread.
     */
    public static void logoutAndRestart(Context context) {
        logout(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Clears the local login without restarting.
     */
    public static void logout(Context context) {
        new SessionDao().clearSession(context);
        AppPreferences.setLoggedIn(context, false);
        AppPreferences.setSelectedResaleId(context, "");
        AppPreferences.setSelectedResaleName(context, "");
        AppSession.setTokenSaved(context, false);
    }
}
