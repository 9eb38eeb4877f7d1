package br.com.renvelia.revendas.interfaces;

import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.payload.Vehicle;
import br.com.renvelia.revendas.payload.VehiclePhotos;

/**
 * Host of the advert form's steps; the step fragments read and change the advert through it, move
 * between pages and show the loading state.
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
