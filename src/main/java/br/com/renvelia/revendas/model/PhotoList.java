/*
 * Gson-filled list of photo strings from the key fotos. getPhotos replaces a null list with an
 * empty one that it stores, so later additions persist.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PhotoList {

    @SerializedName("fotos")
    private List<String> photos;

    public List<String> getPhotos() {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }
}
