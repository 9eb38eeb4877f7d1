/*
 * Serializable Gson model of share data for one vehicle: its id, a contact request, the vehicle
 * URL, the message text and a percentage. No setters are declared, so the values come only from
 * deserialization.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents vehicle share information.
 */
public class VehicleShare implements Serializable {

    @Expose
    @SerializedName("veiculo_id")
    private String vehicleId;

    @Expose
    @SerializedName("contato")
    private EmailRequest contact;

    @Expose
    @SerializedName("url_veiculo")
    private String vehicleUrl;

    @Expose
    @SerializedName("msg_share_veiculo")
    private String shareMessage;

    /**
     * A primitive float, so an absent key reads as 0.0. Its range is whatever the server sends.
     */
    @Expose
    @SerializedName("percentagem")
    private float percentage;

    public String getVehicleId() {
        return vehicleId;
    }

    public EmailRequest getContact() {
        return contact;
    }

    public String getVehicleUrl() {
        return vehicleUrl;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public float getPercentage() {
        return percentage;
    }
}
