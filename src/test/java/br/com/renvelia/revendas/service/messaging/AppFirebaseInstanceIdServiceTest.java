/*
 * Checks that a refreshed push token gets uploaded again, using the stub server rule. After
 * logging in and waiting for the main screen to save the first token, it deletes the instance id
 * and fires the refresh callback, then checks that the session flag is false. It then pauses and
 * resumes the main activity and waits until the server holds the new token and the flag is true
 * again.
 */
package br.com.renvelia.revendas.service.messaging;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.views.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseInstanceIdServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Test
    public void aRefreshedTokenIsMarkedUnsavedAndTheMainScreenSendsItAgain() throws Exception {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("token saved", () -> AppSession.isTokenSaved(context));

        // Deletes the instance id first so the token read after the resume is the one the server
        // must receive.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.setupService(AppFirebaseInstanceIdService.class).onTokenRefresh();
        assertFalse(AppSession.isTokenSaved(context));

        // Pause and resume is the path this test relies on for the main screen to send the unsaved
        // token again.
        main.pause().resume();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Both conditions are needed: the server map proves the upload happened, and the flag
        // proves the app recorded its success.
        idleUntil("new token on the server", () -> server.state().pushTokens.containsKey(token) && AppSession.isTokenSaved(context));
    }
}
