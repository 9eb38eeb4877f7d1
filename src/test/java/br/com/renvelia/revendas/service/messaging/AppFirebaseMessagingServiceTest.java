/*
 * Drives the push service directly with hand-built data messages. Before each test it sets up a
 * logged-in session, a running main activity and the stub server. Each push goes through push(),
 * which runs the service callback and drains the main looper. The test then reads the shadow
 * NotificationManager to see what was shown or cleared, or what a content intent carries. tap()
 * fires a notification's intent and returns the activity it started. The tests cover chat, leads
 * and bill pushes, silent pushes of types 1 and 3, the type 5 session block, and the alarm-driven
 * opportunity reminder.
 */
package br.com.renvelia.revendas.service.messaging;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.views.activity.ChatMensagensActivity;
import br.com.renvelia.revendas.views.activity.ChatRevendaActivity;
import br.com.renvelia.revendas.views.activity.LeadsActivity;
import br.com.renvelia.revendas.views.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();
    private AppFirebaseMessagingService service;

    @Before
    public void logInAndRunTheApp() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Every push() in a test goes to this one service instance, created after the session and
        // main screen exist.
        service = Robolectric.setupService(AppFirebaseMessagingService.class);
    }

    @Test
    public void eachPushTypeBecomesItsNotificationWhoseTapOpensItsScreen() throws Exception {
        // Type 2 is a chat message: tapping it must open the thread of vehicle 101 with buyer 501,
        // and the wait below expects three items in that thread.
        push("tipo_notificacao", "2", "titulo", "João Pereira", "msg", "Aceita troca?",
                "veiculo_id", "101", "usuario_id", "501", "usuario_nome", "João Pereira", "total_nao_respondidas", "5");
        Intent chat = tap("João Pereira");
        assertEquals(ChatMensagensActivity.class.getName(), chat.getComponent().getClassName());
        RecyclerView thread = Robolectric.buildActivity(ChatMensagensActivity.class, chat).setup().get().findViewById(R.id.recycler);
        idleUntil("the buyer's thread", () -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 3);

        // tap() requires exactly one notification, which holds because every tap cancels all
        // notifications before returning.
        push("tipo_notificacao", "6", "titulo", "Novo lead", "msg", "Maria quer um orçamento");
        Intent leads = tap("Novo lead");
        assertEquals(LeadsActivity.class.getName(), leads.getComponent().getClassName());

        // This type reads its text from mensagem rather than msg and carries a URL; the tap must
        // start a VIEW intent on that URL instead of an app screen.
        push("tipo_notificacao", "4", "titulo", "Boleto pendente", "mensagem", "Vence amanhã", "url_boleto", "http://127.0.0.1/boleto/1");
        Intent boleto = tap("Boleto pendente");
        assertEquals(Intent.ACTION_VIEW, boleto.getAction());
        assertEquals("http://127.0.0.1/boleto/1", boleto.getDataString());
    }

    @Test
    public void aSecondChatNotificationOpensItsOwnBuyer() {
        push("tipo_notificacao", "2", "titulo", "João Pereira", "msg", "Aceita troca?", "veiculo_id", "101", "usuario_id", "501");
        push("tipo_notificacao", "2", "titulo", "Ana Costa", "msg", "Ainda está à venda?", "veiculo_id", "101", "usuario_id", "502");
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found notification out.
        Notification[] second = new Notification[1];
        idleUntil("second notification", () -> {
            // Scans all shown notifications by title, so the test does not rely on their order or
            // on the first one having been replaced.
            for (Notification shown : shadowOf(notifications).getAllNotifications()) {
                if ("Ana Costa".equals(shown.extras.getString(Notification.EXTRA_TITLE))) second[0] = shown;
            }
            return second[0] != null;
        });

        // Reads the saved intent without sending it; its notification_obj must name buyer 502, not
        // the first push's 501, so each chat notification keeps its own content intent.
        Intent open = shadowOf(second[0].contentIntent).getSavedIntent();
        assertEquals("502", open.<PushNotification>getParcelableExtra("notification_obj").getUserId());
    }

    @Test
    public void aSilentPushClearsTheNotificationsUnlessThisSessionSentIt() {
        push("tipo_notificacao", "2", "titulo", "Ana Costa", "msg", "Oi", "veiculo_id", "101", "usuario_id", "502");
        idleUntil("shown", () -> shadowOf(notifications).size() == 1);
        // The stored session's title is the value that identifies this session in the silent
        // pushes below.
        String ownToken = new SessionDao().getSession(context).getTitle();

        // Type 1 carrying this session's own token must leave the one notification in place.
        push("tipo_notificacao", "1", "token", ownToken, "total_nao_respondidas", "0");
        assertEquals(1, shadowOf(notifications).size());
        // Type 3 from another device must clear it; push() has already drained the looper, so the
        // count can be checked at once.
        push("tipo_notificacao", "3", "token", "outro-aparelho", "total_nao_respondidas", "0");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aBlockAccessPushLogsOutOnlyTheSessionItNames() {
        // Type 5 names a session by access_token; a different value must leave this session
        // stored.
        push("tipo_notificacao", "5", "access_token", "outra-sessao");
        assertNotNull(new SessionDao().getSession(context));

        // Naming this session's own title must remove the stored session.
        push("tipo_notificacao", "5", "access_token", new SessionDao().getSession(context).getTitle());
        assertNull(new SessionDao().getSession(context));
    }

    @Test
    public void theSaleOpportunityReminderIsShownWhenItsAlarmGoesOffAndOpensTheChatList() throws Exception {
        Robolectric.setupService(AppFirebaseInstanceIdService.class).onTokenRefresh();
        // The reminder is scheduled through AlarmManager and not shown at once; the test fires the
        // alarm's PendingIntent by hand.
        AppFirebaseMessagingService.showOpportunityNotification(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Idles so the work posted by the fired alarm reaches the notification manager before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder is looked up by notification id 1, and its channel must exist, as Android 8
        // and later require for a notification to show.
        Notification reminder = shadowOf(notifications).getNotification(1);
        assertNotNull(reminder);
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));
        reminder.contentIntent.send();
        // The started activity is read from the application shadow, since the PendingIntent starts
        // it outside any activity.
        assertEquals(ChatRevendaActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a data message from alternating key and value arguments, so an odd count throws on
     * the missing value. It passes the message to the service and drains the main looper so that
     * posted UI work is done before the caller asserts.
     */
    private void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app");
        for (int i = 0; i < keysAndValues.length; i += 2) message.addData(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Finds the one notification shown with this title, taps it and returns the intent it started. */
    private Intent tap(String title) {
        // Waits for exactly one notification, which holds only because each earlier tap cancelled
        // everything.
        idleUntil("notification " + title, () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is turned into a test failure so the helper keeps a plain
            // signature.
            throw new AssertionError(e);
        }
        // Clears every notification so the next tap again finds only the one it expects.
        notifications.cancelAll();
        return shadowOf(context).getNextStartedActivity();
    }
}
