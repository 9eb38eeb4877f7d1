/*
 * Holds a single on/off flag, which stays off until setEnabled(true) is called.
 */
package br.com.renvelia.revendas.list;

public class ToggleState {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }
}
