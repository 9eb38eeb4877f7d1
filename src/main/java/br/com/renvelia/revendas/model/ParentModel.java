package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model from the catalog, listed for a brand; its versions are listed as CarModel.
 */
public class ParentModel {

    @SerializedName("modelo_novo_id")
    private String id;
    @SerializedName("modelo_nome")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
