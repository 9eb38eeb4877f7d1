/*
 * Holds one token string, written by setToken and serialized by Gson under the key "token".
 */
package br.com.renvelia.revendas.payload;

import com.google.gson.annotations.SerializedName;

/**
 * Token payload contract.
 */
public class TokenHolder {
    @SerializedName("token")
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
