/*
 * Read-only chat message record that Gson fills from JSON. Every field carries @Expose, so it is
 * kept even by a Gson built to skip unannotated fields. Being Serializable, it can be passed whole
 * through Java serialization.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    @SerializedName("veiculo_id")
    @Expose
    private String vehicleId;
    @SerializedName("usuario_id")
    @Expose
    private String userId;
    @SerializedName("usuario_nome")
    @Expose
    private String userName;
    @SerializedName("usuario_telefone")
    @Expose
    private String userPhone;
    /**
     * The unanswered count is a string here, unlike the int fields for the same key in
     * Conversation and ConversationSummary.
     */
    @SerializedName("total_nao_respondidas")
    @Expose
    private String unansweredCount;
    @SerializedName("msg")
    @Expose
    private String message;
    /**
     * A primitive int, so it reads as 0 when the key is absent.
     */
    @SerializedName("chat_status")
    @Expose
    private int chatStatus;

    public String getVehicleId() {
        return vehicleId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUnansweredCount() {
        return unansweredCount;
    }

    public String getMessage() {
        return message;
    }

    public int getChatStatus() {
        return chatStatus;
    }
}
