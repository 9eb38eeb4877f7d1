/*
 * Carries a chat message text with its user and vehicle ids, to be serialized under the JSON keys
 * in its annotations. The fields are set only by the constructor and have no accessors.
 */
package br.com.renvelia.revendas.payload;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    @Expose
    @SerializedName("usuario_id")
    private String userId;

    @Expose
    @SerializedName("veiculo_id")
    private String vehicleId;

    @Expose
    @SerializedName("mensagem")
    private String message;

    public ChatMessage(String userId, String vehicleId, String message){
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.message = message;
    }

}
