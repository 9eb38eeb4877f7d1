/*
 * Colour choice read by Gson from cor_id and cor_nome. It exposes them through the Labeled id and
 * name getters.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class ColorOption implements Labeled {

    @SerializedName("cor_id")
    private String id;
    @SerializedName("cor_nome")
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
