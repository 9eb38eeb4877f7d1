package br.com.renvelia.revendas.callbacks;

public interface Callback2<T> {
    /**
     * Delivers a result together with an int message code; the result may be meaningless when the
     * code reports a failure.
     */
    void onResult(T result, int message);
}
