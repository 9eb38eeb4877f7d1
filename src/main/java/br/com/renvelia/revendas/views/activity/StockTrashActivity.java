/*
 * Lists vehicles in the stock trash through fetchTrashCanVehicles, reusing the parent's filter,
 * paging, search, sort and adapter binding. The only row action handled is restore, which calls
 * retrieveTrashCanVehicle, removes the row and lowers the total. After a successful restore it
 * sets RESULT_OK, which makes StockActivity's onActivityResult reload the stock list once this
 * screen closes.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.StockAdapter;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.EndlessScrollListener;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.util.List;

public final class StockTrashActivity extends StockActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stock_trash, menu);
        return true;
    }

    @Override
    protected void setupToolbar() {
        setupToolbar(toolbar, "LIXEIRA DO ESTOQUE");

        VectorDrawableCompat closeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, this.getTheme());
        if (closeIcon != null) {
            closeIcon.setColorFilter(ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) getSupportActionBar().setHomeAsUpIndicator(closeIcon);
        }
    }

    @Override
    protected StockAdapter createAdapter() {
        // true as the third argument is what separates the trash adapter from the stock one.
        return new StockAdapter(this, response.getContent(), true);
    }

    @Override
    protected void fetchItems() {
        // Same filter as the stock list, so page number, sort value and search text all apply to
        // the trash query.
        vehicleService.fetchTrashCanVehicles(this, stockFilter, new ItemListener<ApiResponse<List<Vehicle>>>() {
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
                handleError(ApiOperation.GET_ITENS_LIST, errorType);
            }
        });
    }

    @Override
    protected void loadPage(final EndlessScrollListener scrollListener) {
        vehicleService.fetchTrashCanVehicles(this, stockFilter, new ItemListener<ApiResponse<List<Vehicle>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Vehicle>> response) {
                applyPage(scrollListener, response);
            }

            @Override
            public void onError(String message) {
                DialogUtils.showToast(getApplicationContext(), message);
            }

            @Override
            public void onError(String toastMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                handleError(ApiOperation.GET_ITENS_LIST, errorType);
            }
        });
    }

    @Override
    void onItemAction(View view, View item) {
        // Only txt_first_item is handled. Other action ids do nothing on this screen.
        int position = pendingPosition = recyclerView.getChildAdapterPosition(item) - 1;

        switch(view.getId()){
            case R.id.txt_first_item:
                restoreItem(position);
                break;
        }
    }

    private void restoreItem(final int position) {
        // A negative position is ignored, as in deleteItem.
        if (position < 0) return;

        pendingPosition = position;
        br.com.renvelia.revendas.payload.Vehicle payload = new br.com.renvelia.revendas.payload.Vehicle();
        // The restore request takes a payload Vehicle carrying only the id, not the filter.
        payload.setVehicleId(adapter.getItems().get(position).getId());
        vehicleService.retrieveTrashCanVehicle(getApplicationContext(), payload, new ItemListener<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                adapter.removeItem(position);
                // Updates the row count locally instead of reloading.
                StockTrashActivity.this.response.setTotal(StockTrashActivity.this.response.getTotal() - 1);
                adapter.setTotal(StockTrashActivity.this.response.getTotal());
                hideProgress();
                // Setting RESULT_OK makes StockActivity reload the stock list when this screen
                // returns under request code 0.
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onError(String message) {
                DialogUtils.showToast(getApplicationContext(), message);
                hideProgress();
            }

            @Override
            public void onError(String toastMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                // RESTORE_ITEM is not handled by StockActivity.onFilterChanged, so it goes only to
                // the base class.
                handleError(ApiOperation.RESTORE_ITEM, errorType);
                hideProgress();
            }
        });
    }

}
