/*
 * Callback interface that hands a single string result to its implementer.
 */
package br.com.renvelia.revendas.adapter;

public interface FooterListener {
    void onResult(String string);
}
