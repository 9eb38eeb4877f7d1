/*
 * Static helpers that read and write login state, the saved email, the selected resale and a
 * dealer profile in SharedPreferences. Most values live in the private file named after the
 * package, which AppSession also uses, so keys here must not clash with its keys. The dealer
 * profile alone goes to a separate file. Every write uses apply(), so the disk write is queued,
 * but a later read in the same process already sees the new value.
 */
package br.com.renvelia.revendas.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.renvelia.revendas.model.DealerProfile;

public class AppPreferences {

    /**
     * Public key names that AppSession uses to store contact-prompt times as epoch milliseconds in
     * the package-named file.
     */
    public static final String SHOW_STATISTICS_CONTACT_GENERAL = "show_statistics_contact_general";
    public static final String SHOW_STATISTICS_CONTACT_EMAIL = "show_statistics_contact_email";

    /**
     * Key for AppSession's resale id; it differs from SELECTED_RESALE_ID below, so the two ids are
     * stored separately.
     */
    public static final String RESALE_ID = "resale_id";

    /**
     * Private keys for the selected resale; their getters return an empty string when the key is
     * unset.
     */
    private static final String SELECTED_RESALE_ID = "SelectedResaleID";
    private static final String SELECTED_RESALE_NAME = "SelectedResaleName";

    /**
     * Obtem o valor do estado de logon
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared data reads as logged out.
        return sp.getBoolean("logado", false);
    }

    /**
     * Altera o valor do estado de logon
     */
    public static void setLoggedIn(Context context, boolean logado) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("logado", logado);
        ed.apply();
    }

    /**
     * Recupera o email cadastrado
     */
    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns null when no email was saved, unlike the selected-resale getters, which return
        // an empty string.
        return sp.getString("email", null);
    }

    /**
     * Salva o email cadastrado
     */
    public static void setEmail(Context applicationContext, String username) {
        SharedPreferences sp = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // The username parameter is stored under the same email key that getEmail reads.
        ed.putString("email", username);
        ed.apply();
    }

    /**
     * Salva os dados da revenda
     */
    public static void saveResale(Context context, DealerProfile resale) {
        // Written to the separate MyPrefsResale file; loadResale reads the same three keys back.
        SharedPreferences sp = context.getSharedPreferences("MyPrefsResale", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("revenda_razao_social", resale.getCompanyName());
        ed.putString("revenda_logo_url_completa", resale.getLogoUrl());
        ed.putString("revenda_nome", resale.getUserName());
        ed.apply();
    }

    /**
     * Carrega os dados da revenda
     */
    public static DealerProfile loadResale(Context context) {
        // Always builds a new profile; any field that was never saved comes back as an empty
        // string.
        DealerProfile resale = new DealerProfile();
        SharedPreferences sp = context.getSharedPreferences("MyPrefsResale", Context.MODE_PRIVATE);
        resale.setCompanyName(sp.getString("revenda_razao_social", ""));
        resale.setLogoUrl(sp.getString("revenda_logo_url_completa", ""));
        resale.setUserName(sp.getString("revenda_nome", ""));
        return resale;
    }

    public static void setSelectedResaleId(Context context, String resaleId) {
        // A null context makes this a no-op, and the matching getter then falls back to an empty
        // string.
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(SELECTED_RESALE_ID, resaleId);
        ed.apply();
    }

    public static String getSelectedResaleId(Context context) {
        // A null context and a missing key both yield an empty string, so callers cannot tell the
        // two cases apart.
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(SELECTED_RESALE_ID, "");
    }

    public static void setSelectedResaleName(Context context, String resaleName) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(SELECTED_RESALE_NAME, resaleName);
        ed.apply();
    }

    public static String getSelectedResaleName(Context context) {
        if (context == null) return "";
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getString(SELECTED_RESALE_NAME, "");
    }

}
