/*
 * Fuel choice read by Gson from combustivel_id and combustivel_nome. It exposes them through the
 * Labeled id and name getters.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class FuelOption implements Labeled {

    @SerializedName("combustivel_id")
    private String id;
    @SerializedName("combustivel_nome")
    private String name;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
