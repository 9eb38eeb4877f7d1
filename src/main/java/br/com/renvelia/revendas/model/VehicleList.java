/*
 * Gson model of a vehicle page: a total count plus the vehicles list. The constructor starts that
 * list empty, so an absent key leaves an empty list rather than null.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VehicleList {
    @SerializedName("total")
    private int total;

    @SerializedName("veiculos")
    private List<Vehicle> vehicles;

    public VehicleList() {
        vehicles = new ArrayList<>();
    }

    /**
     * A primitive int, so a missing total reads as 0.
     */
    public int getTotal() {
        return total;
    }
}
