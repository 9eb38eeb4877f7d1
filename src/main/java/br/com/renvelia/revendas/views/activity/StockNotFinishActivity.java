/*
 * Reuses the stock list to show adverts that were saved locally but never finished. It reads them
 * from AnuncioRepository rather than StockService. fetchItems turns the stored payloads into one
 * complete page and passes it to showResponse, so loadPage always ends paging at once. The
 * parent's onItemClick and deleteItem check for this class to open NewAdvertActivity and to delete
 * locally.
 */
package br.com.renvelia.revendas.views.activity;

import android.graphics.PorterDuff;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.StockAdapter;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.database.dao.anuncio.AnuncioRepository;
import br.com.renvelia.revendas.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class StockNotFinishActivity extends StockActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_not_finish, menu);
        // Returns true without calling super, so only this menu is shown.
        return true;
    }

    @Override
    protected void setupToolbar() {
        setupToolbar(toolbar, "An\u00fancios n\u00e3o finalizados");

        VectorDrawableCompat closeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, this.getTheme());
        if (closeIcon != null) {
            closeIcon.setColorFilter(ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) getSupportActionBar().setHomeAsUpIndicator(closeIcon);
        }

        // Hiding search here works because initState runs setupToolbar after bindViews has set
        // searchView.
        searchView.setVisibility(View.GONE);
    }

    @Override
    protected StockAdapter createAdapter() {
        return new StockAdapter(this, response.getContent(), null);
    }

    @Override
    protected void fetchItems() {
        AnuncioRepository repository = new AnuncioRepository(getBaseContext());
        List<br.com.renvelia.revendas.payload.Vehicle> payloads = repository.findUnfinished();

        List<Vehicle> records = new ArrayList<>();
        for(br.com.renvelia.revendas.payload.Vehicle item: payloads) {
            records.add(item.toRecord(item));
        }

        // Wraps every local record in one page: page "1", total equal to the record count. For
        // example, 3 drafts give total 3, and showResponse then moves the page counter to "2".
        ApiResponse<List<Vehicle>> response = new ApiResponse<List<Vehicle>>();
        response.setItemsOnPage(String.valueOf(payloads.size()));
        response.setContent(records);
        response.setPerPage("1");
        response.setCode("1");
        response.setPage("1");
        response.setMessage("Sucesso");
        response.setPages(1);
        response.setTotal(payloads.size());

        showResponse(response);
    }

    @Override
    protected void loadPage(EndlessScrollListener scrollListener) {
       // Every record came in the first page, so passing null makes applyPage mark the scroll
       // listener finished.
       applyPage(scrollListener, null);
    }

}
