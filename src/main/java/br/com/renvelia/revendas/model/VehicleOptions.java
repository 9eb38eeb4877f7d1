/*
 * Gson model of option lists. Accessories, doors, gearbox and seat options all use the Accessory
 * type, and there is one AccessoryGroup. Each getter replaces a missing value with an empty one
 * and stores it, so callers never get null and later changes to the returned object stay in this
 * instance.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VehicleOptions {

    @SerializedName("acessorios")
    private List<Accessory> accessories;

    @SerializedName("portas")
    private List<Accessory> doors;

    @SerializedName("cambio")
    private List<Accessory> gearbox;

    @SerializedName("banco")
    private List<Accessory> seats;

    /**
     * Unlike the lists, this is a single group object; its getter substitutes a fresh empty
     * AccessoryGroup when it is missing.
     */
    @SerializedName("completo")
    private AccessoryGroup complete;

    public List<Accessory> getAccessories() {
        if (accessories == null) accessories = new ArrayList<>();
        return accessories;
    }

    public List<Accessory> getDoors() {
        if (doors == null) doors = new ArrayList<>();
        return doors;
    }

    public List<Accessory> getGearbox() {
        if (gearbox == null) gearbox = new ArrayList<>();
        return gearbox;
    }

    public List<Accessory> getSeats() {
        if (seats == null) seats = new ArrayList<>();
        return seats;
    }

    public AccessoryGroup getComplete() {
        if (complete == null) complete = new AccessoryGroup();
        return complete;
    }
}
