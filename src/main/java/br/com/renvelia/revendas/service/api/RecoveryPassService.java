/*
 * Asks the server to start password recovery for an email address. The router is built with the
 * flag set to true. The HTTP response goes to ApiResponseHandler.handleResponseDefault, whose
 * callbacks are forwarded unchanged to the listener. Calls that get no response are mapped through
 * ApiClient and logged only when they are SERVER errors.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.ErrorInfo;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecoveryPassService extends ApiClient {

  public void requestPasswordRecovery(final Context context, final String email,
      final ItemListener<ErrorInfo> listener) {
    final RecoveryPassRouter service = createService(RecoveryPassRouter.class, context, true);
    // The email is passed to the router as given; it is neither checked nor trimmed here.
    final Call<ErrorInfo> call = service.recovery(email);
    call.enqueue(new Callback<ErrorInfo>() {
      @Override
      public void onResponse(final Call<ErrorInfo> call, final Response<ErrorInfo> response) {

        ApiResponseHandler
            .handleResponseDefault(context, call, response, new ItemCallback<ErrorInfo>() {
              @Override
              public void onSuccess(final ErrorInfo errorInfo) {
                // The ErrorInfo body is delivered as the success payload, so the caller reads the
                // outcome from it.
                listener.onSuccess(errorInfo);
              }

              @Override
              public void onError(final String errorMessage) {
                listener.onError(errorMessage);
              }

              @Override
              public void onError(final String errorMessage,
                  final ConnectionErrorDialogFragment.ErrorType errorType) {
                listener.onError(errorMessage, errorType);
              }
            });
      }

      @Override
      public void onFailure(final Call<ErrorInfo> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        // The listener always hears of the failure; logging happens afterwards and only for the
        // SERVER type.
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }
}
