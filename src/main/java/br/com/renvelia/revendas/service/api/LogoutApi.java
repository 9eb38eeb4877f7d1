/*
 * Asks the server to end the session and then calls ContextUtils.logoutAndRestart whatever the
 * outcome, whether any HTTP response arrives or the call fails, so the local logout never depends
 * on the server call succeeding.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.util.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutApi extends ApiClient {

    public void logout(final Context context) {
        createService(LogoutRouter.class, context, true).logout().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                ContextUtils.logoutAndRestart(context);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ContextUtils.logoutAndRestart(context);
            }
        });
    }

}
