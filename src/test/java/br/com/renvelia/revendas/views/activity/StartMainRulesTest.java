/*
 * Checks the routing and role rules of the start and main screens, as well as the error paths of
 * the resale profile editor, against the stub server rule. The AppTestSupport helpers first put
 * the app into the needed state: logIn for a session, goOffline or a null active network for a
 * failed load, and listener for a service callback. Each test then builds a screen and waits with
 * idleUntil for asynchronous work before asserting visibility, started intents, toasts or the
 * server's stored data. The static tab index of MainActivity is reset before each test so that no
 * test starts on a tab left behind by another.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.listener;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.service.api.ResaleSelectService;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.ContextUtils;

/** The rules the start and main screens rest on: routing by role, views hidden by role, and the profile's error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartMainRulesTest {

    /**
     * The application context shared by the login helper, the preferences and the services.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void startOnTheHomeTab() {
        // currentTab is static and outlives a single test; 0 restarts on the home tab.
        MainActivity.currentTab = 0;
    }

    @Test
    public void aLoggedInLaunchRoutesByRoleAndChosenResaleAndALinkOpensTheChat() {
        // A master user with no chosen resale must be routed to the resale selection screen.
        logIn(context, "master@exemplo.com.br", "master123");
        StarterActivity first = Robolectric.buildActivity(StarterActivity.class).setup().get();
        assertEquals(ResaleSelectStarterActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Once a resale is stored, a launch from a link carrying veiculo_id must open the main
        // screen and the chat.
        AppPreferences.setSelectedResaleId(context, "2");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/chat?veiculo_id=101"));
        StarterActivity second = Robolectric.buildActivity(StarterActivity.class, link).setup().get();
        // Each getNextStartedActivity call removes one intent, so this first call yields the chat
        // intent and the next call yields the main screen.
        Intent chat = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ChatConversasActivity.class.getName(), chat.getComponent().getClassName());
        // The vehicle id from the link's query string must reach the chat as an extra.
        assertEquals("101", chat.getStringExtra("veiculo_id"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void aPhotographerGetsNoNewAdvertTabNorTheResaleRows() {
        logIn(context, "fotografo@exemplo.com.br", "foto123");
        DealerProfile choice = new DealerProfile();
        choice.setUserId("1");
        AtomicReference<Object> result = new AtomicReference<>();
        // The resale is chosen through the real service for user id "1", and the listener records
        // "ok" on success; the test waits until a result is set.
        new ResaleSelectService().selectResale(context, choice, listener(result, ok -> result.set("ok")));
        idleUntil("resale chosen", () -> result.get() != null);
        // The preference is also stored locally, so MainActivity reads resale "1" when it starts.
        AppPreferences.setSelectedResaleId(context, "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A photographer must not see the new advert tab.
        assertFalse(main.findViewById(R.id.tab_new_advert).isShown());
        main.findViewById(R.id.tab_more).performClick();
        // The More tab's content appears only after the click has been processed, so the wait
        // covers both the view existing and it being shown.
        idleUntil("more tab", () -> main.findViewById(R.id.ll_about) != null && main.findViewById(R.id.ll_about).isShown());
        // The rows for editing the resale, contact and review must all be GONE, not just
        // invisible, for this role.
        for (int row : new int[]{R.id.ll_edit_resale, R.id.ll_contact, R.id.ll_review}) {
            assertEquals(View.GONE, main.findViewById(row).getVisibility());
        }
    }

    @Test
    public void theMainScreenResumesAfterALogoutInTheBackground() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        // The logout happens while the main screen is paused, as if from elsewhere in the app.
        ContextUtils.logout(context);

        main.resume();
        // Runs the work posted on the main looper during resume before the screen is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // The resumed screen must still show the new advert tab after the background logout.
        assertTrue(main.get().findViewById(R.id.tab_new_advert).isShown());
    }

    @Test
    public void typingInTheResaleSearchAfterAFailedLoadFiltersNothing() {
        logIn(context, "master@exemplo.com.br", "master123");
        // With the network off, the resale list load fails; the progress view turning GONE marks
        // the end of that load.
        goOffline();

        ResaleSelectStarterActivity choice = Robolectric.buildActivity(ResaleSelectStarterActivity.class).setup().get();
        idleUntil("failed load", () -> choice.findViewById(R.id.progress).getVisibility() == View.GONE);
        ((SearchView) choice.findViewById(R.id.searchviewResale)).setQuery("Loja", false);
        assertNull(((ListView) choice.findViewById(R.id.lvResales)).getAdapter());
    }

    @Test
    public void aRefusedProfileSaveShowsTheServersMessageAndChangesNothing() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ResaleEditActivity edit = Robolectric.buildActivity(ResaleEditActivity.class).setup().get();
        EditText email = edit.findViewById(R.id.et_email);
        // The email field is filled only after the profile arrives from the server.
        idleUntil("profile", () -> email.getText().length() > 0);

        // An address with no "@" is refused by the server.
        email.setText("vendas-sem-arroba");
        // The save action is triggered through the options menu handler directly, without opening
        // the menu.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_relase_save));
        idleUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("E-mail inválido: vendas-sem-arroba.", ShadowToast.getTextOfLatestToast());
        // The server's stored email for resale "1" must keep its earlier value after the refused
        // save.
        assertEquals("contato@autocenterexemplo.com.br", server.state().resales.get("1").get("usuario_email").getAsString());
    }

    @Test
    public void anOfflineProfileLoadOffersARetryThatLoadsIt() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        ResaleEditActivity edit = Robolectric.buildActivity(ResaleEditActivity.class).setup().get();
        // The failure is shown as a dialog fragment added under the tag "TAG".
        idleUntil("retry dialog", () -> edit.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("TAG");
        // frame_container is the clickable area inside the dialog that triggers the retry.
        View retry = dialog.getDialog().findViewById(R.id.frame_container);
        assertEquals(context.getString(R.string.no_internet_connection),
                ((TextView) retry.findViewById(R.id.tv_falha)).getText().toString());

        // The connection is restored before the retry click, so the second load can succeed and
        // fill in the company name.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        TextView company = edit.findViewById(R.id.tv_razao_social);
        idleUntil("profile", () -> company.getText().length() > 0);
        assertEquals("Auto Center Exemplo Comércio de Veículos Ltda", company.getText().toString());
    }
}
