package br.com.renvelia.revendas.model;

/**
 * Represents object that has identification and name.
 */
public interface Labeled {

    /**
     * Gets object identification.
     */
    String getId();

    /**
     * Gets object name.
     */
    String getName();
}
