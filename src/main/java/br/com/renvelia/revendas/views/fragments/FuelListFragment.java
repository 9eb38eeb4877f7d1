/*
 * Loads fuel options from VehicleService, lists them in a single-select RecyclerView, and writes
 * the chosen id and name onto the presenter's advert. A tap works in two ways. With no selection
 * listener and a live PaymentMethodFragment, it restores that fragment's payment fields, saves the
 * advert, and moves to the next page. With a selection listener set, the view refreshes itself on
 * creation and highlights the stored fuel instead. setPresenter must be called before the view is
 * created, because loading and drawing both read the presenter. The static instance is shared
 * through getInstance and cleared in onDestroy.
 */
package br.com.renvelia.revendas.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.SingleSelectAdapter;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.model.FuelOption;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;

import java.util.ArrayList;
import java.util.List;

public class FuelListFragment extends BaseFragment implements Validatable {

    private View rootView;
    private RecyclerView recyclerView;
    private VehicleScreen presenter;
    private Selectable selectionListener;
    public List<FuelOption> items;
    private SingleSelectAdapter<FuelOption> adapter;
    private String filter;
    /**
     * getInstance fills this lazily. onDestroy sets it back to null, so the next getInstance call
     * builds a new fragment.
     */
    private static FuelListFragment instance;
    private VehicleService itemsApi = new VehicleService();
    private SearchFilter itemsRequest = new SearchFilter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simple_list, container, false);
        setupRecyclerView();

        // Only the selection-listener mode loads itself on creation; otherwise loading starts from
        // onFilterChanged or a direct loadItems call.
        if (selectionListener != null) {
            refresh();
        }

        return rootView;
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SingleSelectAdapter<>(getContext());

        adapter.setItemClickListener(new ItemClickCallback<FuelOption>() {
            @Override
            public void onResult(final FuelOption object, int position) {

                // The selection is written to the advert before the wizard step, so the saveAdvert
                // call below stores the new fuel.
                saveSelection(object.getId(), object.getName());

                // Wizard path: it needs the payment fragment to exist and no selection listener.
                if (PaymentMethodFragment.getInstance() != null && selectionListener == null) {

                    AnalyticsEvents.logNewAdFuelClick(FuelListFragment.this.getContext());

                    PaymentMethodFragment.getInstance().restoreSelection();
                    presenter.saveAdvert();
                    presenter.nextPage();

                    // The Handler posts the redraw back to the thread of the click 1500 ms later
                    // and reuses the last loaded items list.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showItems(items);
                        }
                    }, 1500);

                }
            }
        });
    }

    public void loadItems() {
        presenter.showLoading();

        // Both the items and the selection are cleared before the request, so rows from an earlier
        // load are not shown while it runs.
        adapter.clearItems();
        adapter.clearSelection();

        itemsApi.loadFuels(getContext(), new ItemListener<List<FuelOption>>() {
            @Override
            public void onSuccess(List<FuelOption> data) {
                items = data;
                // The loading indicator is hidden here only after the list is drawn; connection
                // errors go through onLoadError, which dismisses it there.
                showItems(items);
                presenter.hideLoading();
            }

            @Override
            public void onError(String data) {
                presenter.showMessage(data);
            }

            @Override
            public void onError(String operation, ConnectionErrorDialogFragment.ErrorType errorType) {
                onLoadError(operation, errorType);
            }
        });
    }

    /**
     * Builds one title per option in list order and picks the default title; the adapter's
     * selected row is set only in selection-listener mode.
     */
    public void showItems(@NonNull List<FuelOption> items) {
        List<String> itemStrings = new ArrayList<>();
        String defaultItem = "";

        for (FuelOption i : items) {
            itemStrings.add(i.getName());
            // The default title matches the stored fuel id against item ids ignoring case,
            // as saveSelection stores it under setFuelId.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(presenter.getAdvert().getFuelId()) && presenter.getAdvert().getFuelId().equalsIgnoreCase(i.getId())) {
                defaultItem = i.getName();
            }
        }

        // The stored fuel id is compared exactly (case-sensitive) here. For example, with options
        // whose ids are "1" and "2" and a stored id of "2", position 1 is selected. If several ids
        // match, the last one wins.
        if (selectionListener != null) {
            for (FuelOption i : items) {
                if (i.getId().equals(presenter.getAdvert().getFuelId())) {
                    adapter.setSelectedPosition(items.indexOf(i));
                }
            }
        }

        // The adapter is attached again and notified on every call, so the Handler redraw and
        // reloads reuse the same adapter instance.
        adapter.setItemsWithTitle(items, itemStrings, defaultItem);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setPresenter(VehicleScreen presenter) {
        this.presenter = presenter;
    }

    public void setSelectionListener(Selectable listener) {
        this.selectionListener = listener;
    }

    public static FuelListFragment getInstance() {
        if (instance == null) {
            instance = new FuelListFragment();
        }
        return instance;
    }

    private void saveSelection(String id, String name) {
        presenter.getAdvert().setFuelId(id);
        presenter.getAdvert().setFuelName(name);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return this.filter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * The module argument is not used; the error is always reported as GET_ITENS_LIST for this
     * fragment.
     */
    private void onLoadError(String module, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(FuelListFragment.this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // The list reloads before the base class handles the filter change.
        loadItems();
        super.onFilterChanged(operation);
    }

    public void refresh() {
        loadItems();

        // Adds 56 dp of bottom padding converted to pixels and rounded, for example 112 px at a
        // density of 2.0. It runs right after the asynchronous load starts, not after it finishes.
        recyclerView.setPadding(0, 0, 0, Math.round(com.github.mikephil.charting.utils.Utils.convertDpToPixel(56.0F)));
    }

    @Override
    public boolean isValid() {
        // Validity is just the ready flag inherited from BaseFragment.
        return this.ready;
    }
}
