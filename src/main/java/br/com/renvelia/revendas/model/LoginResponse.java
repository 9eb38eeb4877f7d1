/*
 * Login reply read by Gson: access and refresh tokens with their type, the dealer id, the user
 * name, the login type and the e-mail field. getPrimaryEmail reduces that e-mail field to its
 * first entry. UserRole pairs each role constant with a short label string.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("revenda_id")
    private String dealerId;
    @SerializedName("usuario_nome")
    private String userName;
    @SerializedName("tipo_login")
    private String loginType;
    @SerializedName("usuario_email")
    private String userEmail;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getDealerId() {
        return dealerId;
    }

    public String getUserName() {
        return userName;
    }

    public String getLoginType() {
        return loginType;
    }

    // The field may hold several addresses separated by commas or semicolons; only the first is returned.
    public String getPrimaryEmail() {
        // The comma is tried first, so "a;b,c" yields "a;b". A trailing separator is not cut,
        // since split drops trailing empty parts: "a," splits to one part and comes back unchanged
        // as "a,". A null userEmail throws NullPointerException.
        String[] partsWithComma = userEmail.split(",");

        if (partsWithComma.length > 1) {
            return partsWithComma[0];
        }

        String[] partsWithSemicolon = userEmail.split(";");

        if (partsWithSemicolon.length > 1) {
            return partsWithSemicolon[0];
        }

        return userEmail;
    }

    public enum UserRole {

        REVENDA_ADMIN("revenda"),
        REVENDA_USER("urevenda"),
        PHOTOGRAPH("fotografo"),
        MASTER("master");

        /**
         * The label string for each role is set in its constant above and returned by getLabel.
         */
        private String label;

        UserRole(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
