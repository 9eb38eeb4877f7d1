package br.com.renvelia.revendas.interfaces;

import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.payload.Vehicle;
import br.com.renvelia.revendas.payload.VehiclePhotos;

/**
 * View side of the vehicle screen; the presenter drives the form, the list and the loading state
 * through it.
 */
public interface VehicleScreen {

    VehicleOptions getVehicleOptions();

    void selectPosition(int index);

    void showProgressDialog(String message);

    VehiclePhotos getAdvertPhotos();
    Vehicle getAdvert();

    void nextPage();

    void hideProgressDialog();

    void setVehicleOptions(VehicleOptions options);
    void showMessage(String message);
    void showLoading();
    void saveAdvert();
    void hideLoading();
}
