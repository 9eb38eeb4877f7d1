/*
 * Holds one option entry that Gson reads from the acessorio keys. Its id and name satisfy the
 * Labeled contract, and its base class is ToggleState. Both values stay null when their keys are
 * absent.
 */
package br.com.renvelia.revendas.model;

import br.com.renvelia.revendas.list.ToggleState;

import com.google.gson.annotations.SerializedName;

public class Accessory extends ToggleState implements Labeled {

    @SerializedName("acessorio_id")
    private String id;

    @SerializedName("acessorio_nome")
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
