/*
 * One dated quantity read by Gson; the date stays the raw server string and is never parsed here.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a daily count.
 */
public class DailyCount {

    @Expose
    @SerializedName("data")
    private String date;

    /**
     * A primitive int, so an absent key reads as 0 rather than null.
     */
    @Expose
    @SerializedName("quantidade")
    private int quantity;

    /**
     * Gets count date.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Gets count value.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
