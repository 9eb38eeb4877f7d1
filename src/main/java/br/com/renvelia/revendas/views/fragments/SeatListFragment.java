/*
 * Shows a one-choice list of seat options for the advert being built. loadData takes the seats
 * from the presenter's cached VehicleOptions when there are any. Otherwise it loads them through
 * VehicleService and caches the result on the presenter. A tap stores the seat id on the advert,
 * reloads SearchableButtonFragment, saves and moves to the next page, then redraws after a delay
 * so the stored id shows as selected. A single instance lives in a static field until onDestroy
 * clears it.
 */
package br.com.renvelia.revendas.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.SingleSelectAdapter;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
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
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.util.ArrayList;
import java.util.List;

public class SeatListFragment extends BaseFragment
        implements Validatable {
    public List<Accessory> items;
    /**
     * Read and written only through its getter and setter; the list marks its selection from the
     * advert instead.
     */
    private String selectedId;
    private RecyclerView recyclerView;
    private SingleSelectAdapter<Accessory> adapter;
    private VehicleScreen presenter;
    private Selectable listener;
    private static SeatListFragment instance;
    private View rootView;
    /**
     * The last VehicleOptions shown, whether it came from the presenter's cache or a fresh load.
     */
    private VehicleOptions options;
    private VehicleService apiService = new VehicleService();
    /**
     * Reused across loads, so fields set earlier stay in place.
     */
    private SearchFilter request = new SearchFilter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simple_list, container, false);

        setupList();

        return rootView;
    }

    /**
     * Builds the shared instance lazily; onDestroy clears it, so a later call builds a new one.
     */
    public static SeatListFragment getInstance() {
        if (instance == null) {
            instance = new SeatListFragment();
        }

        return instance;
    }


    private void setupList() {
        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager lim = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(lim);

        adapter = new SingleSelectAdapter<>(getContext());

        adapter.setItemClickListener(new ItemClickCallback<Accessory>() {
            @Override
            public void onResult(Accessory item, int position) {
                // Stored before the SearchableButtonFragment check, so the id reaches the advert
                // even when nothing else follows.
                saveSelection(item.getId());

                if (SearchableButtonFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdSeatClick(getContext());
                    SearchableButtonFragment.getInstance().loadItems();
                    presenter.saveAdvert();
                    presenter.nextPage();

                    // Redraw the list shortly after the selection is stored
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the items field, which holds the seats from the last load, so
                            // the newly stored id shows as selected.
                            showItems(items);
                        }
                    }, 1500);
                }
            }
        });
    }

    public void loadData() {
        presenter.showLoading();
        // The selection is cleared before either branch runs, so the marked row comes only from
        // the advert in showItems.
        adapter.clearSelection();

        // Only the category id from the advert (sent as yearFrom) goes into the request;
        // every other filter field keeps its earlier value.
        String categoryId = presenter.getAdvert().getSellerNote();
        request.setYearFrom(categoryId);

        // When the presenter already holds options, no request is sent; the request built above
        // goes out only when nothing is cached yet.
        if(presenter.getVehicleOptions() != null) {
            options = presenter.getVehicleOptions();
            items = options.getSeats();
            showItems(items);
            presenter.hideLoading();
            return;
        }

        apiService.loadAccessories(getContext(), request, new ItemListener<VehicleOptions>() {
            @Override
            public void onSuccess(VehicleOptions vehicleOptions) {
                // Cached on the presenter so that the next loadData takes the branch above.
                presenter.setVehicleOptions(vehicleOptions);
                options = vehicleOptions;
                items = vehicleOptions.getSeats();
                showItems(items);
                presenter.hideLoading();
            }

            @Override
            public void onError(String message) {
                presenter.showMessage(message);
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                retryLoad(message, errorType);
            }
        });
    }

    /**
     * Marks the seat whose id equals the advert's bank id, ignoring case. An empty bank id marks
     * nothing, and the last match wins if two seats share an id. Example: bank id "s2" checked
     * against seats "S1" and "S2" marks the second name.
     */
    public void showItems(List<Accessory> items) {
        List<String> strings = new ArrayList<>();
        String selected = "";

        for (Accessory item : items) {
            strings.add(item.getName());

            if (org.apache.commons.lang3.StringUtils.isNotEmpty(presenter.getAdvert().getBankId()) &&
                    presenter.getAdvert().getBankId().equalsIgnoreCase(item.getId())) {
                selected = item.getName();
            }
        }

        adapter.setItemsWithTitle(items, strings, selected);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    /**
     * Must be set before loadData, showItems or a tap, since each of these reads the presenter.
     */
    public void setPresenter(VehicleScreen presenter) {
        this.presenter = presenter;
    }


    public void setListener(Selectable listener) {
        this.listener = listener;
    }

    private void saveSelection(String id) {
        presenter.getAdvert().setBankId(id);
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Opens the retry dialog for GET_ITENS_LIST and dismisses loading; a retry lands in
     * onFilterChanged and loads again.
     */
    private void retryLoad(String message, ErrorType errorType) {
        showConnectionError(this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation op) {
        loadData();
        super.onFilterChanged(op);
    }

    /**
     * Returns the ready flag inherited from the base class.
     */
    @Override
    public boolean isValid() {
        return ready;
    }
}
