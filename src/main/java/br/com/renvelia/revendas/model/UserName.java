/*
 * Serializable Gson model that holds only the name under the usuario_nome key. A setter lets the
 * name be filled locally too.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserName implements Serializable {

    @Expose
    @SerializedName("usuario_nome")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
