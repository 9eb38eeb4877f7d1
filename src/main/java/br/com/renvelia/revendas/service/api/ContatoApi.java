/*
 * Loads three pieces of contact text (banner, overview and chat) from ContatoRouter, each as the
 * message field of a raw ApiResponse. These methods do not use ApiResponseHandler; onResponse
 * checks response.isSuccessful() itself. On a 2xx status it passes body().getMessage() to the
 * listener; otherwise it reports the server_connection_error string and logs the response.
 * Transport failures are reported with a derived error type and logged only when that type is
 * SERVER. The three methods differ only in the router call.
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

public class ContatoApi extends ApiClient {

    /**
     * The listener is raw-typed, so the String message is passed without a compile-time check; the
     * caller's declared type parameter must accept a String.
     */
    public void loadBanner(final Context context, final ItemListener listener) {
        createService(ContatoRouter.class, context, true).contatoBanner()
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // isSuccessful is true for codes 200 to 299; any other code, such as 404
                        // or 500, takes the else branch.
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body().getMessage());
                        } else {
                            // On an HTTP error the listener gets the generic
                            // server_connection_error text through the one-argument onError, with
                            // no error type, and logError receives the response but no Throwable.
                            String errorMessage = context.getString(R.string.server_connection_error);
                            listener.onError(errorMessage);
                            logError(context, response, call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Failures with no HTTP response use the two-argument onError, so the
                        // listener also learns the derived error type.
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Same flow as loadBanner, against contatoVisaoGeral.
     */
    public void loadVisaoGeral(final Context context, final ItemListener listener) {
        createService(ContatoRouter.class, context, true).contatoVisaoGeral()
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body().getMessage());
                        } else {
                            String errorMessage = context.getString(R.string.server_connection_error);
                            listener.onError(errorMessage);
                            logError(context, response, call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Same flow again, against contatoChat. This loadChat takes no filter and shares nothing with
     * ChatApi.loadChat.
     */
    public void loadChat(final Context context, final ItemListener listener) {
        createService(ContatoRouter.class, context, true).contatoChat()
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body().getMessage());
                        } else {
                            String errorMessage = context.getString(R.string.server_connection_error);
                            listener.onError(errorMessage);
                            logError(context, response, call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }
}
