/*
 * Reads the dealer's profile and plan settings and saves profile changes. The two fetch methods
 * build a ResaleRouter with the flag set to true, pass the HTTP response to handleResponseDefault
 * and unwrap the ApiResponse envelope before the listener sees it. changeResaleData handles the
 * status itself: on a non-2xx it decodes the error body into an ErrorInfo with a freshly made
 * Retrofit converter, so the server's own message can reach the listener. Every method maps calls
 * that get no response through ApiClient and logs only SERVER-type failures.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.ErrorInfo;
import br.com.renvelia.revendas.model.PlanSettings;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ResaleService extends ApiClient {

  /**
   * The listener gets the DealerProfile taken out of the envelope.
   */
  public void fetchResaleData(final Context context, final ItemListener<DealerProfile> listener) {
    final ResaleRouter service = createService(ResaleRouter.class, context, true);
    final Call<ApiResponse<DealerProfile>> call = service.getRevendaDados();
    call.enqueue(new Callback<ApiResponse<DealerProfile>>() {
      @Override
      public void onResponse(final Call<ApiResponse<DealerProfile>> call,
          final Response<ApiResponse<DealerProfile>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<DealerProfile>>() {
          @Override
          public void onSuccess(final ApiResponse<DealerProfile> response) {
            // The parameter named response is the decoded envelope, not the HTTP response.
            listener.onSuccess(response.getContent());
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
      public void onFailure(final Call<ApiResponse<DealerProfile>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          // A null response goes to logError because no HTTP exchange finished.
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * Same flow as fetchResaleData, but for the PlanSettings endpoint.
   */
  public void fetchResaleInfo(final Context context, final ItemListener<PlanSettings> listener) {
    final ResaleRouter service = createService(ResaleRouter.class, context, true);
    final Call<ApiResponse<PlanSettings>> call = service.getRevendaInfo();
    call.enqueue(new Callback<ApiResponse<PlanSettings>>() {
      @Override
      public void onResponse(final Call<ApiResponse<PlanSettings>> call,
          final Response<ApiResponse<PlanSettings>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<PlanSettings>>() {
          @Override
          public void onSuccess(final ApiResponse<PlanSettings> response) {
            // getContent unwraps the PlanSettings before forwarding.
            listener.onSuccess(response.getContent());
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
      public void onFailure(final Call<ApiResponse<PlanSettings>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          // Only SERVER-type failures are logged.
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * Sends the given DealerProfile to changeResaleData. Unlike the fetch methods, it decides
   * success and error itself.
   */
  public void changeResaleData(final Context context, final DealerProfile dealerProfile,
      final ItemListener<String> listener) {
    final ResaleRouter service = createService(ResaleRouter.class, context, true);
    final Call<ApiResponse<String>> call = service.changeResaleData(dealerProfile);
    call.enqueue(new Callback<ApiResponse<String>>() {
      @Override
      public void onResponse(final Call<ApiResponse<String>> call,
          final Response<ApiResponse<String>> response) {
        if (response.isSuccessful()) {
          // message() is the HTTP reason phrase, not the body: a status line of "200 OK" gives
          // "OK", and over HTTP/2 it is empty.
          listener.onSuccess(response.message());
        } else {
          // parse the error body into an ErrorInfo to show its message
          final Annotation[] errorAnnotations = ErrorInfo.class.getAnnotations();
          // The converter is looked up from the factories of a new Retrofit instance; the
          // ErrorInfo class's own annotations are passed as the lookup annotations.
          final Retrofit retrofit = ApiClient.createRetrofit();
          final Converter<ResponseBody, ErrorInfo> errorConverter =
              retrofit.responseBodyConverter(ErrorInfo.class, errorAnnotations);
          try {
            // If decoding fails the listener gets the server error text instead.
            final ErrorInfo errorInfo = errorConverter.convert(response.errorBody());
            // A null result from convert also throws here, so it ends in the same catch as a
            // decoding failure.
            listener.onError(errorInfo.getMessage());
          } catch (final Exception e) {
            e.printStackTrace();
            // This path uses the one-argument onError, so the listener gets no ErrorType.
            listener.onError(getErrorMessage(context, e));
          }
          // Logged for every non-2xx status, whether the error body decoded or not.
          logError(context, response, call, null);
        }
      }

      @Override
      public void onFailure(final Call<ApiResponse<String>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          // Logs with a null response, unlike the non-2xx branch above.
          logError(context, null, call, t);
        }
      }
    });
  }
}
