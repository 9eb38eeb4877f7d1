package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a chat search: the matching conversations, one list for each vehicle.
 */
public class ChatSearchResult implements Serializable {

    @Expose
    @SerializedName("conversas")
    private List<ConversationList> conversations;

    public List<ConversationList> getConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }
}
