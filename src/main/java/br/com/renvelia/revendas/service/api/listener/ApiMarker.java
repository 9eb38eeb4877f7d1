/*
 * Empty marker interface with no methods, so implementing it requires nothing.
 */
package br.com.renvelia.revendas.service.api.listener;

public interface ApiMarker {

}
