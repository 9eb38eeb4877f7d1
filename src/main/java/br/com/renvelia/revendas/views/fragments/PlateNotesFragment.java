/*
 * Final step of the advert flow: collects the plate and notes, saves the vehicle through
 * StockService, then binds to UploadImageService to hand over the photo upload before opening the
 * saved-vehicle screen. On success the returned vehicle id is set on the advert photos, the advert
 * is marked reserved and persisted, and the response is kept for the next screen. Once the service
 * connects, the upload starts, the local draft is deleted, the service is unbound, and the
 * activity is replaced. Errors hide the progress dialog and show either a message dialog or a
 * connection error under POST_ITEM; onFilterChanged runs the save again.
 */
package br.com.renvelia.revendas.views.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.interfaces.Selectable;
import br.com.renvelia.revendas.interfaces.Validatable;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.payload.Vehicle;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.dao.anuncio.AnuncioRepository;
import br.com.renvelia.revendas.service.upload.UploadBinder;
import br.com.renvelia.revendas.service.upload.UploadImageService;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.StringUtils;
import br.com.renvelia.revendas.views.activity.StockActivity;
import br.com.renvelia.revendas.views.activity.VehicleSavedActivity;

public class PlateNotesFragment extends BaseFragment implements Validatable {
    private static String TAG = "r";
    private View rootView;
    private EditText plateEdit;
    private EditText notesEdit;
    private Button finishButton;
    private VehicleScreen listener;
    private Selectable dataProvider;
    private String tag;
    private static PlateNotesFragment instance;
    private StockService vehicleService = new StockService();
    private SearchFilter vehicleData = new SearchFilter();
    /**
     * Set from the save response and passed to VehicleSavedActivity under EXTRA_VEHICLE_SAVED.
     */
    private VehicleShare savedVehicle;
    public static String EXTRA_VEHICLE_SAVED = "vehicle_saved";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_placa_obs, container, false);
        bindViews();

        if (dataProvider != null) {
            showFields();

        }
        // Runs after showFields and reads the listener's advert, so setListener must be called
        // before the view is created.
        populateFields();
        return rootView;
    }

    private void populateFields() {
        // Only non-empty values are copied, so empty advert fields leave the edit texts untouched.
        if (StringUtils.isNotEmpty(listener.getAdvert().getPlate())) {
            plateEdit.setText(listener.getAdvert().getPlate());
        }
        if (StringUtils.isNotEmpty(listener.getAdvert().getObservation())) {
            notesEdit.setText(listener.getAdvert().getObservation());
        }

    }

    private void bindViews() {
        plateEdit = rootView.findViewById(R.id.et_placa);
        plateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Keeps the plate formatted as three characters, a dash, then the rest
            @Override
            public void afterTextChanged(Editable editable) {
                // Dashes are removed first and re-inserted after the third character. "ABC1234"
                // becomes "ABC-1234", and "ABC-" stays "ABC-". Deleting back to three characters
                // takes the else branch, which writes the text without a dash.
                String placa = plateEdit.getText().toString().replaceAll("[-]", "");
                if (editable.length() > 3) {
                    // Removing the watcher around setText stops the programmatic change from
                    // calling afterTextChanged again.
                    plateEdit.removeTextChangedListener(this);
                    placa = placa.subSequence(0, 3) + "-" + placa.subSequence(3, placa.length());

                    plateEdit.setText(placa);
                    plateEdit.setSelection(placa.length());
                    plateEdit.addTextChangedListener(this);
                } else {
                    plateEdit.removeTextChangedListener(this);
                    plateEdit.setText(placa);
                    plateEdit.setSelection(placa.length());
                    plateEdit.addTextChangedListener(this);
                }

            }
        });
        notesEdit = rootView.findViewById(R.id.et_observacoes);
        finishButton = rootView.findViewById(R.id.bt_finalizar);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVehicle();
            }
        });
    }

    public void setListener(VehicleScreen listener) {
        this.listener = listener;
    }

    public void setDataProvider(Selectable dataProvider) {
        this.dataProvider = dataProvider;
    }

    public static PlateNotesFragment getInstance() {
        if (instance == null) instance = new PlateNotesFragment();
        return instance;
    }

    public void setFragmentTag(String tag) {
        this.tag = tag;
    }

    public String getFragmentTag() {
        return tag;
    }

    /**
     * The analytics event and keyboard hiding happen on every tap, even when the plate then fails
     * validation.
     */
    public void saveVehicle() {
        AnalyticsEvents.logNewAdStep14EndClick(getContext());
        ContextUtils.hideKeyboard(getActivity());
        if (validatePlate()) {
            collectFields();

            final Vehicle vehicle = listener.getAdvert();
            // Mileage display is switched on for every save from this screen.
            vehicle.setShowMileage(true);
            listener.showProgressDialog("Salvando veículo...");
            vehicleService.saveVehicle(getContext(), vehicle, new ItemListener<ApiResponse<VehicleShare>>() {
                @Override
                public void onSuccess(ApiResponse<VehicleShare> response) {
                    // The saved vehicle's id goes onto the photo list before the upload, so the
                    // uploaded images belong to that vehicle.
                    listener.getAdvertPhotos().setVehicleId(response.getContent().getVehicleId());
                    listener.getAdvert().setReserved(true);
                    listener.saveAdvert();
                    savedVehicle = response.getContent();
                    // The progress dialog stays open until the upload service connects.
                    uploadImagesThenFinish();
                }

                @Override
                public void onError(String message) {
                    listener.hideProgressDialog();
                    DialogUtils.showMessageDialog(getActivity(), message, "Erro", new DialogUtils.ConfirmListener() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
                }

                @Override
                public void onError(String reason, ConnectionErrorDialogFragment.ErrorType errorType) {
                    listener.hideProgressDialog();
                    reportError(reason, errorType);
                }
            });
        }


    }

    private void uploadImagesThenFinish() {
        // Declared locally so it can unbind itself; it does the rest of the finish sequence once
        // the service is bound.
        class CallbackConnection implements ServiceConnection {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                UploadBinder binder = (UploadBinder) iBinder;

                binder.setContext(getContext());
                // The image URIs come from the shared LoadPhotosFragment instance, so that
                // fragment must still exist here.
                binder.setUris(LoadPhotosFragment.getInstance().getSelectedUris());
                binder.setImageList(listener.getAdvertPhotos());
                binder.startUpload();

                listener.hideProgressDialog();

                AnuncioRepository repository = new AnuncioRepository(getContext());
                // The locally stored draft is deleted by the advert's sort order only after the
                // upload has been started.
                repository.deleteById(listener.getAdvert().getSortOrder());

                // The connection unbinds itself before the screen closes, so the activity is not
                // left holding the binding.
                getActivity().unbindService(this);

                openSavedScreen();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }

        CallbackConnection connection = new CallbackConnection();

        Intent intent = new Intent(getContext(), UploadImageService.class);

        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected then
        // carries out the rest of the sequence.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void openSavedScreen() {
        // Sets StockActivity's static pendingRefresh flag before leaving this flow.
        StockActivity.pendingRefresh = true;

        Intent intent = new Intent(getActivity(), VehicleSavedActivity.class);
        intent.putExtra(EXTRA_VEHICLE_SAVED, savedVehicle);
        startActivity(intent);
        // Finishing the activity means back from the saved screen does not return to this form.
        getActivity().finish();
    }

    private void collectFields() {
        listener.getAdvert().setPlate(plateEdit.getText().toString());
        listener.getAdvert().setObservation(notesEdit.getText().toString());
    }


    private boolean validatePlate() {
        boolean ready = true;

        // Eight characters matches the formatted three-character, dash, four-character plate. An
        // empty field gets the required-field message, and a shorter one gets the invalid-plate
        // message.
        if (plateEdit.getText().toString().equals("") || plateEdit.getText().toString().length() < 8) {
            plateEdit.setError((plateEdit.getText().toString().equals("") ? "Campo obrigatório" : "Placa inválida"));
            plateEdit.animate();
            ready = false;
        } else {
            plateEdit.setError(null);
            ready = true;
        }

        return ready;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // finishButton is still null when the pager shows this page before onCreateView.
        if (isVisibleToUser && finishButton != null) {
            finishButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContextUtils.showKeyboard(getActivity());
                }
            }, 100);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void reportError(String reason, ConnectionErrorDialogFragment.ErrorType errorType) {
        // Reporting under POST_ITEM links this error to onFilterChanged, which saves again.
        showConnectionError(this, ApiOperation.POST_ITEM, errorType);
        dismissLoading();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // The operation is not checked; every call runs the full save again.
        saveVehicle();

        super.onFilterChanged(operation);
    }

    public void showFields() {
        // Fills the fields from the advert with the finish button hidden. The plate text passes
        // through the dash-formatting watcher.
        finishButton.setVisibility(View.GONE);
        Vehicle vehicle = listener.getAdvert();
        notesEdit.setText(vehicle.getObservation());
        plateEdit.setText(vehicle.getPlate());
        // Focus is asked for 10 ms later, after the view has been laid out.
        plateEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                plateEdit.requestFocus();
            }
        }, 10);

    }

    @Override
    public boolean isValid() {
        // Copies plate and notes into the advert whenever the view exists, without running
        // validatePlate; before the view exists it reports not valid.
        if (getView() != null) {
            collectFields();
            return true;
        } else {
            return false;
        }

    }

    public void onVisible() {
    }

}
