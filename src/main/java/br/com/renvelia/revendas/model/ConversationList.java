/*
 * Gson and Java-serializable response that carries one vehicle and its list of chat messages.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents conversation list response.
 */
public class ConversationList implements Serializable {
    @Expose
    @SerializedName("veiculo")
    private Vehicle vehicle;

    @Expose
    @SerializedName("lista_conversas")
    private List<ChatMessage> conversations;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public List<ChatMessage> getConversations() {
        // A missing key leaves the field null. The first call replaces it with an empty list and
        // stores that list, so later additions made through the returned list stay.
        if (conversations == null) conversations = new ArrayList<>();
        return conversations;
    }
}
