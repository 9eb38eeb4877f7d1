package br.com.renvelia.revendas.interfaces;

/**
 * Implemented by objects that can check their own content.
 */
public interface Validatable {

    /**
     * Valida o conteúdo do objeto.
     *
     * @return false se o objeto é inválido
     */
    boolean isValid();
}
