/*
 * Lets the user pick a vehicle's accessories from a searchable checklist, save the choice to the
 * server and hand the chosen ids and names back to the caller. onCreate reads the Vehicle from the
 * launch intent and requests the options for its category. optionsCallback fills the adapter and
 * passes in the vehicle's current accessories. Typing in the search box filters the adapter in
 * place. Saving copies the checked items onto the vehicle, sends it through StockService and, on
 * success, returns both lists with RESULT_OK. A failed load closes the popup, while a failed save
 * keeps it open.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.VehicleEditAdapter;
import br.com.renvelia.revendas.model.Accessory;
import br.com.renvelia.revendas.model.ApiResponse;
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

public final class PopupVehicleAccessoriesEditActivity extends BaseActivity {

    /**
     * Comes from the "vehicle" extra and is changed in place by collectSelection. After a
     * successful save, its accessory lists become the result extras.
     */
    private Vehicle vehicle;
    /**
     * Starts empty so it is never null before the options response replaces it.
     */
    private List<Accessory> accessories = new ArrayList<>();

    private Toolbar toolbar;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private Button saveButton;

    /**
     * Holds the listed rows, which may be filtered by search, and which of them are checked.
     */
    private VehicleEditAdapter accessoryAdapter;

    /**
     * Reads the selectable options, while saveService writes the edited vehicle back.
     */
    private VehicleService optionsService = new VehicleService();
    private StockService saveService = new StockService();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_accessories);
        setDialogSize();
        setRoundedWindowBackground();

        // Views must be bound before setupSearch uses them, and loadVehicle must run before
        // loadAccessories reads vehicle.getCategoryId().
        initViews();
        setupSearch();
        loadVehicle();
        setupToolbarTitle();
        loadAccessories();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.recycler_view);
        saveButton = findViewById(R.id.bt_save);
    }

    private void setupSearch() {
        //setup list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Built with Accessory.class so the adapter handles items by id and name; the save step
        // reads those back from getCheckedItems().
        accessoryAdapter = new VehicleEditAdapter<>(Accessory.class);
        recyclerView.setAdapter(accessoryAdapter);
        //setup save button
        saveButton.setOnClickListener(saveClickListener);
        //setup searchView
        searchView.setQueryHint("Buscar");
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(searchListener);
        EditText et = searchView.findViewById(R.id.search_src_text); //change text color
        et.setTextColor(ContextCompat.getColor(this, R.color.very_dark_gray));
        searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(this, R.color.white)); //remove underline
    }

    private void loadVehicle() {
        // Callers must start this activity with a Vehicle under the "vehicle" extra, because
        // getExtras() returns null for an intent without extras and this line would then throw.
        vehicle = (Vehicle) getIntent().getExtras().get("vehicle");
    }

    private void setupToolbarTitle() {
        setupToolbar(toolbar, "EDITAR ACESSÓRIOS");
    }

    private void loadAccessories() {
        SearchFilter filter = new SearchFilter();
        // The vehicle's category id is sent in the filter's year-from field, and this filter is
        // the only input to the accessory request.
        filter.setYearFrom(vehicle.getCategoryId());
        // The request is asynchronous, so the list stays empty until optionsCallback runs.
        optionsService.loadAccessories(this, filter, optionsCallback);
    }

    private void collectSelection() {
        // The ids and names lists are built in step, so index i in both refers to the same checked
        // item. If nothing is checked, both lists are empty and the vehicle's accessories are
        // cleared.
        List<Labeled> viewItems = accessoryAdapter.getCheckedItems();

        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Labeled item : viewItems) {
            ids.add(item.getId());
            names.add(item.getName());
        }
        // The vehicle is changed before the request is sent, so it already holds the new selection
        // even if the save then fails.
        vehicle.setAccessories(ids);
        vehicle.setAccessoryNames(names);
    }

    private void filterAccessories(String term) {
        // A non-empty term narrows the list. A null or empty term, for example after the box is
        // cleared, drops focus and restores the full list.
        if (term != null && term.length() != 0) {
            accessoryAdapter.filterItems(term);
        } else {
            searchView.clearFocus();
            accessoryAdapter.clearFilter();
        }
    }

    private final SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(final String newText) {
            filterAccessories(newText);
            // Returning false leaves SearchView's own handling of text changes in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            searchView.clearFocus();
            // Returning true marks the submit as handled, so SearchView takes no default action
            // beyond the focus change.
            return true;
        }

    };

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The progress shown here is hidden in every branch of saveCallback.
            showProgress("Salvando Alterações...");
            collectSelection();
            // The application context is passed rather than the activity, so the call does not
            // hold onto this popup.
            saveService.changeVehicle(getApplicationContext(), vehicle.toCar(), saveCallback);
        }
    };

    private final ItemListener<VehicleOptions> optionsCallback = new ItemListener<VehicleOptions>() {
        @Override
        public void onSuccess(final VehicleOptions item) {
            accessories = item.getAccessories();
            String completeId = item.getComplete().getAccessoryId();
            List<String> completeNames = item.getComplete().getAccessories();
            hideProgress();
            // Emptied first so that only this response's items are shown.
            accessoryAdapter.clear();
            accessoryAdapter.setItems(accessories);
            // Runs after setItems so the list is already filled. It receives the vehicle's saved
            // accessory ids together with the id and names of the options' complete entry.
            accessoryAdapter.addCompleteItem(vehicle.getAccessories(), completeId, completeNames);
        }

        @Override
        public void onError(final String message) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
            // Without options there is nothing to edit, so the popup closes. Because no result was
            // set, the caller receives RESULT_CANCELED.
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
            ArrayList<String> ids = new ArrayList<>();
            // The lists are copied into ArrayLists because putStringArrayListExtra accepts only
            // ArrayList<String>.
            ids.addAll(vehicle.getAccessories());
            ArrayList<String> names = new ArrayList<>();
            names.addAll(vehicle.getAccessoryNames());

            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("for_accessories_ids", ids);
            returnIntent.putStringArrayListExtra("for_accessories_names", names);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        @Override
        public void onError(final String message) {
            hideProgress();
            // The popup stays open with its selection intact, so the user can press save again.
            DialogUtils.showToast(getApplicationContext(), message);
        }

        @Override
        public void onError(final String message, ConnectionErrorDialogFragment.ErrorType type) {
            hideProgress();
            DialogUtils.showToast(getApplicationContext(), message);
        }
    };
}
