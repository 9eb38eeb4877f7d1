/*
 * Holds an access code that Gson reads from the JSON key access_code.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class AccessCode {

    @SerializedName("access_code")
    private String code;

    public String getCode() {
        return code;
    }
}
