/*
 * Robolectric tests drive the vehicle photo gallery against the stub server rule. Each test
 * fetches a vehicle through StockService, opens VehicleGalleryActivity with it and waits until the
 * swipe-refresh spinner stops. It then compares the file names in the grid with the vehicle's
 * "veiculo_foto" list held in the server state. Helpers tap the add tile and the source chooser,
 * drag one tile onto another and feed picker or camera results back. The tests cover listing,
 * upload, delete, reorder, the photo viewer, offline failures with retry, and the add tile
 * disappearing at sixteen photos.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.dominant;
import static br.com.renvelia.revendas.AppTestSupport.listener;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.AppTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.JsonArray;
import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.FooterAdapter;
import br.com.renvelia.revendas.adapter.PhotoGridAdapter;
import br.com.renvelia.revendas.list.ItemList;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.service.api.ResaleSelectService;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.upload.UploadImageService;
import com.rd.PageIndicatorView;
import net.yazeed44.imagepicker.ui.PickerActivity;

@RunWith(RobolectricTestRunner.class)
public class VehicleGalleryActivityTest {

    /**
     * The application context the helpers use for services, files, bound-service shadows and the
     * connectivity shadow.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each method, so each test gets its own StubServer
     * object. The tests read and edit its state() directly rather than through the API.
     */
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void logInToTheStubServer() throws ReflectiveOperationException {
        // FileProvider keeps the storage roots of the first test; each test has its own folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Logs in as the dealer account before any service call. The photographer test logs in
        // again as another user on top of this.
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        // Robolectric binds a service only to an instance it is handed.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, UploadImageService.class),
                Robolectric.setupService(UploadImageService.class).onBind(null));
    }

    /** The vehicle as VehicleDetailsActivity loads it and hands it to the gallery. */
    private Vehicle vehicle(String id) {
        // The listener writes the reply into this reference, and the wait below polls it.
        AtomicReference<Object> result = new AtomicReference<>();
        SearchFilter filter = new SearchFilter();
        filter.setOnlyWithPhotos(true);
        // The vehicle id goes into the filter's model-name field as it stands.
        filter.setModelName(id);
        new StockService().fetchVehicle(context, filter, listener(result, null));
        // The wait ends as soon as result holds any value, and the cast below assumes that value
        // is a Vehicle.
        idleUntil("vehicle", () -> result.get() != null);
        return (Vehicle) result.get();
    }

    private VehicleGalleryActivity openGallery(String vehicleId) {
        // setup() runs create, start and resume. loaded then blocks until the first photo request
        // has settled.
        return loaded(Robolectric.buildActivity(VehicleGalleryActivity.class, galleryIntent(vehicleId)).setup().get());
    }

    private Intent galleryIntent(String vehicleId) {
        // The vehicle is fetched before the activity exists and travels in the "vehicle" extra.
        // The offline tests build this intent while still online for that reason.
        return new Intent(context, VehicleGalleryActivity.class).putExtra("vehicle", vehicle(vehicleId));
    }

    private static VehicleGalleryActivity loaded(VehicleGalleryActivity activity) {
        // A stopped spinner is the only signal awaited. The request may end in success or failure,
        // and the offline retry test relies on it ending while offline.
        idleUntil("photos", () -> !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        return activity;
    }

    private static List<String> shownPhotos(VehicleGalleryActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The recycler's adapter is a FooterAdapter wrapping further adapters, so the
        // PhotoGridAdapter is searched for inside the wrapped chain. Reading its items rather than
        // the recycler's children leaves out the add tile.
        PhotoGridAdapter grid = (PhotoGridAdapter) com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
                .findWrappedAdapter(((FooterAdapter) recycler.getAdapter()).getWrappedAdapter(), PhotoGridAdapter.class);
        List<String> names = new ArrayList<>();
        // Only the last path segment of each Uri is kept, so the result compares directly with the
        // file names stored on the server.
        for (ItemList.Item item : grid.getItems().getItems()) names.add(item.getUri().getLastPathSegment());
        return names;
    }

    private List<String> serverPhotos(String vehicleId) {
        List<String> names = new ArrayList<>();
        // Reads the stored list straight from the server state in stored order, with no request
        // made.
        server.state().vehicle(vehicleId).getAsJsonArray("veiculo_foto").forEach(e -> names.add(e.getAsString()));
        return names;
    }

    @Test
    public void galleryShowsTheVehiclesPhotosAndReturnsTheFirstAsCover() {
        VehicleGalleryActivity activity = openGallery("101");

        assertEquals(serverPhotos("101"), shownPhotos(activity));
        // Vehicle 101 is expected to start with three photos, and the counter text reflects that.
        assertEquals("3 fotos", ((TextView) activity.findViewById(R.id.amount_photos_text)).getText().toString());

        activity.onBackPressed();
        // Pressing back hands the first photo's name to the caller as the "from_gallery" result
        // extra.
        assertEquals(serverPhotos("101").get(0), shadowOf(activity).getResultIntent().getStringExtra("from_gallery"));
    }

    private static void layOut() {
        // Advances the main looper by 100 ms so posted layout work runs. getChildAt needs this,
        // because tiles exist as children only after layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the "add photo" tile, then the chooser's entry at that position (0 camera, 1 gallery). */
    private static void choosePhotoSource(VehicleGalleryActivity activity, int option) {
        // The tiles must be laid out before the last child can be taken as the add tile.
        layOut();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.getChildAt(recycler.getChildCount() - 1).findViewById(R.id.frame_container).performClick();
        layOut();
        // The chooser opens as a dialog fragment, so the option is picked through the fragment
        // manager after another layout pass.
        AppTestSupport.choosePhotoSource(activity.getSupportFragmentManager(), option);
    }

    /** Long-presses the tile at one position and drags it onto the tile at another (same row). */
    private static void drag(VehicleGalleryActivity activity, int from, int to) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        View dragged = recycler.getChildAt(from);
        View target = recycler.getChildAt(to);
        // The gesture stays on one row, so y is the dragged tile's vertical centre throughout and
        // only x changes.
        float y = dragged.getTop() + dragged.getHeight() / 2f;
        float fromX = dragged.getLeft() + dragged.getWidth() / 2f;
        float toX = target.getLeft() + target.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // The drag manager's edge-scroll task reposts itself on every frame: frames stay paused while dragging.
        ShadowChoreographer.setPaused(true);
        // Waiting 400 ms with the finger down turns the press into a long press, which starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            // Each of the ten moves covers a tenth of the distance. With tile centres at x 50 and
            // 250, the finger passes 70, 90, … and reaches 250 on step 10.
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y, 0));
            // 20 ms between moves lets the drag manager handle each position before the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Frames are resumed before the finger lifts, so the drop and its settling run in the
        // final layOut.
        ShadowChoreographer.setPaused(false);
        long up = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, toX, y, 0));
        layOut();
    }

    @Test
    public void photosPickedOnTheDeviceAreUploadedAndListed() throws IOException {
        VehicleGalleryActivity activity = openGallery("101");
        // Delete and add controls only work after the edit menu item switches the gallery into
        // edit mode.
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);

        choosePhotoSource(activity, 1);
        // Option 1 opens PickerActivity with startActivity. That picker then asks the system
        // chooser for images with startActivityForResult.
        Intent pickerIntent = shadowOf(activity).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PickerActivity.class, pickerIntent).setup().get();
        Intent chooserIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // Two JPEGs of known colours are written to app storage and returned as ClipData items in
        // the order red, blue.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(new File(context.getFilesDir(), "red.jpg"), Color.RED, Bitmap.CompressFormat.JPEG))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture(new File(context.getFilesDir(), "blue.jpg"), Color.BLUE, Bitmap.CompressFormat.JPEG))));
        shadowOf(picker).receiveResult(chooserIntent, Activity.RESULT_OK, picked);

        // Both are sent, one after the other, in the order picked.
        idleUntil("upload", () -> serverPhotos("101").size() == 5 && shownPhotos(activity).size() == 5);
        assertEquals(serverPhotos("101"), shownPhotos(activity));
        // The new photos are appended at positions 3 and 4. Their dominant colours prove the bytes
        // arrived in the order picked.
        assertEquals(Color.RED, dominant(server.state().images.get(serverPhotos("101").get(3))));
        assertEquals(Color.BLUE, dominant(server.state().images.get(serverPhotos("101").get(4))));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndListed() throws IOException {
        VehicleGalleryActivity activity = openGallery("102");
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);

        choosePhotoSource(activity, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes the shot where EXTRA_OUTPUT points: the chooser's file.
        assertEquals("br.com.renvelia.revendas.provider", ((Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getAuthority());
        // Writes a blue JPEG into the picker's camera file, as the camera app would, before the
        // result is delivered.
        picture(activity.photoPicker.getCameraImageFile(), Color.BLUE, Bitmap.CompressFormat.JPEG);
        // No data intent is passed, because the shot reaches the app through the EXTRA_OUTPUT
        // file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Vehicle 102 reaches three photos after one upload, so it starts with two.
        idleUntil("upload", () -> serverPhotos("102").size() == 3 && shownPhotos(activity).equals(serverPhotos("102")));
    }

    @Test
    public void withNoPhotoPickedOrTakenNothingIsSent() {
        VehicleGalleryActivity activity = openGallery("101");
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);

        choosePhotoSource(activity, 1);
        Activity picker = Robolectric.buildActivity(PickerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The image chooser is cancelled inside the picker first, and then the camera is cancelled
        // on the gallery.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.choosePhotoSource(activity.getSupportFragmentManager(), 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        layOut();

        // No bound service connection remains, so UploadImageService was never bound for an
        // upload.
        assertTrue(shadowOf(context).getBoundServiceConnections().isEmpty());
        assertEquals(3, serverPhotos("101").size());
        assertEquals(serverPhotos("101"), shownPhotos(activity));
    }

    @Test
    public void aPhotoIsDeleted() {
        VehicleGalleryActivity activity = openGallery("101");
        List<String> before = serverPhotos("101");
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);
        layOut();

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Child 1 is the second photo tile. Its delete icon asks for confirmation before anything
        // is sent.
        recycler.getChildAt(1).findViewById(R.id.ic_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil("delete", () -> serverPhotos("101").size() == 2);
        // serverPhotos returns a fresh list, so removing index 1 from it gives the expected order
        // after the delete.
        before.remove(1);
        assertEquals(before, serverPhotos("101"));
        assertEquals(before, shownPhotos(activity));
    }

    @Test
    public void theOrderChangedByDraggingIsSavedAndReadBack() {
        VehicleGalleryActivity activity = openGallery("101");
        List<String> before = serverPhotos("101");
        // The sort menu item enables dragging.
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_ordenar);
        layOut();

        drag(activity, 0, 2);

        List<String> expected = new ArrayList<>(before);
        // Moving the first photo to index 2 turns [a, b, c] into [b, c, a]: removing a leaves [b,
        // c], and adding it at 2 appends it.
        expected.add(2, expected.remove(0));
        // The server's order is checked first, then the grid, which is expected to show the order
        // read back from the server.
        idleUntil("order saved", () -> serverPhotos("101").equals(expected));
        idleUntil("order read back", () -> shownPhotos(activity).equals(expected));
    }

    @Test
    public void theViewerPagesThroughThePhotos() {
        VehicleGalleryActivity activity = openGallery("101");
        layOut();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Tapping the second tile opens the viewer at that photo, so the pager and its indicator
        // start at index 1.
        recycler.getChildAt(1).findViewById(R.id.frame_container).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        PageIndicatorView indicator = viewer.findViewById(R.id.piv_photo_viewer);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, indicator.getSelection());

        pager.setCurrentItem(2);
        layOut();
        // The page indicator follows the pager after a layout pass.
        assertEquals(2, indicator.getSelection());
        // The test passes once at least one page is attached and every attached page's ImageView
        // holds a drawable.
        idleUntil("photos loaded", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((ImageView) pager.getChildAt(i).findViewById(R.id.iv_photo_adapter)).getDrawable() == null) return false;
            }
            return pager.getChildCount() > 0;
        });
    }

    @Test
    public void aDeleteThatFailsForWantOfNetworkBringsThePhotoBack() {
        VehicleGalleryActivity activity = openGallery("101");
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);
        layOut();
        // goOffline returns the Runnable that restores the network.
        Runnable online = goOffline();

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.getChildAt(1).findViewById(R.id.ic_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error dialog fragment tagged "TAG" shows that the delete, and the reload after it,
        // failed.
        idleUntil("the reload refused", () -> activity.getSupportFragmentManager().findFragmentByTag("TAG") != null);

        online.run();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().findViewById(R.id.frame_container).performClick();
        idleUntil("the photos read back", () -> shownPhotos(activity).size() == 3);
        // The delete never reached the server, so all three photos come back.
        assertEquals(serverPhotos("101"), shownPhotos(activity));
    }

    @Test
    public void theViewerOpenedWithoutAVehicleCloses() {
        // Opened with no extras, the viewer has nothing to show and finishes during setup.
        assertTrue(Robolectric.buildActivity(PhotoViewerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aPhotoListThatFailsForWantOfNetworkIsLoadedByTheRetry() {
        Intent intent = galleryIntent("101");
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network makes the first photo request fail. The intent was built earlier
        // while online, because the vehicle fetch needs the network.
        shadowOf(network).setActiveNetworkInfo(null);
        VehicleGalleryActivity activity = loaded(Robolectric.buildActivity(VehicleGalleryActivity.class, intent).setup().get());
        // The spinner stops even on failure, so the grid is checked empty at that point.
        assertTrue(shownPhotos(activity).isEmpty());

        shadowOf(network).setActiveNetworkInfo(connected);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG");
        error.getDialog().findViewById(R.id.frame_container).performClick();

        idleUntil("retry", () -> shownPhotos(activity).equals(serverPhotos("101")));
    }

    @Test
    public void aPhotographerIsOfferedTheCameraAgainAfterEachShot() throws IOException {
        logIn(context, "fotografo@exemplo.com.br", "foto123");
        DealerProfile resale = new DealerProfile();
        resale.setUserId("1");
        AtomicReference<Object> chosen = new AtomicReference<>();
        // The second listener argument marks an empty reply as a success too. Either outcome ends
        // the wait below.
        new ResaleSelectService().selectResale(context, resale, listener(chosen, empty -> chosen.set("ok")));
        idleUntil("resale chosen", () -> chosen.get() != null);
        // The controller is kept so the pause and resume that follow a camera shot can be driven.
        ActivityController<VehicleGalleryActivity> controller = Robolectric.buildActivity(VehicleGalleryActivity.class, galleryIntent("101")).setup();
        VehicleGalleryActivity activity = loaded(controller.get());
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);

        choosePhotoSource(activity, 0);
        picture(activity.photoPicker.getCameraImageFile(), Color.BLUE, Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Pausing and resuming, as happens when returning from the camera app, is expected to
        // launch the camera again for a photographer.
        controller.pause().resume();

        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        idleUntil("upload", () -> serverPhotos("101").size() == 4);
    }

    @Test
    public void theAddTileIsOfferedOnlyBelowSixteenPhotos() {
        JsonArray stored = server.state().vehicle("101").getAsJsonArray("veiculo_foto");
        // Vehicle 101 holds three photos, so names extra_3.jpg through extra_15.jpg are added to
        // reach sixteen before the gallery opens.
        for (int i = stored.size(); i < 16; i++) stored.add("extra_" + i + ".jpg");
        VehicleGalleryActivity activity = openGallery("101");
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_edit);
        layOut();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Sixteen items means sixteen photos and no add tile.
        assertEquals(16, recycler.getAdapter().getItemCount());

        recycler.getChildAt(1).findViewById(R.id.ic_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("delete", () -> serverPhotos("101").size() == 15 && shownPhotos(activity).size() == 15);
        // After one delete there are fifteen photos plus the add tile, so the count is again
        // sixteen.
        assertEquals(16, recycler.getAdapter().getItemCount());
    }

    @Test
    public void anOrderTheServerRefusesClosesTheGallery() {
        VehicleGalleryActivity activity = openGallery("101");
        // Meanwhile the last photo is deleted elsewhere.
        server.state().vehicle("101").getAsJsonArray("veiculo_foto").remove(2);
        shadowOf(activity).clickMenuItem(R.id.menu_gallery_ordenar);
        layOut();

        // The drag is expected to send an order that names a photo the server no longer has.
        drag(activity, 0, 2);

        idleUntil("refusal", activity::isFinishing);
        // The refusal closes the gallery, and its message is shown as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Foto não encontrada"));
    }
}
