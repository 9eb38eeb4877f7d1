/*
 * Error payload holding only the message that Gson reads from the key msg.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo {

    @SerializedName("msg")
    private String message;

    public String getMessage() {
        return message;
    }
}
