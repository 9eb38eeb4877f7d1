package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

/**
 * Version of a ParentModel from the catalog; both values stay null if the keys are absent.
 */
public class CarModel {

    @SerializedName("modelo_id")
    private String modelId;

    @SerializedName("modelo_nome")
    private String modelName;

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }
}
