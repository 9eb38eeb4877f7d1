/*
 * Shows a two-column grid of categories for a new advert, and on a tap writes the chosen category
 * id into the advert held by the VehicleScreen callback, saves it and moves to the next page. When
 * the view is created with a callback set, loadStock first asks StockService for the stock total
 * and compares it with the session's plan. The categories are fetched by loadCategories only when
 * there is no active plan, or the plan's position is above that total, and they are shown after a
 * one-second delay. The callback must be set before the view is created, since setupRecycler reads
 * the advert through it.
 */
package br.com.renvelia.revendas.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.CategoryAdapter;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.model.Category;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.activity.MainActivity;
import br.com.renvelia.revendas.views.activity.StockActivity;

import java.util.List;

public class CategoriesFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View rootView;
    private CategoryAdapter adapter;
    /**
     * Supplies the category list; stockApi below supplies the stock total that is checked against
     * the plan.
     */
    private VehicleService api = new VehicleService();
    private StockService stockApi = new StockService();
    /**
     * Shared instance handed out by getInstance; onDestroy clears it so the next call builds a new
     * fragment.
     */
    private static CategoriesFragment instance;
    /**
     * Host screen that owns the advert being built and the loading, message and paging controls;
     * it is set through setCallback before the view is created.
     */
    private VehicleScreen callback;
    private String selectedCategory;
    /**
     * Replaced by a new, empty SearchFilter on every loadCategories call.
     */
    private SearchFilter filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        setupRecycler();

        // Loading starts only when a host is attached; onFilterChanged uses the same condition
        // before calling loadCategories.
        if (callback != null) {
            loadStock();
        }
        return rootView;
    }


    public void setCallback(VehicleScreen callback) {
        this.callback = callback;
    }

    /**
     * Lazily creates the shared fragment; repeated calls return the same object until onDestroy
     * resets the field.
     */
    public static CategoriesFragment getInstance() {
        if (instance == null) {
            instance = new CategoriesFragment();
        }

        return instance;
    }


    public void setupRecycler() {

        recyclerView = rootView.findViewById(R.id.category_recycler);
        // Two cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        LoadPhotosFragment.getInstance();

        // The adapter gets the category id from when the view was created, so a later change to the
        // category is not seen here.
        adapter = new CategoryAdapter(getActivity(), callback.getAdvert().getSellerNote());
        adapter.setListener(new ItemClickCallback<Category>() {
            @Override
            public void onResult(Category category, int position) {
                if (LoadPhotosFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdCategoryClick(getContext());
                    // The flag is set before the category id is stored on the advert.
                    StockActivity.pendingRefresh = true;
                    callback.getAdvert().setSellerNote(category.getId());
                    callback.saveAdvert();
                    callback.nextPage();

                }
            }
        });
    }

    /**
     * The adapter is bound again on each call so the recycler shows the new list; an empty list
     * leaves an empty grid.
     */
    public void showCategories(List<Category> categories) {
        adapter.setItems(categories);
        recyclerView.setAdapter(adapter);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows the loading indicator, then fetches the stock total; the indicator is hidden either
     * next to the limit dialog or, through loadCategories, when the list is displayed. Example: a
     * plan position of 10 with a total of 10 or more opens the dialog, while a total of 9 loads
     * the categories.
     */
    public void loadStock(){
        callback.showLoading();
        stockApi.fetchStockTotal(getContext(), new ItemListener<Integer>() {
            @Override
            public void onSuccess(Integer total) {
                // The session is read from the local database on each success; a null or inactive
                // plan imposes no limit.
                BannerItem plan = new SessionDao().getSession(getContext());
                if (plan != null && plan.isActive()) {
                    // Plan limit reached: offer to go back to the main screen
                    if (plan.getPosition() <= total) {
                        DialogUtils.showPlanLimitDialog(getActivity(), total, new DialogUtils.ConfirmListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                // With CLEAR_TOP, if MainActivity is already in the task, the
                                // activities above it are closed instead of a new copy being
                                // stacked on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            @Override
                            public void onNegative() {

                            }
                        });
                        callback.hideLoading();
                    } else {
                        loadCategories();
                    }
                } else {
                    loadCategories();
                }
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
     * Builds a fresh SearchFilter and requests the categories; on success the list is shown only
     * after a 1000 ms delay.
     */
    public void loadCategories() {
        filter = new SearchFilter();
        api.loadCategories(getContext(), filter, new ItemListener<List<Category>>() {
            @Override
            public void onSuccess(final List<Category> categories) {
                // new Handler() binds to the looper of the thread running onSuccess, so the
                // delayed work runs on that thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.hideLoading();
                        showCategories(categories);
                    }
                }, 1000);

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
     * Shows the connection-error dialog for the GET_ITENS_LIST operation and then hides the
     * loading indicator through the base class.
     */
    private void retryLoad(String errorCode, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(this, ApiOperation.GET_ITENS_LIST, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        if (callback != null) {
            loadCategories();
        }
        super.onFilterChanged(operation);
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
