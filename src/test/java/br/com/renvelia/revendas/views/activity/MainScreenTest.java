/*
 * Tests the main screen and the screens reached from it, against the stub server. It covers the
 * home menu's targets, the chat badge, a master user changing resale, the more tab and logout, a
 * plan change arriving while another tab shows, the about screen, the resale profile editor and a
 * leads notification. Before each test the static MainActivity.currentTab is reset to 0, because a
 * static field survives from one test into the next. Most tests log in first and poll with
 * idleUntil for work that finishes off the main thread. Results between activities are handed back
 * by hand with receiveResult.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.HomeAdapter;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.service.messaging.AppFirebaseMessagingService;
import br.com.renvelia.revendas.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void startOnTheHomeTab() {
        MainActivity.currentTab = 0;
    }

    @Test
    public void theHomeMenuOpensTheScreensItLists() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.recycler);

        // The menu rows in order: chat, stock, statistics, leads; each click must start the
        // matching activity.
        String[] expected = {ChatRevendaActivity.class.getName(), StockActivity.class.getName(),
                StatisticsActivity.class.getName(), LeadsActivity.class.getName()};
        for (int i = 0; i < expected.length; i++) {
            // Scrolls and idles so each row has a view holder before it is clicked.
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(expected[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theChatScreensUnansweredCountBadgesTheChatCard() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.recycler);
        // Waits until the session reports visible, the plan having arrived, before clicking the
        // chat card.
        idleUntil("plan", () -> new SessionDao().getSession(context).isVisible());
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent chat = shadowOf(main).getNextStartedActivityForResult().intent;
        // Hands back the chat screen's result with an ordem of 3, which the home card's badge must
        // show.
        shadowOf(main).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra("ordem", 3));
        idleUntil("badge", () -> menu.findViewHolderForAdapterPosition(0) != null);

        TextView badge = menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_badge_number);
        assertEquals("3", badge.getText().toString());
        assertTrue(badge.isShown());
    }

    @Test
    public void aMasterChangesTheResaleFromTheMainMenu() {
        logIn(context, "master@exemplo.com.br", "master123");
        // Resale id 0 with a master name, set before the activity starts, leaves the new-advert
        // tab hidden.
        AppPreferences.setSelectedResaleId(context, "0");
        AppPreferences.setSelectedResaleName(context, "Loja Master");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.findViewById(R.id.tab_new_advert).isShown());

        shadowOf(main).clickMenuItem(R.id.menu_change_resale);
        Intent popupIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PopupResaleSelectActivity popup = Robolectric.buildActivity(PopupResaleSelectActivity.class, popupIntent).setup().get();
        ListView list = popup.findViewById(R.id.lvResales);
        idleUntil("resales", () -> list.getAdapter() != null);
        // Picking list item 1 must switch to resale id 2, both locally and on the server's token,
        // and close the popup.
        shadowOf(list).performItemClick(1);
        idleUntil("change", popup::isFinishing);

        assertEquals("2", AppPreferences.getSelectedResaleId(context));
        // Reads the first token's resale id, so the stub must hold only this login's token.
        assertEquals("2", server.state().tokens.values().iterator().next().resaleId);
        // The result is delivered as cancelled with no data, yet the new-advert tab must now show.
        shadowOf(main).receiveResult(popupIntent, Activity.RESULT_CANCELED, null);
        assertTrue(main.findViewById(R.id.tab_new_advert).isShown());
    }

    @Test
    public void theMoreTabShowsTheProfileAndLogsOutBackToLogin() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        // The name appears only once the server profile has loaded into the more tab.
        idleUntil("profile", () -> main.findViewById(R.id.txt_name) != null
                && "Auto Center Exemplo".equals(((TextView) main.findViewById(R.id.txt_name)).getText().toString()));
        assertEquals("contato@autocenterexemplo.com.br", ((TextView) main.findViewById(R.id.txt_email)).getText().toString());

        main.findViewById(R.id.ll_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("logout", () -> !AppPreferences.isLoggedIn(context));

        // Logout must remove the session's token on the server, leaving the map empty.
        assertTrue(server.state().tokens.isEmpty());
        Intent restart = shadowOf(context).getNextStartedActivity();
        // The restart intent opens the starter screen, which with no login must go on to the login
        // screen.
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(starter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlanArrivingWhileTheMoreTabShowsReachesTheHomeMenuLater() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleUntil("plan", () -> new SessionDao().getSession(context).isVisible());
        main.findViewById(R.id.tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Turns chat off in plan 1; pause and resume makes the main screen fetch the plan again
        // while the more tab shows.
        server.state().plans.get("1").addProperty("chat", false);
        controller.pause().resume();
        idleUntil("plan again", () -> !new SessionDao().getSession(context).isVisible());
        main.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView menu = main.findViewById(R.id.recycler);
        ((HomeAdapter) menu.getAdapter()).setBadgeNumber(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("chat switched off: no badge", menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_badge_number).isShown());
        assertEquals("revenda", ((TextView) main.findViewById(R.id.txt_user_label)).getText().toString());
    }

    @Test
    public void aboutShowsTheTexts() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = about.findViewById(R.id.tv_text_sobre);
        idleUntil("about", () -> text.getText().length() > 0);
        // The about text must equal the server's sobre field, and the policy dialog its politica
        // field.
        assertEquals(server.state().about.get("sobre").getAsString(), text.getText().toString());

        about.findViewById(R.id.ll_politica).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server.state().about.get("politica").getAsString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aboutClosesWithTheServersMessageOnceTheServerEndedTheSession() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        // Clearing both maps ends the session with no way to refresh it, so the about screen must
        // close with the server's message.
        server.state().tokens.clear();
        server.state().refreshTokens.clear();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil("closed", about::isFinishing);
        assertEquals("Token de acesso inválido ou expirado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theResaleProfileIsLoadedEditedAndSaved() throws Exception {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        ResaleEditActivity edit = Robolectric.buildActivity(ResaleEditActivity.class).setup().get();
        EditText description = edit.findViewById(R.id.et_descricao);
        idleUntil("profile", () -> description.getText().length() > 0);
        assertEquals("Auto Center Exemplo Comércio de Veículos Ltda", ((TextView) edit.findViewById(R.id.tv_razao_social)).getText().toString());

        EditText email = edit.findViewById(R.id.et_email);
        // One valid address and one without a domain suffix: the save must be refused, naming the
        // bad address.
        email.setText("vendas@beirario.com.br; contato@beirario");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_relase_save));
        idleUntil("refused", () -> "E-mail inválido: contato@beirario.".equals(ShadowToast.getTextOfLatestToast()));

        description.setText("Só carros revisados.");
        ((EditText) edit.findViewById(R.id.et_falar_com)).setText("Beatriz");
        email.setText("vendas@beirario.com.br; contato@beirario.com.br");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_relase_save));
        idleUntil("saved", () -> "Dados alterados com sucesso".equals(ShadowToast.getTextOfLatestToast()));

        // A new editor must reload from the server the values just saved.
        ResaleEditActivity again = Robolectric.buildActivity(ResaleEditActivity.class).setup().get();
        EditText reloaded = again.findViewById(R.id.et_descricao);
        idleUntil("reload", () -> reloaded.getText().length() > 0);
        assertEquals("Só carros revisados.", reloaded.getText().toString());
        assertEquals("Beatriz", ((EditText) again.findViewById(R.id.et_falar_com)).getText().toString());
        assertEquals("vendas@beirario.com.br; contato@beirario.com.br", ((EditText) again.findViewById(R.id.et_email)).getText().toString());

        // A local HTTP server on a free port answers every path with 502 and an HTML body.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // A length of 0 makes the JDK server send the body chunked, so the page can be written
            // after the headers.
            exchange.sendResponseHeaders(502, 0);
            exchange.getResponseBody().write("<html>Bad Gateway</html>".getBytes());
            exchange.close();
        });
        gateway.start();
        // Pointing the app's base URL property at it sends the next save there, and the non-JSON
        // page must end in the generic connection error toast.
        System.setProperty("api.base.url", "http://127.0.0.1:" + gateway.getAddress().getPort());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_relase_save));
        idleUntil("the gateway's page refused", () -> context.getString(R.string.server_connection_error).equals(ShadowToast.getTextOfLatestToast()));
        // stop(0) shuts the server down at once without waiting for open exchanges.
        gateway.stop(0);
    }

    @Test
    public void aLeadsNotificationOpensTheLeadsPage() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        Robolectric.buildActivity(MainActivity.class).setup();
        String email = "contato@autocenterexemplo.com.br";
        // Waits until the profile e-mail is stored, because the leads page puts it in its URL and
        // uses it as the key for the token on the server.
        idleUntil("profile e-mail", () -> email.equals(AppPreferences.getEmail(context)));
        Robolectric.setupService(AppFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("tipo_notificacao", "6").addData("titulo", "Novo lead").addData("msg", "Um cliente pediu contato")
                .addData("action", "leads/42").build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil("notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LeadsActivity.class.getName(), open.getComponent().getClassName());
        LeadsActivity leads = Robolectric.buildActivity(LeadsActivity.class, open).setup().get();
        // Opening the leads page must register the device's push token on the server under the
        // dealer's e-mail.
        idleUntil("leads token", () -> server.state().leadsTokens.containsKey(email));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.state().leadsTokens.get(email));
        assertTrue(shadowOf((android.webkit.WebView) leads.findViewById(R.id.web)).getLastLoadedUrl()
                .contains("email=" + email));
        // The action leads/42 must reach the web view's URL as a path, ending it with
        // &url=/leads/42.
        assertTrue(shadowOf((android.webkit.WebView) leads.findViewById(R.id.web)).getLastLoadedUrl().endsWith("&url=/leads/42"));
    }
}
