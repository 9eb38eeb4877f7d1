/*
 * Lets the user pick a vehicle version. search loads versions for a query through VehicleService
 * and draws them with the advert's current version marked. Typing in the SearchView narrows the
 * shown rows to names that contain the typed text. A tap writes the version id and name into the
 * presenter's advert, saves it and moves to the next page, then redraws the full list after a
 * delay. A presenter must be set before search or showItems runs, since both call it.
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
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.CarModel;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Version picker held as a static single instance; allItems keeps the full search result and items
 * keeps the subset shown by filter.
 */
public class SearchableListFragment extends BaseFragment {
    public List<CarModel> items;
    public List<CarModel> allItems;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private SingleSelectAdapter<CarModel> adapter;
    private VehicleScreen presenter;
    private static SearchableListFragment instance;
    private View rootView;
    private List<String> filteredNames;
    private VehicleService apiService = new VehicleService();
    /**
     * One filter object is reused across searches; only its brand name is set here, so its other
     * fields keep their earlier values.
     */
    private SearchFilter request = new SearchFilter();
    /**
     * The last query passed to search, kept so that onFilterChanged can run the same search again
     * after a retry.
     */
    private String query;
    private String category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searcheable, container, false);

        // setupList also looks up searchView, so it must run before setupSearchView or that method
        // would work on a null view.
        setupList();
        setupSearchView();

        return rootView;
    }

    private void setupList() {
        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager lim = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(lim);

        adapter = new SingleSelectAdapter<>(getContext());

        adapter.setItemClickListener(new ItemClickCallback<CarModel>() {
            @Override
            public void onResult(CarModel carModel, int position) {
                // The id is written before the NewUsedFragment check, so it is stored on the
                // advert even when that fragment has no instance and nothing else follows.
                selectItem(carModel.getModelId());

                if (NewUsedFragment.getInstance() != null){
                    AnalyticsEvents.logNewAdVersionClick(getContext());
                    NewUsedFragment.getInstance().onVisible();
                    presenter.getAdvert().setVersionId(carModel.getModelId());
                    presenter.getAdvert().setModelName(carModel.getModelName());
                    presenter.saveAdvert();
                    presenter.nextPage();

                    // Redraw the list shortly after the selection is stored
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws allItems rather than the filtered items, so any typed filter
                            // drops out of the view and the newly stored version id shows as
                            // selected.
                            showItems(allItems);
                        }
                    }, 1500);
                }
            }
        });

        searchView = rootView.findViewById(R.id.search);
    }

    public void search(String query) {
        this.query = query;
        // The search box is emptied without submitting, and the adapter loses its rows and
        // selection, so old versions don't show while the request runs.
        searchView.setQuery("", false);
        searchView.clearFocus();
        adapter.clearItems();
        adapter.clearSelection();
        presenter.showLoading();
        // The query goes into the shared request as its brand name.
        request.setBrandName(this.query);

        apiService.loadVersions(getContext(), request, new ItemListener<List<CarModel>>() {
            @Override
            public void onSuccess(List<CarModel> carModels) {
                allItems = carModels;
                showItems(allItems);
                presenter.hideLoading();
            }

            @Override
            public void onError(String message) {
                presenter.showMessage(message);
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                // Connection errors open the retry dialog; a retry reaches onFilterChanged, which
                // searches again with the stored query.
                retryLoad(message, errorType);
            }
        });
    }

    /**
     * Collects every name and picks the one whose id equals the advert's version id, ignoring
     * case. An empty version id marks nothing, and if two items match, the later one wins.
     * Example: with version id "ab" and items "AB" and "CD", both names are listed and the first
     * is marked as selected.
     */
    public void showItems(List<CarModel> items) {
        List<String> strings = new ArrayList<>();
        String selected = "";

        for (CarModel item : items) {
            strings.add(item.getModelName());

            if (org.apache.commons.lang3.StringUtils.isNotEmpty(presenter.getAdvert().getVersionId()) && presenter.getAdvert().getVersionId().equalsIgnoreCase(item.getModelId())) {
                selected = item.getModelName();
            }
        }

        adapter.setItemsWithTitle(items, strings, selected);
        // The adapter is set again on every call, and then told that its whole data set changed.
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Keeps the items whose name contains the query, ignoring case, and passes them to the adapter
     * with their names but no selected title. Example: query "gl" keeps "Golf GL", since "golf gl"
     * contains "gl". An empty query keeps every item, because any string contains the empty
     * string. allItems must already be loaded; the query listener checks this before calling.
     */
    public void filter(String query) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (filteredNames == null) {
            filteredNames = new ArrayList<>();
        }

        // Both lists are reused and cleared on each call, so items and filteredNames stay aligned
        // index by index.
        items.clear();
        filteredNames.clear();

        for (int ix = 0; ix < allItems.size(); ix++) {
            if (allItems.get(ix).getModelName().toLowerCase().contains(query.toLowerCase())) {
                items.add(allItems.get(ix));
                filteredNames.add(allItems.get(ix).getModelName());
            }
        }

        adapter.setItemsWithNames(items, filteredNames);
    }

    /**
     * Must be called before search, showItems or a tap, since each of these reads the presenter's
     * advert or loading controls.
     */
    public void setPresenter(VehicleScreen presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds the shared instance lazily; onDestroy clears it, so a later call builds a new
     * fragment.
     */
    public static SearchableListFragment getInstance() {
        if (instance == null) {
            instance = new SearchableListFragment();
        }

        return instance;
    }

    public void setupSearchView() {
        searchView.setQueryHint("Buscar");
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is logged, not losing it.
                if(hasFocus == true) AnalyticsEvents.logNewAdVersionSearchClick(getContext());
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Any text only filters once a search has loaded allItems.
                if (newText.equals("")) {

                    if (allItems != null) {
                        filter(newText);
                    }
                } else if (allItems != null) {
                    filter(newText);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });


        // Looks up the SearchView's built-in clear button by its id so that its handler can be
        // replaced.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the box without submitting; the text change then reaches
                // onQueryTextChange, which shows every loaded item again once a search has filled
                // allItems.
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
    }

    private void selectItem(String id) {
        presenter.getAdvert().setVersionId(id);
    }

    private void retryLoad(String message, ErrorType errorType) {
        // Reports GET_ITENS_LIST as the failed operation, then dismisses loading.
        showConnectionError(this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation op) {
        // Repeats the last search with the stored query before passing the event on.
        search(query);
        super.onFilterChanged(op);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
