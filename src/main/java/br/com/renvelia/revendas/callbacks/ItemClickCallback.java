package br.com.renvelia.revendas.callbacks;

public interface ItemClickCallback<T> {
    /**
     * Delivers the item picked in a list together with its adapter position; the item may be
     * null.
     */
    void onResult(T result, int position);
}
