/*
 * Read-only category record filled by Gson from the categoria_ keys. It gives the category id, its
 * display name and an image URL, and has no setters.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("categoria_nome")
    private String name;
    @SerializedName("categoria_id")
    private String id;
    @SerializedName("categoria_imagem_url_completa")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
