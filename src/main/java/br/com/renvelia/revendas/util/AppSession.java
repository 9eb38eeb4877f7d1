/*
 * Holds an in-memory dirty flag on a single eagerly created instance, and offers static helpers
 * that persist session data in the package-named SharedPreferences file shared with
 * AppPreferences. Sort options are stored as JSON under a caller-chosen tag and rebuilt on load.
 * Token-saved and resale id values use plain keys. Each contact prompt stores the time it was last
 * shown, so its shouldShow method can require a gap of more than 30 days. The dirty flag is never
 * persisted and is false again after the process restarts.
 */
package br.com.renvelia.revendas.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.renvelia.revendas.list.SortOptions;

import com.google.gson.Gson;

import java.util.Date;

/**
 * This class stores current user session information.
 */
public final class AppSession {

    private static final String TOKEN_SAVED = "token_salvo_v2";
    private static final String ALERT_UPDATE_TIME = "alert_update_time_in_millis";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AppSession instance = new AppSession();
    private boolean dirty;


    private AppSession() {
        // Exists only to defeat instantiation.
    }

    public static AppSession getInstance() {
        return instance;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean getDirty() {
        return this.dirty;
    }

    /**
     * Returns null when nothing is stored under tag or parsing fails. Only the selected index is
     * taken from the JSON: a fresh SortOptions is built from context and tag, then that index is
     * selected on it, so any other serialized fields are ignored.
     */
    public static SortOptions loadObject(Context context, String tag) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SortOptions objeto = null;
        String json = pref.getString(tag, "");
        if (!json.equals("")) {
            try {
                SortOptions obj = gson.fromJson(json, SortOptions.class);
                objeto = new SortOptions(context, tag);
                objeto.selectOption(obj.getSelectedIndex());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return objeto;
    }

    public static void saveObject(Context context, SortOptions object, String tag) {
        final String packageName = context.getPackageName();
        final Gson gson = new Gson();
        SharedPreferences sp = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Stores the whole object as JSON under tag, in the same file that loadObject reads.
        ed.putString(tag, gson.toJson(object));
        ed.apply();
    }

    public static void setTokenSaved(Context applicationContext, boolean saved) {
        SharedPreferences settings = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TOKEN_SAVED, saved);
        editor.apply();
    }

    public static boolean isTokenSaved(Context applicationContext) {
        SharedPreferences settings = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
        return settings.getBoolean(TOKEN_SAVED, false);
    }

    public static long getAlertUpdateTime(Context applicationContext) {
        SharedPreferences settings = getPrefs(applicationContext);
        // Returns 0 when no time was ever stored.
        return settings.getLong(ALERT_UPDATE_TIME, 0);
    }

    public static void setGeneralContactShownDate(Context applicationContext, Date dateShown) {
        SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
        // Stored as epoch milliseconds; shouldShowGeneralContact compares the current date against
        // this value.
        editor.putLong(AppPreferences.SHOW_STATISTICS_CONTACT_GENERAL, dateShown.getTime());
        editor.apply();
    }

    public static boolean shouldShowGeneralContact(Context applicationContext) {
        return shouldShowStatistics(applicationContext, AppPreferences.SHOW_STATISTICS_CONTACT_GENERAL);
    }

    public static void setEmailContactShownDate(Context applicationContext, Date dateShown) {
        SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
        editor.putLong(AppPreferences.SHOW_STATISTICS_CONTACT_EMAIL, dateShown.getTime());
        editor.apply();
    }

    public static boolean shouldShowEmailContact(Context applicationContext) {
        return shouldShowStatistics(applicationContext, AppPreferences.SHOW_STATISTICS_CONTACT_EMAIL);
    }

    private static boolean shouldShowStatistics(Context context, String key) {
        SharedPreferences settings = getPrefs(context);
        // A stored value of -1 means the prompt was never shown, so the first call returns true.
        // Otherwise the result is true only when DateUtils.daysBetween from the stored date to now
        // exceeds 30; a result of exactly 30 still returns false.
        final long lastDateShownTime = settings.getLong(key, -1);
        if (lastDateShownTime == -1) return true;

        Date lastDay = new Date(lastDateShownTime);
        Date today = new Date();

        return DateUtils.daysBetween(lastDay, today) > 30;
    }

    public static void setResaleId(Context applicationContext, String resaleId) {
        SharedPreferences.Editor editor = getPrefs(applicationContext).edit();
        editor.putString(AppPreferences.RESALE_ID, resaleId);
        editor.apply();
    }

    public static String getResaleId(Context applicationContext) {
        // Returns null when no id was stored, unlike AppPreferences.getSelectedResaleId, which
        // returns an empty string.
        return getPrefs(applicationContext).getString(AppPreferences.RESALE_ID, null);
    }

    private static SharedPreferences getPrefs(Context applicationContext) {
        // This is the same package-named file that AppPreferences uses, so keys from both classes
        // share one namespace.
        return applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
    }
}
