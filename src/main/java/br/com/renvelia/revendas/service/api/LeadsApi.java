/*
 * Sends a login token to LeadsRouter, using the session key, email, hash and enabled flag taken
 * from a LoginUrl, and reports the outcome to an ItemListener<LoginUrl>. The HTTP response has no
 * body type (Void). ApiResponseHandler.handleResponseDefault decides between success and error and
 * chooses what reaches onSuccess. Transport failures are reported with a derived error type and
 * logged only when that type is SERVER.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.LoginUrl;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeadsApi extends ApiClient {

    public void sendToken(final Context context, final LoginUrl loginUrl, final ItemListener<LoginUrl> listener) {
        // The service comes from createServiceWithoutLog, the only such call in these API classes.
        // loginUrl must be non-null because its four getters run before the request is built.
        createServiceWithoutLog(LeadsRouter.class, context, true).sendToken(loginUrl.getSessionKey(),
                loginUrl.getEmail(), loginUrl.getHash(), loginUrl.getEnabled())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<LoginUrl>() {
                            @Override
                            public void onSuccess(LoginUrl result) {
                                listener.onSuccess(result);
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
                    public void onFailure(Call<Void> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }
}
