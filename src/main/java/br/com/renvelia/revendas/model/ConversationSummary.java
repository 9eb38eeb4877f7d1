/*
 * Wrapper that Gson fills with the conversations of one reply and the overall unanswered total.
 * The list starts empty, so getConversations gives a list when the key conversas is absent.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConversationSummary {

    @SerializedName("total_nao_respondidas")
    @Expose
    private int unansweredCount;
    @Expose
    @SerializedName("conversas")
    private List<Conversation> conversations = new ArrayList<>();

    public int getUnansweredCount() {
        return unansweredCount;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setUnansweredCount(int unansweredCount) {
        this.unansweredCount = unansweredCount;
    }
}
