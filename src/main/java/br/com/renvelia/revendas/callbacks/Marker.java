package br.com.renvelia.revendas.callbacks;

/**
 * Empty interface with no members; it only tags a type and carries no behaviour of its own.
 */
public interface Marker {}
