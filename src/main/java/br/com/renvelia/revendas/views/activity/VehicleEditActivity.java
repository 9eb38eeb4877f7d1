/*
 * Hosts one editing step for a stock vehicle. The intent chooses the step (0 to 8) and supplies
 * the vehicle, which is converted into the Car payload that every step edits in place.
 * setupFragment builds the matching fragment, registers this activity with it and shows it under a
 * toolbar title. Saving asks that fragment to validate, sends the Car to the stock service and, on
 * success, returns the chosen color, fuel, doors and accessories to the caller as result extras.
 * Fragments reach the shared Car, photo source and options through the VehicleScreen getters.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ActivityResultTarget;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.custom.NewAdvertViewPager;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;
import br.com.renvelia.revendas.payload.VehiclePhotos;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.views.fragments.BaseFragment;
import br.com.renvelia.revendas.views.fragments.ItemListFragment;
import br.com.renvelia.revendas.views.fragments.NewUsedFragment;
import br.com.renvelia.revendas.views.fragments.PaymentMethodFragment;
import br.com.renvelia.revendas.views.fragments.PlateNotesFragment;
import br.com.renvelia.revendas.views.fragments.FuelListFragment;
import br.com.renvelia.revendas.views.fragments.SearchableButtonFragment;
import br.com.renvelia.revendas.views.fragments.SearchableColorsFragment;
import br.com.renvelia.revendas.views.fragments.SimpleListFragment;
import br.com.renvelia.revendas.views.fragments.SeatListFragment;

import java.util.ArrayList;
import java.util.List;

public class VehicleEditActivity extends BaseActivity implements VehicleScreen, Selectable {

    /**
     * Built once from the Vehicle extra and handed out by getAdvert. Fragments therefore edit
     * this same object, which saveVehicle later sends and reads the result extras from.
     */
    br.com.renvelia.revendas.payload.Vehicle vehicleData;

    VehiclePhotos dataSource = new VehiclePhotos();

    /**
     * Null until a fragment calls setVehicleOptions; getVehicleOptions returns whatever was stored
     * last.
     */
    VehicleOptions vehicleOptions = null;

    /**
     * Intent extra keys the caller must set; edit_what selects the step in createFragment.
     */
    public static String vehicleExtra = "vehicle";
    public static String editWhatExtra = "edit_what";
    NewAdvertViewPager viewPager;
    private StockService vehicleService = new StockService();
    private int editType;
    private Vehicle vehicle;
    private Toolbar toolbar;
    private String title;

    private Button saveButton;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Set by setupFragment. saveVehicle validates it and also casts it to BaseFragment, so every
     * step fragment must be both types.
     */
    Validatable currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_vehicle_edit);

        // Without the edit_what extra a toast is shown and onCreate returns before any view or
        // fragment is set up.
        if (getIntent().hasExtra(editWhatExtra)) {
            editType = getIntent().getIntExtra(editWhatExtra, 15);
        } else {
            DialogUtils.showToast(this, "Algo errado aconteceu");
            return;
        }


        if (getIntent().hasExtra(vehicleExtra)) {
            // The extra is cast to Vehicle and converted once; all later edits happen on
            // vehicleData, not on vehicle.
            vehicle = (Vehicle) getIntent().getExtras().get(vehicleExtra);
            vehicleData = vehicle.toCar();
        } else {
            this.finish();
        }


        // Runs after the extras are read because createFragment switches on editType.
        initViews();

        setupSwipeRefresh();
    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        saveButton = findViewById(R.id.button);

        // The save button is the usual way into saveVehicle.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVehicle();
            }
        });

        swipeRefresh = findViewById(R.id.vehicle_edit_swipe_refresh);

        setupSwipeRefresh();

        // Runs after the toolbar lookup because setupFragment sets the toolbar title.
        setupFragment();


    }

    private void saveVehicle() {

        // When the step is invalid, the fragment gets GET_ITENS_LIST through onFilterChanged and
        // nothing is sent or shown as progress.
        if (!currentFragment.isValid()) {
            ((BaseFragment) currentFragment).onFilterChanged(ApiOperation.GET_ITENS_LIST);
            return;
        }

        showProgress("Salvando Alterações...");

        // The whole Car is sent. Success returns the result and closes. onError shows a dialog and
        // stays. onError with an error type goes through handleError.
        vehicleService.changeVehicle(this, vehicleData, new ItemListener<ApiResponse<VehicleShare>>() {
            @Override
            public void onSuccess(ApiResponse<VehicleShare> responseData) {
                hideProgress();

                // Copies into ArrayList because putStringArrayListExtra accepts only that type.
                ArrayList<String> accessories = new ArrayList();
                accessories.addAll(vehicleData.getAccessories());

                ArrayList<String> accessoriesNames = new ArrayList();
                accessoriesNames.addAll(vehicleData.getAccessoryNames());

                // The caller reads these for_ keys after RESULT_OK, so renaming any of them breaks
                // its handling.
                Intent intent = new Intent();
                intent.putExtra("for_color_id", vehicleData.getColorId());
                intent.putExtra("for_color_name", vehicleData.getColorName());
                intent.putExtra("for_fuel_id", vehicleData.getFuelId());
                intent.putExtra("for_fuel_name", vehicleData.getFuelName());
                intent.putExtra("for_doors_id", vehicleData.getDoorId());
                intent.putExtra("for_doors_name", vehicleData.getDoorName());
                intent.putStringArrayListExtra("for_accessories_ids", accessories);
                intent.putStringArrayListExtra("for_accessories_names", accessoriesNames);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String message) {
                hideProgress();

                // Both dialog buttons do nothing, so the user stays on the step with the edits
                // still held in vehicleData.
                DialogUtils.showMessageDialog(VehicleEditActivity.this, message, "Erro", new DialogUtils.ConfirmListener() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }
                });


            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                hideProgress();
                // Passes POST_ITEM and the error type on to showConnectionError.
                handleError(message, ApiOperation.POST_ITEM, errorType);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Leaves the layout disabled so a swipe cannot start a refresh. showLoading enables it only
     * while it is spinning.
     */
    public void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void showLoading() {
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Stops and disables the spinner, the reverse of showLoading.
     */
    @Override
    public void hideLoading() {
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void nextPage() {

    }


    /**
     * Shows a progress dialog whose text is the given message; hideProgressDialog hides it again.
     */
    @Override
    public void showProgressDialog(String message) {
        showProgress(message);
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void hideProgressDialog() {
        hideProgress();
    }

    /**
     * Returns the shared Car that saveVehicle sends, so changes made by the fragment are saved.
     */
    @Override
    public br.com.renvelia.revendas.payload.Vehicle getAdvert() {
        return vehicleData;
    }

    @Override
    public VehiclePhotos getAdvertPhotos() {
        return dataSource;
    }

    @Override
    public VehicleOptions getVehicleOptions() {
        return vehicleOptions;
    }

    @Override
    public void setVehicleOptions(VehicleOptions data) {
        vehicleOptions = data;
    }

    @Override
    public void saveAdvert() {

    }

    @Override
    public void selectPosition(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delivers each activity result to every fragment attached to this activity, nested ones
        // included, through dispatchResult; null entries are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    dispatchResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    // Forwards the result to marked fragments and recursively to their child fragments
    private void dispatchResult(Fragment host, int requestCode, int resultCode, Intent data) {
        // Only ActivityResultTarget fragments receive the result. The walk still descends into
        // every fragment's children, so a target nested under an unmarked parent is reached.
        if (host instanceof ActivityResultTarget) {
            host.onActivityResult(requestCode, resultCode, data);
        }

        List<Fragment> fragments = host.getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    dispatchResult(fragment, requestCode, resultCode, data);
                }
            }
        }
    }

    private void setupFragment() {

        Fragment fragment;
        // The same object is kept as Validatable and added as Fragment. The cast throws
        // ClassCastException if createFragment returns a fragment that is not Validatable.
        currentFragment = (Validatable) (fragment = createFragment());

        // title is assigned inside createFragment, so this must follow it; for example, editType 1
        // gives "EDITAR PORTAS".
        setupToolbar(toolbar, "EDITAR " + title);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, fragment, "qq");
        fragmentTransaction.commit();
    }

    private Fragment createFragment() {
        Fragment fragment = null;
        // Maps editType to a step: 0 data, 1 doors, 2 gearbox, 3 seats, 4 accessories, 5 color, 6
        // fuel, 7 payment, 8 plate. Cases 2 and 3 log no analytics event. Each fragment gets this
        // activity through two setters, so it can read the shared Car and also report back.
        switch (editType) {
            case 0:
                AnalyticsEvents.logVehicleEditYearMileageClick(VehicleEditActivity.this);
                NewUsedFragment.getInstance().setDataProvider(this);
                title = "DADOS";
                fragment = NewUsedFragment.getInstance();
                NewUsedFragment.getInstance().setListener(this);
                break;
            case 1:
                AnalyticsEvents.logVehicleEditDoorClick(VehicleEditActivity.this);
                ItemListFragment.getInstance().setSelectionListener(this);
                title = "PORTAS";
                fragment = ItemListFragment.getInstance();
                ItemListFragment.getInstance().setPresenter(this);
                break;
            case 2:
                SimpleListFragment.getInstance().setButtonCallback(this);
                title = "CAMBIOS";
                fragment = SimpleListFragment.getInstance();
                SimpleListFragment.getInstance().setCallback(this);
                break;
            case 3:
                SeatListFragment.getInstance().setListener(this);
                title = "BANCOS";
                fragment = SeatListFragment.getInstance();
                SeatListFragment.getInstance().setPresenter(this);
                break;
            case 4:
                AnalyticsEvents.logVehicleEditAccessoriesClick(VehicleEditActivity.this);
                SearchableButtonFragment.getInstance().setSearchHost(this);
                title = "ACESSÓRIOS";
                fragment = SearchableButtonFragment.getInstance();
                SearchableButtonFragment.getInstance().setHost(this);
                break;
            case 5:
                AnalyticsEvents.logVehicleEditColorClick(VehicleEditActivity.this);
                SearchableColorsFragment.getInstance().setOptionCallback(this);
                title = "COR";
                fragment = SearchableColorsFragment.getInstance();
                SearchableColorsFragment.getInstance().setCallback(this);
                break;
            case 6:
                AnalyticsEvents.logVehicleEditFuelClick(VehicleEditActivity.this);
                FuelListFragment.getInstance().setSelectionListener(this);
                title = "COMBUSTÍVEIS";
                fragment = FuelListFragment.getInstance();
                FuelListFragment.getInstance().setPresenter(this);
                break;
            case 7:
                AnalyticsEvents.logVehicleEditPriceClick(VehicleEditActivity.this);
                PaymentMethodFragment.getInstance().setListener(this);
                PaymentMethodFragment.getInstance().setPresenter(this);
                title = "FORMA DE PAGAMENTO";
                fragment = PaymentMethodFragment.getInstance();
                break;
            case 8:
                AnalyticsEvents.logVehicleEditLicensePlateNotesClick(VehicleEditActivity.this);
                PlateNotesFragment.getInstance().setDataProvider(this);
                title = "PLACA";
                fragment = PlateNotesFragment.getInstance();
                PlateNotesFragment.getInstance().setListener(this);
                break;
            // An unknown editType finishes the activity but still returns a fragment, so
            // setupFragment has one to add; title is left unassigned.
            default:
                this.finish();
                fragment = NewUsedFragment.getInstance();

        }

        return fragment;
    }

    private void handleError(String message, ApiOperation operation, ConnectionErrorDialogFragment.ErrorType errorType) {
        // Shows the confirm dialog for the failed operation with the given callback, then stops
        // the refresh spinner through hideLoading.
        showConnectionError(this, operation, errorType);
        hideLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation clientOperation) {

        // A fragment reporting a change here starts saveVehicle, so a step can save without the
        // button; the base class handling runs afterwards.
        saveVehicle();

        super.onFilterChanged(clientOperation);
    }
}
