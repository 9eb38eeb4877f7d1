/*
 * Fetches the legal-links content over Retrofit and hands it to an ItemListener. The request is
 * enqueued, so the result arrives later in one of two callbacks. onResponse passes the HTTP
 * response to ApiResponseHandler.handleResponseDefault, which chooses between success and the two
 * error forms. onFailure covers calls that produced no response at all. On success the listener
 * receives only the content inside the ApiResponse, not the envelope itself.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.LegalLinks;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutApi extends ApiClient {

    public void loadAbout(final Context context, final ItemListener<LegalLinks> listener) {
        // enqueue returns at once and the callbacks run later, so the listener has not fired yet
        // when loadAbout returns.
        createService(InfoRouter.class, context, true).getAbout()
                .enqueue(new Callback<ApiResponse<LegalLinks>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<LegalLinks>> call,
                                           Response<ApiResponse<LegalLinks>> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<LegalLinks>>() {
                            @Override
                            public void onSuccess(ApiResponse<LegalLinks> result) {
                                // The listener gets result.getContent(), the LegalLinks inside the
                                // envelope, whereas the ChatApi methods pass the whole
                                // ApiResponse.
                                listener.onSuccess(result.getContent());
                            }

                            @Override
                            public void onError(String errorMessage) {
                                listener.onError(errorMessage);
                            }

                            @Override
                            public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                                listener.onError(errorMessage, errorType);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<LegalLinks>> call, Throwable t) {
                        // The listener is told about every failure along with the error type
                        // derived from the Throwable. Only SERVER-type failures are also logged,
                        // and logError gets a null response because none was received.
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }
}
