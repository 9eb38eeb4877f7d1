package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class CarModel2 {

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
