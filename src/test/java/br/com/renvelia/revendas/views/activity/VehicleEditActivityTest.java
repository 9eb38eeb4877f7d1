/*
 * Robolectric tests of the single-step vehicle editor, backed by an AppTestSupport.StubServer
 * after a login before each test. open starts VehicleEditActivity with a step index and a stock
 * vehicle fetched through StockService. The test then drives that step's fragment, reached through
 * getInstance(), with the pick, type and error helpers of NewAdvertActivityTest. The controller of
 * the last screen opened is kept in a field, so @After can pause, stop and destroy it.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.listener;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.views.activity.NewAdvertActivityTest.error;
import static br.com.renvelia.revendas.views.activity.NewAdvertActivityTest.pick;
import static br.com.renvelia.revendas.views.activity.NewAdvertActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.views.fragments.NewUsedFragment;
import br.com.renvelia.revendas.views.fragments.FuelListFragment;
import br.com.renvelia.revendas.views.fragments.SearchableColorsFragment;

@RunWith(RobolectricTestRunner.class)
public class VehicleEditActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();
    /**
     * Holds the last screen built by open; each call overwrites it, so a test that opens a second
     * screen must end the first one itself.
     */
    private ActivityController<VehicleEditActivity> controller;

    @Before
    public void logInToTheStubServer() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
    }

    @After
    public void closeScreens() {
        // Null when a test fails before opening any screen.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theColourOfAStockVehicleIsEditedAndReturned() {
        VehicleEditActivity activity = open(5, "101");

        pick(SearchableColorsFragment.getInstance(), R.id.recycler, 5);            // Azul
        activity.findViewById(R.id.button).performClick();

        // Saving the step writes to the server and finishes the screen; its result carries the
        // picked colour's id and name.
        idleUntil("the saved edit", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The row at position 5 returns id 6.
        assertEquals("6", result.getStringExtra("for_color_id"));
        assertEquals("Azul", result.getStringExtra("for_color_name"));
        // The stored record is found by veiculo_id; the unchanged plate shows that the edit kept
        // the other fields.
        JsonObject stored = server.state().vehicles.stream().filter(v -> "101".equals(v.get("veiculo_id").getAsString())).findFirst().get();
        assertEquals("Azul", stored.get("veiculo_cor").getAsString());
        assertEquals("BRA-2E19", stored.get("veiculo_placa").getAsString());
    }

    @Test
    public void theDataStepRefusesAnInvalidModelYearAndTheFuelStepShowsTheStoredFuel() {
        VehicleEditActivity activity = open(0, "101");
        type(NewUsedFragment.getInstance(), R.id.et_modelo, "2025");                // made 2019
        activity.findViewById(R.id.button).performClick();
        // The field shows the error, and the step stays open.
        assertEquals("Ano modelo inválido", error(NewUsedFragment.getInstance(), R.id.et_modelo));
        // Ended here because open overwrites controller, and @After would end only the second
        // screen.
        controller.pause().stop().destroy();

        open(6, "101");
        RecyclerView fuels = FuelListFragment.getInstance().getView().findViewById(R.id.recycler);
        idleUntil("the fuels", () -> fuels.findViewHolderForAdapterPosition(1) != null);
        // Row 1 comes preselected from the vehicle's stored fuel.
        assertTrue(fuels.findViewHolderForAdapterPosition(1).itemView.isSelected());    // Flex
    }

    /** The edit screen for one step (editWhatExtra) of a stock vehicle. */
    private VehicleEditActivity open(int step, String id) {
        Intent intent = new Intent(context, VehicleEditActivity.class)
                .putExtra(VehicleEditActivity.editWhatExtra, step)
                .putExtra(VehicleEditActivity.vehicleExtra, fetchVehicle(id));
        controller = Robolectric.buildActivity(VehicleEditActivity.class, intent).setup();
        return controller.get();
    }

    /** The stock vehicle as the stock screens load it. */
    private Vehicle fetchVehicle(String id) {
        // The listener stores the service's callback result in the reference; the wait polls until
        // it is set, and the cast expects a Vehicle.
        AtomicReference<Object> result = new AtomicReference<>();
        SearchFilter filter = new SearchFilter();
        // The vehicle id is passed in the filter through setModelName.
        filter.setModelName(id);
        new StockService().fetchVehicle(context, filter, listener(result, null));
        idleUntil("vehicle " + id, () -> result.get() != null);
        return (Vehicle) result.get();
    }
}
