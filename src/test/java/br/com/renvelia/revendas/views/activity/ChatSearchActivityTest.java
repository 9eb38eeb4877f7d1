/*
 * Tests the chat search screen against the stub server; before each test it is opened from the
 * chat list's search bar the way a user does. Each test submits a query through the SearchView and
 * waits for the results adapter. The tests check the matched vehicle by item id, the buyer on the
 * card, the sort order sent with the search, paging with a failed page retried, and that a card
 * rebound to another position shows only that position's data. The search and results fields are
 * set in the setup and used by every test.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.insertions;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.AppTestSupport.scrollBackTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;

@RunWith(RobolectricTestRunner.class)
public class ChatSearchActivityTest {

    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();
    private ChatSearchActivity search;
    private RecyclerView results;

    @Before
    public void openTheSearchFromTheChatList() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        ChatRevendaActivity list = Robolectric.buildActivity(ChatRevendaActivity.class).setup().get();
        // The search bar must start the search for result; that intent is then used to build the
        // search activity.
        list.findViewById(R.id.ll_search).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        search = Robolectric.buildActivity(ChatSearchActivity.class, intent).setup().get();
        results = search.findViewById(R.id.recycler);
    }

    @Test
    public void aSearchFindsTheConversationByItsText() {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("laudo cautelar", true);

        // Also waits for row 0's view holder, since the card's views are read below.
        idleUntil("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1
                && results.findViewHolderForAdapterPosition(0) != null);
        // The item id is the vehicle id, 110 here, matching the veiculo_id the card's link sends.
        assertEquals(110, results.getAdapter().getItemId(0));
        View card = results.findViewHolderForAdapterPosition(0).itemView;
        // The buyer's name is the first child of the first child of the people container, so a
        // layout change there breaks this lookup.
        TextView buyer = (TextView) ((ViewGroup) ((ViewGroup) card.findViewById(R.id.view_people)).getChildAt(0)).getChildAt(0);
        assertEquals("Bruno Rocha", buyer.getText().toString());
        // The error text stays hidden while results are shown.
        assertEquals(View.GONE, search.findViewById(R.id.error_text).getVisibility());

        card.findViewById(R.id.tv_mais_mensagens).performClick();
        assertEquals("110", shadowOf(search).getNextStartedActivityForResult().intent.getStringExtra("veiculo_id"));
    }

    @Test
    public void theChosenSortOrderIsSentWithTheSearch() {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("onix", true);
        // Onix matches two vehicles, 101 and 112.
        idleUntil("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        // Default order: unanswered first, so 101 (one unread) before 112.
        assertEquals(101, results.getAdapter().getItemId(0));

        // Calling onOptionsItemSelected directly opens the sort dialog without inflating a menu.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(2, true); // "mais antigos"
        // Checking index 2 and pressing the positive button applies that order and runs the search
        // again, after which 112 must come first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil("sorted", () -> results.getAdapter().getItemCount() == 2 && results.getAdapter().getItemId(0) == 112);
    }

    @Test
    public void theResultsLoadTheNextPageAtTheEndAgainAfterAFailure() {
        // Ten more vehicles whose buyer asks for the Onix: 12 results, 10 on a page.
        JsonObject template = server.state().thread("112", "506").get(0);
        for (String vehicleId : new String[]{"102", "103", "105", "106", "108", "109", "111", "113", "114", "115"}) {
            JsonObject message = template.deepCopy();
            message.addProperty("veiculo_id", vehicleId);
            message.addProperty("id_servico", "9" + vehicleId);
            server.state().messages.add(message);
        }
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("onix", true);
        // With 12 matches, the first page holds ten.
        idleUntil("first page", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 10);
        List<String> inserted = insertions(results.getAdapter());
        Runnable online = goOffline();
        results.scrollToPosition(9);
        // Offline, scrolling to row 9 tries the next page, which fails with exactly one toast and
        // keeps the ten rows.
        idleUntil("failed page", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(10, results.getAdapter().getItemCount());

        online.run();
        // Scrolling back to row 9 makes the list ask for the page again once online.
        scrollBackTo(results, 9);
        idleUntil("second page", () -> results.getAdapter().getItemCount() == 12);
        // Exactly two inserts are recorded, a one-row insert at 10 for each attempt.
        assertEquals(Arrays.asList("10+1", "10+1"), inserted);
    }

    @Test
    public void aCardBoundAgainShowsItsNewVehicleAndBuyers() {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("onix", true);
        idleUntil("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2
                && results.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.Adapter adapter = results.getAdapter();
        // A fresh holder bound to position 1 gives the expected look of the second card.
        RecyclerView.ViewHolder fresh = adapter.createViewHolder(results, adapter.getItemViewType(1));
        adapter.bindViewHolder(fresh, 1);
        View second = fresh.itemView;
        RecyclerView.ViewHolder card = results.findViewHolderForAdapterPosition(0);

        // Rebinding the visible card 0 to position 1 must replace its plate and its set of buyer
        // rows, not add to the old ones.
        adapter.bindViewHolder(card, 1);

        assertEquals(text(second, R.id.tv_placa), text(card.itemView, R.id.tv_placa));
        assertEquals(((ViewGroup) second.findViewById(R.id.view_people)).getChildCount(),
                ((ViewGroup) card.itemView.findViewById(R.id.view_people)).getChildCount());
    }

    /**
     * Reads a text view inside a card rather than the whole activity.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
