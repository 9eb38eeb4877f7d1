/*
 * Lists the dealer accounts open to the user and switches the selected one. Both methods build a
 * ResalesSelectRouter with the flag set to true and enqueue one call. The HTTP response goes to
 * handleResponseDefault, and success is unwrapped from the ApiResponse envelope with getContent
 * before it reaches the listener. Calls that get no response are mapped to a message and an
 * ErrorType by ApiClient, and only SERVER-type failures are logged.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.Empty;
import br.com.renvelia.revendas.dealer.DealerUser;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResaleSelectService extends ApiClient {

  /**
   * The listener gets the list held in the envelope, or whatever getContent returns if the server
   * sends none.
   */
  public void fetchResales(final Context context, final ItemListener<List<DealerUser>> listener) {
    final ResalesSelectRouter service = createService(ResalesSelectRouter.class,
        context, true);
    final Call<ApiResponse<List<DealerUser>>> call = service.getResales();
    call.enqueue(new Callback<ApiResponse<List<DealerUser>>>() {
      @Override
      public void onResponse(final Call<ApiResponse<List<DealerUser>>> call,
          final Response<ApiResponse<List<DealerUser>>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<List<DealerUser>>>() {
          @Override
          public void onSuccess(final ApiResponse<List<DealerUser>> result) {
            // Unwrapping happens here, so listeners never see the ApiResponse envelope.
            listener.onSuccess(result.getContent());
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
      public void onFailure(final Call<ApiResponse<List<DealerUser>>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        // Logging follows the listener call, so a failing logger cannot stop the error from being
        // reported.
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * Passes the given DealerProfile to postChangeSelectedResale. Success carries only an Empty
   * payload, so the listener learns just that the switch was accepted.
   */
  public void selectResale(final Context context, final DealerProfile dealerProfile,
      final ItemListener<Empty> listener) {
    final ResalesSelectRouter service = createService(ResalesSelectRouter.class,
        context, true);
    final Call<ApiResponse<Empty>> call = service.postChangeSelectedResale(dealerProfile);
    call.enqueue(new Callback<ApiResponse<Empty>>() {
      @Override
      public void onResponse(final Call<ApiResponse<Empty>> call,
          final Response<ApiResponse<Empty>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<Empty>>() {
          @Override
          public void onSuccess(final ApiResponse<Empty> result) {
            // The Empty content is forwarded as is; callers should not rely on any data in it.
            listener.onSuccess(result.getContent());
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
      public void onFailure(final Call<ApiResponse<Empty>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        // Only SERVER-type failures are logged; connection problems reach the listener alone.
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }
}
