/*
 * Generic callback contract with three methods: success receives the typed result, and the two
 * error overloads differ only in whether an ErrorType comes with the message.
 */
package br.com.renvelia.revendas.service.api.listener;

import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

public interface ItemCallback<T> {
    void onSuccess(T data);
    void onError(String message);
    void onError(String message, ErrorType errorType);
}
