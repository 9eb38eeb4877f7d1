/*
 * Robolectric tests that drive the stock screens (the stock list, its trash and the
 * unfinished-draft list) against the JSON records of an AppTestSupport.StubServer, after a login
 * before each test. Each test builds a screen through open, which waits for the first load. It
 * then clicks rows, dialogs and menu items and checks both the rows and server.state(). Row 0 of
 * the stock list is a header holding the total, so the item at index i is read through row(list, i
 * + 1). goOffline cuts the network and returns a Runnable that restores it, and load errors show
 * as a DialogFragment tagged "TAG".
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.AppTestSupport.scrollBackTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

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

import java.lang.reflect.Field;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.database.dao.anuncio.AnuncioRepository;
import br.com.renvelia.revendas.util.EndlessScrollListener;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest {

    /**
     * JUnit makes a new test instance for each method, so each test gets its own stub server,
     * whose vehicle records it edits through state() to set up its case.
     */
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    /**
     * Runs before every test so each screen opens with a logged-in session on the test
     * application.
     */
    @Before
    public void logInToTheStubServer() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
    }

    /**
     * The first page brings 15 of the 20 vehicles. Header row 0 shows the total, and row 1 holds
     * item index 0, whose name is the brand plus the parent model in upper case.
     */
    @Test
    public void theStockListShowsTheResalesVehiclesPagesOnScrollAndOpensTheDetails() {
        StockActivity activity = open(StockActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("20 veículos", text(row(list, 0), R.id.txt_total));
        assertEquals(15, activity.adapter.getItems().size());
        Vehicle first = activity.adapter.getItems().get(0);
        JsonObject stored = server.state().vehicle(first.getId());
        assertEquals((stored.get("veiculo_marca").getAsString() + " " + stored.get("modelo_nome_pai").getAsString()).toUpperCase(),
                text(row(list, 1), R.id.tv_name));
        assertEquals(stored.get("veiculo_modelo").getAsString(), text(row(list, 1), R.id.tv_version));
        assertEquals("Diesel/Automático  Prata", text(row(list, 1), R.id.tv_complement));
        // The listed count is filled in after the row is bound, so the test waits until it reads
        // as digits instead of asserting at once.
        idleUntil("the row's counts", () -> text(row(list, 1), R.id.txt_listed).matches("\\d+"));

        // a failed second page is asked for again on the next scroll to the end
        Runnable online = goOffline();
        // Adapter position 15 is the last loaded item (index 14), the end that makes the list ask
        // for the next page, which fails while offline.
        list.scrollToPosition(15);
        idleUntil("the error dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).dismiss();
        online.run();
        // Scrolling to the same end after the dialog is dismissed must ask for page two again; 15
        // + 5 gives the 20 the header promised.
        scrollBackTo(list, 15);
        idleUntil("the second page", () -> activity.adapter.getItems().size() == 20);

        list.scrollToPosition(0);
        // After the scroll back, row 1 has to be laid out again before it can be clicked.
        idleUntil("the top", () -> list.findViewHolderForAdapterPosition(1) != null);
        row(list, 1).findViewById(R.id.card_view).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the row's Vehicle as the Serializable extra "Vehicle",
        // matched here by id.
        assertEquals(first.getId(), ((Vehicle) details.getSerializableExtra("Vehicle")).getId());
    }

    @Test
    public void searchFiltersRefreshReloadsAndTheChosenSortIsKept() throws Exception {
        StockActivity activity = open(StockActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // Submitting the query reloads the list with the 3 matches; the close button clears it,
        // and the total goes back to 20.
        activity.searchView.setQuery("onix", true);
        idleUntil("the search", () -> activity.adapter.getItems().size() == 3);
        activity.searchView.findViewById(R.id.search_close_btn).performClick();
        idleUntil("the cleared search", () -> activity.response.getTotal() == 20);

        // Dropping the _lixeira mark puts vehicle 121 back in stock on the server, so only a real
        // reload can show 21.
        server.state().vehicle("121").remove("_lixeira");
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test call onRefresh as a pull gesture would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(activity.swipeRefresh)).onRefresh();
        idleUntil("the refresh", () -> activity.response.getTotal() == 21);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 7 of the sort list is the choice that puts the cheapest first, as the price on row
        // 1 then shows.
        dialog.getListView().setItemChecked(7, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the cheapest first", () -> "R$ 13.900,00".equals(text(row(list, 1), R.id.txt_value)));

        // A fresh StockActivity opens with the 13900.00 vehicle first, so the sort picked on the
        // earlier screen is kept across instances.
        StockActivity again = open(StockActivity.class, null);
        assertEquals("13900.00", again.adapter.getItems().get(0).getPrice());
    }

    @Test
    public void aVehicleIsDeletedToTheTrashAndRestoredFromIt() {
        StockActivity activity = open(StockActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String id = activity.adapter.getItems().get(0).getId();

        // A long press opens a choice list whose item 0 leads to a confirm dialog; confirming
        // moves the vehicle to the trash, which the server marks with _lixeira.
        row(list, 1).findViewById(R.id.card_view).performLongClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the deletion", () -> activity.response.getTotal() == 19);
        assertEquals("19 veículos", text(row(list, 0), R.id.txt_total));
        assertTrue(server.state().vehicle(id).has("_lixeira"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_trash));
        Intent trashIntent = shadowOf(activity).getNextStartedActivity();
        StockTrashActivity trash = open(StockTrashActivity.class, trashIntent);
        RecyclerView trashList = trash.findViewById(R.id.recycler_view);
        // The trash lists this vehicle and two others, in an order the test does not assume, so it
        // searches for the index and clicks row index + 1.
        assertEquals(3, trash.adapter.getItems().size());
        int index = 0;
        while (!trash.adapter.getItems().get(index).getId().equals(id)) index++;
        row(trashList, index + 1).findViewById(R.id.txt_first_item).performClick();
        idleUntil("the restore", () -> trash.adapter.getItems().size() == 2);
        assertFalse(server.state().vehicle(id).has("_lixeira"));
        // Restoring sets RESULT_OK on the trash screen; handing that result back to the stock
        // screen is what makes it reload to 20.
        assertEquals(Activity.RESULT_OK, shadowOf(trash).getResultCode());

        shadowOf(activity).receiveResult(trashIntent, Activity.RESULT_OK, null);
        idleUntil("the stock reloaded", () -> activity.response.getTotal() == 20);
    }

    @Test
    public void unfinishedDraftsListFromTheLocalTableReopenTheWizardAndAreDeleted() {
        // The draft lives in the local AnuncioRepository table, not on the server; save returns
        // the int id that the wizard later receives.
        br.com.renvelia.revendas.payload.Vehicle draft = new br.com.renvelia.revendas.payload.Vehicle();
        draft.setHeadline("Fiat");
        draft.setBrandName("Argo");
        draft.setModelName("1.0 Drive");
        AnuncioRepository repository = new AnuncioRepository(RuntimeEnvironment.getApplication());
        int draftId = repository.save(draft);

        StockNotFinishActivity activity = open(StockNotFinishActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The name row joins the headline and the brand name in upper case, and the version row
        // shows the model name.
        assertEquals("FIAT ARGO", text(row(list, 1), R.id.tv_name));
        assertEquals("1.0 Drive", text(row(list, 1), R.id.tv_version));

        row(list, 1).findViewById(R.id.card_view).performClick();
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(draftId, wizard.getIntExtra("Vehicle", -1));
        // Building NewAdvertActivity from the started intent checks that the draft id alone lets
        // the wizard open without finishing.
        assertFalse(Robolectric.buildActivity(NewAdvertActivity.class, wizard).setup().get().isFinishing());

        // txt_second_item is the row's delete action; after the confirm, both the row and the
        // local record are gone.
        row(list, 1).findViewById(R.id.txt_second_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the draft deleted", () -> activity.adapter.getItems().isEmpty());
        assertTrue(repository.findUnfinished().isEmpty());
    }

    @Test
    public void aDeleteTheServerRefusesShowsItsMessageAndKeepsTheRow() {
        StockActivity activity = open(StockActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String id = activity.adapter.getItems().get(0).getId();
        // The vehicle is marked as trashed only on the server, while the list still shows it, so
        // the server refuses the delete.
        server.state().vehicle(id).addProperty("_lixeira", true);

        row(list, 1).findViewById(R.id.txt_second_item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Veículo não encontrado.", ShadowToast.getTextOfLatestToast());
        assertEquals(id, activity.adapter.getItems().get(0).getId());
        // After the refusal the row stays first and the total stays 20, with the server's message
        // shown as a toast.
        assertEquals(20, activity.response.getTotal());
    }

    @Test
    public void aListLoadedOfflineOffersARetryThatLoadsIt() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Built directly rather than through open, because without a network the adapter is not
        // created and open's wait would not end.
        StockActivity activity = Robolectric.buildActivity(StockActivity.class).setup().get();
        idleUntil("the error dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);

        shadowOf(network).setActiveNetworkInfo(online);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        // Clicking frame_container in the error dialog is the retry; the adapter null check covers
        // the time before the first load succeeds.
        dialog.getDialog().findViewById(R.id.frame_container).performClick();
        idleUntil("the list", () -> activity.adapter != null && activity.adapter.getItems().size() == 15);
    }

    @Test
    public void aSwipeToTheLeftOpensTheRowsActionsAndTheOtherSideClosesThem() {
        StockActivity activity = open(StockActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        Vehicle vehicle = activity.adapter.getItems().get(0);

        View content = holder.itemView.findViewById(R.id.frame_layout);
        // A touch one pixel inside frame_layout of row 1 may swipe either way; position 1 is the
        // adapter position of item index 0.
        assertEquals(SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H,
                activity.adapter.onGetSwipeReactionType(holder, 1, content.getLeft() + 1, content.getTop() + 1));
        // A left swipe's action marks the vehicle acknowledged, and a right swipe's action clears
        // it again.
        activity.adapter.onSwipeItem(holder, 1, SwipeableItemConstants.RESULT_SWIPED_LEFT).performAction();
        assertTrue(vehicle.getAcknowledged());
        activity.adapter.onSwipeItem(holder, 1, SwipeableItemConstants.RESULT_SWIPED_RIGHT).performAction();
        assertFalse(vehicle.getAcknowledged());
    }

    @Test
    public void aLongPressDeleteRetriedAfterANetworkFailureDeletesThatVehicle() {
        StockActivity activity = open(StockActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String id = activity.adapter.getItems().get(0).getId();
        // a delete swiped open on the second row, then left
        row(list, 2).findViewById(R.id.txt_second_item).performClick();
        ShadowDialog.getLatestDialog().dismiss();

        Runnable online = goOffline();
        row(list, 1).findViewById(R.id.card_view).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the error dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);

        online.run();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().findViewById(R.id.frame_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the deletion", () -> activity.response.getTotal() == 19);
        assertTrue(server.state().vehicle(id).has("_lixeira"));
    }

    @Test
    public void aLaterPageWithNoContentEndsPaging() {
        StockActivity activity = open(StockActivity.class, null);
        // With a no-op onLoadMore, only applyPage decides whether the listener ends up finished.
        EndlessScrollListener pages = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
            }
        };
        // A loading item is shown first, as during a real page request; an ApiResponse with no
        // content then ends paging.
        activity.adapter.showLoadingItem();
        activity.applyPage(pages, new ApiResponse<>());
        assertTrue(pages.finished);
    }

    @Test
    public void aVehicleWithoutAPriceShowsNoneOnARecycledRow() {
        // The id comes from a first screen: item index 12, shown at adapter position 13. Its price
        // is then emptied on the server, and a second screen loads it.
        String id = open(StockActivity.class, null).adapter.getItems().get(12).getId();
        server.state().vehicle(id).addProperty("veiculo_valor", "");
        RecyclerView list = open(StockActivity.class, null).findViewById(R.id.recycler_view);

        // Scrolling 100 pixels at a time until position 13 is bound places it in a row recycled
        // from priced ones, so an empty text shows that the bound value is cleared, not left over.
        idleUntil("row 13", () -> {
            list.scrollBy(0, 100);
            return list.findViewHolderForAdapterPosition(13) != null;
        });
        assertEquals("", text(row(list, 13), R.id.txt_value));
    }

    /** Builds the screen and waits for its first page (StockNotFinishActivity fills it at once). */
    static <T extends StockActivity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The adapter is set up when data first arrives, and the spinner stops after the load, so
        // both are needed before rows can be read.
        idleUntil("the first page", () -> activity.adapter != null && !activity.swipeRefresh.isRefreshing());
        return activity;
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll and wait first, or this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        // The view must be a TextView; its text is copied to a String for equality checks.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
