/*
 * Tests the dealer's chat list against the stub server. One test covers paging of one row per
 * vehicle, with a failed page retried. The other archives a conversation and then restores it from
 * the archive screen. indexOfVehicle finds rows by vehicle id, and clickRowButton presses a button
 * inside a row after scrolling to it and waiting until the row is laid out.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.insertions;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.AppTestSupport.scrollBackTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.ChatAdapter;

@RunWith(RobolectricTestRunner.class)
public class ChatRevendaActivityTest {

    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void logInToTheStubServer() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
    }

    @Test
    public void theChatListShowsOneRowPerVehicleAndLoadsTheNextPageAtTheEndAgainAfterAFailure() {
        // Eight more vehicles with a buyer's message: 12 rows, 10 on a page.
        JsonObject template = server.state().thread("112", "506").get(0);
        // Each copy gets its own service id built from its vehicle id, 9102 for vehicle 102, so
        // none collides with the others.
        for (String vehicleId : new String[]{"102", "103", "105", "106", "108", "109", "111", "113"}) {
            JsonObject message = template.deepCopy();
            message.addProperty("veiculo_id", vehicleId);
            message.addProperty("id_servico", "9" + vehicleId);
            server.state().messages.add(message);
        }
        ChatRevendaActivity activity = Robolectric.buildActivity(ChatRevendaActivity.class).setup().get();
        idleUntil("first page", () -> activity.adapter != null);
        assertEquals(10, activity.adapter.getItemCount());
        // The header is still 4, so the copied buyer messages do not raise the unanswered total.
        assertEquals("4 não respondidas", ((TextView) activity.findViewById(R.id.tv_chat_unread)).getText().toString());

        List<String> inserted = insertions(activity.adapter);
        Runnable online = goOffline();
        activity.recyclerView.scrollToPosition(9);
        // Offline, scrolling to row 9 tries the next page, which fails with exactly one toast and
        // keeps the ten rows.
        idleUntil("failed page", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(10, activity.adapter.getItemCount());

        online.run();
        scrollBackTo(activity.recyclerView, 9);
        idleUntil("second page", () -> activity.adapter.getItemCount() == 12);
        // Every row must be a loaded conversation with a vehicle id, with no loading entry left.
        assertTrue(activity.adapter.getItems().stream().allMatch(c -> c != null && c.getVehicle().getId() != null));
        // Distinct vehicle ids: one row per vehicle, and no vehicle repeated across the two pages.
        assertEquals(12, activity.adapter.getItems().stream().map(c -> c.getVehicleId()).distinct().count());
        // Inserts read as position+count: the loading row at 10 on each attempt, then the last two
        // vehicles.
        assertEquals(Arrays.asList("10+1", "10+1", "10+2"), inserted);
    }

    @Test
    public void aConversationIsArchivedShowsInTheArchiveAndIsRestored() {
        ChatRevendaActivity list = Robolectric.buildActivity(ChatRevendaActivity.class).setup().get();
        idleUntil("list", () -> list.adapter != null);
        int row = indexOfVehicle(list.adapter, "104");
        clickRowButton(list.recyclerView, row, R.id.delete);
        // The stub keys archived threads as vehicle|buyer, so this is vehicle 104's thread with
        // buyer 503.
        idleUntil("archived", () -> server.state().archivedThreads.contains("104|503"));
        // Both waits are needed: the server records the archive, and the list drops the row on its
        // own.
        idleUntil("row removed", () -> indexOfVehicle(list.adapter, "104") < 0);

        shadowOf(list).clickMenuItem(R.id.menu_lixeira);
        // The archive is reached from the trash menu item and started for result; the test builds
        // it from that intent.
        Intent archiveIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ChatRevendaArchiveActivity archive = Robolectric.buildActivity(ChatRevendaArchiveActivity.class, archiveIntent).setup().get();
        idleUntil("archive with 104 and 107", () -> archive.adapter != null
                && indexOfVehicle(archive.adapter, "104") >= 0 && indexOfVehicle(archive.adapter, "107") >= 0);
        clickRowButton(archive.recyclerView, indexOfVehicle(archive.adapter, "104"), R.id.recovery);

        idleUntil("restored", () -> !server.state().archivedThreads.contains("104|503"));
        // No result is handed back to the first list, yet it must show 104 again.
        idleUntil("row back in the list", () -> indexOfVehicle(list.adapter, "104") >= 0);
    }

    /**
     * Returns the first row for the vehicle, or -1; null entries are skipped, so a loading row
     * never matches.
     */
    private static int indexOfVehicle(ChatAdapter adapter, String vehicleId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItems().get(i) != null && vehicleId.equals(adapter.getItems().get(i).getVehicleId())) return i;
        }
        return -1;
    }

    private static void clickRowButton(RecyclerView recyclerView, int position, int buttonId) {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for rows that are
        // not laid out.
        recyclerView.scrollToPosition(position);
        idleUntil("row laid out", () -> recyclerView.findViewHolderForAdapterPosition(position) != null);
        recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId).performClick();
    }
}
