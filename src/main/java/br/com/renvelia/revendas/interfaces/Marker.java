/*
 * Empty marker interface; implementing it adds no methods or behavior.
 */
package br.com.renvelia.revendas.interfaces;

public interface Marker {
}
