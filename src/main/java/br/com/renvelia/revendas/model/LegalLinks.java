/*
 * Serializable Gson model with three strings read from the sobre, termos and politica keys. Each
 * is null when its key is absent, and no setters are declared.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LegalLinks implements Serializable {

    @Expose
    @SerializedName("sobre")
    private String about;

    @Expose
    @SerializedName("termos")
    private String terms;

    @Expose
    @SerializedName("politica")
    private String policy;

    public String getAbout() {
        return about;
    }

    public String getTerms() {
        return terms;
    }

    public String getPolicy() {
        return policy;
    }
}
