/*
 * Shows one vehicle's photos in a three-column grid and lets the user reorder, delete and add
 * them, keeping the server in step. loadVehicle fetches the photo names from the stock service and
 * loadPhotos turns each into a grid item whose URL is the vehicle's photo URL prefix plus the
 * name. Sort mode turns on long-press dragging, and each move sends the new order through
 * saveGallery. Edit mode lets a tap delete a photo after confirmation and shows a footer that
 * opens the picker or camera, up to 16 photos. New photos go through the bound upload service,
 * which reloads the grid when it finishes, and the first photo name is returned to the caller
 * under "from_gallery".
 */
package br.com.renvelia.revendas.views.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.FooterAdapter;
import br.com.renvelia.revendas.adapter.FooterListener;
import br.com.renvelia.revendas.adapter.PhotoGridAdapter;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.list.ItemBase;
import br.com.renvelia.revendas.list.ItemList;
import br.com.renvelia.revendas.list.ItemList.Item;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.model.PhotoList;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.payload.VehiclePhotos;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.service.upload.UploadBinder;
import br.com.renvelia.revendas.service.upload.UploadImageService;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.FileLogger;
import br.com.renvelia.revendas.util.ListUtils;
import br.com.renvelia.revendas.util.PhotoChooserDialog;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity de gerenciamento da galeria de cada vehicle.
 */
public class VehicleGalleryActivity extends BaseActivity {

    /**
     * One service instance is shared by the fetch, sort and delete calls.
     */
    private final StockService vehicleApi = new StockService();
    /**
     * Keeps the camera file between launching the camera and onActivityResult. Its pick listener
     * is registered in loadImages.
     */
    final PhotoChooserDialog photoPicker = new PhotoChooserDialog();

    private TextView amountText, categoryText;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerViewDragDropManager dragManager;
    /**
     * Adapter chain: selectionManager is the innermost grid adapter, adapterWrapper is the drag
     * manager's wrapper around it, and photoAdapter wraps that to add the "add photo" footer. Only
     * photoAdapter is set on the RecyclerView.
     */
    private RecyclerView.Adapter adapterWrapper;
    private FooterAdapter photoAdapter;
    private PhotoGridAdapter selectionManager;
    /**
     * Static, so it is shared by every instance of this activity. onActivityResult sets it, and
     * the onResume that follows reopens the camera. onCreate clears it.
     */
    private static boolean photoPending;

    /**
     * Pre-incremented before each use, so the first item gets id 2. It keeps rising across
     * reloads, so items built by this activity never reuse an id.
     */
    private int nextId = 1;

    private ItemList originalPhotos;
    /**
     * The list handed to the grid adapter. It carries the move and delete listeners, and addPhoto
     * appends to it.
     */
    private ItemList photoList;

