/*
 * IOException thrown by ConnectivityInterceptor when no network is available; its message is
 * fixed.
 */
package br.com.renvelia.revendas.service.api;

import java.io.IOException;

public final class NoConnectivityException extends IOException {

    @Override
    public String getMessage() {
        return "No connectivity exception";
    }
}
