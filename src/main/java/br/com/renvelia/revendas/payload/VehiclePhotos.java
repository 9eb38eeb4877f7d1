/*
 * Pairs a vehicle id with its list of photo strings, which Gson maps to the keys "veiculo_id" and
 * "fotos".
 */
package br.com.renvelia.revendas.payload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle photos payload contract.
 */
public class VehiclePhotos {
    @SerializedName("veiculo_id")
    private String vehicleId;

    @SerializedName("fotos")
    private List<String> photos = new ArrayList<>();

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}
