/*
 * Read-only Gson model of a brand, with its id and name taken from the marca keys; both stay null
 * when absent.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class Brand {

    @SerializedName("marca_id")
    private String id;

    @SerializedName("marca_nome")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
