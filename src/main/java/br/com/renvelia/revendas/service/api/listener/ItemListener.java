/*
 * Has the same three-method shape as ItemCallback: a typed success result, plus one error overload
 * with only a message and one that also carries an ErrorType.
 */
package br.com.renvelia.revendas.service.api.listener;

import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

public interface ItemListener<T> {
    void onSuccess(T data);
    void onError(String message);
    void onError(String message, ErrorType errorType);
}
