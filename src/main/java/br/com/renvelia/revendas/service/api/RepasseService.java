/*
 * Fetches a single URL string for the user. Unlike most services here, it checks the HTTP status
 * itself instead of using ApiResponseHandler. On success it unwraps the ApiResponse envelope; on
 * failure it reports a fixed message.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepasseService extends ApiClient {

  public void fetchRepasseUrl(final Context context, final ItemListener<String> listener) {
    final RepasseRouter service = createService(RepasseRouter.class, context, true);
    final Call<ApiResponse<String>> call = service.repasseUrl();
    call.enqueue(new Callback<ApiResponse<String>>() {
      @Override
      public void onResponse(final Call<ApiResponse<String>> call,
          final Response<ApiResponse<String>> response) {

        // isSuccessful covers status codes 200 to 299; the listener gets the string inside the
        // envelope, not the envelope.
        if (response.isSuccessful()) {
          listener.onSuccess(response.body().getContent());
        } else {
          // Every non-2xx status gives the same generic server message and the SERVER type,
          // whatever the code was.
          final String errorMessage = context.getString(R.string.server_connection_error);
          final ConnectionErrorDialogFragment.ErrorType errorType = ConnectionErrorDialogFragment.ErrorType.SERVER;
          listener.onError(errorMessage, errorType);
          // Unlike the failure path, logError gets the response here and a null Throwable.
          logError(context, response, call, null);
        }
      }

      @Override
      public void onFailure(final Call<ApiResponse<String>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        // Connection-type failures are reported to the listener but not logged.
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }

}
