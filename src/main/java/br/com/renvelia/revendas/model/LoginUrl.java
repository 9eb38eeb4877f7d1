/*
 * Builds the web login URL from the stored e-mail and a SHA-1 hash. It also holds a session key,
 * e-mail, hash and enabled flag through plain accessors. buildAuthUrl reads the e-mail from
 * AppPreferences on each call and does not use these fields.
 */
package br.com.renvelia.revendas.model;

import android.content.Context;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.StringUtils;

public class LoginUrl {

    private String sessionKey;
    private String email;
    private String hash;
    /**
     * A Boolean rather than a boolean, so it is null until setEnabled is called.
     */
    private Boolean enabled;

    // The hash covers the e-mail and the leads key; a given target path follows it as the url parameter.
    public static String buildAuthUrl(Context context, String url) {


        // With a non-empty url the query ends in &url=/ plus that path, so "reports" gives
        // "...&url=/reports". Otherwise only the email and hash parameters are added.
        if (StringUtils.isNotEmpty(url)) {
            // The hash input is the e-mail followed directly by the key_leads string resource,
            // with no separator, and the two branches compute it the same way.
            return "https://admin.dealer-portal.example/auth/login?email=" + AppPreferences.getEmail(context) + "&hash=" + StringUtils.sha1(
                    AppPreferences.getEmail(context) + context.getResources().getString(R.string.key_leads))
                    + "&url=/" + url;
        } else {
            return "https://admin.dealer-portal.example/auth/login?email=" + AppPreferences.getEmail(context) + "&hash=" + StringUtils.sha1(
                    AppPreferences.getEmail(context) + context.getResources().getString(R.string.key_leads));
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
