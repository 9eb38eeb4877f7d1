/*
 * Exercises the chat message screens against the stub server. It covers sending a message,
 * refusing an empty one, carrying unread counts back through activity results, and paging the
 * conversation and message lists. Tests reach a thread the way a user does: conversations() opens
 * a vehicle's conversation list, openThread() clicks the buyer's row and builds the thread it
 * starts, and rowView() waits for a row to be laid out. The paging tests add copies of a stored
 * message to the server state before the screen loads. They then use insertions(), goOffline() and
 * scrollBackTo() to record adapter inserts and force a failed page followed by a retry.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.insertions;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.AppTestSupport.scrollBackTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.MessageAdapter;
import br.com.renvelia.revendas.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatMensagensActivityTest {

    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void logInToTheStubServer() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
    }

    @Test
    public void aMessageIsSentAndShowsInTheThreadUnderTheSellersName() {
        ChatMensagensActivity thread = openThread(conversations("101"), "501");

        ((EditText) thread.findViewById(R.id.et_mensagem)).setText("Aceitamos, traga o Gol.");
        thread.findViewById(R.id.bt_enviar).performClick();

        // Thread 101/501 starts with three messages, so a size of four means the send reached the
        // server and was appended at index 3.
        idleUntil("message stored", () -> server.state().thread("101", "501").size() == 4);
        assertEquals("Aceitamos, traga o Gol.", server.state().thread("101", "501").get(3).get("msg").getAsString());
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) thread.findViewById(R.id.recycler)).getAdapter();
        // The new message sits at adapter index 0, so this list is newest first; the wait ends
        // when its status turns 0.
        idleUntil("message sent", () -> adapter.getMessages().get(0).getStatus() == 0);
        assertEquals("Aceitamos, traga o Gol.", adapter.getMessages().get(0).getMessage());
        // The message must be attributed to the logged-in seller's sub-user, not to the buyer.
        assertEquals("Carlos Andrade", adapter.getMessages().get(0).getSubUser().getName());
        assertEquals("", ((EditText) thread.findViewById(R.id.et_mensagem)).getText().toString());
    }

    @Test
    public void aSentMessageShowsAsTypedWithItsQuotesLineBreakAndBackslash() {
        ChatMensagensActivity thread = openThread(conversations("101"), "501");
        // The Java escapes give the typed text double quotes, a newline and a trailing backslash,
        // and the row must show all of them unaltered.
        String typed = "Pode vir \"hoje\".\nEndereço: Rua A \\";

        ((EditText) thread.findViewById(R.id.et_mensagem)).setText(typed);
        thread.findViewById(R.id.bt_enviar).performClick();

        idleUntil("message stored", () -> server.state().thread("101", "501").size() == 4);
        RecyclerView list = thread.findViewById(R.id.recycler);
        assertEquals(typed, ((TextView) rowView(list, 0).findViewById(R.id.txt_message)).getText().toString());
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ChatMensagensActivity thread = openThread(conversations("101"), "501");
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) thread.findViewById(R.id.recycler)).getAdapter();
        int shown = adapter.getItemCount();

        thread.findViewById(R.id.bt_enviar).performClick();

        // With the text field left empty, the click must add no row.
        assertEquals(shown, adapter.getItemCount());
    }

    @Test
    public void readingAThreadTakesItsUnreadCountOffTheVehicleRowAndTheDealerList() {
        ChatRevendaActivity dealerList = Robolectric.buildActivity(ChatRevendaActivity.class).setup().get();
        idleUntil("dealer list", () -> dealerList.adapter != null);
        // The header sums unanswered messages over all vehicles: 4 here, of which vehicle 104
        // holds 2, as the 2 on its own screen and the 2 left after reading show.
        assertEquals("4 não respondidas", text(dealerList, R.id.tv_chat_unread));
        int vehicleRow = 0;
        while (!"104".equals(dealerList.adapter.getItems().get(vehicleRow).getVehicleId())) vehicleRow++;
        rowView(dealerList.recyclerView, vehicleRow).findViewById(R.id.layout_container).performClick();
        // Started for result, so the dealer list expects the vehicle screen to report the new
        // counts back.
        ShadowActivity.IntentForResult toVehicle = shadowOf(dealerList).getNextStartedActivityForResult();

        ChatConversasActivity vehicle = Robolectric.buildActivity(ChatConversasActivity.class, toVehicle.intent).setup().get();
        idleUntil("conversations", () -> vehicle.adapter != null);
        assertEquals("2 não respondidas", text(vehicle, R.id.tv_chat_unread));
        ChatMensagensActivity thread = openThread(vehicle, "503");
        // Finishing sets the thread's result, but Robolectric does not deliver it, so the code and
        // intent are passed to the vehicle screen by hand with receiveResult.
        thread.finish();
        ShadowActivity threadShadow = shadowOf(thread);
        // Peeking works because openThread only peeked, leaving the thread's intent queued.
        shadowOf(vehicle).receiveResult(shadowOf(vehicle).peekNextStartedActivity(), threadShadow.getResultCode(), threadShadow.getResultIntent());

        assertEquals("0 não respondidas", text(vehicle, R.id.tv_chat_unread));
        // Row 0 is checked, so buyer 503's conversation must be first in vehicle 104's list.
        assertEquals(0, vehicle.adapter.getItems().get(0).getUnansweredCount());
        vehicle.finish();
        // The same hand-off one level up: the vehicle screen's result must take the dealer header
        // from 4 down to 2.
        shadowOf(dealerList).receiveResult(toVehicle.intent, shadowOf(vehicle).getResultCode(), shadowOf(vehicle).getResultIntent());
        assertEquals("2 não respondidas", text(dealerList, R.id.tv_chat_unread));
        assertEquals(0, dealerList.adapter.getItems().get(vehicleRow).getUnansweredCount());
    }

    @Test
    public void theConversationsOfAVehicleLoadTheNextPageAtTheEndAgainAfterAFailure() {
        JsonObject template = server.state().thread("101", "502").get(0);
        // Eleven new buyers on vehicle 101, from 600 to 609 and then 6010, each with its own
        // service id. With the existing conversations this gives 13 rows, with 10 on the first
        // page.
        for (int i = 0; i < 11; i++) {
            JsonObject message = template.deepCopy();
            message.addProperty("usuario_id", "60" + i);
            message.addProperty("id_servico", "960" + i);
            server.state().messages.add(message);
        }
        ChatConversasActivity vehicle = conversations("101");
        assertEquals("Chevrolet Onix", text(vehicle, R.id.tv_nome));
        assertEquals("1.0 LT", text(vehicle, R.id.tv_version));
        assertEquals(10, vehicle.adapter.getItemCount());

        List<String> inserted = insertions(vehicle.adapter);
        // goOffline returns the Runnable that restores the connection, so only this stretch runs
        // without it.
        Runnable online = goOffline();
        vehicle.recyclerView.scrollToPosition(9);
        // The failed page must show exactly one toast and keep the ten loaded rows.
        idleUntil("failed page", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(10, vehicle.adapter.getItemCount());

        online.run();
        // Scrolling back to row 9 makes the list ask for the next page again, which brings the
        // last three conversations.
        scrollBackTo(vehicle.recyclerView, 9);
        idleUntil("second page", () -> vehicle.adapter.getItemCount() == 13);
        // No null loading entry may be left once the page is in.
        assertTrue(vehicle.adapter.getItems().stream().allMatch(c -> c != null));
        // Inserts read as position+count: a one-row insert at 10 for each of the two attempts,
        // then the three conversations at 10.
        assertEquals(Arrays.asList("10+1", "10+1", "10+3"), inserted);
    }

    @Test
    public void aLongThreadShowsItsLoadingRowAfterTheLastMessage() {
        JsonObject template = server.state().thread("101", "501").get(0);
        // Eighteen copies bring thread 101/501 to 21 messages, so after a first page of 20 one
        // older message remains, and the loading row must be inserted at 20.
        for (int i = 0; i < 18; i++) {
            JsonObject message = template.deepCopy();
            message.addProperty("id_servico", "970" + i);
            server.state().messages.add(message);
        }
        RecyclerView messages = openThread(conversations("101"), "501").findViewById(R.id.recycler);
        List<String> inserted = insertions(messages.getAdapter());

        messages.scrollToPosition(19);
        // Counts only non-null entries, so a loading entry in the list is not counted as a
        // message.
        idleUntil("older page", () -> ((MessageAdapter) messages.getAdapter()).getMessages().stream().filter(m -> m != null).count() == 21);
        assertEquals(Arrays.asList("20+1"), inserted);
    }

    @Test
    public void aThreadsDayHeaderComparesTheWholeDate() throws Exception {
        // The first pair differs only by minutes. The other two differ only in month and only in
        // year, so each must compare unequal even though the day of the month matches.
        assertTrue(DateUtils.isSameDay("2024-03-05T12:00:00-0300", "2024-03-05T12:05:00-0300"));
        assertFalse(DateUtils.isSameDay("2024-03-05T12:00:00-0300", "2024-02-05T12:00:00-0300"));
        assertFalse(DateUtils.isSameDay("2024-03-05T12:00:00-0300", "2023-03-05T12:00:00-0300"));
    }

    /**
     * Builds one vehicle's conversation list from its veiculo_id extra and waits for the adapter
     * to be set, which marks the first load as done.
     */
    private static ChatConversasActivity conversations(String vehicleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatConversasActivity.class).putExtra("veiculo_id", vehicleId);
        ChatConversasActivity activity = Robolectric.buildActivity(ChatConversasActivity.class, intent).setup().get();
        idleUntil("conversations", () -> activity.adapter != null);
        return activity;
    }

    /** Taps the buyer's row as the user does and opens the thread it starts. */
    private static ChatMensagensActivity openThread(ChatConversasActivity conversations, String customerId) {
        // Clicks the row rather than building the intent, so the extras that the list puts on the
        // thread intent are exercised too.
        int row = 0;
        while (!customerId.equals(conversations.adapter.getItems().get(row).getUserId())) row++;
        rowView(conversations.recyclerView, row).findViewById(R.id.frame_container).performClick();
        Intent intent = shadowOf(conversations).peekNextStartedActivity();
        ChatMensagensActivity thread = Robolectric.buildActivity(ChatMensagensActivity.class, intent).setup().get();
        idleUntil("thread", () -> ((RecyclerView) thread.findViewById(R.id.recycler)).getAdapter() != null);
        return thread;
    }

    private static View rowView(RecyclerView list, int position) {
        // Does not scroll, so the row must be inside the laid-out area; the wait only lets a
        // pending layout finish.
        idleUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
