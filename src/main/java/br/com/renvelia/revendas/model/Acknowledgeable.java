/*
 * Base class that gives subclasses such as Conversation a settable acknowledged flag, false until
 * it is set.
 */
package br.com.renvelia.revendas.model;

public abstract class Acknowledgeable {

    private boolean acknowledged;

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }
}
