/*
 * Single-choice popup that edits one property of a vehicle, either color, fuel or doors, chosen by
 * the FieldType passed in the launch intent. onCreate binds the list, reads the "type" and
 * "vehicle" extras, then sets the title and starts the matching VehicleService request. Each load
 * callback fills the shared adapter and selects the vehicle's current id. Saving writes the
 * selected option's id and name into the matching vehicle fields and sends the vehicle through
 * StockService. On success it returns all three id/name pairs with RESULT_OK. Load failures close
 * the popup, while save failures leave it open.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.VehicleOptionAdapter;
import br.com.renvelia.revendas.model.Accessory;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ColorOption;
import br.com.renvelia.revendas.model.FuelOption;
import br.com.renvelia.revendas.model.Labeled;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public final class PopupVehicleEditActivity extends BaseActivity {

    /**
     * Set by the caller under the "type" extra. It decides the title, which options are loaded and
     * which pair of vehicle fields saving writes.
     */
    public static enum FieldType {
        COLOR(0), FUEL(1), DOORS(2);

        private int value;

        FieldType(final int value) {
            this.value = value;
        }
    }

    private FieldType fieldType;
    private Vehicle vehicle;
    /**
     * Only the list for the current field type is ever filled. Doors are held as Accessory because
     * they arrive inside VehicleOptions.
     */
    private List<ColorOption> colors = new ArrayList<>();
    private List<FuelOption> fuelOptions = new ArrayList<>();
    private List<Accessory> doorOptions = new ArrayList<>();

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Button saveButton;

    private VehicleOptionAdapter adapter;

    private VehicleService optionsService = new VehicleService();
    private StockService saveService = new StockService();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        setDialogSize();
        setRoundedWindowBackground();

        initViews();
        setupList();
        // Must run before loadOptionsForType, which switches on fieldType, and before loadDoors,
        // which reads the vehicle.
        loadArguments();
        loadOptionsForType();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        saveButton = findViewById(R.id.bt_save);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Every option type is shown through its Labeled id and name, so one adapter serves all
        // three field types.
        adapter = new VehicleOptionAdapter<>(Labeled.class);
        recyclerView.setAdapter(adapter);

        saveButton.setOnClickListener(saveClickListener);
    }

    private void loadArguments() {
        Bundle extras = getIntent().getExtras();
        // A missing or non-FieldType "type" extra leaves fieldType null, and the switch statements
        // on it would then throw NullPointerException.
        fieldType = (FieldType) extras.get("type");
        vehicle = (Vehicle) extras.get("vehicle");
    }

    private void loadOptionsForType() {
        String toolbarTitle = null;
        // Each of the three cases sets a title before setupToolbar is called.
        switch (fieldType) {
            case COLOR:
                toolbarTitle = "EDITAR COR";
                loadColors();
                break;
            case FUEL:
                toolbarTitle = "EDITAR COMBUSTÍVEL";
                loadFuelTypes();
                break;
            case DOORS:
                toolbarTitle = "EDITAR PORTAS";
                loadDoors();
                break;
        }
        setupToolbar(toolbar, toolbarTitle);
    }

    private void loadColors() {
        optionsService.loadColors(this, colorCallback);
    }

    private void loadFuelTypes() {
        optionsService.loadFuels(this, fuelCallback);
    }

    private void loadDoors() {
        SearchFilter filter = new SearchFilter();
        // Uses the same category-id filter as the accessories request. Only the doors part of the
        // response is used.
        filter.setYearFrom(vehicle.getCategoryId());
        optionsService.loadAccessories(this, filter, doorCallback);
    }


    private void saveSelection() {
        // The id and name are taken from the single option the adapter currently has selected.
        Labeled selected = adapter.getSelected();
        String id = selected.getId();
        String name = selected.getName();
        // Only the pair for the current field is overwritten, and the vehicle's other fields keep
        // the values the caller sent.
        switch (fieldType) {
            case COLOR:
                vehicle.setColorId(id);
                vehicle.setColorName(name);
                break;
            case FUEL:
                vehicle.setFuelId(id);
                vehicle.setFuel(name);
                break;
            case DOORS:
                vehicle.setDoorId(id);
                vehicle.setDoors(name);
                break;
        }
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Hidden again in both branches of saveCallback.
            showProgress("Salvando Alterações...");
            saveSelection();
            saveService.changeVehicle(getApplicationContext(), vehicle.toCar(), saveCallback);
        }
    };

    private final ItemListener<List<ColorOption>> colorCallback = new ItemListener<List<ColorOption>>() {
        @Override
        public void onSuccess(final List<ColorOption> item) {
            colors = item;
            hideProgress();
            adapter.clear();
            adapter.setItems(colors);
            // Called after setItems so the vehicle's current color id can be matched among the
            // loaded options.
            adapter.selectByKey(vehicle.getColorId());
        }

        @Override
        public void onError(final String message) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            // A failed load leaves nothing to pick from, so the popup closes without a result.
            finish();
        }

        @Override
        public void onError(final String message, final ConnectionErrorDialogFragment.ErrorType type) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            finish();
        }
    };

    private final ItemListener<List<FuelOption>> fuelCallback = new ItemListener<List<FuelOption>>() {
        @Override
        public void onSuccess(final List<FuelOption> item) {
            fuelOptions = item;
            hideProgress();
            adapter.clear();
            adapter.setItems(fuelOptions);
            adapter.selectByKey(vehicle.getFuelId());
        }

        @Override
        public void onError(final String message) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            finish();
        }

        @Override
        public void onError(final String message, final ConnectionErrorDialogFragment.ErrorType type) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            finish();
        }
    };

    private final ItemListener<VehicleOptions> doorCallback = new ItemListener<VehicleOptions>() {
        @Override
        public void onSuccess(final VehicleOptions item) {
            // Of the accessory response, only the doors list is kept for this field.
            doorOptions = item.getDoors();
            hideProgress();
            adapter.clear();
            adapter.setItems(doorOptions);
            adapter.selectByKey(vehicle.getDoorId());
        }

        @Override
        public void onError(final String message) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            finish();
        }

        @Override
        public void onError(final String message, final ConnectionErrorDialogFragment.ErrorType type) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            finish();
        }
    };

    private final ItemListener<ApiResponse<VehicleShare>> saveCallback = new ItemListener<ApiResponse<VehicleShare>>() {
        @Override
        public void onSuccess(final ApiResponse<VehicleShare> item) {
            hideProgress();
            Intent returnIntent = new Intent();
            // All three pairs are returned whatever field was edited. The ones not edited carry
            // back the values the caller passed in, so the caller can apply every extra the same
            // way.
            returnIntent.putExtra("for_color_id", vehicle.getColorId());
            returnIntent.putExtra("for_color_name", vehicle.getColorName());
            returnIntent.putExtra("for_fuel_id", vehicle.getFuelId());
            returnIntent.putExtra("for_fuel_name", vehicle.getFuel());
            returnIntent.putExtra("for_doors_id", vehicle.getDoorId());
            returnIntent.putExtra("for_doors_name", vehicle.getDoors());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        @Override
        public void onError(final String message) {
            // The popup stays open and the chosen option stays selected, so save can be retried.
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
        }

        @Override
        public void onError(final String message, ConnectionErrorDialogFragment.ErrorType type) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
        }
    };
}
