/*
 * OkHttp interceptor that stops a request before it is sent when NetworkUtils reports no
 * connection. It throws NoConnectivityException, an IOException, which Retrofit delivers to the
 * caller's onFailure. Otherwise it forwards the request unchanged.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import br.com.renvelia.revendas.util.NetworkUtils;

import java.io.IOException;

final class ConnectivityInterceptor implements Interceptor {

    private Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!NetworkUtils.isConnected(context)) throw new NoConnectivityException();
        Request req = chain.request();
        return chain.proceed(req.newBuilder().build());
    }
}
