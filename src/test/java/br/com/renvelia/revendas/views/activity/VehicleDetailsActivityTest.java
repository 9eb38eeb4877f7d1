/*
 * Robolectric tests of the vehicle details screen, its editor and the editor's pop-up pickers,
 * backed by the records of an AppTestSupport.StubServer after a login before each test. details
 * opens the screen with a Vehicle that carries only an id, so every value shown comes from the
 * server fetch. editor builds the editor from the intent that the edit menu starts, only peeking
 * at it, so a later getNextStartedActivity can still return a result for it. Pop-ups are built
 * from the intents their screens start, and their result intents are handed back through
 * receiveResult.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.views.activity.StockActivityTest.row;
import static br.com.renvelia.revendas.views.activity.StockActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest {

    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void logInToTheStubServer() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
    }

    @Test
    public void theDetailsShowTheVehicle() {
        // Both values are set on the server just before opening and shown in Brazilian format:
        // 64990.50 becomes R$ 64.990,50, followed by the 48 instalments of 1234.50.
        server.state().vehicle("102").addProperty("veiculo_valor", "64990.50");
        server.state().vehicle("102").addProperty("valor_parcela", "1234.50");
        VehicleDetailsActivity activity = details("102");

        assertEquals("Chevrolet 1.0 Turbo Premier", shown(activity, R.id.tv_vehicle_model_name));
        assertEquals("R$ 64.990,50 + 48x de R$ 1.234,50", shown(activity, R.id.tv_vehicle_value));
        assertEquals("2022/2021", shown(activity, R.id.tv_vehicle_year));
        assertEquals("21.000 Km", shown(activity, R.id.tv_vehicle_km));
        assertEquals("Preto", shown(activity, R.id.tv_vehicle_color));
        assertEquals("4 portas", shown(activity, R.id.tv_vehicle_door));
        assertEquals("QWE-4R56", shown(activity, R.id.tv_vehicle_placa));
        RecyclerView accessories = activity.findViewById(R.id.recycler_accessories);
        // The accessory list fills after the screen is laid out, so the test waits for its first
        // row.
        idleUntil("the accessories", () -> accessories.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Ar-condicionado", text(row(accessories, 0), R.id.txt_title));
    }

    @Test
    public void colourAndAccessoriesPickedInThePopUpsAreSavedOnTheServer() {
        VehicleDetailsEditActivity editor = editor(details("101"));

        editor.findViewById(R.id.ll_color).performClick();
        Intent colourIntent = shadowOf(editor).getNextStartedActivity();
        PopupVehicleEditActivity colours = Robolectric.buildActivity(PopupVehicleEditActivity.class, colourIntent).setup().get();
        RecyclerView colourList = colours.findViewById(R.id.recycler_view);
        // The colour pop-up lists 6 colours; position 5, the last, is scrolled into view before
        // its row is clicked.
        idleUntil("the colours", () -> colourList.getAdapter().getItemCount() == 6);
        colourList.scrollToPosition(5);
        idleUntil("the last colour", () -> colourList.findViewHolderForAdapterPosition(5) != null);
        row(colourList, 5).performClick();
        colours.findViewById(R.id.bt_save).performClick();
        idleUntil("the colour saved", colours::isFinishing);
        // The pop-up's own save has already written the colour to the server, since the editor is
        // never saved here; its result only updates the editor's shown name.
        shadowOf(editor).receiveResult(colourIntent, Activity.RESULT_OK, shadowOf(colours).getResultIntent());
        assertEquals("Azul", shown(editor, R.id.tv_color));
        assertEquals("Azul", server.state().vehicle("101").get("veiculo_cor").getAsString());

        editor.findViewById(R.id.bt_more_accessories).performClick();
        Intent accessoriesIntent = shadowOf(editor).getNextStartedActivity();
        PopupVehicleAccessoriesEditActivity accessories =
                Robolectric.buildActivity(PopupVehicleAccessoriesEditActivity.class, accessoriesIntent).setup().get();
        RecyclerView accessoryList = accessories.findViewById(R.id.recycler_view);
        // Of the 11 accessory options, position 5 is Airbag; clicking it selects it, and the
        // pop-up's save appends it after the names vehicle 101 already had.
        idleUntil("the accessories", () -> accessoryList.getAdapter().getItemCount() == 11);
        accessoryList.scrollToPosition(5);
        idleUntil("the sixth accessory", () -> accessoryList.findViewHolderForAdapterPosition(5) != null);
        assertEquals("Airbag", text(row(accessoryList, 5), R.id.txt_title));
        row(accessoryList, 5).performClick();
        accessories.findViewById(R.id.bt_save).performClick();
        idleUntil("the accessories saved", accessories::isFinishing);
        assertEquals("[\"Ar-condicionado\",\"Direção hidráulica\",\"Vidros elétricos\",\"Travas elétricas\",\"Airbag\"]",
                server.state().vehicle("101").get("acessorios_nomes_arr").toString());
    }

    @Test
    public void aNewPriceSavedInTheEditorIsReadBackByTheDetails() {
        VehicleDetailsActivity details = details("101");
        VehicleDetailsEditActivity editor = editor(details);

        editor.findViewById(R.id.llPriceValue).performClick();
        Intent priceIntent = shadowOf(editor).getNextStartedActivity();
        PopupVehicleEditValueActivity price = Robolectric.buildActivity(PopupVehicleEditValueActivity.class, priceIntent).setup().get();
        ((EditText) price.findViewById(R.id.et_valor_avista)).setText("5490000");
        price.findViewById(R.id.bt_continuar).performClick();
        shadowOf(editor).receiveResult(priceIntent, Activity.RESULT_OK, shadowOf(price).getResultIntent());
        // Unlike the colour pop-up, the price reaches the server only when the editor itself is
        // saved.
        editor.findViewById(R.id.bt_save).performClick();
        idleUntil("the vehicle saved", editor::isFinishing);
        JsonObject stored = server.state().vehicle("101");
        assertEquals("54900.00", stored.get("veiculo_valor").getAsString());

        // The editor's intent is still queued because editor only peeked at it; returning
        // RESULT_OK for it makes the details reload and show the new price.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idleUntil("the details reloaded", () -> "R$ 54.900,00".equals(shown(details, R.id.tv_vehicle_value)));
    }

    @Test
    public void editingOnlyTheKmOfANewCashVehicleMakesItUsedAndKeepsItCash() {
        // Only the km is typed before saving, and the checks below cover the other stored fields
        // the save writes for vehicle 113.
        VehicleDetailsEditActivity editor = editor(details("113"));

        ((EditText) editor.findViewById(R.id.et_kms)).setText("1500");
        editor.findViewById(R.id.bt_save).performClick();
        idleUntil("the vehicle saved", editor::isFinishing);

        JsonObject stored = server.state().vehicle("113");
        assertEquals("1500", stored.get("veiculo_km").getAsString());
        // The type, price type and gearbox are asserted as well, so a km-only edit that changed
        // any of them would fail here.
        assertEquals("2", stored.get("tipo_id").getAsString());
        assertEquals("1", stored.get("tipoPreco_id").getAsString());
        assertEquals("[\"51\"]", stored.get("cambio").toString());
    }

    @Test
    public void detailsLoadedOfflineOfferARetryThatLoadsThem() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no network the fetch fails and the spinner stops, so details returns with the
        // dialog tagged TAG already shown.
        VehicleDetailsActivity activity = details("101");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");

        shadowOf(network).setActiveNetworkInfo(online);
        // The network is restored before frame_container is clicked, so the retry can fetch the
        // vehicle.
        dialog.getDialog().findViewById(R.id.frame_container).performClick();
        idleUntil("the vehicle", () -> "BRA-2E19".equals(shown(activity, R.id.tv_vehicle_placa)));
    }

    @Test
    public void aVehicleTheServerNoLongerHasStopsTheSpinner() {
        // Removing the record from the server's list leaves the fetch with nothing to show;
        // details returning at all shows the spinner stopped.
        server.state().vehicles.remove(server.state().vehicle("101"));

        assertEquals("", shown(details("101"), R.id.tv_vehicle_placa));
    }

    @Test
    public void noDoorsShowADashAndTagsAddedLaterShowCollapsedAfterTheReload() {
        JsonObject stored = server.state().vehicle("101");
        // A missing veiculo_portas shows as a dash, and an empty veiculo_tags array hides the tags
        // section.
        stored.remove("veiculo_portas");
        stored.add("veiculo_tags", new JsonArray());
        VehicleDetailsActivity activity = details("101");
        assertEquals("-", shown(activity, R.id.tv_vehicle_door));
        assertEquals(View.GONE, activity.findViewById(R.id.frame_tags_container).getVisibility());

        // tags added in the editor: the section shows again, short enough to need no arrow
        for (String tag : new String[]{"Único dono", "IPVA pago", "Revisado"}) stored.getAsJsonArray("veiculo_tags").add(tag);
        // Three tags fit without the expand arrow.
        reloadFromTheEditor(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_tags_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_expand_tags_container).getVisibility());

        // twelve tags: nine shown collapsed, and the arrow shows the rest
        for (int i = 4; i <= 12; i++) stored.getAsJsonArray("veiculo_tags").add("Tag " + i);
        reloadFromTheEditor(activity);
        RecyclerView tags = activity.findViewById(R.id.recycler_tags);
        // With twelve tags the collapsed list holds 9 and the container gets a foreground; the
        // arrow then expands the list to all 12.
        assertEquals(9, tags.getAdapter().getItemCount());
        assertNotNull(((FrameLayout) activity.findViewById(R.id.frame_tags_container)).getForeground());
        activity.findViewById(R.id.iv_expand_tags_container).performClick();
        assertEquals(12, tags.getAdapter().getItemCount());
    }

    @Test
    public void accessoriesPickedBeforeTheOptionsArriveAreListed() {
        VehicleDetailsActivity details = details("101");
        // The Runnable that brings the network back is dropped, so the editor's request for
        // accessory options fails and a toast shows.
        goOffline();
        VehicleDetailsEditActivity editor = editor(details);
        idleUntil("the options refused", () -> ShadowToast.getTextOfLatestToast() != null);

        editor.findViewById(R.id.bt_more_accessories).performClick();
        Intent picked = new Intent()
                .putStringArrayListExtra("for_accessories_ids", new ArrayList<>(Arrays.asList("1", "5")))
                .putStringArrayListExtra("for_accessories_names", new ArrayList<>(Arrays.asList("Ar-condicionado", "Airbag")));
        // A result shaped like the accessories pop-up's, with parallel id and name lists, is
        // handed to the editor; both are listed although the options never loaded.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, picked);
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The details reloaded as a save in the editor makes them. */
    private static void reloadFromTheEditor(VehicleDetailsActivity details) {
        // Opening the edit menu queues the editor's intent, and returning RESULT_OK for it with an
        // empty Intent triggers the reload.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_vehicle_details_editar));
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Waits for the reload to finish rather than for any view's value.
        idleUntil("the details reloaded", () -> !details.refreshLayout.isRefreshing());
    }

    /** Opens the details as the stock list does, with the row's vehicle, and waits for the server's record. */
    static VehicleDetailsActivity details(String id) {
        Vehicle vehicle = new Vehicle();
        vehicle.setId(id);
        // Only the id is set; every other field of the Vehicle is left unset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleDetailsActivity.class).putExtra("Vehicle", vehicle);
        VehicleDetailsActivity activity = Robolectric.buildActivity(VehicleDetailsActivity.class, intent).setup().get();
        idleUntil("the vehicle", () -> !activity.refreshLayout.isRefreshing());
        return activity;
    }

    /** The editor as the details' edit menu opens it. */
    private static VehicleDetailsEditActivity editor(VehicleDetailsActivity details) {
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_vehicle_details_editar));
        // Peeked at, not taken, so the intent stays queued for callers that later return a result
        // for it.
        Intent intent = shadowOf(details).peekNextStartedActivity();
        return Robolectric.buildActivity(VehicleDetailsEditActivity.class, intent).setup().get();
    }

    static String shown(Activity activity, int id) {
        // The view must be a TextView; its text is copied to a String for equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
