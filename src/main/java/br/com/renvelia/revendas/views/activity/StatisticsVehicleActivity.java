/*
 * Reuses the statistics screen for a single vehicle passed in the launching Intent. It titles the
 * toolbar with the vehicle's name and replaces the data request with one for that vehicle's id,
 * while date handling, processing and display stay in StatisticsActivity.
 */
package br.com.renvelia.revendas.views.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ChartData;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.util.List;

public final class StatisticsVehicleActivity extends StatisticsActivity {

    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which reaches the overridden setupToolbar and so needs
        // vehicle already set.
        if (getIntent().hasExtra(Vehicle.class.getSimpleName())) {

            vehicle = (Vehicle) getIntent().getExtras().get(Vehicle.class.getSimpleName());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    void setupToolbar() {
        setupToolbar(toolbar, vehicle.getName());

        VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources()
                , R.drawable.ic_arrow_back_black_24dp
                , getTheme());

        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this
                    , R.color.very_dark_gray)
                    , PorterDuff.Mode.SRC_ATOP);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    @Override
    void loadStatistics() {
        setLoading(true);

        statisticService.fetchVehicleStatistics(this
                , vehicle.getId()
                , buildRequestParams()
                , new ItemListener<List<ChartData>>() {

                    @Override
                    public void onSuccess(List<ChartData> response) {
                        showStatistics(response);
                    }

                    @Override
                    public void onError(String error) {
                        showMessage(error);
                    }

                    @Override
                    public void onError(String ignored, ConnectionErrorDialogFragment.ErrorType errorType) {
                        onRequestError(errorType);
                    }
                });
    }
}
