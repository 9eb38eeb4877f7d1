/*
 * Carries a dealer user's id, name and logo address, which Gson maps from the JSON keys in the
 * SerializedName annotations. Values come from the constructor or from Gson, and the class itself
 * offers only getters.
 */
package br.com.renvelia.revendas.dealer;

import com.google.gson.annotations.SerializedName;

/**
 * Dealer user data.
 */
public class DealerUser {
    @SerializedName("usuario_id")
    String userId;

    @SerializedName("usuario_nome")
    String userName;

    @SerializedName("revenda_minlogo_url_completa")
    String logoUrl;

    public DealerUser(String userId, String userName, String logoUrl) {
        this.userId = userId;
        this.userName = userName;
        this.logoUrl = logoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
