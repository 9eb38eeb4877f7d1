/*
 * Final, Serializable Gson model of plan values: whether a vehicle limit applies, the limit
 * itself, and whether chat is on.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PlanSettings implements Serializable {

    /**
     * All three fields are primitives, so an absent key reads as false or 0 rather than null.
     */
    @Expose
    @SerializedName("tem_limite_veiculos")
    private boolean hasVehicleLimit;

    @Expose
    @SerializedName("limite_veiculos")
    private int vehicleLimit;

    @Expose
    @SerializedName("chat")
    private boolean chatEnabled;

    public boolean getHasVehicleLimit() {
        return hasVehicleLimit;
    }

    public int getVehicleLimit() {
        return vehicleLimit;
    }

    public boolean getChatEnabled() {
        return chatEnabled;
    }
}
