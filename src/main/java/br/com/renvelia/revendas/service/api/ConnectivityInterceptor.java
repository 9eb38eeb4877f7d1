package br.com.renvelia.revendas.service.api;

import android.content.Context;

import b.aa;
import b.ac;
import b.u;

import br.com.renvelia.revendas.util.NetworkUtils;

import java.io.IOException;

final class ConnectivityInterceptor implements u {

    private Context context;

    public ConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public ac a(u.a_2 chain) throws IOException {
        if (!NetworkUtils.isConnected(context)) throw new NoConnectivityException();
        aa req = chain.a();
        return chain.a(req.e().a());
    }
}
