/*
 * Fetches vehicle options for the advert's category, lists the door entries in a single-select
 * RecyclerView, and writes the chosen door id and name onto the presenter's advert. The whole
 * response is also handed to the presenter and kept locally. A tap with no selection listener and
 * a live SimpleListFragment reloads that fragment, saves the advert and advances a page. With a
 * selection listener set, the fragment refreshes itself on creation and highlights the stored
 * door. setPresenter must come before view creation. A static instance is shared through
 * getInstance and cleared in onDestroy.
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
import br.com.renvelia.revendas.model.Accessory;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemListFragment extends BaseFragment implements Validatable {

    private View rootView;
    private RecyclerView recyclerView;
    private VehicleScreen presenter;
    private Selectable selectionListener;
    public List<Accessory> items;
    private SingleSelectAdapter<Accessory> adapter;
    private String filter;
    private static ItemListFragment instance;
    private VehicleService itemsApi = new VehicleService();
    private SearchFilter itemsRequest = new SearchFilter();

    /**
     * Holds the most recent full response; only its doors list is shown here.
     */
    private VehicleOptions lastResponse;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_simple_list, container, false);
        setupRecyclerView();

        // Hides the soft keyboard that an earlier text-entry page may have left open.
        ContextUtils.hideKeyboard(getActivity());

        // Only the selection-listener mode loads itself on creation.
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

        adapter.setItemClickListener(new ItemClickCallback<Accessory>() {
            @Override
            public void onResult(final Accessory object, int position) {

                // The door is saved before the wizard step, so saveAdvert includes it.
                saveSelection(object.getId(), object.getName());

                // Wizard path: it needs SimpleListFragment to exist and no selection listener.
                if (SimpleListFragment.getInstance() != null && selectionListener == null) {
                    AnalyticsEvents.logNewAdDoorsClick(ItemListFragment.this.getContext());

                    SimpleListFragment.getInstance().reload();
                    presenter.saveAdvert();
                    presenter.nextPage();

                    Handler handler = new Handler();
                    // Redraws the last loaded door list 1500 ms after leaving the page, on the
                    // thread that handled the click.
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

        // Unlike a full reset, the old rows stay visible until the response replaces them; only
        // the selection is cleared.
        adapter.clearSelection();

        // The category id from the presenter's series goes out as the request's yearFrom, which the
        // service sends as categoria_id, so it must be set before loading.
        String categoryId = presenter.getAdvert().getSellerNote();

        itemsRequest.setYearFrom(categoryId);

        itemsApi.loadAccessories(getContext(), itemsRequest, new ItemListener<VehicleOptions>() {
            @Override
            public void onSuccess(VehicleOptions data) {
                // The presenter gets the whole options object, so other pages can read it without
                // another request.
                presenter.setVehicleOptions(data);
                lastResponse = data;

                // Only the doors list from the response feeds this screen; the showItems call
                // below requires it to be non-null.
                items = data.getDoors();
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
     * Titles follow item order. The default title matches the stored door id ignoring case, while
     * the selected row below uses an exact match.
     */
    public void showItems(@NonNull List<Accessory> items) {
        List<String> itemStrings = new ArrayList<>();
        String defaultItem = "";

        for (Accessory i : items) {
            itemStrings.add(i.getName());
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(presenter.getAdvert().getDoorId()) && presenter.getAdvert().getDoorId().equalsIgnoreCase(i.getId())) {
                defaultItem = i.getName();
            }
        }

        // For example, with door ids "2" and "4" and a stored id of "4", position 1 is selected.
        // If ids repeat, the last match wins.
        if(selectionListener != null) {
            for (Accessory i : items) {
                if (i.getId().equals(presenter.getAdvert().getDoorId())) {
                    adapter.setSelectedPosition(items.indexOf(i));
                }
            }
        }

        // The same adapter is reattached and notified on every call, including the delayed redraw.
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

    /**
     * Creates the shared fragment on first use; onDestroy clears it so a later call builds a new
     * one.
     */
    public static ItemListFragment getInstance() {
        if (instance == null) {
            instance = new ItemListFragment();
        }
        return instance;
    }

    private void saveSelection(String id, String name) {
        presenter.getAdvert().setDoorId(id);
        presenter.getAdvert().setDoorName(name);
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
     * The module argument is ignored; the error is reported as GET_ITENS_LIST.
     */
    private void onLoadError(String module, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(ItemListFragment.this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Reloads with the current advert category before the base class handles the filter
        // change.
        loadItems();
        super.onFilterChanged(operation);
    }

    /**
     * Unlike the fuel list, a refresh here only reloads, with no padding change.
     */
    public void refresh() {
        loadItems();
    }

    @Override
    public boolean isValid() {
        // Validity is just the ready flag inherited from BaseFragment.
        return this.ready;
    }
}
