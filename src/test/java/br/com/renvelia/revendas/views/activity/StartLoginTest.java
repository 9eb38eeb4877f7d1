/*
 * Drives the start, login and password recovery screens under Robolectric against the stub server
 * rule, checking which screen each path opens. Each test builds the activities it needs, fills in
 * their fields and clicks. It then waits with idleUntil for the asynchronous answer, such as a
 * toast, an adapter or a started intent, before asserting. The static tab index of MainActivity is
 * reset before every test so that a tab chosen in one test does not leak into the next. logIn and
 * nextStarted are the shared steps for entering credentials and catching the screen that opens
 * next.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /**
     * The application context through which the tests read and write AppPreferences.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void startOnTheHomeTab() {
        // currentTab is static, so it survives between tests in the same JVM; 0 puts every test
        // back on the home tab.
        MainActivity.currentTab = 0;
    }

    @Test
    public void launchLoggedOutOpensLogin() {
        // Nothing has logged in yet, so the starter must hand off to LoginActivity and finish
        // itself.
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(starter.isFinishing());

        // Only the logged-in flag is set here, with no session from a real login, and the starter
        // must still route to LoginActivity.
        AppPreferences.setLoggedIn(context, true);
        StarterActivity noSession = Robolectric.buildActivity(StarterActivity.class).setup().get();
        assertEquals("logged in without a stored session", LoginActivity.class.getName(),
                shadowOf(noSession).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity login = logIn("revenda@exemplo.com.br", "errada");

        // The login answer arrives asynchronously, so the test polls until a toast exists before
        // reading it.
        idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login ou senha inválidos.", ShadowToast.getTextOfLatestToast());
        // After a refusal the send button must be enabled again so the user can retry.
        assertTrue(login.findViewById(R.id.login_bt_send).isEnabled());
    }

    @Test
    public void aResaleUserLandsOnTheMainScreenWithTheHomeMenu() {
        LoginActivity login = logIn("revenda@exemplo.com.br", "revenda123");

        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView menu = main.findViewById(R.id.recycler);
        // A resale user's home menu holds four entries.
        assertEquals(4, menu.getAdapter().getItemCount());
    }

    @Test
    public void aMasterUserChoosesAResaleAndReachesTheMainScreen() {
        // A master user does not go straight to the main screen; it must pick a resale first.
        Intent next = nextStarted(logIn("master@exemplo.com.br", "master123"));
        assertEquals(ResaleSelectStarterActivity.class.getName(), next.getComponent().getClassName());

        ResaleSelectStarterActivity choice = Robolectric.buildActivity(ResaleSelectStarterActivity.class, next).setup().get();
        ListView list = choice.findViewById(R.id.lvResales);
        // The list has no adapter until the resales have loaded.
        idleUntil("resales", () -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third row; the assertions below expect that row to carry resale id
        // "3".
        shadowOf(list).performItemClick(2);

        Intent main = nextStarted(choice);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", AppPreferences.getSelectedResaleId(context));
        // The server's stored token must now point at the chosen resale; the test reads the first
        // token and expects it to be the one from this login.
        assertEquals("3", server.state().tokens.values().iterator().next().resaleId);
    }

    @Test
    public void passwordRecoveryShowsTheServersAnswer() {
        RecoveryPassActivity recovery = Robolectric.buildActivity(RecoveryPassActivity.class).setup().get();
        ((EditText) recovery.findViewById(R.id.recovery_et_login)).setText("revenda@exemplo.com.br");
        recovery.findViewById(R.id.recovery_bt_send).performClick();

        // The recovery screen finishes itself once the server answers, so finishing marks the
        // moment to read the toast.
        idleUntil("answer", recovery::isFinishing);
        assertEquals("Enviamos as instruções para recuperar a senha ao e-mail revenda@exemplo.com.br.", ShadowToast.getTextOfLatestToast());
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_et_pass)).setText(password);
        // The click only starts the request; callers wait for its outcome.
        login.findViewById(R.id.login_bt_send).performClick();
        return login;
    }

    private Intent nextStarted(android.app.Activity activity) {
        // A one-slot array lets the lambda hand back the intent, because captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the value is stored at the
        // moment it is found rather than being fetched again.
        idleUntil("next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
