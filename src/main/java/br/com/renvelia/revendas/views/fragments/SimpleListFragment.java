/*
 * Shows the gearbox choices for the advert as a checkable list. reload takes them from the host's
 * cached VehicleOptions when there is one, and otherwise fetches the options for the advert's
 * category. showOptions checks the entries whose id is already among the advert's transmissions.
 * The confirm button stores the checked ids on the advert, loads the seat list and advances the
 * page, or shows a toast when nothing is checked. When buttonCallback is set before the view is
 * created, the button row is hidden.
 */
package br.com.renvelia.revendas.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.CheckableListAdapter;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.Accessory;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gearbox list with a confirm button; confirming saves the checked ids to the advert and
 * moves on to the next list fragment.
 */
public class SimpleListFragment extends BaseFragment implements Validatable {

    private RecyclerView recyclerView;
    private View rootView;
    private VehicleService api = new VehicleService();
    private CheckableListAdapter<Accessory> adapter;
    private static SimpleListFragment instance;
    /**
     * Reused across reloads; each reload sets the current category id on it.
     */
    private SearchFilter request = new SearchFilter();
    /**
     * Gearbox entries from the last load; the delayed redraw after a confirm reads this field.
     */
    public List<Accessory> options;
    private VehicleScreen callback;
    /**
     * Full options response; only its gearbox list is shown here.
     */
    private VehicleOptions optionGroup;
    private Button confirmButton;
    private LinearLayout buttonContainer;
    /**
     * When non-null, the confirm row is hidden in onCreateView.
     */
    private Selectable buttonCallback;
    private String selectedCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simple_list_button, container, false);
        setupViews();
        if (buttonCallback != null){
            buttonContainer.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void setupViews() {

        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CheckableListAdapter<>(getContext());
        // The listener does nothing; the checked items are read from the adapter only when the
        // user confirms.
        adapter.setCheckListener(new CheckableListAdapter.CheckListener<Accessory>() {
            @Override
            public void onItemChecked(Accessory item, boolean isChecked) {

            }
        });

        confirmButton = rootView.findViewById(R.id.button);
        buttonContainer = rootView.findViewById(R.id.button_container);
        // Shown by default; onCreateView hides it afterwards when buttonCallback is set, so that
        // check must run after setupViews.
        buttonContainer.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing checked only shows a toast and stays on this page.
                if (adapter.getCheckedItems().size() > 0) {
                    saveSelection();

                    // Advancing needs a SeatListFragment instance; without one the selection is
                    // saved but the page does not change.
                    if (SeatListFragment.getInstance() != null) {
                        AnalyticsEvents.logNewAdStep08ContinueClick(getContext());
                        SeatListFragment.getInstance().loadData();
                        callback.nextPage();

                        // After 1500 ms the options are bound again, so their check marks follow
                        // the transmissions just saved.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showOptions(options);
                            }
                        }, 1500);

                    }
                } else {
                    DialogUtils.showToast(getContext(), "Selecione algum câmbio para continuar");
                }
            }
        });
    }

    public void reload() {
        callback.showLoading();

        String categoryId = callback.getAdvert().getSellerNote();
        request.setYearFrom(categoryId);

        // A VehicleOptions cached by the host is used without a network call; otherwise the
        // fetched response is kept in optionGroup.
        if (callback.getVehicleOptions() != null) {
            optionGroup = callback.getVehicleOptions();
            options = optionGroup.getGearbox();
            showOptions(options);
            callback.hideLoading();
        } else {

            api.loadAccessories(getContext(), request, new ItemListener<VehicleOptions>() {
                @Override
                public void onSuccess(VehicleOptions options) {
                    optionGroup = options;
                    // The qualified name is needed because the callback parameter options hides
                    // the field of the same name.
                    SimpleListFragment.this.options = options.getGearbox();
                    showOptions(SimpleListFragment.this.options);
                    callback.hideLoading();

                }

                @Override
                public void onError(String message) {
                    callback.showMessage(message);
                }

                @Override
                public void onError(String errorCode, ConnectionErrorDialogFragment.ErrorType errorType) {
                    retryLoad(errorCode, errorType);
                }
            });
        }
    }

    /**
     * An option is shown as checked when its id is among the advert's gearbox ids.
     */
    public void showOptions(List<Accessory> itemList) {
        List<String> options = new ArrayList<>();
        List<String> selected = new ArrayList<>();
        // Names are added in list order so they line up with itemList in the adapter; the advert's
        // transmissions list must be non-null here.
        for (Accessory option : itemList) {
            options.add(option.getName());
            if (callback.getAdvert().getTransmissions().contains(option.getId())) {
                selected.add(option.getName());
            }

        }
        adapter.setItemsWithExtras(itemList, options, selected);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    public void setCallback(VehicleScreen callback) {
        this.callback = callback;
    }

    public void setButtonCallback(Selectable buttonCallback) {
        this.buttonCallback = buttonCallback;
    }

    public static SimpleListFragment getInstance() {
        if (instance == null) {
            instance = new SimpleListFragment();
        }
        return instance;
    }

    /**
     * Collects the checked ids in the adapter's order and stores them both as a comma-joined
     * string and as a list. Example: checked ids "1" and "4" give the string "1,4" and the list
     * [1, 4].
     */
    private void saveSelection() {
        List<String> ids = new ArrayList<>();
        for (Accessory item : adapter.getCheckedItems()) {
            ids.add(item.getId());
        }
        callback.getAdvert().setTransmissionsCsv(TextUtils.join(",", ids));
        callback.getAdvert().setTransmissions(ids);
    }

    @Override
    public boolean isValid() {

        return true;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    public String getSelectedCode() {
        return selectedCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void retryLoad(String errorCode, ConnectionErrorDialogFragment.ErrorType errorType) {
        // Shows the connection-error dialog for the GET_ITENS_LIST operation and then hides the
        // loading indicator.
        showConnectionError(this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        reload();
        super.onFilterChanged(operation);
    }

}
