/*
 * Email request carrying a sender name, a subject, a message body, and lists of phones and
 * addresses. Gson maps these to keys such as email-assunto and email-msg.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmailRequest implements Serializable {

    @Expose
    @SerializedName("usuario_telefone_arr")
    private List<String> phones;
    @Expose
    @SerializedName("usuario_email_arr")
    private List<String> emails;
    @Expose
    @SerializedName("nome")
    private String name;
    @Expose
    @SerializedName("email-assunto")
    private String subject;
    @Expose
    @SerializedName("email-msg")
    private String message;

    /**
     * When phones is null, creates an empty list and stores it. Callers can then add to the
     * returned list, and the additions stay in this object.
     */
    public List<String> getPhones() {
        if (phones == null) {
            phones = new ArrayList<>();
        }
        return phones;
    }

    /**
     * Same lazy creation as getPhones, for the address list.
     */
    public List<String> getEmails() {
        if (emails == null) {
            emails = new ArrayList<>();
        }
        return emails;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }
}
