/*
 * Gson model that pairs one accessory id with a list of string entries from the acessorios key.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccessoryGroup {

    @SerializedName("acessorio_id")
    private String accessoryId;

    @SerializedName("acessorios")
    private List<String> accessories;

    /**
     * Gson runs this no-argument constructor before filling fields, so the list starts empty and a
     * missing key still leaves a non-null list.
     */
    public AccessoryGroup() {
        accessories = new ArrayList<>();
    }

    public String getAccessoryId() {
        return accessoryId;
    }

    public List<String> getAccessories() {
        return accessories;
    }
}
