/*
 * Registers and removes this device's push-notification token with NotificacaoRouter and records
 * the result in AppSession's token-saved flag. Both calls treat a body whose code is the string
 * "1" as success; anything else, including a null body, counts as failure. saveToken only updates
 * the flag. deleteToken also clears the flag, discards the Firebase instance ID on a background
 * thread and reports to a ResultCallback. deleteToken leaves the flag unchanged when the server
 * answers with a rejected code or no body.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.payload.TokenHolder;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationTokenApi extends ApiClient {

    public void saveToken(final Context context, TokenHolder tokenHolder) {
        createService(NotificacaoRouter.class, context, true).salvarToken(tokenHolder)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        ApiResponse apiResponse = response.body();
                        if (apiResponse != null) {
                            String code = apiResponse.getCode();
                            // The code is compared only after the null test, so a body without a
                            // code counts as failure instead of throwing. On success the method
                            // returns early and skips the failure path below.
                            if (code != null && code.equals("1")) {
                                AppSession.setTokenSaved(context, true);
                                return;
                            }
                        }
                        // Reached for a null body (Retrofit leaves the body null on a non-2xx
                        // reply) or for any code other than "1"; the flag is cleared and the
                        // response logged.
                        AppSession.setTokenSaved(context, false);
                        logError(context, response, call, null);
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Only SERVER-type failures are logged, but the flag is cleared for every
                        // failure.
                        if (getErrorType(t) == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                        AppSession.setTokenSaved(context, false);
                    }
                });
    }

    public void deleteToken(final Context context, String tokenId, final ResultCallback callback) {
        createService(NotificacaoRouter.class, context, true).excluirToken(tokenId)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        ApiResponse apiResponse = response.body();
                        if (apiResponse != null) {
                            String code = apiResponse.getCode();
                            if (code != null && code.equals("1")) {
                                AppSession.setTokenSaved(context, false);
                                // deleteInstanceId blocks on network I/O, so it runs on a new
                                // thread rather than the Retrofit callback thread.
                                // callback.onSuccess fires at once without waiting for it, and an
                                // IOException there is only printed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            FirebaseInstanceId.getInstance().deleteInstanceId();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                callback.onSuccess();
                                return;
                            }
                            // A body with a code other than "1" reports failure without touching
                            // the flag or logging; only a null body is logged below.
                            callback.onError();
                            return;
                        }
                        callback.onError();
                        logError(context, response, call, null);
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if (getErrorType(t) == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                        // On transport failure the token is still treated as gone locally: the
                        // flag is cleared and the instance ID deleted before the callback reports
                        // the error.
                        AppSession.setTokenSaved(context, false);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        callback.onError();
                    }
                });
    }

}
