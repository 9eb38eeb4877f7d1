/*
 * One counter from a vehicle's statistics. Gson reads it as a key string and a quantity, and
 * getKind turns the key into a StatKind.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleStat implements Serializable {

    @SerializedName("chave")
    private String key = null;

    /**
     * Defaults to 0 both when the key is absent and before deserialization.
     */
    @SerializedName("quantidade")
    private int count = 0;

    public int getCount() {
        return count;
    }

    public enum StatKind {
        LISTED("listados"),
        CLICKED("clicados"),
        CHATS("chats");

        private final String value;

        StatKind(String value) {
            this.value = value;
        }

        /**
         * Returns the server key rather than the constant name, which is what getKind compares
         * against.
         */
        @Override
        public String toString() {
            return value;
        }
    };

    /**
     * Matching is exact and case-sensitive: "clicados" gives CLICKED, while "Clicados", an unknown
     * key or a null key gives null. Callers must handle the null.
     */
    public StatKind getKind() {
        if (StatKind.LISTED.toString().equals(key)) {
            return StatKind.LISTED;
        } else if (StatKind.CLICKED.toString().equals(key)) {
            return StatKind.CLICKED;
        } else if (StatKind.CHATS.toString().equals(key)) {
            return StatKind.CHATS;
        }

        return null;
    }
}
