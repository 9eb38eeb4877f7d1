/*
 * Lets the user pick a vehicle brand from a list narrowed by a search box. reload reads the
 * category id from the advert, puts it into the shared SearchFilter, asks VehicleService for
 * brands and binds them with the advert's current brand marked. filter narrows items by name into
 * filteredItems and filteredNames. A click starts the SearchFragment search for that brand, stores
 * the brand id and name on the advert, saves it, advances the page and redraws the full list 1.5
 * seconds later. setCallback must be called before reload or any click, since both read the advert
 * through it.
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
import android.widget.ImageView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.SingleSelectAdapter;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.Brand;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand picker with a search box; reload() fetches brands for the advert's category and a
 * click stores the chosen brand on the shared advert.
 */
public class SearchableItemsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View rootView;
    private VehicleService api = new VehicleService();
    private SingleSelectAdapter<Brand> adapter;
    private static SearchableItemsFragment instance;
    /**
     * Reused across reloads; each reload overwrites its setYearFrom value with the current
     * category id.
     */
    private SearchFilter request = new SearchFilter();
    /**
     * Starts as an empty list and is replaced by each successful load, so filter can run safely
     * before the first response.
     */
    public List<Brand> items = new ArrayList<>();
    private SearchView searchView;
    /**
     * Result of the last filter call, kept index for index with filteredNames.
     */
    public List<Brand> filteredItems;
    private List<String> filteredNames;
    private VehicleScreen callback;
    private String selectedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searcheable, container, false);

        setupRecycler();
        setupSearch();
        return rootView;
    }

    public static SearchableItemsFragment getInstance() {
        if (instance == null) {
            instance = new SearchableItemsFragment();
        }
        return instance;
    }

    /**
     * searchView is checked because reload may run before onCreateView, but the adapter below is
     * used without a check, so the view must already be created.
     */
    public void reload() {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
        adapter.clearSelection();

        // The category id that the category step stored in the advert's seller-note field.
        String categoryId = callback.getAdvert().getSellerNote();

        callback.showLoading();
        request.setYearFrom(categoryId);
        api.loadBrands(getContext(), request, new ItemListener<List<Brand>>() {
            @Override
            public void onSuccess(List<Brand> brands) {
                // The response list becomes both the shown list and the filter source.
                items = brands;
                showItems(items);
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

    private void setupRecycler() {

        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SingleSelectAdapter<>(getActivity());


        adapter.setItemClickListener(new br.com.renvelia.revendas.callbacks.ItemClickCallback<Brand>() {

            @Override
            public void onResult(Brand brand, int position) {
                // The click has an effect only while a SearchFragment instance exists.
                if (SearchFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdBrandClick(getContext());
                    // The search runs before the brand id is stored on the advert, so it
                    // gets the id as an argument instead of reading it from there.
                    SearchFragment.getInstance().search(brand.getId());
                    callback.getAdvert().setInternalCode(brand.getId());
                    callback.getAdvert().setHeadline(brand.getName());
                    callback.saveAdvert();
                    callback.nextPage();

                    // After 1500 ms the full brand list is bound again, replacing any filtered
                    // view, and the brand just stored is marked.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showItems(items);
                        }
                    }, 1500);


                }
            }
        });
        searchView = rootView.findViewById(R.id.search);

    }

    /**
     * Collects the names in list order and takes the name whose id equals the advert's internal
     * code, ignoring case; an empty or null code marks nothing, and when ids repeat the last match
     * wins.
     */
    public void showItems(List<Brand> itemList) {
        String selected = "";
        List<String> names = new ArrayList<>();

        for (Brand brand : itemList) {
            names.add(brand.getName());
            String brandId = callback.getAdvert().getInternalCode();
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(brandId)) {
                if (brandId.equalsIgnoreCase(brand.getId())) {
                    selected = brand.getName();
                }
            }
        }
        adapter.setItemsWithTitle(itemList, names, selected);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Keeps the brands whose name contains the query, ignoring case, in items order; an empty
     * query copies every brand back. Example: "fi" over "Fiat" and "Ford" keeps only "Fiat".
     */
    public void filter(String charText) {
        if (filteredItems == null)
            filteredItems = new ArrayList<>();
        if (filteredNames == null)
            filteredNames = new ArrayList<>();
        filteredItems.clear();
        filteredNames.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().toLowerCase().contains(charText.toLowerCase())) {
                filteredItems.add(items.get(i));
                filteredNames.add(items.get(i).getName());
            }
        }
        adapter.setItemsWithNames(filteredItems, filteredNames);

    }

    public void setCallback(VehicleScreen callback) {
        this.callback = callback;
    }

    public void setupSearch() {
        searchView.setQueryHint("Buscar");
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsEvents.logNewAdBrandSearchClick(getContext());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query filters without a null check; because items starts as an empty
                // list, typing before the first load gives an empty list.
                if (newText.equals("")) {
                    if (items != null)
                        filter(newText);
                } else {
                    filter(newText);
                }
                return false;
            }
        });

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
    }

    private void retryLoad(String errorCode, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        reload();
        super.onFilterChanged(operation);
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public void onDestroy() {
        // Clearing the static field keeps getInstance from returning this destroyed fragment.
        super.onDestroy();
        instance = null;
    }
}
