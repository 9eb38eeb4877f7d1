/*
 * Shows one stock vehicle fetched from the server and lets the user expand long sections, open its
 * photo gallery, edit it, view its statistics or share it. The vehicle passed in the launching
 * intent supplies only the id; loadVehicle fetches the full record, and its success callback binds
 * the text fields, then fills the accessory and tag grids, then enables the expand buttons. The
 * observations, accessories and tags sections share one collapse pattern: a white gradient
 * foreground plus a down arrow means collapsed, and no foreground plus an up arrow means expanded.
 * Returns from the gallery and editor come back through onActivityResult under the two request
 * codes. On back, the selected photo path is handed to the caller as the result.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.AccessoryAdapter;
import br.com.renvelia.revendas.adapter.TagAdapter;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class VehicleDetailsActivity extends BaseActivity {

    /**
     * Observations longer than this many lines are cut to this many lines and get an expand arrow.
     */
    private static int maxObservationLines = 5;
    /**
     * Accessories show in a 2-column grid, so 6 items fill three rows before the list is
     * collapsed.
     */
    private static int maxAccessories = 6;
    /**
     * Tags show in a 3-column grid, so 9 items fill three rows before the list is collapsed.
     */
    private static int maxTags = 9;
    /**
     * Request codes that onActivityResult uses to tell a gallery return from an editor return.
     */
    public static int requestGallery = 2;
    public static int requestEdit = 3;
    public static String vehicleEditExtra = "vehicle_edit";
    private ImageView vehicleImage;
    private TextView modelText;
    private TextView priceText;
    private TextView yearText;
    private TextView updatedText;
    private TextView fuelText;
    private TextView kmText;
    private TextView doorsText;
    private TextView colorText;
    private TextView plateText;
    private FrameLayout observationsContainer;
    private TextView observationsText;
    private ImageView observationsExpandIcon;
    private FrameLayout accessoriesContainer;
    private ImageView accessoriesExpandIcon;
    private RecyclerView accessoriesRecycler;
    private AccessoryAdapter<String> accessoriesAdapter;
    private FrameLayout tagsContainer;
    private ImageView tagsExpandIcon;
    private RecyclerView tagsRecycler;
    private TagAdapter<String> tagsAdapter;
    /**
     * The vehicle from the launching intent; only its id is read, to build the fetch filter.
     */
    private Vehicle vehicle;
    /**
     * The record returned by the server; the bindings read it, and it is the object passed to the
     * gallery, editor and statistics screens.
     */
    private Vehicle loadedVehicle;
    private NestedScrollView scrollView;
    /**
     * Keeps the untruncated observations text so that expanding can restore it after truncateText
     * has replaced the view's text.
     */
    private String fullObservations;
    public SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private Menu optionsMenu;
    private Context context;
    private StockService apiService = new StockService();
    /**
     * Holds the first maxAccessories accessories while the list is collapsed; it is cleared and
     * refilled on every load.
     */
    private List<String> accessoryItems = new ArrayList<>();
    private List<String> tagItems = new ArrayList<>();
    /**
     * Photo path, relative to the vehicle's photo base URL, that is returned to the caller on
     * back; an empty string means no photo.
     */
    private String selectedPhotoUrl = "";
    /**
     * Other screens can set this static flag so the next onRestart refetches the vehicle; it is
     * reset before the reload, so one set triggers one reload.
     */
    public static boolean reloadOnRestart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);

        bindViews();

        // The vehicle must arrive under the key Vehicle's simple class name; without it the screen
        // closes at once.
        Intent intent = getIntent();

        if (intent.hasExtra(Vehicle.class.getSimpleName())){
            // context is assigned only here, before any load, and bindVehicle and onActivityResult
            // read its resources later.
            context = this;
            vehicle = (Vehicle) intent.getExtras().get(Vehicle.class.getSimpleName());

            setupToolbar(toolbar, "VEÍCULO");

            loadVehicle();
        } else {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The flag is cleared first, so a second restart without a new request does not fetch
        // again.
        if (reloadOnRestart) {
            reloadOnRestart = false;

            if (vehicle != null) {
                setupToolbar(toolbar, "VEÍCULO");

                loadVehicle();
            }
        }
    }

    /**
     * Starts the spinner and fetches the vehicle; every callback path (success, failure, error)
     * stops the spinner, and only the error path also shows a retry dialog.
     */
    public void loadVehicle() {
        showRefreshing();
        SearchFilter filter = new SearchFilter();
        // The filter asks only for vehicles with photos, and the vehicle id is placed in the
        // filter's model name field as the lookup key.
        filter.setOnlyWithPhotos(true);
        filter.setModelName(vehicle.getId());
        apiService.fetchVehicle(this, filter, new ItemListener<Vehicle>() {
            @Override
            public void onSuccess(Vehicle item) {
                // The order matters: bindVehicle sets the text and image, the two grids are built
                // from loadedVehicle, and the expand buttons are enabled last, because their
                // toggles read loadedVehicle.
                hideRefreshing();
                loadedVehicle = item;
                bindVehicle(loadedVehicle);
                showAccessories();
                showTags();
                enableExpandButtons();
            }

            // On a plain failure the spinner stops but nothing else changes, so fields keep
            // whatever an earlier load bound.
            @Override
            public void onError(String message) {
                hideRefreshing();
            }

            // A connection-type error opens the confirm dialog; its retry comes back through
            // onFilterChanged and calls loadVehicle again.
            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType type) {
                hideRefreshing();
                showError(message, type);
            }
        });
    }

    /**
     * Finds every view, installs the adapters and click handlers, and leaves the three expand
     * buttons disabled until the first successful load calls enableExpandButtons.
     */
    private void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.toolbar_layout);
        refreshLayout = findViewById(R.id.swipe_refresh);
        vehicleImage = findViewById(R.id.image);
        vehicleImage.setFocusable(false);
        scrollView = findViewById(R.id.nested_scroll);
        scrollView.setFocusable(false);
        accessoriesContainer = findViewById(R.id.frame_accessories_container);
        accessoriesContainer.setFocusable(false);
        accessoriesExpandIcon = findViewById(R.id.iv_expand_accessories_container);
        accessoriesExpandIcon.setFocusable(false);
        tagsContainer = findViewById(R.id.frame_tags_container);
        tagsContainer.setFocusable(false);
        tagsExpandIcon = findViewById(R.id.iv_expand_tags_container);
        tagsExpandIcon.setFocusable(false);
        observationsContainer = findViewById(R.id.frame_observacoes_container);
        observationsContainer.setFocusable(false);
        modelText = findViewById(R.id.tv_vehicle_model_name);
        priceText = findViewById(R.id.tv_vehicle_value);
        yearText = findViewById(R.id.tv_vehicle_year);
        updatedText = findViewById(R.id.tv_vehicle_when);
        fuelText = findViewById(R.id.tv_vehicle_fuel);
        kmText = findViewById(R.id.tv_vehicle_km);
        doorsText = findViewById(R.id.tv_vehicle_door);
        colorText = findViewById(R.id.tv_vehicle_color);
        plateText = findViewById(R.id.tv_vehicle_placa);
        observationsText = findViewById(R.id.tv_observacoes);
        accessoriesRecycler = findViewById(R.id.recycler_accessories);
        accessoriesRecycler.setFocusable(false);
        tagsRecycler = findViewById(R.id.recycler_tags);
        tagsRecycler.setFocusable(false);
        observationsExpandIcon = findViewById(R.id.iv_expand_observacoes_container);
        observationsExpandIcon.setFocusable(false);
        // The expanded title color is transparent, so the title shows only once the toolbar has
        // collapsed over the photo.
        collapsingToolbar.setTitle("Veículo");
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.very_dark_gray));
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

        tagsAdapter = new TagAdapter<>(this);
        tagsRecycler.setAdapter(tagsAdapter);

        accessoriesAdapter = new AccessoryAdapter<>(this);
        accessoriesRecycler.setAdapter(accessoriesAdapter);

        // Both the header photo and the floating button open the gallery.
        vehicleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        observationsExpandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleObservations();
            }
        });
        // Disabled until a load succeeds, since the toggle methods read loadedVehicle and the
        // adapters' current contents.
        observationsExpandIcon.setEnabled(false);

        accessoriesExpandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAccessories();
            }
        });
        accessoriesExpandIcon.setEnabled(false);

        tagsExpandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTags();
            }
        });
        tagsExpandIcon.setEnabled(false);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        // The floating button's photo icon is tinted dark gray with SRC_ATOP so only its drawn
        // pixels take the color.
        VectorDrawableCompat imageDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_photo_black_24dp, this.getTheme());
        imageDrawable.setColorFilter(getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
        fab.setImageDrawable(imageDrawable);
    }

    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Writes one fetched record into the header fields; padding values are in pixels, as
     * setPadding expects.
     */
    private void bindVehicle(Vehicle newVehicle) {
        modelText.setText(newVehicle.getBrand() + " " + newVehicle.getModel());
        modelText.setPadding(16, 16, 0, 6);
        String numberString = "";
        numberString = ContextUtils.formatNumberPtBr(newVehicle.getPrice());

        // A formatted value with no decimal comma gets ",00" added, so a formatted 45.000 is shown
        // as R$ 45.000,00.
        if (!numberString.contains(",")){
            numberString = numberString + ",00";
        }

        priceText.setText("R$ " + numberString);
        priceText.setPadding(16, 6, 0, 6);

        // For any payment type other than A_VISTA the price gets a suffix: with installments "12"
        // and value 1.500 it reads R$ 45.000,00 + 12x de R$ 1.500,00, and with installments "0" it
        // reads R$ 45.000,00 + Financ.
        if (!newVehicle.getPriceTypeId().equals(Vehicle.PaymentType.A_VISTA.getCode())) {
            if (!newVehicle.getInstallmentCount().equals("0")){
                priceText.append(" + " + newVehicle.getInstallmentCount() + "x de R$ ");
                numberString = ContextUtils.formatNumberPtBr(newVehicle.getInstallmentValue());

                if (!numberString.contains(",")){
                    numberString = numberString + ",00";
                }
                priceText.append(numberString);
            } else {
                priceText.append(" + Financ.");
            }


        }
        // Shown as model year then manufacture year, separated by a slash.
        yearText.setText(newVehicle.getModelYear() + "/" + newVehicle.getManufactureYear());
        yearText.setPadding(16, 6, 0, 6);
        fuelText.setText(newVehicle.getFuel());
        fuelText.setPadding(16, 12, 0, 12);
        colorText.setText(newVehicle.getColorName());
        colorText.setPadding(16, 12, 0, 12);
        plateText.setText(newVehicle.getPlate());
        plateText.setPadding(16, 6, 0, 6);

        if (newVehicle.getDoors() == null || newVehicle.getDoors().isEmpty()){
            doorsText.setText("-");
            doorsText.setPadding(16, 12, 0, 12);
        }
        else {
            doorsText.setText(newVehicle.getDoors());
            doorsText.setPadding(16, 12, 0, 12);
        }

        // If the update date cannot be parsed, the stack trace is printed and the "Atualizado em"
        // text is left as it was.
        String date = "";
        try {
            date = DateUtils.formatDate(newVehicle.getUpdatedAt(), "dd/MM/yyyy");
            updatedText.setText("Atualizado em " + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A mileage of exactly "0" reads "Zero Km"; any other value is number-formatted, e.g.
        // 35000 may show as 35.000 Km.
        if (newVehicle.getMileage().equals("0")) {
            kmText.setText("Zero Km");
            kmText.setPadding(16, 12, 0, 12);
        } else {
            numberString = ContextUtils.formatNumberPtBr(newVehicle.getMileage());
            kmText.setText(numberString + " Km");
            kmText.setPadding(16, 12, 0, 12);
        }

        // With empty observations the view text and fullObservations keep their earlier values.
        if (!newVehicle.getObservation().equals("")) {
            observationsText.setText(newVehicle.getObservation());
            fullObservations = newVehicle.getObservation();
        }

        // The line count is known only after layout, so the check waits for the next global layout
        // pass.
        observationsText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so each bind checks the line
                // count once.
                observationsText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // More than five lines truncates the text and shows the collapsed state; five or
                // fewer hides the expand control entirely.
                if (observationsText.getLineCount() > maxObservationLines){
                    updateObservations();
                }else{
                    hideExpandControl(observationsContainer, observationsExpandIcon);
                }
            }
        });

        // With photos, the first photo path is appended to the vehicle's photo base URL and loaded
        // into the header, cropped to fill it.
        if (newVehicle.getPhotos().size() > 0) {
            // The first photo becomes the default result on back until the gallery returns a
            // different one.
            selectedPhotoUrl = newVehicle.getPhotos().get(0);
            ImageLoader.loadImage(this, (newVehicle.getPhotoUrl() + newVehicle.getPhotos().get(0)), vehicleImage);

            vehicleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vehicleImage.setPadding(0, 0, 0, 0);
        } else {
            // Without photos the result path is empty and the header shows the tinted no-photo
            // icon, centered with vertical padding.
            selectedPhotoUrl = "";
            VectorDrawableCompat noPhotoIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_no_photo_big, this.getTheme());
            noPhotoIcon.setColorFilter(context.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);

            vehicleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            vehicleImage.setPadding(0, 24, 0, 24);
            vehicleImage.setImageDrawable(noPhotoIcon);
        }
    }

    /**
     * Builds the accessory grid; more than maxAccessories items shows only the first six in
     * collapsed state, and otherwise shows the whole list with no expand control.
     */
    private void showAccessories(){

        accessoriesRecycler.setFocusable(false);
        accessoryItems.clear();

        // For example, 8 accessories put items 0 to 5 in accessoryItems; toggling later shows all
        // 8.
        if(loadedVehicle.getAccessoryNames().size() > maxAccessories){
            for (int i = 0; i < maxAccessories; i++) {
                accessoryItems.add(loadedVehicle.getAccessoryNames().get(i));
            }

            accessoriesAdapter.setItemsWithNames(accessoryItems, accessoryItems);
            showExpandControl(accessoriesContainer, accessoriesExpandIcon);
        }else{
            accessoriesAdapter.setItemsWithNames(loadedVehicle.getAccessoryNames(), loadedVehicle.getAccessoryNames());
            hideExpandControl(accessoriesContainer, accessoriesExpandIcon);
        }

        // Two columns; nested scrolling is turned off so the grid moves with the outer
        // NestedScrollView rather than scrolling by itself.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        accessoriesRecycler.setLayoutManager(layoutManager);
        accessoriesRecycler.setHasFixedSize(true);
        accessoriesRecycler.setNestedScrollingEnabled(false);
        accessoriesRecycler.setAdapter(accessoriesAdapter);
    }

    /**
     * Builds the tag grid the same way in 3 columns, keeping at most maxTags items while
     * collapsed.
     */
    private void showTags(){
        tagsRecycler.setFocusable(false);
        tagItems.clear();

        // With no tags the whole tag section is hidden and the grid setup below is skipped; with
        // tags it is shown again, as an earlier load may have hidden it.
        if (loadedVehicle.getTags().size() == 0) {
            tagsContainer.setVisibility(View.GONE);
            return;
        }
        tagsContainer.setVisibility(View.VISIBLE);

        // For example, 12 tags put items 0 to 8 in tagItems.
        if(loadedVehicle.getTags().size() > maxTags){
            for (int i = 0; i < maxTags; i++) {
                tagItems.add(loadedVehicle.getTags().get(i));
            }

            tagsAdapter.setItemsWithNames(tagItems, tagItems);
            showExpandControl(tagsContainer, tagsExpandIcon);
        }else{
            tagsAdapter.setItemsWithNames(loadedVehicle.getTags(), loadedVehicle.getTags());
            hideExpandControl(tagsContainer, tagsExpandIcon);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        tagsRecycler.setLayoutManager(layoutManager);
        tagsRecycler.setHasFixedSize(true);
        tagsRecycler.setNestedScrollingEnabled(false);
        tagsRecycler.setAdapter(tagsAdapter);
    }

    /**
     * Called only after a successful load, once loadedVehicle and both adapters are filled.
     */
    private void enableExpandButtons() {
        accessoriesExpandIcon.setEnabled(true);
        observationsExpandIcon.setEnabled(true);
        tagsExpandIcon.setEnabled(true);
    }

    /**
     * Opens the gallery for a result; the vehicle is passed under the key "vehicle", not under the
     * class name key the editor uses.
     */
    private void openGallery(){
        AnalyticsEvents.logVehicleGalleryClick(this);
        Intent intent = new Intent(VehicleDetailsActivity.this, VehicleGalleryActivity.class);
        intent.putExtra("vehicle", loadedVehicle);
        startActivityForResult(intent, requestGallery);
    }

    /**
     * The editor result comes back under requestEdit, and RESULT_OK there causes a refetch.
     */
    private void openEditor(){
        AnalyticsEvents.logVehicleEditClick(this);
        Intent intent = new Intent(VehicleDetailsActivity.this, VehicleDetailsEditActivity.class);
        intent.putExtra(Vehicle.class.getSimpleName(), loadedVehicle);
        startActivityForResult(intent, requestEdit);
    }

    /**
     * Statistics is started without a result, so nothing changes here when it closes.
     */
    private void openStatistics(){
        Intent intent = new Intent(VehicleDetailsActivity.this, StatisticsVehicleActivity.class);
        intent.putExtra(Vehicle.class.getSimpleName(), loadedVehicle);
        startActivity(intent);
    }

    /**
     * Sets RESULT_OK with the photo path under "from_gallery"; a later call replaces the earlier
     * result, so the last call before finishing is the one the caller receives.
     */
    private void setGalleryResult(String photoUrl) {
       Intent resultIntent = new Intent();
       resultIntent.putExtra("from_gallery", photoUrl);
       setResult(RESULT_OK, resultIntent);
    }

    /**
     * Handles gallery and editor returns; any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, null);

        if (requestCode == requestGallery) {
            // Only a RESULT_OK return carrying a "from_gallery" extra changes the header.
            if (resultCode == RESULT_OK && data.hasExtra("from_gallery")) {
                String photoUrl = data.getStringExtra("from_gallery");

                // The returned path becomes the current selection even when it is empty.
                if (photoUrl != null) {
                    selectedPhotoUrl = photoUrl;

                    // A non-empty path is loaded from the photo base URL with the spinner shown;
                    // an empty path shows the no-photo placeholder.
                    if (!photoUrl.equals("")){
                        showRefreshing();
                        int placeholderId = R.drawable.ic_no_photo_big;

                        VectorDrawableCompat placeholder = VectorDrawableCompat.create(getResources(), placeholderId, this.getTheme());
                        placeholder.setColorFilter(context.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
                        // Glide loads the chosen photo into the header and shows the tinted
                        // placeholder if the load fails.
                        Glide.with(this)
                                .load(loadedVehicle.getPhotoUrl() + photoUrl)
                                .error(placeholder)
                                .listener(new RequestListener() {
                                    // The untyped listener callbacks cast their arguments and
                                    // forward to the two typed helpers below.
                                    @Override
                                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                        return onLoadFailed(e, (String) model, target, isFirstResource);
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return onLoadReady((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                                    }

                                    // Both helpers only stop the spinner and return false, which
                                    // leaves Glide to set the error drawable or the loaded image
                                    // on the target as usual.
                                    public boolean onLoadFailed(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        hideRefreshing();
                                        return false;
                                    }

                                    public boolean onLoadReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        hideRefreshing();
                                        return false;
                                    }
                                })
                                .into(vehicleImage);
                        // The returned photo is cropped to fill the header, matching how
                        // bindVehicle shows the first photo.
                        vehicleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // Records the chosen photo as the result at once, so the caller gets it
                        // even if the screen closes some other way than the back key.
                        setGalleryResult(photoUrl);
                    }else{
                        // With no photo left, the header goes back to the centered no-photo icon
                        // with vertical padding.
                        int placeholderId = R.drawable.ic_no_photo_big;

                        VectorDrawableCompat placeholder = VectorDrawableCompat.create(getResources(), placeholderId, this.getTheme());
                        placeholder.setColorFilter(context.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
                        vehicleImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        vehicleImage.setPadding(0, 24,0,24);
                        vehicleImage.setImageDrawable(placeholder);
                        vehicleImage.setImageDrawable(placeholder);
                    }
                }
            }

        }else if (requestCode == requestEdit) {
            // Only a RESULT_OK return from the editor refetches the vehicle, so edits show after
            // saving.
            if (resultCode == RESULT_OK){
                loadVehicle();
            }

        }
    }

    /**
     * Applies the observations state from the current line count: five or more lines truncates to
     * five and shows the collapsed look, fewer restores the full text and the up arrow.
     */
    private void updateObservations (){

        // The layout listener calls this only when there are more than five lines, so from there
        // it always takes the truncating branch.
        if (observationsText.getLineCount() >= maxObservationLines){

            observationsText.setText(truncateText(observationsText, maxObservationLines));
            observationsContainer.setForeground(getResources().getDrawable(R.drawable.gradient_transparent_white));
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_down_black_24dp, this.getTheme());
            observationsExpandIcon.setImageDrawable(collapseIcon);
        }else{

            // Restores the full text saved by bindVehicle.
            observationsText.setText(fullObservations);
            observationsContainer.setForeground(null);
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_up_gray_24dp, this.getTheme());
            observationsExpandIcon.setImageDrawable(collapseIcon);
        }
    }

    /**
     * The container's foreground doubles as the state flag: null means expanded, so a click
     * collapses, while a gradient means collapsed, so a click expands.
     */
    private void toggleObservations (){

        // Collapsing reads the current layout, so the view must hold the full, laid-out text when
        // this branch runs.
        if (observationsContainer.getForeground() == null){

            observationsText.setText(truncateText(observationsText, maxObservationLines));
            observationsContainer.setForeground(getResources().getDrawable(R.drawable.gradient_transparent_white));
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_down_black_24dp, this.getTheme());
            observationsExpandIcon.setImageDrawable(collapseIcon);
        }else{

            // Expanding swaps in fullObservations, drops the gradient and turns the arrow up.
            observationsText.setText(fullObservations);
            observationsContainer.setForeground(null);
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_up_gray_24dp, this.getTheme());
            observationsExpandIcon.setImageDrawable(collapseIcon);
        }
    }

    /**
     * Uses the adapter's item count as the state: more than six items means expanded, so the
     * six-item prefix is put back; otherwise the full list is shown.
     */
    private void toggleAccessories() {

        // With 8 accessories, the first click finds 6 items and expands to 8, and the next click
        // finds 8 and collapses to 6.
        if(accessoriesRecycler.getAdapter().getItemCount() > maxAccessories){
            accessoriesAdapter.setItemsWithNames(accessoryItems, accessoryItems);
            accessoriesRecycler.getAdapter().notifyDataSetChanged();
            accessoriesContainer.setForeground(getResources().getDrawable(R.drawable.gradient_transparent_white));
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_down_black_24dp, this.getTheme());
            accessoriesExpandIcon.setImageDrawable(collapseIcon);

        }else{
            // Expands to the full accessory list of the loaded vehicle.
            accessoriesAdapter.setItemsWithNames(loadedVehicle.getAccessoryNames(), loadedVehicle.getAccessoryNames());
            accessoriesRecycler.getAdapter().notifyDataSetChanged();
            accessoriesContainer.setForeground(null);
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_up_gray_24dp, this.getTheme());
            accessoriesExpandIcon.setImageDrawable(collapseIcon);
        }
    }

    /**
     * Same state rule as toggleAccessories, with the nine-item limit for tags.
     */
    private void toggleTags(){

        // With 12 tags, a click at 9 shown expands to 12, and a click at 12 shown collapses back
        // to 9.
        if(tagsRecycler.getAdapter().getItemCount() > maxTags){
            tagsAdapter.setItemsWithNames(tagItems, tagItems);
            tagsRecycler.getAdapter().notifyDataSetChanged();
            tagsContainer.setForeground(getResources().getDrawable(R.drawable.gradient_transparent_white));
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_down_black_24dp, this.getTheme());
            tagsExpandIcon.setImageDrawable(collapseIcon);
        }else{
            // Expands to the full tag list of the loaded vehicle.
            tagsAdapter.setItemsWithNames(loadedVehicle.getTags(), loadedVehicle.getTags());
            tagsRecycler.getAdapter().notifyDataSetChanged();
            tagsContainer.setForeground(null);
            VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_up_gray_24dp, this.getTheme());
            tagsExpandIcon.setImageDrawable(collapseIcon);
        }
    }

    /**
     * Puts a section into its collapsed look: gradient over the content and a visible down arrow.
     */
    private void showExpandControl(FrameLayout container, ImageView icon){
        container.setForeground(getResources().getDrawable(R.drawable.gradient_transparent_white));
        icon.setVisibility(View.VISIBLE);
        VectorDrawableCompat collapseIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_arrow_down_black_24dp, this.getTheme());
        icon.setImageDrawable(collapseIcon);
    }

    /**
     * Removes the gradient and hides the arrow, for sections short enough to show in full.
     */
    private void hideExpandControl(FrameLayout container, ImageView icon) {
        container.setForeground(null);
        icon.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the first numlines visual lines from the view's Layout by cutting the text at each
     * line's end offset.
     */
    public String truncateText(TextView txt, int numlines)
    {
        // The Layout exists only after the view has been laid out, and numlines must not exceed
        // the line count.
        Layout layout = txt.getLayout();
        String text = txt.getText().toString();
        String lines[] = new String[numlines];        // transfer lines into this array

        // lineStart is where the current line begins; each pass moves it past the line just read.
        int end = 0;
        int lineStart = 0;
        String truncated = "";
        // For example, if the first lines end at offsets 40 and 82, the pieces are text[0,40) and
        // text[40,82), joined in order.
        for (int i =0; i < numlines; i++)
        {
            end = layout.getLineEnd(i);
            lines[i] = text.substring(lineStart, end);
            truncated += lines[i];
            lineStart = end;
        }
        // Line-end offsets include the line break characters, so the result keeps the original
        // line breaks.
        return truncated;
    }

    /**
     * Before the default back handling finishes the screen, the current photo selection is set as
     * the result, so the caller always gets a "from_gallery" extra.
     */
    @Override
    public void onBackPressed() {
        // selectedPhotoUrl starts as an empty string and is set only to non-null values here, so
        // the first branch is the one that runs.
        if (selectedPhotoUrl != null){
            setGalleryResult(selectedPhotoUrl);
        }else{
            setGalleryResult("");
        }

        // The result has to be set before super.onBackPressed, which finishes the activity.
        super.onBackPressed();
    }

    /**
     * The created menu is kept in optionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_vehicle_details, optionsMenu);
        return super.onCreateOptionsMenu(optionsMenu);
    }

    /**
     * Each action that passes loadedVehicle to another screen is skipped until a load has
     * succeeded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so it also returns the photo
            // result.
            case android.R.id.home:
                onBackPressed();
                break;
            // The edit click is logged here, and openEditor logs its own edit event.
            case R.id.menu_vehicle_details_editar:
                AnalyticsEvents.logVehicleEditClick(this);
                if (loadedVehicle != null) {
                    openEditor();
                }

                break;
            case R.id.menu_vehicle_details_share:
                AnalyticsEvents.logVehicleShareClick(this);
                if (loadedVehicle != null) {
                    shareVehicle();
                }

                break;
            // Statistics has no analytics event and needs only a loaded vehicle.
            case R.id.menu_vehicle_details_statistics:
                if (loadedVehicle != null) {
                    openStatistics();
                }

                break;
        }
        // The selected item is passed on to the superclass after handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the vehicle's title and its share link, separated by a blank line, through the system
     * chooser.
     */
    private void shareVehicle() {
        String text = loadedVehicle.getShareMessage() + "\n\n" + loadedVehicle.getShareUrl();

        if (text != null) {
            // The chooser title comes from the share_with string.
            Intent intent = ContextUtils.createShareTextIntent(text);
            startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
        } else {
            DialogUtils.showToast(this, getString(R.string.share_null));
        }
    }

    /**
     * Shows the retry dialog tied to the GET_ITEM operation; errorMessage is not used here.
     */
    private void showError(String errorMessage, ConnectionErrorDialogFragment.ErrorType type){
        showConnectionError(this, ApiOperation.GET_ITEM, type);
        hideProgress();
    }

    /**
     * Retrying starts a new fetch and then lets the superclass handle the same operation.
     */
    @Override
    public void onFilterChanged(ApiOperation operation)
    {
        loadVehicle();
        super.onFilterChanged(operation);
    }
}
