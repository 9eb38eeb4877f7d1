/*
 * Model-picker step of the new advert. search(brandId) clears the query, list and selection, then
 * puts the brand id as keyword on the reused SearchFilter and asks VehicleService for models. On
 * success the full response is kept in allItems and drawn by showItems, which titles the list with
 * the model whose id matches the advert's stored model. Typing narrows allItems by name. A click
 * hands the model id to SearchableListFragment for the next step, stores the model on the advert,
 * saves it and advances. setCallback and view creation must both come before search, because it
 * touches callback, searchView and adapter.
 */
package br.com.renvelia.revendas.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.SingleSelectAdapter;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.ParentModel;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Model picker of the new advert: search(brandId) lists the models of the chosen brand, and a click
 * stores the model on the advert and loads its versions on the next step.
 */
public class SearchFragment extends BaseFragment {
    /**
     * Full last response. It stays null until the first successful load, and the query listener
     * skips filtering while it is null.
     */
    public List<ParentModel> allItems;
    private List<ParentModel> items;
    private List<String> filteredNames;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private SingleSelectAdapter<ParentModel> adapter;
    private VehicleScreen callback;
    private static SearchFragment instance;
    private VehicleService apiService = new VehicleService();
    /**
     * Reused across searches; only the keyword is set here, so other fields keep earlier values.
     */
    private SearchFilter request = new SearchFilter();
    /**
     * Remembered so onFilterChanged can repeat the same search.
     */
    private String brandId;
    private String selectedName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_searcheable, container, false);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SingleSelectAdapter<>(getContext());
        adapter.setItemClickListener(new ItemClickCallback<ParentModel>() {
            @Override
            public void onResult(ParentModel model, int position) {
                // With no live SearchableListFragment the click is ignored entirely and nothing is
                // stored on the advert.
                if (SearchableListFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdModelClick(getContext());
                    SearchableListFragment.getInstance().search(model.getId());
                    // The model id is stored in the full-description field, which showItems
                    // matches to choose the title; the name goes into the brand-name field.
                    callback.getAdvert().setFullDescription(model.getId());
                    callback.getAdvert().setBrandName(model.getName());
                    callback.saveAdvert();
                    callback.nextPage();

                    // Redraw the full list shortly after the selection is stored
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws allItems rather than the filtered list, so any active filter
                            // is dropped and the title reflects the model just stored.
                            showItems(allItems);
                        }
                    }, 1500);
                }
            }
        });

        searchView = rootView.findViewById(R.id.search);
        searchView.setQueryHint("Buscar");
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) AnalyticsEvents.logNewAdModelSearchClick(getContext());
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; filtering happens only on
                // text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (allItems != null) {
                    filter(newText);
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Runs before the brand is stored on the advert, so the brand id comes as the argument.
     */
    public void search(String brandId) {
        this.brandId = brandId;
        // Clearing the query can fire onQueryTextChange and refilter the old allItems; clearItems
        // runs afterwards, so the list stays empty until the new response arrives.
        searchView.setQuery("", false);
        searchView.clearFocus();
        adapter.clearItems();
        adapter.clearSelection();
        callback.showLoading();
        request.setKeyword(brandId);

        apiService.loadModels(getContext(), request, new ItemListener<List<ParentModel>>() {
            @Override
            public void onSuccess(List<ParentModel> models) {
                allItems = models;
                showItems(allItems);
                callback.hideLoading();
            }

            @Override
            public void onError(String message) {
                callback.showMessage(message);
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                // Hands this fragment and the list operation to BaseFragment's connection-error
                // handling, then closes the loading indicator.
                showConnectionError(SearchFragment.this, ApiOperation.GET_ITENS_LIST, errorType);
                dismissLoading();
            }
        });
    }

    public void showItems(List<ParentModel> models) {
        List<String> names = new ArrayList<>();
        // Stays empty when the advert has no model id or none matches; with several matches the
        // last one wins.
        String selected = "";
        String modelId = callback.getAdvert().getFullDescription();

        for (ParentModel model : models) {
            names.add(model.getName());
            // Match ignores case, e.g. a stored "ab12" selects a model whose id is "AB12".
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(modelId) && modelId.equalsIgnoreCase(model.getId())) {
                selected = model.getName();
            }
        }

        adapter.setItemsWithTitle(models, names, selected);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds fresh lists on every call. An empty query is contained in every name, so it restores
     * the full list; e.g. "gol" keeps "Gol" and "Gol G5".
     */
    private void filter(String query) {
        items = new ArrayList<>();
        filteredNames = new ArrayList<>();
        for (ParentModel model : allItems) {
            if (model.getName().toLowerCase().contains(query.toLowerCase())) {
                items.add(model);
                filteredNames.add(model.getName());
            }
        }
        adapter.setItemsWithNames(items, filteredNames);
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Repeats the search for the last brand.
        search(brandId);
        // The search is restarted before the base class handles the change.
        super.onFilterChanged(operation);
    }

    public void setCallback(VehicleScreen callback) {
        this.callback = callback;
    }

    public static SearchFragment getInstance() {
        if (instance == null) {
            instance = new SearchFragment();
        }
        return instance;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
