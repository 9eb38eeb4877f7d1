/*
 * OkHttp authenticator that, on a 401, exchanges the stored refresh token through OAuth2Router and
 * retries the original request with a new Authorization header. A static lock serialises refreshes
 * across all instances. AppSession's dirty flag marks a refresh in progress, and each return path
 * and the IOException path reset it. Returning null makes OkHttp give up and deliver the 401.
 * logoutAndRestart runs when there is no stored session or the token endpoint answers 400.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Route;

import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.ContextUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

class TokenAuthenticator implements Authenticator {

    private static final Object lock = new Object();
    private Context context;

    TokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, okhttp3.Response res) throws IOException {
        synchronized (lock) {
            final AppSession appSession = AppSession.getInstance();
            // Java monitors are reentrant, so a nested call on the same thread would pass the
            // lock; this check makes such a call give up instead of starting a second refresh.
            if (appSession.getDirty()) return null;
            // Unauthorized: refresh the access token and retry the request
            if (res.code() == 401) {
                appSession.setDirty(true);
                BannerItem login = new SessionDao().getSession(context);
                if (login == null) {
                    appSession.setDirty(false);
                    ContextUtils.logoutAndRestart(context);
                    return null;
                }
                // The stored session's getImageUrl value is used as the refresh token. When it is
                // null the block is skipped, dirty is reset below and the 401 stands without a
                // logout.
                String refreshToken = login.getImageUrl();
                if (refreshToken != null) {
                    final SessionDao sessionDao = new SessionDao();
                    OAuth2Router router = ApiClient.createService(OAuth2Router.class, context, false);
                    Call<LoginResponse> call = router.refreshToken("refresh_token",
                            "portal:CLIENT_SECRET_PLACEHOLDER",
                            "revendas:CLIENT_SECRET_PLACEHOLDER", refreshToken);
                    Response<LoginResponse> response;
                    try {
                        // execute runs synchronously on the thread OkHttp uses for the original
                        // request. An IOException clears dirty and is rethrown, so the original
                        // call fails.
                        response = call.execute();
                    } catch (IOException e) {
                        appSession.setDirty(false);
                        throw e;
                    }
                    if (response.code() == 400) {
                        ContextUtils.logoutAndRestart(context);
                        appSession.setDirty(false);
                        return null;
                    }
                    LoginResponse loginResponse = response.body();
                    // Tokens are saved before the retry is built, because buildAuthorizedRequest
                    // reads them back from SessionDao rather than from loginResponse.
                    if (loginResponse != null) {
                        sessionDao.updateTokens(context, loginResponse.getTokenType(),
                                loginResponse.getAccessToken(),
                                loginResponse.getRefreshToken());
                        appSession.setDirty(false);
                        return buildAuthorizedRequest(res);
                    }
                    ApiClient.logError(context, response, call, null);
                }
                appSession.setDirty(false);
            }
        }
        return null;
    }

    /**
     * Copies the original request with an Authorization header made of the token type
     * (getSubtitle), a space and the access token (getTitle). For example, type "Bearer" and token
     * "abc" give "Bearer abc", replacing any existing value.
     */
    private Request buildAuthorizedRequest(okhttp3.Response res) {
        if (context == null) return null;
        SessionDao sessionDao = new SessionDao();
        BannerItem login = sessionDao.getSession(context);
        if (login != null) {
            String tokenType = login.getSubtitle();
            String token = login.getTitle();
            return res.request().newBuilder()
                    .header("Authorization", tokenType + " " + token)
                    .build();
        }
        return null;
    }
}