    private Vehicle vehicle;
    /**
     * The latest batch of URIs picked or captured, sent to uploadPhotos.
     */
    private ArrayList<Uri> newUris;
    /**
     * Captured in onCreateOptionsMenu. The mode methods toggle items by index: 0 and 1 are hidden
     * and 2 is shown while a mode is active, following the order in the menu resource.
     */
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_gallery);
        // Views and the adapter chain must exist before loadVehicle runs, because it immediately
        // drives the swipe refresh spinner and the grid adapter.
        initViews();
        loadImages();//Registra o listener do seletor de fotos.

        // A missing extra or a null vehicle finishes the activity. finish() does not stop the rest
        // of onCreate, so the delayed runnable below is still posted.
        if (getIntent() != null && getIntent().hasExtra("vehicle")) {
            vehicle = (Vehicle) getIntent().getExtras().get("vehicle");
            if (vehicle != null) {
                loadVehicle();
            } else {
                finish();
            }
        } else {
            finish();
        }

        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // After one second the toolbar overflow button is found by its accessibility content
        // description and its icon is replaced with the create icon. If the button is not found by
        // then, nothing changes.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<View> outViews = new ArrayList<>();

                final String targetDesc = getString(R.string.accessibility_overflow);
                decorView.findViewsWithText(outViews, targetDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }

                final ImageButton overflow = (ImageButton) outViews.get(0);
                overflow.setImageResource(R.drawable.ic_create_black_24dp);
            }
        }, 1000);

        // Clears any value left by an earlier instance, so a fresh screen does not open the camera
        // by itself.
        photoPending = false;
    }

    @Override
    public void onPause() {
        // Cancels any drag still in progress before the activity pauses.
        dragManager.cancelDrag();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (photoPending) {//Caso a foto esteja pendente na recriação do resume.
            photoPending = false;
            if (photoPicker != null) {
                photoPicker.launchCamera(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: release the drag manager, detach the adapter and animator
        // from the list, then release the whole wrapper chain through WrapperAdapterUtils.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (adapterWrapper != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(adapterWrapper);
            adapterWrapper = null;
        }

        selectionManager = null;
        layoutManager = null;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_vehicle_gallery, optionsMenu);

        return super.onCreateOptionsMenu(optionsMenu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort, edit and OK do nothing unless the inherited resumed flag is set. Every case also
        // falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_gallery_ordenar:
                if (resumed) {
                    enterSortMode();
                }
                break;

            case R.id.menu_gallery_edit:
                if (resumed) {
                    enterEditMode();
                }
                break;

            case R.id.menu_gallery_ok:
                if (resumed) {
                    exitEditMode();
                }
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the first photo's name, or an empty string when the grid is empty.
        if (getSelectionManager().getItemCount() > 0) {
            returnResult(getSelectionManager().getItems().getItems().get(0).getSubtitle());
        } else {
            returnResult("");
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2: retorno da foto tirada pela câmera
        if (resultCode == RESULT_OK && requestCode == 2) {

            // The picker's camera state is reset once the file has been read. The file's URI is
            // added to the grid at once for feedback and then uploaded; the reload after the
            // upload replaces the grid with the server's list.
            File cameraImageFile = photoPicker.getCameraImageFile();
            photoPicker.resetCameraState();

            if (cameraImageFile != null) {
                Uri uri = Uri.fromFile(cameraImageFile);
                newUris = new ArrayList<>();
                newUris.add(uri);

                addPhoto(Uri.fromFile(cameraImageFile));

                // newUris was just created with one element, so this check always passes here.
                if (ListUtils.isNotEmpty(newUris)) {
                    uploadPhotos(newUris);
                }
                photoPicker.setCameraImageFile(null);
            }

            //Caso seja do perfil fotógrafo possibilita adicionar outra foto até completar os 16.
            if (new SessionDao().getSession(this).getLabel().equals(LoginResponse.UserRole.PHOTOGRAPH.getLabel())) {
                // The count already includes the photo just added. With 15 photos before the
                // capture the count becomes 16, so the camera is not reopened and the limit toast
                // is shown instead.
                if (getSelectionManager().getItemCount() < 16) {
                    photoPending = true;
                } else {
                    photoPending = false;
                    Toast.makeText(this, "O veículo já está com o limite de 16 fotos", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        if (operation == ApiOperation.GET_ITENS_LIST) {
            loadVehicle();
        }
        super.onFilterChanged(operation);
    }

    /**
     * Registra o listener que envia as fotos escolhidas no seletor.
     */
    private void loadImages() {
        photoPicker.setListener(new PhotoChooserDialog.PhotoChooserListener() {
            @Override
            public void onImagesPicked(ArrayList<net.yazeed44.imagepicker.model.ImageEntry> photos) {
                if (ListUtils.isEmpty(photos)) {
                    return;
                }

                newUris = new ArrayList<>();

                for (int i = 0; i < photos.size(); i++) {
                    Uri uri = Uri.parse("file://" + photos.get(i).path);
                    File file = new File(uri.getPath());

                    Uri uriImage = ContextUtils.compressAndGetUri(VehicleGalleryActivity.this, file);

                    FileLogger fileLogger = new FileLogger();
                    // getEnclosingMethod on this anonymous listener class gives the name of the
                    // method that created it, loadImages.
                    fileLogger.writeLog(this.getClass().getEnclosingMethod().getName(), "logsImagens",
                            Uri.parse(photos.get(i).path), uriImage, i);

                    newUris.add(uriImage);

                    Log.d("teste upload uri", uriImage.toString());
                }

                uploadPhotos(newUris);
            }

            @Override
            public void onCameraChosen() {
            }

            @Override
            public void onGalleryChosen() {
            }
        });
    }

    /**
     * Carrega as imagens do veículo.
     */
    private void loadVehicle() {
        showRefreshing();

        //Faz a chamado do serviço de busca de imagem do vehicle.
        vehicleApi.fetchVehiclePhotos(VehicleGalleryActivity.this, vehicle.getId(), new ItemListener<PhotoList>() {
            @Override
            public synchronized void onSuccess(PhotoList response) {
                hideRefreshing();
                if (response != null) {
                    if (vehicle.getPhotos() != null)
                        vehicle.getPhotos().clear();
                    vehicle.setPhotos(response.getPhotos());
                    loadPhotos(vehicle);
                }
            }

            @Override
            public void onError(String error) {
                hideRefreshing();
                DialogUtils.showToast(VehicleGalleryActivity.this, error);
            }

            @Override
            public void onError(String error, ConnectionErrorDialogFragment.ErrorType type) {
                // Shows the retry dialog tied to GET_ITENS_LIST, so a retry reloads the photos
                // through onFilterChanged.
                VehicleGalleryActivity.this.showConnectionError(VehicleGalleryActivity.this, ApiOperation.GET_ITENS_LIST, type);
                hideRefreshing();
            }
        });
    }

    /**
     * Builds the payload with the vehicle id and binds the upload service with BIND_AUTO_CREATE.
     * When the service connects, the binder gets the context, the URIs and the payload, and a
     * finish listener on the service reloads the gallery. The upload is then started and the
     * connection is unbound right away.
     */
    private void uploadPhotos(final List<Uri> uris) {
        final VehiclePhotos photos = new VehiclePhotos();
        photos.setVehicleId(vehicle.getId());

        // Static flags read by the stock list and details screens, so they reload after the photos
        // change.
        StockActivity.pendingRefresh = true;
        VehicleDetailsActivity.reloadOnRestart = true;

        //Cria a conexão com o serviço de upload
        ServiceConnection sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                UploadBinder uploadBinder = (UploadBinder) binder;
                uploadBinder.setContext(VehicleGalleryActivity.this);
                uploadBinder.setUris(uris);
                uploadBinder.setImageList(photos);

                uploadBinder.getService().setListener(new UploadImageService.UploadListener() {
                    @Override
                    public synchronized void onFinished() {
                        loadVehicle();
                    }
                });

                uploadBinder.startUpload();
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };

        bindService(new Intent(getApplicationContext(), UploadImageService.class), sc, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the current grid order, the item subtitles after a drag, to sortPhotos. On success the
     * picker listener is registered again and the photos are reloaded from the server. Either
     * error shows a toast and closes the activity.
     */
    private void saveGallery() {
        VehiclePhotos photos = new VehiclePhotos();
        photos.setVehicleId(vehicle.getId());

        List<String> photoList = new ArrayList<>();
        for (ItemList.Item item : getSelectionManager().getItems().getItems()) {
            photoList.add(item.getSubtitle());
        }
        photos.setPhotos(photoList);

        VehicleDetailsActivity.reloadOnRestart = true;
        StockActivity.pendingRefresh = true;

        vehicleApi.sortPhotos(VehicleGalleryActivity.this, photos, new ItemListener<ApiResponse>() {

            @Override
            public void onSuccess(ApiResponse response) {
                loadImages();
                loadVehicle();
            }

            @Override
            public void onError(String error) {
                hideProgress();
                DialogUtils.showToast(VehicleGalleryActivity.this, error);
                finish();
            }

            @Override
            public void onError(String error, ConnectionErrorDialogFragment.ErrorType type) {
                hideProgress();
                DialogUtils.showToast(VehicleGalleryActivity.this, error);
                finish();
            }
        });
    }

    /**
     * Wraps the single photo name in a list for the delete call, shows a progress dialog and sets
     * the refresh flags that the other screens read.
     */
    private void deletePhoto(String photoUri) {
        List<String> list = new ArrayList<>();
        list.add(photoUri);

        showProgress(getString(R.string.gallery_progress_deletando));

        VehicleDetailsActivity.reloadOnRestart = true;
        StockActivity.pendingRefresh = true;

        vehicleApi.deleteVehiclePhotos(VehicleGalleryActivity.this, vehicle.getId(), list, new ItemListener<ApiResponse>() {

            @Override
            public void onSuccess(ApiResponse response) {
                hideProgress();
                // The deleted list is reset (on error too) and the grid is rebuilt from the
                // remaining items. On error nothing was deleted, so the photos are reloaded from
                // the server, bringing back the one already removed from the grid.
                getSelectionManager().setDeletedItems(null);
                getSelectionManager().setDeletedItems(new ItemList());
                reloadRemotePhotos();
            }

            @Override
            public void onError(String error) {
                getSelectionManager().setDeletedItems(null);
                getSelectionManager().setDeletedItems(new ItemList());
                hideProgress();
                DialogUtils.showToast(VehicleGalleryActivity.this, error);
                loadVehicle();
            }

            @Override
            public void onError(String error, ConnectionErrorDialogFragment.ErrorType type) {
                getSelectionManager().setDeletedItems(null);
                getSelectionManager().setDeletedItems(new ItemList());
                hideProgress();
                DialogUtils.showToast(VehicleGalleryActivity.this, error);
                loadVehicle();
            }
        });
    }

    /**
     * Attached to the photo list through setSelectListener. It receives the name and position of
     * the tapped item and asks for confirmation. Declining leaves the grid unchanged.
     */
    private final ItemList.OnItemSelectedListener deleteListener = new ItemList.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final String subtitle, final int position) {
            DialogUtils.showMessageDialog(VehicleGalleryActivity.this, "Deseja realmente excluir?", null,
                    new DialogUtils.ConfirmListener() {
                        @Override
                        public void onPositive() {
                            // The item is removed locally (and the grid told) before the server confirms the deletion.
                            getSelectionManager().removeAt(position);
                            deletePhoto(subtitle);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
        }
    };

    /**
     * Shows the sort mode text, swaps the menu to the OK item and turns on long-press dragging,
     * which initViews set to 300 ms. Each completed move calls saveGallery through the move
     * listener set in loadPhotos.
     */
    private void enterSortMode() {
        AnalyticsEvents.logVehicleGalleryEditSortClick(this);
        categoryText.setText(getString(R.string.gallery_modo_ordenacao));
        optionsMenu.getItem(0).setVisible(false);
        optionsMenu.getItem(1).setVisible(false);
        optionsMenu.getItem(2).setVisible(true);
        setDragEnabled(true);
    }

    /**
     * Turns on selection, so a tap deletes a photo. updateAmountText then shows the add footer if
     * there are fewer than 16 photos.
     */
    private void enterEditMode() {
        AnalyticsEvents.logVehicleGalleryEditAddRemoveClick(this);
        categoryText.setText(getString(R.string.gallery_modo_edicao));
        optionsMenu.getItem(0).setVisible(false);
        optionsMenu.getItem(1).setVisible(false);
        optionsMenu.getItem(2).setVisible(true);
        setSelectable(true);
    }

    private void showHelp() {
        String message = getString(R.string.gallery_dialog_ajuda_text);
        String title = getString(R.string.gallery_menu_ajuda);
        DialogUtils.showMessageDialog(this, message, title, null);
    }

    /**
     * Restores the two mode items, turns off both dragging and selection whichever mode was
     * active, and reloads from the server, so any local changes are replaced by the server's list.
     */
    private void exitEditMode() {
        optionsMenu.getItem(0).setVisible(true);
        optionsMenu.getItem(1).setVisible(true);
        optionsMenu.getItem(2).setVisible(false);
        categoryText.setText(getString(R.string.gallery_escolha_modo));
        setDragEnabled(false);
        setSelectable(false);
        loadVehicle();
    }

    /**
     * Turning selection off hides the footer. Turning it on leaves the choice to updateAmountText.
     */
    private void setSelectable(boolean enabled) {
        getSelectionManager().setSelectionEnabled(enabled);
        if (!enabled) {
            photoAdapter.hideFooter();
        }
        updateAmountText(getSelectionManager().getItemCount());
    }

    /**
     * updateAmountText only shows the footer while selection is on, so sort mode never shows it.
     */
    private void setDragEnabled(boolean enabled) {
        dragManager.setInitiateOnLongPress(enabled);
        if (!enabled) {
            photoAdapter.hideFooter();
        }
        updateAmountText(getSelectionManager().getItemCount());
    }

    /**
     * The swipe layout is enabled only while a load runs, so the user cannot pull to refresh at
     * other times.
     */
    private void showRefreshing() {
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(true);
    }

    private void hideRefreshing() {
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Created lazily on the first call, which comes from initViews. In the click callback, a null
     * info means the item count changed, so only the counter is updated. A type 1 item tapped
     * outside selection mode opens the viewer.
     */
    private PhotoGridAdapter getSelectionManager() {
        if (selectionManager == null) {
            selectionManager = new PhotoGridAdapter(this, new ItemList());

            selectionManager.setListener(new ItemClickCallback<ItemBase.ItemInfo>() {

                @Override
                public void onResult(ItemBase.ItemInfo info, int position) {
                    if (info == null) {
                        updateAmountText(selectionManager.getItemCount());
                        return;
                    }
                    if ((info.getType() == 1) && !selectionManager.getSelectionEnabled()) {
                        //Abre a foto selecionada
                        openPhotoViewer(position);
                    }
                }
            });
            // The grid starts in view mode, where a tap opens the photo.
            selectionManager.setSelectionEnabled(false);
        }
        return selectionManager;
    }

    /**
     * Appends a checked item that points to a local file URI, refreshes the grid, scrolls toward
     * the end and updates the counter.
     */
    private void addPhoto(Uri uri) {
        nextId++;
        Item item = new Item(nextId, 1, 524416);

        item.setImageUri(uri);
        item.setChecked(true);
        photoList.addItem(item);
        getSelectionManager().notifyDataSetChanged();
        recyclerView.scrollToPosition(getSelectionManager().getItemCount());

        //Atualiza o contador de fotos.
        updateAmountText(getSelectionManager().getItemCount());
    }

    /**
     * Rebuilds the grid from the items the adapter still holds, without calling the server. Each
     * name is turned back into a full URL with the vehicle's photo prefix and gets a fresh id.
     */
    private void reloadRemotePhotos() {
        originalPhotos = new ItemList();
        photoList = new ItemList();
        photoList.setSelectListener(deleteListener);

        for (Item item : getSelectionManager().getItems().getItems()) {
            nextId++;
            Uri uri = Uri.parse(vehicle.getPhotoUrl() + item.getSubtitle());

            Item originalItem = new Item(nextId, 1, 524416);
            originalItem.setImageUri(uri);
            originalItem.setTitle(item.getSubtitle());

            originalPhotos.addItem(originalItem);
            photoList.addItem(originalItem);
        }

        getSelectionManager().setItems(photoList);
        getSelectionManager().notifyDataSetChanged();

        updateAmountText(getSelectionManager().getItemCount());

        // devolve a primeira foto como resultado da activity
        if (getSelectionManager().getItemCount() > 0) {
            String photo = getSelectionManager().getItems().getItems().get(0).getSubtitle();
            // A null name is returned as an empty string.
            if (photo == null) {
                returnResult("");
            } else {
                returnResult(photo);
            }
        }
    }

    /**
     * Each photo name becomes a URL by plain concatenation: a prefix "P/" and the name "1.jpg"
     * give "P/1.jpg". The move listener saves the order after every drag, and the delete listener
     * handles taps in edit mode.
     */
    private void loadPhotos(Vehicle vehicle) {
        originalPhotos = new ItemList();
        photoList = new ItemList();

        photoList.setMoveListener(new ItemList.OnItemMovedListener() {

            @Override
            public void onItemMoved() {
                saveGallery();
            }
        });
        photoList.setSelectListener(deleteListener);

        for (String name : vehicle.getPhotos()) {
            Uri uri = Uri.parse(vehicle.getPhotoUrl() + name);
            nextId++;
            Item item = new Item(nextId, 1, 524416);

            item.setImageUri(uri);
            item.setTitle(name);

            originalPhotos.addItem(item);
            photoList.addItem(item);
        }

        getSelectionManager().setItems(photoList);
        getSelectionManager().notifyDataSetChanged();

        updateAmountText(getSelectionManager().getItemCount());

        // With no photos the screen goes straight into edit mode, so the add footer is shown.
        if (getSelectionManager().getItemCount() == 0) {
            enterEditMode();
        }
    }

    /**
     * Links the views and builds the adapter chain: grid adapter, drag wrapper, footer adapter.
     * Dragging starts neither on long press nor on move until sort mode turns long press on.
     */
    private void initViews() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.gallery_toolbar_title));

        amountText = findViewById(R.id.amount_photos_text);
        categoryText = findViewById(R.id.category_text);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler);

        categoryText.setText(getString(R.string.gallery_escolha_modo));
        // Three columns that scroll vertically.
        layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);

        ImageView help = findViewById(R.id.iv_photos_help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resumed) {
                    showHelp();
                }
            }
        });

        dragManager = new RecyclerViewDragDropManager();

        NinePatchDrawable shadow = (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3);
        dragManager.setDraggingItemShadowDrawable(shadow);
        dragManager.setInitiateOnLongPress(false);
        dragManager.setInitiateOnMove(false);
        // Dragging starts after a 300 ms press. The dragged item is drawn at 80% opacity, scaled
        // to 1.1 and rotated 10 degrees.
        dragManager.setLongPressTimeout(300);
        dragManager.setDragStartItemAnimationDuration(250);
        dragManager.setDraggingItemAlpha(0.8f);
        dragManager.setDraggingItemScale(1.1f);
        dragManager.setDraggingItemRotation(10.0f);
        dragManager.setCheckCanDropEnabled(true);
        dragManager.setItemMoveMode(RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT);

        adapterWrapper = dragManager.createWrappedAdapter(getSelectionManager());
        // A tap on the footer opens the photo picker only while there are fewer than 16 photos.
        photoAdapter = new FooterAdapter(adapterWrapper, new FooterListener() {

            @Override
            public void onResult(String result) {
                if (getSelectionManager().getItemCount() < 16) {
                    showPhotoDialog();
                }
            }
        });
        photoAdapter.setContext(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setItemAnimator(new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator());

        // Antes do Lollipop, a sombra dos itens é desenhada por uma decoração
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));
        }

        // The drag manager is attached after the wrapped adapter and the item animator are set on
        // the list.
        dragManager.attachRecyclerView(recyclerView);
        recyclerView.smoothScrollBy(0, -1000);

        updateAmountText(getSelectionManager().getItemCount());

        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        // Stays disabled until showRefreshing turns it on for a load.
        swipeRefresh.setEnabled(false);

    }

    private void showPhotoDialog() {
        photoPicker.show(getSupportFragmentManager(), "photoDialog");
    }

    /**
     * Can be called several times; the last result set before the activity finishes is the one the
     * caller receives.
     */
    private void returnResult(String result) {
        Intent intent = new Intent();
        intent.putExtra("from_gallery", result);
        setResult(RESULT_OK, intent);
    }

    /**
     * In selection mode the footer is hidden at 16 or more photos and shown below that, but only
     * if it is not already there (the footer wrapper has zero items). With 15 photos it shows,
     * with 16 it hides. Outside selection mode the footer is left as it is.
     */
    private void updateAmountText(int size) {
        amountText.setText(String.format(getString(R.string.gallery_amount_photos), size));

        if (getSelectionManager().getSelectionEnabled()) {
            if (size >= 16) {
                photoAdapter.hideFooter();
            } else if (photoAdapter.getFooterWrapper().getItemCount() == 0) {
                photoAdapter.showFooter();
            }
        }
    }

    /**
     * Rewrites the vehicle's photo list from the grid's current items, so the viewer gets the
     * order on screen, then opens it at the tapped position.
     */
    private void openPhotoViewer(int position) {
        vehicle.getPhotos().clear();
        for (Item photo : photoList.getItems()) {
            vehicle.getPhotos().add(photo.getSubtitle());
        }
        Intent intent = new Intent(this, PhotoViewerActivity.class);
        intent.putExtra(PhotoViewerActivity.vehicleExtra, vehicle);
        intent.putExtra(PhotoViewerActivity.photoPositionExtra, position);
        startActivity(intent);
    }
}
