/*
 * Serializable Gson model of opening hours: an uninterrupted flag plus, for weekdays, Saturday and
 * Sunday, a list of string lists kept exactly as the server nests them.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OpeningHours implements Serializable {

    /**
     * A boxed Boolean with a setter but no getter in this class; it stays null until it is set or
     * sent.
     */
    @Expose
    @SerializedName("ininterrupto")
    private Boolean uninterrupted;

    @Expose
    @SerializedName("segunda_sexta")
    private List<List<String>> weekdays;

    @Expose
    @SerializedName("sabado")
    private List<List<String>> saturday;

    @Expose
    @SerializedName("domingo")
    private List<List<String>> sunday;

    public void setUninterrupted(final Boolean uninterrupted) {
        this.uninterrupted = uninterrupted;
    }

    /**
     * Returns the nested lists as deserialized; they are null when the key is absent and are not
     * copied.
     */
    public List<List<String>> getWeekdays() {
        return weekdays;
    }

    public List<List<String>> getSaturday() {
        return saturday;
    }

    public List<List<String>> getSunday() {
        return sunday;
    }
}
