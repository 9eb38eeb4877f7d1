/*
 * Runs an Android screen for editing a vehicle that arrives in the launching Intent. The screen
 * copies that vehicle into its fields, loads accessory options for the checklist, and opens popup
 * screens for price, color, fuel, doors, extra accessories and the photo gallery. Each popup's
 * result is written back into the shared vehicle object and shown with a marker icon on the
 * changed field. Saving copies the edited text fields into the vehicle, converts it with toCar()
 * and sends it to the stock service; the result callback closes the screen only when the save came
 * from the save button.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.CheckableListAdapter;
import br.com.renvelia.revendas.custom.KeyboardEditText;
import br.com.renvelia.revendas.model.Accessory;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.VehicleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class VehicleDetailsEditActivity extends BaseActivity {

    private Toolbar toolbar;

    private KeyboardEditText manufactureYearEdit;

    private ImageView priceIcon;

    private ImageView photoView;

    private ImageView kmsIcon;

    private ImageView manufactureYearIcon;

    private KeyboardEditText modelYearEdit;

    private TextView titleText;

    private LinearLayout priceLayout;

    private TextView priceText;

    private ImageView modelYearIcon;

    /**
     * Request code for the gallery screen; onActivityResult compares against it to read the
     * "from_gallery" photo path.
     */
    public static int galleryRequestCode = 2;
    /**
     * Shared by the color/fuel/doors popup and the accessories popup; onActivityResult tells their
     * results apart by which extras the returned Intent carries.
     */
    public static int popupRequestCode = 3;

    private KeyboardEditText kmsEdit;

    private KeyboardEditText notesEdit;

    private ImageView notesIcon;

    private RecyclerView accessoriesRecycler;

    private ImageView accessoriesIcon;

    private Button moreAccessoriesButton;

    private LinearLayout colorLayout;

    private ImageView colorIcon;

    private TextView colorText;

    private LinearLayout fuelLayout;

    private ImageView fuelIcon;

    private TextView fuelText;

    private LinearLayout doorsLayout;

    private ImageView doorsIcon;

    private TextView doorsText;

    private Button saveButton;

    /**
     * The vehicle being edited, read from the Intent in setupViews and then changed in place by
     * popups, the accessory checklist and saveVehicle; the popups receive it as an extra.
     */
    private Vehicle vehicle;
    /**
     * Set only by a save-button save; saveCallback finishes the activity on success only when this
     * is true, and clears it on error.
     */
    private boolean saving = false;
    /**
     * Accessory choices returned by the accessories request; refreshAccessoryList merges them with
     * the vehicle's own accessories.
     */
    private List<Accessory> accessoryOptions = new ArrayList<>();

    private CheckableListAdapter<Accessory> accessoryAdapter =
            new CheckableListAdapter<>(this);
    private VehicleService accessoryService = new VehicleService();

    private StockService vehicleService = new StockService();

    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(
                        TextView textView, int id, KeyEvent keyEvent) {
                    // Pressing Done on the keyboard sends the current edits without closing the
                    // screen or showing progress. Returning false leaves the action unconsumed, so
                    // the keyboard still handles it normally.
                    if (id == EditorInfo.IME_ACTION_DONE) {
                        saveVehicle(false);
                    }

                    return false;
                }
            };

    private final KeyboardEditText.OnImeBackListener imeBackListener =
            new KeyboardEditText.OnImeBackListener() {
                @Override
                public void onImeBack(KeyboardEditText keyboardEditText, String s) {

                }
            };

    private final TextWatcher kmsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removes the listener to avoid calling it in a loop
            kmsEdit.removeTextChangedListener(this);
            // Updates the TextView
            String parsed = parseCurrency(s.toString());
            // Clearing the field gives empty text, which parseCurrency cannot parse and returns
            // null; formatCurrency then turns null into "0", so the field shows 0.
            kmsEdit.setText(formatCurrency(parsed));
            // Moves the cursor to the end, because setText would otherwise leave it at the start
            // after each keystroke.
            kmsEdit.setSelection(kmsEdit.getText().length());
            // Adds listener again
            kmsEdit.addTextChangedListener(this);
        }
    };

    private final CheckableListAdapter.CheckListener<Accessory> accessorySelectListener =
            new CheckableListAdapter.CheckListener<Accessory>() {
                @Override
                public void onItemChecked(Accessory object, boolean checked) {
                    // Any check or uncheck marks the accessories section as changed, even if the
                    // final selection matches the original.
                    accessoriesIcon.setVisibility(View.VISIBLE);

                    List<String> ids = new ArrayList<>();
                    List<String> names = new ArrayList<>();

                    // Rebuilds both lists from every checked item each time, so ids and names stay
                    // paired by index in the vehicle.
                    for (Accessory accessory : accessoryAdapter.getCheckedItems()) {
                        ids.add(accessory.getId());
                        names.add(accessory.getName());
                    }

                    vehicle.setAccessories(ids);
                    vehicle.setAccessoryNames(names);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before setupViews, which uses the views. setupViews must run before
        // loadAccessories, which reads the vehicle that setupViews loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details_edit);
        bindViews();
        setupViews();
        loadAccessories();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        // The gallery screen returns the chosen path in "from_gallery"; it is appended to the
        // vehicle's photo base URL by loadPhoto.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            if (intent.hasExtra("from_gallery")) {
                String photoPath = intent.getStringExtra("from_gallery");
                loadPhoto(vehicle.getPhotoUrl(), photoPath);
                // An empty RESULT_OK Intent tells the launching screen something changed, even
                // before any save.
                setResult(RESULT_OK, new Intent());
            }
        } else if (requestCode == popupRequestCode && resultCode == RESULT_OK) {

            // The color, fuel and doors popup returns all six extras together, so all three values
            // are applied at once.
            if (intent.hasExtra("for_color_id")
                    && intent.hasExtra("for_color_name")
                    && intent.hasExtra("for_fuel_id")
                    && intent.hasExtra("for_fuel_name")
                    && intent.hasExtra("for_doors_id")
                    && intent.hasExtra("for_doors_name")) {

                String colorId = intent.getStringExtra("for_color_id");
                String colorName = intent.getStringExtra("for_color_name");
                String fuelId = intent.getStringExtra("for_fuel_id");
                String fuelName = intent.getStringExtra("for_fuel_name");
                String doorsId = intent.getStringExtra("for_doors_id");
                String doorsName = intent.getStringExtra("for_doors_name");


                // A marker icon is shown only for a value whose display name differs from the one
                // on screen; an identical choice leaves its marker as it was.
                if (!colorName.equals(colorText.getText().toString())) {
                    colorIcon.setVisibility(View.VISIBLE);
                }
                if (!fuelName.equals(fuelText.getText().toString())) {
                    fuelIcon.setVisibility(View.VISIBLE);
                }
                if (!doorsName.equals(doorsText.getText().toString())) {
                    doorsIcon.setVisibility(View.VISIBLE);
                }

                vehicle.setColorName(colorName);
                vehicle.setColorId(colorId);
                vehicle.setFuel(fuelName);
                vehicle.setFuelId(fuelId);
                vehicle.setDoors(doorsName);
                vehicle.setDoorId(doorsId);

                colorText.setText(colorName);
                fuelText.setText(fuelName);
                doorsText.setText(doorsName);
                setResult(RESULT_OK, new Intent());

            } else if (intent.hasExtra("for_accessories_ids")
                    && intent.hasExtra("for_accessories_names")) {

                List<String> selectedIds = intent.getStringArrayListExtra("for_accessories_ids");
                List<String> selectedNames = intent.getStringArrayListExtra("for_accessories_names");

                vehicle.setAccessoryNames(selectedNames);
                vehicle.setAccessories(selectedIds);
                accessoriesIcon.setVisibility(View.VISIBLE);

                // Rebuilds the checklist so the newly chosen accessories appear checked at the
                // top.
                refreshAccessoryList();
                setResult(RESULT_OK, new Intent());
            }
        } else if(requestCode == PopupVehicleEditValueActivity.requestCode && resultCode == RESULT_OK){

            // The value popup returns the payment type, price, installment count and installment
            // value as strings; fillFields then redraws the price summary from them.
            Bundle bundle = intent.getExtras();

            String tipo_pagmento = bundle.getString("TIPO_PAGAMENTO");
            String vlr_inicial = bundle.getString("VALOR_E_INICIAL");
            String quantParcela = bundle.getString("NUMERO_PARCELAS");
            String vlrParcela = bundle.getString("VALOR_PARCELA");


            vehicle.setPriceTypeId(tipo_pagmento);
            vehicle.setPrice(vlr_inicial);
            vehicle.setInstallmentCount(quantParcela);
            vehicle.setInstallmentValue(vlrParcela);

            fillFields();
        }
    }

    /**
     * Looks up every view once; all later methods use these fields rather than searching the
     * layout again.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        photoView = findViewById(R.id.image_view);
        titleText = findViewById(R.id.tv_title);
        priceLayout = findViewById(R.id.llPriceValue);
        priceText = findViewById(R.id.tv_value);
        priceIcon = findViewById(R.id.iv_value);
        manufactureYearEdit = findViewById(R.id.et_manufacture_year);
        manufactureYearIcon = findViewById(R.id.iv_manufacture_year);
        modelYearEdit = findViewById(R.id.et_model_year);
        modelYearIcon = findViewById(R.id.iv_model_year);
        kmsEdit = findViewById(R.id.et_kms);
        kmsIcon = findViewById(R.id.iv_kms);
        notesEdit = findViewById(R.id.et_notes);
        notesIcon = findViewById(R.id.iv_notes);
        accessoriesRecycler = findViewById(R.id.recycler_view);
        accessoriesIcon = findViewById(R.id.iv_accessories);
        moreAccessoriesButton = findViewById(R.id.bt_more_accessories);
        colorLayout = findViewById(R.id.ll_color);
        colorIcon = findViewById(R.id.iv_color);
        colorText = findViewById(R.id.tv_color);
        fuelLayout = findViewById(R.id.ll_fuel);
        fuelIcon = findViewById(R.id.iv_fuel);
        fuelText = findViewById(R.id.tv_fuel);
        doorsLayout = findViewById(R.id.ll_doors);
        doorsIcon = findViewById(R.id.iv_doors);
        doorsText = findViewById(R.id.tv_doors);
        saveButton = findViewById(R.id.bt_save);
    }

    private void setupViews() {
        setupToolbar(toolbar, "EDITAR VEÍCULO");

        // The Intent must carry the vehicle under the Vehicle class's simple name; without it this
        // line fails and the screen cannot open.
        vehicle = (Vehicle) getIntent().getExtras().get(Vehicle.class.getSimpleName());
        String title = vehicle.getBrand() + " " + vehicle.getModel();
        titleText.setText(title);

        // Builds a rounded, accent-colored background for the accessories button in code: 1 px
        // stroke and 5 px corner radius.
        GradientDrawable shape = new GradientDrawable();

        shape.setColor(ContextCompat.
                getColor(this, R.color.colorAccent));
        shape.setStroke(1, ContextCompat.
                getColor(this, R.color.colorAccent));
        shape.setCornerRadius(5);
        moreAccessoriesButton.setBackground(shape);

        // All change markers start hidden, and fillFields runs after them, so only later edits
        // reveal a marker.
        setIconsHidden(true);
        fillFields();

        this.priceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(VehicleDetailsEditActivity.this, PopupVehicleEditValueActivity.class);

                // Values are passed in cents
                int valorVeiculo = vehicle.getPrice().contains(".") ? Integer.valueOf(vehicle.getPrice().replace(".", "")) : Integer.valueOf(vehicle.getPrice()) * 100;
                int vlrParcelas = 0;

                // A missing or empty installment value is sent as 0 cents; otherwise the same
                // dot-or-multiply rule as the price applies.
                if(vehicle.getInstallmentValue() != null && !vehicle.getInstallmentValue().equals("")){
                    vlrParcelas = vehicle.getInstallmentValue().contains(".") ? Integer.valueOf(vehicle.getInstallmentValue().replace(".", "")) : Integer.valueOf(vehicle.getInstallmentValue()) * 100;
                }

                intent.putExtra("TIPO_PAGAMENTO",  vehicle.getPriceTypeId());
                intent.putExtra("VALOR_E_INICIAL", String.valueOf(valorVeiculo));
                intent.putExtra("NUMERO_PARCELAS", vehicle.getInstallmentCount());
                intent.putExtra("VALOR_PARCELA",   String.valueOf(vlrParcelas));

                startActivityForResult(intent, PopupVehicleEditValueActivity.requestCode);
            }
        });

        manufactureYearEdit.setOnEditorActionListener(editorActionListener);
        manufactureYearEdit.setOnEditTextImeBackListener(imeBackListener);

        modelYearEdit.setOnEditorActionListener(editorActionListener);
        modelYearEdit.setOnEditTextImeBackListener(imeBackListener);

        kmsEdit.setOnEditorActionListener(editorActionListener);
        kmsEdit.addTextChangedListener(kmsTextWatcher);
        kmsEdit.setOnEditTextImeBackListener(imeBackListener);

        notesEdit.setOnEditorActionListener(editorActionListener);
        notesEdit.setOnEditTextImeBackListener(imeBackListener);
        // Done is set in code for the notes field and the raw input type kept as plain text, so
        // the editor action listener can trigger a save from it.
        notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        notesEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // Shows the vehicle's first photo, or the placeholder when it has none.
        String photoPath = vehicle.getPhotos().size() > 0 ?
                vehicle.getPhotos().get(0) : "";
        loadPhoto(vehicle.getPhotoUrl(), photoPath);

        setupGalleryButton();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        accessoriesRecycler.setLayoutManager(layoutManager);
        // The checklist starts empty; it is filled by refreshAccessoryList once the accessories
        // request returns.
        accessoriesRecycler.setAdapter(accessoryAdapter);
        accessoryAdapter.setCheckListener(accessorySelectListener);

        moreAccessoriesButton.setOnClickListener(accessoriesClickListener);
        colorLayout.setOnClickListener(colorClickListener);
        colorText.setOnClickListener(colorClickListener);
        fuelLayout.setOnClickListener(fuelClickListener);
        fuelText.setOnClickListener(fuelClickListener);
        doorsLayout.setOnClickListener(doorsClickListener);
        doorsText.setOnClickListener(doorsClickListener);
        saveButton.setOnClickListener(saveClickListener);

    }

    private void loadPhoto(String photoBase, String photoPath) {
        VectorDrawableCompat noPhotoDrawable = VectorDrawableCompat
                .create(getResources(), R.drawable.ic_no_photo_big, getTheme());
        noPhotoDrawable.setColorFilter(
                ContextCompat.getColor(this, R.color.dark_gray),
                PorterDuff.Mode.SRC_ATOP);

        // An empty path shows the gray no-photo drawable centered with vertical padding. Otherwise
        // the full URL is base plus path, loaded by Glide with the same drawable shown if loading
        // fails.
        if (photoPath.length() == 0) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoView.setPadding(0, 24, 0, 24);
            photoView.setImageDrawable(noPhotoDrawable);
            photoView.setImageDrawable(noPhotoDrawable);
        } else {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String photoUrl = photoBase + photoPath;
            Glide.with(getApplicationContext())
                    .load(photoUrl)
                    .error(noPhotoDrawable)
                    .into(photoView);
        }
    }

    private void setupGalleryButton() {
        // The floating button opens the gallery with the current vehicle; its result comes back
        // under galleryRequestCode.
        FloatingActionButton fab = (FloatingActionButton)
                findViewById(R.id.floating_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),
                        VehicleGalleryActivity.class);
                intent.putExtra("vehicle", vehicle);
                startActivityForResult(intent, galleryRequestCode);
            }
        });
        VectorDrawableCompat icon = VectorDrawableCompat
                .create(getResources(), R.drawable.ic_photo_black_24dp, getTheme());
        icon.setColorFilter(
                ContextCompat.getColor(this, R.color.dark_gray),
                PorterDuff.Mode.SRC_ATOP);
        fab.setImageDrawable(icon);
    }

    /**
     * Requests the accessory options with a filter built from the vehicle's category and ascending
     * order; the answer arrives in accessoriesCallback.
     */
    private void loadAccessories() {
        SearchFilter filter = new SearchFilter();
        filter.setYearFrom(vehicle.getCategoryId());
        filter.setSortAscending(true);
        accessoryService.loadAccessories(this, filter, accessoriesCallback);
    }

    private void saveVehicle(boolean isFinish) {
        // Each text field is compared with the vehicle's stored value, and only a differing value
        // is copied back and marked with its icon.
        if (!vehicle.getManufactureYear().equals(manufactureYearEdit.getText().toString())) {
            vehicle.setManufactureYear(manufactureYearEdit.getText().toString());
            manufactureYearIcon.setVisibility(View.VISIBLE);
        }
        if (!vehicle.getModelYear().equals(modelYearEdit.getText().toString())) {
            vehicle.setModelYear(modelYearEdit.getText().toString());
            modelYearIcon.setVisibility(View.VISIBLE);
        }
        // The km field shows grouping dots, so they are stripped by parseCurrency before comparing
        // with the stored mileage.
        String mileage = parseCurrency(kmsEdit.getText().toString());
        if (!vehicle.getMileage().equals(mileage)) {
            vehicle.setMileage(mileage);

            // A mileage of exactly "0" makes the vehicle new (type "1"), and any other value used
            // ("2"). This happens only when the mileage changed.
            if (mileage.equals("0")){vehicle.setTypeId("1");} else{vehicle.setTypeId("2");}

            kmsIcon.setVisibility(View.VISIBLE);
        }
        if (!vehicle.getObservation().equals(notesEdit.getText().toString())) {
            vehicle.setObservation(notesEdit.getText().toString());
            notesIcon.setVisibility(View.VISIBLE);
        }

        br.com.renvelia.revendas.payload.Vehicle carToSave = vehicle.toCar();
        // The request is sent on every call, whether or not any field changed, and whether it came
        // from the keyboard or the save button.
        vehicleService.changeVehicle(this, carToSave, saveCallback);

        // Only a save-button save shows progress and sets the flag that lets saveCallback close
        // the screen.
        if (isFinish) {
            saving = true;
            showProgress("Atualizando...");
        }
    }

    // Lists the vehicle's accessories as selected, followed by the remaining options
    private void refreshAccessoryList() {
        List<String> vehicleAccessoryNames = vehicle.getAccessoryNames();
        List<String> vehicleAccessoryIds = vehicle.getAccessories();
        List<Accessory> accessories = new ArrayList<>();
        List<Accessory> otherAccessories = new ArrayList<>();
        List<String> accessoryNames = new ArrayList<>();
        // Starts with every option; options that match one of the vehicle's accessories are
        // removed below, so none appears twice.
        otherAccessories.addAll(accessoryOptions);

        // Builds an enabled entry for each of the vehicle's accessory ids, pairing it with the
        // name at the same index; the names list must be at least as long as the ids list.
        for (int i = 0; i < vehicleAccessoryIds.size(); i++) {
            Accessory accessory = new Accessory();
            if (vehicleAccessoryIds.get(i) != null) {
                accessory.setId(vehicleAccessoryIds.get(i));
            }

            if (vehicleAccessoryNames.get(i) != null) {
                accessory.setName(vehicleAccessoryNames.get(i));
            }

            accessory.setEnabled(true);

            accessories.add(accessory);
        }


        for (int i = 0; i < accessoryOptions.size(); i++) {
            Accessory option = accessoryOptions.get(i);

            for (int j = 0; j < accessories.size(); j++) {
                Accessory comparisonItem = accessories.get(j);

                // Matches by id. The option being removed is the same object taken from
                // accessoryOptions, so removing it from the copy takes out exactly that entry.
                if (option.getId().equals(comparisonItem.getId())) {
                    otherAccessories.remove(option);
                    break;
                }
            }
        }

        // Final order: the vehicle's own accessories first, then the remaining options, with names
        // listed in the same order for the adapter.
        accessories.addAll(otherAccessories);

        for (Accessory accs : accessories) {
            accessoryNames.add(accs.getName());
        }

        accessoryAdapter.setItemsWithNames(accessories, accessoryNames);
        accessoryAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the field type and the current vehicle, and uses popupRequestCode so the result is
     * handled by the six-extra branch of onActivityResult.
     */
    private void openVehicleEditPopup(PopupVehicleEditActivity.FieldType fieldType) {
        Intent intent = new Intent(getApplicationContext(),
                PopupVehicleEditActivity.class);
        intent.putExtra("type", fieldType);
        intent.putExtra("vehicle", vehicle);
        startActivityForResult(intent, popupRequestCode);
    }

    private void fillFields() {


        // Builds the price line. With a Brazilian locale, price "50000" under financing with 48
        // installments of "1500" reads "R$ 50.000 + 48x de R$ 1.500". If either installment value
        // is "0", the line ends with " + Financ." instead.
        String vlorVeiculo = "R$ " + formatCurrency(vehicle.getPrice());

        if (vehicle.getPriceTypeId().equals(Vehicle.PaymentType.FINANCIAMENTO.getCode())) {
            if(!vehicle.getInstallmentCount().equals("0") && !vehicle.getInstallmentValue().equals("0")){
                vlorVeiculo += MessageFormat.format(" + {0}x de R$ {1}", vehicle.getInstallmentCount(), formatCurrency(vehicle.getInstallmentValue()));
            }else{
                vlorVeiculo += " + Financ.";
            }
        }

        priceText.setText(vlorVeiculo);

        manufactureYearEdit.setText(vehicle.getManufactureYear());
        modelYearEdit.setText(vehicle.getModelYear());
        // Setting the km text goes through kmsTextWatcher as well, which parses and formats it
        // again.
        kmsEdit.setText(formatCurrency(vehicle.getMileage()));
        notesEdit.setText(vehicle.getObservation());


        colorText.setText(vehicle.getColorName());
        fuelText.setText(vehicle.getFuel());

        // An empty or missing door count shows "-"; doorsClickListener then ignores taps, so the
        // doors popup cannot be opened.
        if (vehicle.getDoors() != null && vehicle.getDoors().length() > 0) {
            doorsText.setText(vehicle.getDoors());
        } else {
            doorsText.setText("-");
        }


    }

    private String formatCurrency(String value) {
        // A null or empty value is treated as "0", so an empty field shows "0".
        if (value == null || value.length() == 0) {
            value = "0";
        }

        // DecimalFormat with no pattern uses the default locale's grouping and keeps up to three
        // decimals.
        DecimalFormat format = new DecimalFormat();
        String formattedValue = format.format(Double.parseDouble(value));

        String country = getResources()
                .getConfiguration().locale.getCountry();
        // When the device country is the US, the grouping and decimal marks are swapped using "#"
        // as a temporary mark. For example "1,234.5" becomes "1.234,5", so numbers always look
        // Brazilian.
        if (country.equalsIgnoreCase(Locale.US.getCountry())) {
            formattedValue = formattedValue.replace(",", "#")
                    .replace(".", ",")
                    .replace("#", ".");
        }

        return formattedValue;
    }

    private String parseCurrency(String value) {
        // Dots are treated as grouping marks and removed before parsing, e.g. "123.456" becomes
        // "123456".
        value = value.replace(".", "");
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        String parsedValue = null;
        try {
            // Number.toString gives digits without grouping, e.g. "123456", or a dot decimal such
            // as "1234.5" for fractional input. Text that cannot be parsed, including empty text,
            // leaves the result null.
            parsedValue = format.parse(value).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedValue;
    }

    private void setIconsHidden(boolean hidden) {
        int visibility;
        if (hidden) {
            // INVISIBLE instead of GONE keeps the icon's space, so showing a marker does not shift
            // the layout.
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }

        priceIcon.setVisibility(visibility);
        manufactureYearIcon.setVisibility(visibility);
        modelYearIcon.setVisibility(visibility);
        kmsIcon.setVisibility(visibility);
        notesIcon.setVisibility(visibility);
        accessoriesIcon.setVisibility(visibility);
        colorIcon.setVisibility(visibility);
        fuelIcon.setVisibility(visibility);
        doorsIcon.setVisibility(visibility);
    }

    private final View.OnClickListener accessoriesClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),
                            PopupVehicleAccessoriesEditActivity.class);
                    // The accessories popup also answers under popupRequestCode but returns the
                    // accessory id and name lists, not the six field extras.
                    intent.putExtra("vehicle", vehicle);
                    startActivityForResult(intent, popupRequestCode);
                }
            };

    private final View.OnClickListener colorClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVehicleEditPopup(PopupVehicleEditActivity.FieldType.COLOR);
                }
            };

    private final View.OnClickListener fuelClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVehicleEditPopup(PopupVehicleEditActivity.FieldType.FUEL);
                }
            };

    private final View.OnClickListener doorsClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (vehicle.getDoors() != null &&
                            vehicle.getDoors().length() > 0) {
                        openVehicleEditPopup(PopupVehicleEditActivity.FieldType.DOORS);
                    }
                }
            };

    private final View.OnClickListener saveClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets static flags read by the details and stock screens so they refresh
                    // after this save, before the request is sent.
                    VehicleDetailsActivity.reloadOnRestart = true;
                    StockActivity.pendingRefresh = true;
                    saveVehicle(true);
                }
            };

    private final ItemListener<VehicleOptions> accessoriesCallback =
            new ItemListener<VehicleOptions>() {
                @Override
                public void onSuccess(VehicleOptions object) {
                    // Replaces the option list with the server's answer and rebuilds the
                    // checklist; on error only a toast is shown and the list stays as it was.
                    accessoryOptions = object.getAccessories();
                    refreshAccessoryList();
                }

                @Override
                public void onError(String errorMessage) {
                    DialogUtils.showToast(getApplicationContext(), errorMessage);
                }

                @Override
                public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                    DialogUtils.showToast(getApplicationContext(), message);
                }
            };

    private final ItemListener<ApiResponse<VehicleShare>> saveCallback =
            new ItemListener<ApiResponse<VehicleShare>>() {

                @Override
                public void onSuccess(ApiResponse<VehicleShare> object) {
                    Intent intent = new Intent();
                    // RESULT_OK is set on every successful save; the screen closes only if the
                    // save came from the save button.
                    setResult(RESULT_OK, intent);
                    if (saving) {
                        hideProgress();
                        finish();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // On failure the flag is cleared and progress hidden. The fields are refilled
                    // from the vehicle object, which already holds the edited values, and all
                    // change markers are hidden again.
                    saving = false;
                    hideProgress();
                    DialogUtils.showToast(getApplicationContext(), errorMessage);
                    fillFields();
                    setIconsHidden(true);
                }

                @Override
                public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                    // Handles a failure that carries an error type the same way as the plain
                    // error: clear the flag, hide progress, show the message, refill the fields
                    // and hide the markers.
                    saving = false;
                    hideProgress();
                    DialogUtils.showToast(getApplicationContext(), message);
                    fillFields();
                    setIconsHidden(true);
                }
            };
}
