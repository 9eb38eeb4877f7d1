/*
 * Runs a two-step login: requestAccessCode asks the authorization router for an access code, and
 * requestToken or requestTokenWithExtra exchange a code for a LoginResponse. Each method builds a
 * router with the inherited createService and enqueues one call, so it returns at once and the
 * result reaches the ItemListener later. HTTP responses go through
 * ApiResponseHandler.handleResponse, and its three callbacks are forwarded one-for-one to the
 * listener. Calls that get no HTTP response at all are turned into a message and an ErrorType by
 * ApiClient. Both token paths share enqueueTokenCall, which stores the dealer ID in AppSession
 * before the listener hears of success.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccessCodeService extends ApiClient {

  /**
   * The third argument to createService is false here and in both token requests, while the data
   * services in this package pass true.
   */
  public void requestAccessCode(final Context context, final ItemListener<AccessCode> listener) {
    final OAuth2Router service = createService(OAuth2Router.class, context, false);
    // The five fixed values go to createAccessCode by position, so their order must follow that
    // router method's parameter list.
    final Call<AccessCode> call = service.createAccessCode("code", "YOUR_CLIENT_ID", "http://www.portal.example/curitiba-regiao/",
        "userinfo portal_revendas", "new");
    call.enqueue(new Callback<AccessCode>() {
      @Override
      public void onResponse(final Call<AccessCode> call, final Response<AccessCode> response) {
        // The leading true is passed only on this login path; the data services call
        // handleResponseDefault instead.
        ApiResponseHandler.handleResponse(true, context, call, response, new ItemCallback<AccessCode>() {
          @Override
          public void onSuccess(final AccessCode successObject) {
            listener.onSuccess(successObject);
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
      public void onFailure(final Call<AccessCode> call, final Throwable t) {
        // The listener is told first. Only a SERVER-type failure is also logged, with a null
        // response because no response exists on this path.
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * The code is sent as the last argument without any check, so a null or stale code reaches the
   * server as is.
   */
  public void requestToken(final String code, final Context context,
      final ItemListener<LoginResponse> listener) {
    final OAuth2Router service = createService(OAuth2Router.class, context, false);
    final Call<LoginResponse> call = service.createToken("authorization_code",
        "YOUR_CLIENT_ID",
        "YOUR_CLIENT_SECRET",
        "http://www.portal.example/curitiba-regiao/", code);

    enqueueTokenCall(listener, call, context);
  }

  /**
   * Same exchange as requestToken, but uses the longer createToken overload that adds a scope name
   * plus the user's login and password after the code.
   */
  public void requestTokenWithExtra(final String code, final String login,
      final String password, final Context context,
      final ItemListener<LoginResponse> listener) {
    final OAuth2Router service = createService(OAuth2Router.class, context, false);
    final Call<LoginResponse> call = service.createToken("authorization_code",
        "YOUR_CLIENT_ID",
        "YOUR_CLIENT_SECRET",
        "http://www.portal.example/curitiba-regiao/", code, "portal_revendas", login, password);

    enqueueTokenCall(listener, call, context);
  }

  /**
   * Shared by both token requests so that the dealer-ID side effect and the error mapping are kept
   * in one place.
   */
  private void enqueueTokenCall(final ItemListener<LoginResponse> listener,
      final Call<LoginResponse> call, final Context context) {
    call.enqueue(new Callback<LoginResponse>() {
      @Override
      public void onResponse(final Call<LoginResponse> call, final Response<LoginResponse> response) {
        ApiResponseHandler.handleResponse(true, context, call, response, new ItemCallback<LoginResponse>() {
          @Override
          public void onSuccess(final LoginResponse response) {
            // The ID is saved before listener.onSuccess, so listener code that reads AppSession
            // already sees the new dealer. Here response is the decoded LoginResponse, which
            // shadows the outer HTTP response.
            AppSession.setResaleId(context, response.getDealerId());
            listener.onSuccess(response);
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
      public void onFailure(final Call<LoginResponse> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }
}
