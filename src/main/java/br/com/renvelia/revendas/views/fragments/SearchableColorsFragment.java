/*
 * Lets the user pick a vehicle color from a list that a search box narrows by name. reload fetches
 * every color into allItems, and showItems binds them with the advert's current color marked;
 * filter rebuilds items and filteredNames from allItems on each change to the query. A click
 * writes the color id and name into the advert. In the default mode it also reloads the fuel list,
 * saves the advert, advances the page and redraws the full list 1.5 seconds later. When
 * optionCallback is set before the view is created, onCreateView loads the colors at once through
 * applyListPadding.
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
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.ColorOption;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable color list; clicking a color saves it to the advert, and optionCallback
 * switches it to an embedded mode with preselection and bottom padding.
 */
public class SearchableColorsFragment extends BaseFragment implements Validatable {

    private RecyclerView recyclerView;
    private View rootView;
    private VehicleService api = new VehicleService();
    private SingleSelectAdapter<ColorOption> adapter;
    private static SearchableColorsFragment instance;
    private SearchFilter request = new SearchFilter();
    /**
     * Full list from the last successful load and the source for filter; it stays null until the
     * first load succeeds.
     */
    public List<ColorOption> allItems;
    /**
     * Result of the last filter call, cleared and refilled each time and kept index for index with
     * filteredNames.
     */
    public List<ColorOption> items;

    private SearchView searchView;
    private List<String> filteredNames;
    private VehicleScreen callback;
    /**
     * When non-null, a click only stores the color, and showItems also sets the adapter's selected
     * position.
     */
    private Selectable optionCallback;
    private String selectedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searcheable, container, false);

        setupRecycler();
        setupSearch();
        if (optionCallback != null) {
            applyListPadding();
        }
        return rootView;
    }

    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SingleSelectAdapter<>(getContext());


        adapter.setItemClickListener(new br.com.renvelia.revendas.callbacks.ItemClickCallback<ColorOption>() {

            @Override
            public void onResult(ColorOption item, int position) {
                saveColor(item.getId(), item.getName());
                // When optionCallback is set, or no FuelListFragment instance exists, the click
                // stops after storing the color on the advert, with no save and no page change.
                if (FuelListFragment.getInstance() != null && optionCallback == null) {
                    AnalyticsEvents.logNewAdColorClick(getContext());
                        FuelListFragment.getInstance().loadItems();
                        searchView.clearFocus();
                        callback.saveAdvert();
                        callback.nextPage();

                        // After 1500 ms the full allItems list is bound again, replacing any
                        // filtered view left by the search.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showItems(allItems);
                            }
                        }, 1500);



                }
            }
        });
        searchView = rootView.findViewById(R.id.search);

    }

    /**
     * Empties the query, focus, items and selection before showing the loader, so no old list
     * stays on screen while colors are fetched.
     */
    public void reload() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        adapter.clearItems();
        adapter.clearSelection();

        callback.showLoading();
        api.loadColors(getContext(), new ItemListener<List<ColorOption>>() {
            @Override
            public void onSuccess(List<ColorOption> colors) {
                // allItems is replaced only on success; after an error it keeps the earlier list,
                // if there is one, as the filter source.
                allItems = colors;
                showItems(allItems);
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

    /**
     * Collects the names in item order and picks the name whose id matches the advert's color id,
     * ignoring case; an empty or null id marks nothing, and when ids repeat the last match wins.
     * Example: color id "3" with items (1, "Azul") and (3, "Preto") gives selected "Preto".
     */
    public void showItems(List<ColorOption> itemList) {
        String selected = "";
        List<String> names = new ArrayList<>();
        for (ColorOption color : itemList) {
            names.add(color.getName());
            String colorId = callback.getAdvert().getColorId();
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(colorId)) {
                if (colorId.equalsIgnoreCase(color.getId())) {
                    selected = color.getName();
                }
            }

        }

        // This match is case-sensitive, unlike the title match above, and it sets the item's index
        // in itemList as the selected position.
        if (optionCallback != null) {
            for (ColorOption colorOption : itemList) {
                String colorId = callback.getAdvert().getColorId();
                if (colorOption.getId().equals(colorId)) {
                    adapter.setSelectedPosition(itemList.indexOf(colorOption));
                }
            }
        }

        adapter.setItemsWithTitle(itemList, names, selected);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Keeps the items whose name contains the query, ignoring case, in allItems order; an empty
     * query keeps all of them. Example: "az" over "Azul" and "Preto" keeps only "Azul". allItems
     * must be non-null, which the query listener checks.
     */
    public void filter(String charText) {
        if (items == null)
            items = new ArrayList<>();
        if (filteredNames == null)
            filteredNames = new ArrayList<>();
        items.clear();
        filteredNames.clear();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getName().toLowerCase().contains(charText.toLowerCase())) {
                items.add(allItems.get(i));
                filteredNames.add(allItems.get(i).getName());
            }
        }
        adapter.setItemsWithNames(items, filteredNames);
    }


    public void setCallback(VehicleScreen callback) {
        this.callback = callback;

    }

    public void setOptionCallback(Selectable optionCallback) {
        this.optionCallback = optionCallback;
    }

    public static SearchableColorsFragment getInstance() {
        if (instance == null) {
            instance = new SearchableColorsFragment();
        }
        return instance;
    }

    public void setupSearch() {
        searchView.setQueryHint("Buscar");
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

        // Logs an analytics event each time the search box gains focus.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsEvents.logNewAdStep11SearchClick(getContext());
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any query filters only once allItems exists.
                if (newText.equals("")) {
                    if (allItems != null)
                        filter(newText);
                } else if (allItems != null) {
                    filter(newText);
                }
                return false;
            }
        });

        // The close button only empties the query and drops focus; if the text was not empty, the
        // change reaches onQueryTextChange, which restores the full list.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        });
    }

    /**
     * Id and display name are always written together, so the advert's two color fields refer to
     * the same option.
     */
    private void saveColor(String id, String text) {
        callback.getAdvert().setColorId(id);
        callback.getAdvert().setColorName(text);
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getSelectedId(){
        return selectedId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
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

    /**
     * Loads the colors at once and adds 56 dp of bottom padding, converted to pixels with the
     * charting library's helper and rounded to whole pixels.
     */
    public void applyListPadding() {
        reload();
        recyclerView.setPadding(0, 0, 0, Math.round(com.github.mikephil.charting.utils.Utils.convertDpToPixel(56.0F)));
    }

    @Override
    public boolean isValid() {
        return ready;
    }
}
