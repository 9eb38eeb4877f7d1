/*
 * Shows a vehicle stock list fetched from StockService, with search, sort, pull-to-refresh,
 * endless paging and per-row actions for details, statistics, deletion and sharing. A full load
 * runs reload, then fetchItems, then showResponse, then bindAdapter, which builds a new adapter
 * and a new endless-scroll listener. Later pages run loadPage, then applyPage, which appends rows
 * to that adapter. Every request sends the same SearchFilter, stockFilter, whose page counter must
 * be reset to "1" before each full reload and is advanced after each received page. Subclasses
 * override setupToolbar, createAdapter, fetchItems and loadPage to reuse this flow for other
 * lists.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.BaseSwipeAdapter;
import br.com.renvelia.revendas.adapter.StockAdapter;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.list.SortOptions;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.dao.anuncio.AnuncioRepository;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.EndlessScrollListener;
import br.com.renvelia.revendas.util.ListUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.List;

public class StockActivity extends BaseActivity  {

    /**
     * When true, the next onRestart resets to page one and reloads. It is static, so one value is
     * shared by this class and both subclasses.
     */
    public static boolean pendingRefresh;

    StockService vehicleService = new StockService();
    /**
     * Latest page received. advancePage reads its page number, bindAdapter reads its total, and
     * deletions lower that total by one.
     */
    ApiResponse<List<Vehicle>> response;
    /**
     * Sent with every list and delete request. The code stores the page number through
     * setPriceFrom, the sort value through setFuelType, the search text through setMileageTo and
     * the id to delete through setModelName.
     */
    SearchFilter stockFilter;
    StockAdapter adapter;
    RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public SearchView searchView;
    Toolbar toolbar;
    TextView emptyView;

    /**
     * Persisted in AppSession under SortOptions.stockSortKey, so the chosen order survives
     * restarts.
     */
    private SortOptions sortPreference;
    /**
     * Holds the row last opened by onItemClick, openDetails or openStatistics.
     */
    private int selectedIndex;
    /**
     * Row index of the last swipe action or long-press delete, kept so that onFilterChanged can
     * rerun deleteItem for it.
     */
    int pendingPosition;


    //Ciclo de vida
    // -------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        // Views are bound first because setupSearch, setupSwipeRefresh and the setupToolbar run by
        // initState all use them. reload comes last because it needs the stockFilter that
        // initState creates.
        bindViews();
        setupSearch();
        setupSwipeRefresh();
        initState();
        reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag is cleared before reloading, so one request to refresh causes only one reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            resetPage();
            reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stock, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_sort) {
            AnalyticsEvents.logStockSortClick(this);
            // The dialog opens on the saved choice. Picking an option logs the event, re-sorts
            // from page one and persists the choice.
            DialogUtils.showSingleChoiceDialog(this, getString(R.string.alert_filtros_title), sortPreference.getSelectedIndex(), sortPreference.getLabels(), new DialogUtils.SingleChoiceListener() {
                @Override
                public void onItemSelected(int index) {
                    // Indices 0 to 8 each log their own analytics event. Any other index logs
                    // nothing but is still applied below.
                    switch (index){
                        case 0:{
                            AnalyticsEvents.logStockSortAzClick(getApplicationContext());
                            break;
                        }
                        case 1:{
                            AnalyticsEvents.logStockSortCreatedClick(getApplicationContext());
                            break;
                        }
                        case 2:{
                            AnalyticsEvents.logStockSortNewerClick(getApplicationContext());
                            break;
                        }
                        case 3:{
                            AnalyticsEvents.logStockSortExpensiveClick(getApplicationContext());
                            break;
                        }
                        case 4:{
                            AnalyticsEvents.logStockSortCheaperClick(getApplicationContext());
                            break;
                        }
                        case 5:{
                            AnalyticsEvents.logStockSortHigherMileageClick(getApplicationContext());
                            break;
                        }
                        case 6:{
                            AnalyticsEvents.logStockSortLowerMileageClick(getApplicationContext());
                            break;
                        }
                        case 7:{
                            AnalyticsEvents.logStockSortUnreadClick(getApplicationContext());
                            break;
                        }
                        case 8:{
                            AnalyticsEvents.logStockSortNoImageClick(getApplicationContext());
                            break;
                        }
                    }
                    sortPreference.selectOption(index);
                    // The sort value travels in the filter, so the new order only takes effect
                    // because of the reset and reload that follow.
                    stockFilter.setFuelType(sortPreference.getSelectedValue());
                    resetPage();
                    reload();
                    searchView.clearFocus();
                    // Saving here is what lets initState find this choice on the next launch.
                    AppSession.saveObject(getApplicationContext(), sortPreference, SortOptions.stockSortKey);
                }
            });
        } else if (itemId == R.id.menu_trash) {
            AnalyticsEvents.logStockTrashClick(this);
            // Request code 0 ties this screen to onActivityResult, which reloads when the screen
            // returns RESULT_OK. The not-finalized screen below uses the same code.
            startActivityForResult(new Intent(this, StockTrashActivity.class), 0);
        } else if (itemId == R.id.menu_add) {
            startActivity(new Intent(this, NewAdvertActivity.class).putExtra("newadvert", true));
        } else if (itemId == R.id.menu_not_finalized){
            AnalyticsEvents.logStockNotFinishClick(this);
            startActivityForResult(new Intent(this, StockNotFinishActivity.class), 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK triggers a reload. For example, StockTrashActivity
        // sets RESULT_OK after restoring a vehicle. Other request codes and cancelled results
        // leave the list as it is.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            resetPage();
            reload();
        }
    }

    @Override
    public void onFilterChanged(ApiOperation type) {
        // GET_ITENS_LIST and DELETE_ITEM are the operations this class hands to handleError. Other
        // operations, such as RESTORE_ITEM, only reach super.
        if(type == ApiOperation.GET_ITENS_LIST) {
            resetPage();
            reload();
        } else if (type == ApiOperation.DELETE_ITEM){
            // Uses pendingPosition, because the failed delete callback does not carry its row.
            deleteItem(pendingPosition);
        }
        super.onFilterChanged(type);
    }

    //Init state
    // -------------------------------------------------------------------------------

    protected void setupToolbar() {
        // Runs from initState after bindViews. Subclasses replace the title and icon.
        setupToolbar(toolbar, "ESTOQUE");

        Drawable overflowDrawable = ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_more_vert);
        toolbar.setOverflowIcon(overflowDrawable);

        // create may return null, so the tint and the icon are applied only when a drawable
        // exists.
        VectorDrawableCompat backIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black_24dp, this.getTheme());
        if (backIcon != null) {
            backIcon.setColorFilter(ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) getSupportActionBar().setHomeAsUpIndicator(backIcon);
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        searchView = findViewById(R.id.search_view);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.tvListEmpty);
    }

    private void initState(){
        setupToolbar();
        stockFilter = new SearchFilter();
        // Page counter starts at "1". advancePage moves it forward and resetPage returns it to
        // "1".
        stockFilter.setPriceFrom("1");

        // On first run no sort is saved yet, so option 0 is selected and stored right away. Later
        // launches reuse the stored object.
        if(AppSession.loadObject(this, SortOptions.stockSortKey) == null) {
            sortPreference = new SortOptions(this, SortOptions.stockSortKey);
            sortPreference.selectOption(0);
            AppSession.saveObject(this, sortPreference, SortOptions.stockSortKey);
        } else {
            sortPreference = AppSession.loadObject(this, SortOptions.stockSortKey);
        }
        // Copies the sort value into the filter before the first reload in onCreate.
        stockFilter.setFuelType(sortPreference.getSelectedValue());
    }

    private void setupSearch() {

        int color = ContextCompat.getColor(this, R.color.new_gray_light);
        searchView.findViewById(R.id.search_plate).setBackgroundColor(color);

        searchView.setQueryHint("Buscar");
        // Keeps the search field expanded. clearFocus stops it from taking focus when the screen
        // opens.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text replaces any earlier query, and the list restarts from page
                // one.
                stockFilter.setMileageTo(query);
                resetPage();
                reload();
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no other work means typing alone never filters. Only submit
                // or the close button changes the query.
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AnalyticsEvents.logStockSearchClick(getApplicationContext());
                }
            }
        });

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false to setQuery does not fire onQueryTextSubmit, so the filter is
                // cleared and the list reloaded here.
                searchView.setQuery("", false);
                stockFilter.setMileageTo(null);
                resetPage();
                reload();
                searchView.clearFocus();
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page one and replaces the adapter.
                resetPage();
                reload();
            }
        });
        // The distance from the charting helper is rounded because setDistanceToTriggerSync takes
        // an int.
        swipeRefresh.setDistanceToTriggerSync(Math.round(com.github.mikephil.charting.utils.Utils.convertDpToPixel(100.0F)));
    }

    //Requisite fetch
    // -------------------------------------------------------------------------------

    protected StockAdapter createAdapter() {
        // Needs response to be set, which showResponse does before it calls bindAdapter.
        // StockTrashActivity passes true and StockNotFinishActivity passes null as the third
        // argument.
        return new StockAdapter(this, response.getContent(), false);
    }

    protected void fetchItems() {
        // First page of a full load. Success goes to showResponse, which replaces the whole list.
        vehicleService.fetchStockVehicles(this, stockFilter, new ItemListener<ApiResponse<List<Vehicle>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Vehicle>> response) {
                showResponse(response);
            }

            @Override
            public void onError(String message) {
                DialogUtils.showToast(getApplicationContext(), message);
            }

            @Override
            public void onError(String toastMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                // Connection failures are reported as GET_ITENS_LIST, so a retry through
                // onFilterChanged reloads from page one.
                handleError(ApiOperation.GET_ITENS_LIST, errorType);
            }
        });
    }

    protected void loadPage(final EndlessScrollListener scrollListener) {
        // Same request as fetchItems, but the result is appended through applyPage. stockFilter
        // already holds the next page number.
        vehicleService.fetchStockVehicles(this, stockFilter, new ItemListener<ApiResponse<List<Vehicle>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Vehicle>> response) {
                applyPage(scrollListener, response);
            }

            // A failed page takes its loading row away, and the next scroll asks for it again.
            @Override
            public void onError(String message) {
                adapter.hideLoadingItem();
                scrollListener.loading = false;
                DialogUtils.showToast(getApplicationContext(), message);
            }

            @Override
            public void onError(String toastMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                adapter.hideLoadingItem();
                scrollListener.loading = false;
                handleError(ApiOperation.GET_ITENS_LIST, errorType);
            }
        });
    }

    void showResponse(ApiResponse<List<Vehicle>> apiResponse) {
        // Stops the spinner that reload started. An empty or missing content list swaps the list
        // for the empty-state text.
        swipeRefresh.setRefreshing(false);
        if(ListUtils.isEmpty(apiResponse.getContent())){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // response must be stored before advancePage and bindAdapter, because both read it.
        response = apiResponse;
        advancePage();
        bindAdapter();
    }

    void applyPage(EndlessScrollListener scrollListener, ApiResponse<List<Vehicle>> response) {
        // Removes the loading row that onLoadMore added, whether or not the page has rows.
        adapter.hideLoadingItem();

        // A null response or a missing or empty page ends paging: finished stays set on that listener. A
        // page with rows appends them, advances the counter and clears loading so the next scroll
        // can fetch again.
        if (response != null && !ListUtils.isEmpty(response.getContent())) {
            adapter.appendItems(response.getContent());
            this.response = response;
            advancePage();
            scrollListener.loading = false;
        } else {
            scrollListener.finished = true;
        }
    }

    void onItemAction(View view, View item) {
        // The value from recyclerView.getChildAdapterPosition minus one is used as the index into
        // adapter.getItems().
        int position = recyclerView.getChildAdapterPosition(item) - 1;
        pendingPosition = position;

        switch(view.getId()){
            case R.id.txt_first_item:
                openDetails(position);
                AnalyticsEvents.logStockEditSwipeClick(this);
                break;
            case R.id.img_statistics:
                openStatistics(position);
                AnalyticsEvents.logStockShareClick(this);
                break;
            case R.id.txt_second_item:
                deleteItem(position);
                AnalyticsEvents.logStockDeleteSwipeClick(this);
                break;
            case R.id.img_share:
                shareItem(position);
                AnalyticsEvents.logStockShareClick(this);
                break;
        }
    }

    void handleError(ApiOperation operation, ConnectionErrorDialogFragment.ErrorType errorType) {
        // Shows the dialog for the failed operation and hides any progress shown by a delete.
        showConnectionError(this, operation, errorType);
        hideProgress();
    }

    //Private methods
    // -------------------------------------------------------------------------------

    private void reload() {
        // The spinner is turned off only in showResponse.
        swipeRefresh.setRefreshing(true);
        fetchItems();
    }

    private void bindAdapter() {
        if (recyclerView != null) {
            // Each full load builds a new adapter, so the old one is released before createAdapter
            // replaces it.
            recyclerView.getRecycledViewPool().clear();
        }

        if (adapter != null) {
            adapter.release();
        }

        RecyclerViewTouchActionGuardManager touchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchActionGuardManager.setEnabled(true);
        RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();

        adapter = createAdapter();
        adapter.setListener(new BaseSwipeAdapter.SwipeAdapterListener() {
            @Override
            public void onItemClick(View view) {
                StockActivity.this.onItemClick(view);
            }

            @Override
            public void onActionClick(View action, View view) {
                StockActivity.this.onItemAction(action, view);
            }

            @Override
            public void onItemLongClick(final View view) {
                // Long press offers one option, "Excluir". The row position is taken when that
                // option is clicked, kept for a retry, then passed to deleteItem.
                AlertDialog.Builder dialog = new AlertDialog.Builder(StockActivity.this);
                String[] items = {"Excluir"};
                dialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        int position = recyclerView.getChildAdapterPosition(view) - 1;
                        pendingPosition = position;
                        deleteItem(position);
                    }
                });
                dialog.create().show();
            }
        });

        RecyclerView.Adapter wrappedAdapter = swipeManager.createWrappedAdapter(adapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        touchActionGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);

        // Each scroll-triggered load shows a loading row, then fetches through loadPage. applyPage
        // later updates this listener's loading and finished flags.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                StockActivity.this.adapter.showLoadingItem();
                StockActivity.this.loadPage(this);
            }
        };

        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(endlessScrollListener);

        // The adapter receives the server total, not the number of rows loaded so far.
        adapter.setTotal(response.getTotal());
    }

    private void advancePage() {
        // The next page is the received page plus one. For example, a response with page "3"
        // leaves "4" in the filter. A page string that is not numeric throws
        // NumberFormatException.
        String page = String.valueOf(Integer.parseInt(response.getPage()) + 1);
        stockFilter.setPriceFrom(page);
    }

    private void resetPage() {
        stockFilter.setPriceFrom("1");
    }

    private void onItemClick(View view) {
        // On the not-finalized screen a tap opens the vehicle's payload in NewAdvertActivity. On
        // the other screens it closes the row's swipe and opens its details.
        if(this instanceof StockNotFinishActivity){
            int position = recyclerView.getChildAdapterPosition(view) - 1;
            Vehicle vehicle = adapter.getItems().get(position);

            Intent intent = new Intent(this, NewAdvertActivity.class);
            intent.putExtra(Vehicle.class.getSimpleName(), vehicle.getPosition());
            startActivityForResult(intent, VehicleDetailsActivity.requestGallery);
        } else {
            int position = recyclerView.getChildAdapterPosition(view) - 1;
            adapter.closeSwipe(position);
            selectedIndex = position;

            Vehicle vehicle = adapter.getItems().get(position);
            Intent intent = new Intent(this, VehicleDetailsActivity.class);
            intent.putExtra(Vehicle.class.getSimpleName(), vehicle);
            startActivityForResult(intent, VehicleDetailsActivity.requestGallery);
        }
    }

    private void openDetails(int position) {

        selectedIndex = position;
        Vehicle vehicle = adapter.getItems().get(position);
        Intent intent = new Intent(this, VehicleDetailsActivity.class);
        intent.putExtra(Vehicle.class.getSimpleName(), vehicle);
        // Same details screen as a plain tap, but this extra is set to true.
        intent.putExtra(VehicleDetailsActivity.vehicleEditExtra, true);
        adapter.closeSwipe(position);
        startActivityForResult(intent, VehicleDetailsActivity.requestGallery);
    }

    private void openStatistics(int position) {

        selectedIndex = position;
        Vehicle vehicle = adapter.getItems().get(position);
        Intent intent = new Intent(this, StatisticsVehicleActivity.class);
        intent.putExtra(Vehicle.class.getSimpleName(), vehicle);
        adapter.closeSwipe(position);
        startActivity(intent);
    }

    private void deleteItem(final int position) {
        // A negative position, such as the -1 produced when recyclerView.getChildAdapterPosition
        // gives 0, is ignored.
        if (position < 0) return;

        // The id is placed in stockFilter because deleteVehicle receives the filter rather than
        // the vehicle.
        stockFilter.setModelName(adapter.getItems().get(position).getId());

        DialogUtils.ConfirmListener listener = new DialogUtils.ConfirmListener() {
            @Override
            public void onPositive() {
                AnalyticsEvents.logStockDeleteConfirmedClick(getApplicationContext());

                // Unfinished adverts exist only in the local AnuncioRepository, so they are
                // removed there by numeric id with no server call. Other rows go through
                // deleteVehicle with a progress dialog.
                if(StockActivity.this instanceof StockNotFinishActivity){
                    AnuncioRepository repository = new AnuncioRepository(getBaseContext());
                    repository.deleteById(Integer.parseInt(adapter.getItems().get(position).getId()));

                    adapter.removeItem(position);
                    adapter.notifyItemRemoved(position);
                } else {
                    showProgress("Excluindo...");
                    vehicleService.deleteVehicle(getApplicationContext(), stockFilter, new ItemListener<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            adapter.removeItem(position);

                            // Lowers the stored total by one and pushes it to the adapter, so the
                            // total shown stays in step without a reload.
                            StockActivity.this.response.setTotal(StockActivity.this.response.getTotal() - 1);
                            adapter.setTotal(StockActivity.this.response.getTotal());
                            hideProgress();
                        }

                        @Override
                        public void onError(String message) {
                            DialogUtils.showToast(getApplicationContext(), message);
                            hideProgress();
                        }

                        @Override
                        public void onError(String toastMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                            handleError(ApiOperation.DELETE_ITEM, errorType);
                            hideProgress();
                        }
                    });
                }
            }

            @Override
            public void onNegative() {
                // Cancelling only closes the row's swipe. The id already put in stockFilter stays
                // there.
                adapter.closeSwipe(position);
            }
        };

        DialogUtils.showMessageDialog(this, getString(R.string.stock_delete_item_msg), getString(R.string.stock_delete_item_title), listener);
    }

    private void shareItem(int position) {
        Vehicle vehicle = adapter.getItems().get(position);
        // Shared text is the title, a blank line, then the link.
        String textToShare = vehicle.getShareMessage() + "\n\n" + vehicle.getShareUrl();
        Intent intent = ContextUtils.createShareTextIntent(textToShare);
        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
    }
}
