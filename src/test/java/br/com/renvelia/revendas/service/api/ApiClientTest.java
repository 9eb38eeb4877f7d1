/*
 * Exercises the app's own API services against a fresh stub server under Robolectric: log-in and
 * session storage, renewal of an expired token with the call retried, logout when renewal is
 * refused, recovery after a renewal cut off by the network, and the error given when no network is
 * active. Each test logs in, then waits on the main looper until a listener has put a result or an
 * error string into an AtomicReference.
 */
package br.com.renvelia.revendas.service.api;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.listener;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import okhttp3.Protocol;
import okhttp3.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The rule gives each test its own server and points the app's API hosts at it.
     */
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Test
    public void logInStoresTheSessionAndAWrongPasswordGetsTheServersMessage() {
        LoginResponse response = logIn(context, "revenda@exemplo.com.br", "revenda123");

        // The stored session comes back as a BannerItem: title holds the access token, subtitle
        // the token type, linkUrl the user name and label the login type.
        BannerItem session = new SessionDao().getSession(context);
        assertEquals(response.getAccessToken(), session.getTitle());
        assertEquals("Bearer", session.getSubtitle());
        assertEquals("Carlos Andrade", session.getLinkUrl());
        assertEquals("revenda", session.getLabel());
        assertEquals("revenda@exemplo.com.br", AppPreferences.getEmail(context));

        AtomicReference<Object> result = new AtomicReference<>();
        AccessCodeService service = new AccessCodeService();
        service.requestAccessCode(context, listener(result, code -> service.requestTokenWithExtra(
                ((AccessCode) code).getCode(), "revenda@exemplo.com.br", "errada", context, listener(result, null))));
        idleUntil("refusal", () -> result.get() != null);
        // The refusal arrives through onError(String) with the server's own message; the
        // two-argument onError would have prefixed an error type.
        assertEquals("Login ou senha inválidos.", result.get());
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        String oldToken = new SessionDao().getSession(context).getTitle();
        // With the token expired, fetchProfile only succeeds if the 401 set off a refresh and the
        // call was retried; the stored token then differs and the user stays logged in.
        server.expireAccessTokens();

        DealerProfile profile = fetchProfile();

        assertEquals("Auto Center Exemplo Comércio de Veículos Ltda", profile.getCompanyName());
        BannerItem session = new SessionDao().getSession(context);
        assertNotEquals(oldToken, session.getTitle());
        assertTrue(AppPreferences.isLoggedIn(context));
    }

    @Test
    public void aRefusedRefreshLogsOutAndRestartsAtTheLauncher() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        BannerItem session = new SessionDao().getSession(context);
        // Only the refresh token is replaced, by one the server does not know, so the renewal
        // after the forced 401 is refused.
        new SessionDao().updateTokens(context, "Bearer", session.getTitle(), "desconhecido");
        server.expireAccessTokens();

        fetchProfile();

        // The logout happens asynchronously, so the test waits for the logged-in flag to drop
        // before checking the cleared session and the restart intent.
        idleUntil("logout", () -> !AppPreferences.isLoggedIn(context));
        assertNull(new SessionDao().getSession(context));
        Intent restart = shadowOf(context).getNextStartedActivity();
        assertEquals(context.getPackageName() + ".views.activity.StarterActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aRefreshCutOffByTheNetworkLetsTheNextExpiredCallRefresh() throws Exception {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        server.expireAccessTokens();
        // A hand-built 401 response lets the authenticator be called directly; nothing listens on
        // port 1, so its refresh request fails with an IOException.
        okhttp3.Response unauthorized = new okhttp3.Response.Builder().code(401).message("Unauthorized")
                .protocol(Protocol.HTTP_1_1).request(new Request.Builder().url(server.getBaseUrl()).build()).build();
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        try {
            new TokenAuthenticator(context).authenticate(null, unauthorized);
            fail("the refresh reached no server");
        } catch (IOException expected) {
            System.setProperty("api.base.url", server.getBaseUrl());
        }

        // The failed refresh must leave the session able to refresh, so the next expired call
        // renews and succeeds.
        assertEquals("Auto Center Exemplo Comércio de Veículos Ltda", fetchProfile().getCompanyName());
    }

    @Test
    public void aCallMadeOfflineReportsNoInternetConnection() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service reports the INTERNET_CONNECTION type, which the
        // listener renders as type, colon, message.
        shadowOf(cm).setActiveNetworkInfo(null);

        AtomicReference<Object> result = new AtomicReference<>();
        new ResaleService().fetchResaleData(context, listener(result, null));
        idleUntil("offline error", () -> result.get() != null);

        assertEquals("INTERNET_CONNECTION: Sem conexão com a internet.", result.get());
        
    }

    private DealerProfile fetchProfile() {
        AtomicReference<Object> result = new AtomicReference<>();
        new ResaleService().fetchResaleData(context, listener(result, null));
        idleUntil("profile", () -> result.get() != null);
        // An error string gives null, so a caller reading a field of the profile fails at once.
        return result.get() instanceof DealerProfile ? (DealerProfile) result.get() : null;
    }
}
