package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.listener;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.views.activity.NewAdvertActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
import br.com.renvelia.revendas.views.fragments.SearchableClientsFragment;

@RunWith(RobolectricTestRunner.class)
public class VehicleEditActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();
    private ActivityController<VehicleEditActivity> controller;

    @Before
    public void logInToTheStubServer() {
        logIn(context, "revenda@exemplo.com.br", "revenda123");
    }

    @After
    public void closeScreens() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theColourOfAStockVehicleIsEditedAndReturned() {
        Intent intent = new Intent(context, VehicleEditActivity.class)
                .putExtra(VehicleEditActivity.editWhatExtra, 5)
                .putExtra(VehicleEditActivity.vehicleExtra, fetchVehicle("101"));
        controller = Robolectric.buildActivity(VehicleEditActivity.class, intent).setup();
        VehicleEditActivity activity = controller.get();

        pick(SearchableClientsFragment.getInstance(), R.id.recycler, 5);            // Azul
        activity.findViewById(R.id.button).performClick();

        idleUntil("the saved edit", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("6", result.getStringExtra("for_color_id"));
        assertEquals("Azul", result.getStringExtra("for_color_name"));
        JsonObject stored = server.state().vehicles.stream().filter(v -> "101".equals(v.get("veiculo_id").getAsString())).findFirst().get();
        assertEquals("Azul", stored.get("veiculo_cor").getAsString());
        assertEquals("BRA-2E19", stored.get("veiculo_placa").getAsString());
    }

    /** The stock vehicle as the stock screens load it. */
    private Vehicle fetchVehicle(String id) {
        AtomicReference<Object> result = new AtomicReference<>();
        SearchFilter filter = new SearchFilter();
        filter.setModelName(id);
        new StockService().fetchVehicle(context, filter, listener(result, null));
        idleUntil("vehicle " + id, () -> result.get() != null);
        return (Vehicle) result.get();
    }
}
