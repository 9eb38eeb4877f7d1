/*
 * Drives the new-advert wizard end to end under Robolectric against a stub server, logged in
 * before each test, working through the step fragments' getInstance() objects rather than the
 * pager's pages. Each test opens the wizard, moves between steps by tapping, typing and picking
 * list rows or by jumping with selectPosition, then checks the pager position, field errors,
 * toasts, dialogs, the local draft and the record the stub server received. The fields main and
 * wizard hold the open screens so the after-hook can tear them down, and unfinished drafts are
 * deleted both before and after every test. The helpers advance the main looper in 500 ms slices
 * so delayed posts come due.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.dominant;
import static br.com.renvelia.revendas.AppTestSupport.goOffline;
import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static br.com.renvelia.revendas.AppTestSupport.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.service.database.dao.anuncio.AnuncioRepository;
import br.com.renvelia.revendas.service.upload.UploadImageService;
import br.com.renvelia.revendas.views.fragments.CategoriesFragment;
import br.com.renvelia.revendas.views.fragments.ItemListFragment;
import br.com.renvelia.revendas.views.fragments.LoadPhotosFragment;
import br.com.renvelia.revendas.views.fragments.NewUsedFragment;
import br.com.renvelia.revendas.views.fragments.PaymentMethodFragment;
import br.com.renvelia.revendas.views.fragments.PlateNotesFragment;
import br.com.renvelia.revendas.views.fragments.FuelListFragment;
import br.com.renvelia.revendas.views.fragments.SearchFragment;
import br.com.renvelia.revendas.views.fragments.SearchableButtonFragment;
import br.com.renvelia.revendas.views.fragments.SearchableColorsFragment;
import br.com.renvelia.revendas.views.fragments.SearchableItemsFragment;
import br.com.renvelia.revendas.views.fragments.SearchableListFragment;
import br.com.renvelia.revendas.views.fragments.SimpleListFragment;
import br.com.renvelia.revendas.views.fragments.SeatListFragment;
import net.yazeed44.imagepicker.ui.PickerActivity;

@RunWith(RobolectricTestRunner.class)
public class NewAdvertActivityTest {

    /**
     * The Robolectric application, used to log in, read started intents, write picture files and
     * open the draft repository.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Tests change the stub's state, such as a plan limit, before opening screens, and read the
     * saved vehicles and uploaded images from it afterwards.
     */
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();
    /**
     * Set by openWizard, and wizard also directly by the draft test; closeScreens destroys
     * whichever is not null.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<NewAdvertActivity> wizard;

    @Before
    public void logInToTheStubServer() {
        // Logging in comes first so the home screen and the wizard start with a session; the draft
        // sweep then leaves the unfinished list holding only what this test creates.
        logIn(context, "revenda@exemplo.com.br", "revenda123");
        deleteDrafts();
    }

    /** The draft table outlives a test (the app keeps one database open for the process), so no draft is left behind. */
    @After
    public void closeScreens() {
        // The wizard is torn down before the home screen that started it; a test that already
        // destroyed its wizard sets the field to null so this step skips it.
        if (wizard != null) wizard.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        deleteDrafts();
    }

    /**
     * Passes each unfinished draft's sort order to deleteById; the full-run test looks a draft up
     * by the same value through findById.
     */
    private void deleteDrafts() {
        AnuncioRepository drafts = new AnuncioRepository(context);
        for (br.com.renvelia.revendas.payload.Vehicle draft : drafts.findUnfinished()) drafts.deleteById(draft.getSortOrder());
    }

    @Test
    public void aNewAdvertGoesThroughEveryStepAndIsSaved() throws IOException {
        NewAdvertActivity activity = openWizard();
        // A real upload service instance is registered as the binder answered for the
        // UploadImageService component, so the app's bindService reaches it and the photos get to
        // the stub server.
        UploadImageService upload = Robolectric.buildService(UploadImageService.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, UploadImageService.class), upload.onBind(null));

        pick(CategoriesFragment.getInstance(), R.id.category_recycler, 0);          // Carros
        LoadPhotosFragment photos = LoadPhotosFragment.getInstance();
        tap(photos, R.id.button_add_photo);
        // Chooses source option 1 in the dialog the add-photo tap opens; the app then starts the
        // picker screen, whose intent started() fetches on the next line.
        AppTestSupport.choosePhotoSource(activity.getSupportFragmentManager(), 1);
        Activity picker = Robolectric.buildActivity(PickerActivity.class, started(PickerActivity.class)).setup().get();
        Intent picked = new Intent();
        // Two images as clip data: a red PNG, then a blue JPEG, both written to the files
        // directory. The order is checked on the server below, with photo 0 red and photo 1 blue.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture(new File(context.getFilesDir(), "red.png"), Color.RED, Bitmap.CompressFormat.PNG))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture(new File(context.getFilesDir(), "blue.jpg"), Color.BLUE, Bitmap.CompressFormat.JPEG))));
        // Answers the activity the picker started for a result with that clip data, as if both
        // files had been chosen; the two thumbnails asserted next show they reached the photo
        // step.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        ViewGroup thumbnails = photos.getView().findViewById(R.id.photos_container);
        assertEquals(2, thumbnails.getChildCount());
        // A drawable on the second thumbnail shows the JPEG was decoded, not only added as a view.
        assertNotNull(((ImageView) thumbnails.getChildAt(1)).getDrawable());
        tap(photos, R.id.bt_continuar);
        pick(SearchableItemsFragment.getInstance(), R.id.recycler, 0);              // Chevrolet
        pick(SearchFragment.getInstance(), R.id.recycler, 0);                       // Onix
        pick(SearchableListFragment.getInstance(), R.id.recycler, 0);               // 1.0 LT
        NewUsedFragment data = NewUsedFragment.getInstance();
        // 2020 with 2021 is an accepted pair; the refusal test shows that 2020 with 2022 is
        // refused.
        type(data, R.id.et_fabricacao, "2020");
        type(data, R.id.et_modelo, "2021");
        type(data, R.id.et_km, "45000");
        tap(data, R.id.bt_continuar);
        pick(ItemListFragment.getInstance(), R.id.recycler, 1);                     // 4 portas
        pick(SimpleListFragment.getInstance(), R.id.recycler, 0);                   // Manual
        // On the gearbox step, picking a row is not enough: the button must be tapped to move on.
        // Without a pick, the tap shows a toast instead.
        tap(SimpleListFragment.getInstance(), R.id.button);
        pick(SeatListFragment.getInstance(), R.id.recycler, 1);                  // Couro
        pick(SearchableButtonFragment.getInstance(), R.id.recycler, 5);             // Airbag
        tap(SearchableButtonFragment.getInstance(), R.id.button);
        // Continuing from the accessories opens a confirmation dialog; its OK button must be
        // clicked before the colours step is shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_ok).performClick();
        pick(SearchableColorsFragment.getInstance(), R.id.recycler, 1);            // Preto
        pick(FuelListFragment.getInstance(), R.id.recycler, 0);                  // first fuel
        // The price is typed as digits in cents, so 4500000 reaches the server as 45000.00.
        type(PaymentMethodFragment.getInstance(), R.id.et_valor_avista, "4500000");
        tap(PaymentMethodFragment.getInstance(), R.id.bt_continuar);
        // After the price, the pager stands on position 13, the plate step.
        assertEquals(13, activity.viewPager.getCurrentItem());
        type(PlateNotesFragment.getInstance(), R.id.et_placa, "ABC1234");
        tap(PlateNotesFragment.getInstance(), R.id.bt_finalizar);

        // Saving is asynchronous; the wizard finishes once the save is done, after starting the
        // saved screen.
        idleUntil("the saved screen", activity::isFinishing);
        Intent saved = started(VehicleSavedActivity.class);
        // The saved screen receives a VehicleShare extra whose vehicle id links back to the server
        // record.
        String id = ((VehicleShare) saved.getSerializableExtra(PlateNotesFragment.EXTRA_VEHICLE_SAVED)).getVehicleId();
        // Finds the stub's record with that id; get() throws if there is none, which fails the
        // test.
        JsonObject vehicle = server.state().vehicles.stream().filter(v -> id.equals(v.get("veiculo_id").getAsString())).findFirst().get();
        assertEquals("1111", vehicle.get("versao_id").getAsString());
        assertEquals("Chevrolet", vehicle.get("veiculo_marca").getAsString());
        assertEquals("2020", vehicle.get("veiculo_anoF").getAsString());
        assertEquals("45000", vehicle.get("veiculo_km").getAsString());
        assertEquals("4 portas", vehicle.get("veiculo_portas").getAsString());
        // Array fields are compared as JSON text, so the quotes show the ids are sent as strings.
        assertEquals("[\"51\"]", vehicle.get("cambio").toString());
        assertEquals("[\"Airbag\"]", vehicle.get("acessorios_nomes_arr").toString());
        assertEquals("Preto", vehicle.get("veiculo_cor").getAsString());
        assertEquals("45000.00", vehicle.get("veiculo_valor").getAsString());
        // The plate typed as ABC1234 is sent with a hyphen after the letters.
        assertEquals("ABC-1234", vehicle.get("veiculo_placa").getAsString());
        // Photos upload after the record is saved, so the test waits until this record's photo
        // array holds both ids. The condition rereads the array from the same record object on
        // each poll.
        idleUntil("the photos sent", () -> vehicle.getAsJsonArray("veiculo_foto").size() == 2);
        // Each id keys an uploaded image, whose dominant colour must match the file picked at the
        // same position.
        assertEquals(Color.RED, dominant(server.state().images.get(vehicle.getAsJsonArray("veiculo_foto").get(0).getAsString())));
        assertEquals(Color.BLUE, dominant(server.state().images.get(vehicle.getAsJsonArray("veiculo_foto").get(1).getAsString())));
        // Once the advert is saved, its draft row is gone from the local database.
        assertEquals(null, new AnuncioRepository(context).findById(activity.getAdvert().getSortOrder()));
        // A save leaves StockActivity's static pendingRefresh flag set.
        assertTrue(StockActivity.pendingRefresh);
    }

    @Test
    public void aMissingRequiredFieldIsRefusedAtItsStep() {
        NewAdvertActivity activity = openWizard();
        pick(CategoriesFragment.getInstance(), R.id.category_recycler, 0);
        // The server's vehicle count is noted here, so the end of the test can show that no record
        // was added.
        int stock = server.state().vehicles.size();

        // Jumping straight to the data step skips brand, model and version, so the version is
        // never set.
        activity.selectPosition(5);
        NewUsedFragment data = NewUsedFragment.getInstance();
        // With the fabrication year empty, the field shows the required error and the pager does
        // not move.
        tap(data, R.id.bt_continuar);
        assertEquals("Campo obrigatório", error(data, R.id.et_fabricacao));
        type(data, R.id.et_fabricacao, "2020");
        type(data, R.id.et_modelo, "2022");
        type(data, R.id.et_km, "1000");
        tap(data, R.id.bt_continuar);
        // A model year of 2022 with fabrication 2020 is refused, unlike the 2020/2021 pair in the
        // full run, and the pager stays on step 5.
        assertEquals("Ano modelo inválido", error(data, R.id.et_modelo));
        assertEquals(5, activity.viewPager.getCurrentItem());

        activity.selectPosition(7);
        // Tapping the gearbox button with no row picked shows a toast and stays on step 7.
        tap(SimpleListFragment.getInstance(), R.id.button);
        assertEquals("Selecione algum câmbio para continuar", ShadowToast.getTextOfLatestToast());
        assertEquals(7, activity.viewPager.getCurrentItem());

        activity.selectPosition(12);
        // With no price typed, the continue button of the price step is disabled.
        assertFalse(PaymentMethodFragment.getInstance().getView().findViewById(R.id.bt_continuar).isEnabled());

        activity.selectPosition(13);
        PlateNotesFragment plate = PlateNotesFragment.getInstance();
        // A five-character plate is refused; the seven-character ABC1234 passes the local check.
        type(plate, R.id.et_placa, "ABC12");
        tap(plate, R.id.bt_finalizar);
        assertEquals("Placa inválida", error(plate, R.id.et_placa));

        // what no step asks for here, the version, the server refuses with its message
        type(plate, R.id.et_placa, "ABC1234");
        tap(plate, R.id.bt_finalizar);
        // Every local check has passed, so the save reaches the server, whose refusal appears in
        // an AlertDialog. No record is added and the wizard stays open.
        idleUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Informe a versão do veículo.", message.getText().toString());
        assertEquals(stock, server.state().vehicles.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePlanLimitBlocksANewAdvertWhenTheStockIsFull() {
        // Plan 1's vehicle limit is set to 20 before the home screen stores the plan limits, so
        // the wizard opens against a stock the plan counts as full.
        server.state().plans.get("1").addProperty("limite_veiculos", 20);
        NewAdvertActivity activity = openWizard();

        idleUntil("the plan limit", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Only the opening of the message is checked, with the plan's limit of 20 in it.
        assertTrue(message.getText().toString().startsWith("O limite de 20 anúncios foi atingido."));
        RecyclerView categories = CategoriesFragment.getInstance().getView().findViewById(R.id.category_recycler);
        // The category list never gets an adapter, so no step can start while the limit applies.
        assertEquals(null, categories.getAdapter());

        // The positive button leads home. run() lets the click's work finish before the started
        // intent is read, and CLEAR_TOP brings back the existing home screen instead of stacking a
        // new one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        Intent home = started(MainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void anAdvertBegunFromTheStockIsKeptAsADraftAndResumedWithItsFinancing() {
        // This time the wizard is started from the stock list's add menu instead of the home tab.
        StockActivity stock = Robolectric.buildActivity(StockActivity.class).setup().get();
        shadowOf(stock).clickMenuItem(R.id.menu_add);
        wizard = Robolectric.buildActivity(NewAdvertActivity.class, started(NewAdvertActivity.class)).setup();
        pick(CategoriesFragment.getInstance(), R.id.category_recycler, 0);          // Carros
        tap(LoadPhotosFragment.getInstance(), R.id.bt_continuar);
        pick(SearchableItemsFragment.getInstance(), R.id.recycler, 2);              // Volkswagen
        pick(SearchFragment.getInstance(), R.id.recycler, 0);                       // Gol
        pick(SearchableListFragment.getInstance(), R.id.recycler, 0);               // 1.6 MSI
        type(NewUsedFragment.getInstance(), R.id.et_fabricacao, "2019");
        type(NewUsedFragment.getInstance(), R.id.et_modelo, "2019");
        type(NewUsedFragment.getInstance(), R.id.et_km, "30000");
        tap(NewUsedFragment.getInstance(), R.id.bt_continuar);
        // Jumps from the data step to the price step, leaving the steps from doors to fuel unset.
        wizard.get().selectPosition(12);
        PaymentMethodFragment price = PaymentMethodFragment.getInstance();
        // In financing mode, the entry 1500000 and the instalment 289990 are typed in cents; they
        // are checked below as 15000.00 and 2899.90, with 36 instalments.
        tap(price, R.id.llBtnFinanciamento);
        type(price, R.id.et_valor_entrada, "1500000");
        type(price, R.id.et_numero_parcelas, "36");
        type(price, R.id.et_valor_parcela, "289990");
        tap(price, R.id.bt_continuar);
        // Continue stores the price in the draft, and destroying the wizard must leave that draft
        // in the database. The field is cleared so closeScreens does not destroy the wizard a
        // second time.
        wizard.pause().stop().destroy();
        wizard = null;

        // The unfinished-drafts screen lists the kept draft at adapter position 1; tapping its
        // card starts the wizard again with that draft.
        StockNotFinishActivity drafts = Robolectric.buildActivity(StockNotFinishActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.recycler_view);
        idleUntil("the draft row", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();
        wizard = Robolectric.buildActivity(NewAdvertActivity.class, started(NewAdvertActivity.class)).setup();
        // run() lets the resumed wizard fill its steps from the draft before the draft is read.
        run();

        // The restored draft holds the category, the picked brand, model and version, and the
        // mileage, all read through the getters as named; the data step shows the fabrication year
        // again.
        br.com.renvelia.revendas.payload.Vehicle draft = wizard.get().getAdvert();
        assertEquals("1", draft.getSellerNote());
        assertEquals("Volkswagen", draft.getHeadline());
        assertEquals("Gol", draft.getBrandName());
        assertEquals("1311", draft.getVersionId());
        assertEquals("30000", draft.getMileage());
        assertEquals("2019", ((EditText) NewUsedFragment.getInstance().getView().findViewById(R.id.et_fabricacao)).getText().toString());

        wizard.get().selectPosition(11);
        // The fuel list is loaded explicitly after the jump, before a row is picked; picking a
        // fuel moves on to the price step.
        FuelListFragment.getInstance().loadItems();
        pick(FuelListFragment.getInstance(), R.id.recycler, 0);
        // The financing section is showing, so the price step came back in financing mode rather
        // than cash.
        assertTrue(PaymentMethodFragment.getInstance().getView().findViewById(R.id.llFinanciamento).isShown());
        tap(PaymentMethodFragment.getInstance(), R.id.bt_continuar);
        // The price type is 2 in financing mode, and the cents typed before come back as decimal
        // strings.
        assertEquals("2", draft.getPriceTypeId());
        assertEquals("15000.00", draft.getPrice());
        assertEquals("36", draft.getInstallmentCount());
        assertEquals("2899.90", draft.getInstallmentValue());
    }

    @Test
    public void aMotorcycleSkipsDoorsGearboxAndSeatsAndBackReturnsToItsData() {
        NewAdvertActivity activity = openWizard();
        pick(CategoriesFragment.getInstance(), R.id.category_recycler, 1);          // Motos
        activity.selectPosition(5);
        type(NewUsedFragment.getInstance(), R.id.et_fabricacao, "2021");
        type(NewUsedFragment.getInstance(), R.id.et_modelo, "2022");
        // Marking the vehicle as new lets the data step continue without a mileage, which is then
        // stored as 0.
        tap(NewUsedFragment.getInstance(), R.id.bt_novo);
        tap(NewUsedFragment.getInstance(), R.id.bt_continuar);

        // From the data step a motorcycle goes straight to position 9, the accessories, passing
        // over doors, gearbox and seats at 6 to 8.
        assertEquals(9, activity.viewPager.getCurrentItem());
        RecyclerView accessories = SearchableButtonFragment.getInstance().getView().findViewById(R.id.recycler);
        // The motorcycle accessory list holds five entries.
        idleUntil("the motorcycle accessories", () -> accessories.getAdapter() != null && accessories.getAdapter().getItemCount() == 5);
        assertEquals("0", activity.getAdvert().getMileage());

        // Back from the accessories returns to the data step, skipping the same three steps in
        // reverse.
        activity.onBackPressed();
        assertEquals(5, activity.viewPager.getCurrentItem());
    }

    @Test
    public void theStepSearchesWaitForTheirListsAndKeepTheAccessoryCheckedWhileCompletoIsFilteredOut() {
        NewAdvertActivity activity = openWizard();
        pick(CategoriesFragment.getInstance(), R.id.category_recycler, 0);          // Carros
        activity.selectPosition(9);
        SearchableButtonFragment accessories = SearchableButtonFragment.getInstance();
        // The accessory list is loaded explicitly after the jump.
        accessories.loadItems();
        // A query is set in the version, colour and accessory searches before their lists exist,
        // and this must not fail. Closing the accessory search then clears its query.
        for (Fragment step : new Fragment[]{SearchableListFragment.getInstance(), SearchableColorsFragment.getInstance(), accessories})
            search(step, "elétric");                                                // typed before the step's list has loaded
        tap(accessories, R.id.search_close_btn);

        RecyclerView list = accessories.getView().findViewById(R.id.recycler);
        idleUntil("the accessories", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // The query matches two accessories, and picking filtered row 0 checks the first of them.
        search(accessories, "elétric");                                             // Vidros elétricos, Travas elétricas
        pick(accessories, R.id.recycler, 0);
        // An empty query restores the full list, where the accessory picked as filtered row 0 sits
        // at row 3 and must still show as checked.
        search(accessories, "");
        run();
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void reloadingTheBrandsTakesTheHighlightOffTheBrandPickedBefore() {
        NewAdvertActivity activity = openWizard();
        pick(CategoriesFragment.getInstance(), R.id.category_recycler, 0);
        tap(LoadPhotosFragment.getInstance(), R.id.bt_continuar);
        pick(SearchableItemsFragment.getInstance(), R.id.recycler, 0);
        // Idles 2 s so the delayed redraw that marks the picked brand as selected has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView brands = SearchableItemsFragment.getInstance().getView().findViewById(R.id.recycler);
        assertTrue(brands.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // offline, so the list stays as it was while the brands would load again
        goOffline();
        // Going back to photos and continuing asks for the brands again. Offline the request
        // fails, yet the highlight on row 0 must still be cleared.
        activity.selectPosition(1);
        tap(LoadPhotosFragment.getInstance(), R.id.bt_continuar);

        assertFalse(brands.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    /** The wizard as the home screen's new-advert tab opens it, once the plan limits are stored. */
    private NewAdvertActivity openWizard() {
        // The home screen fetches the plan limits into the session, and the tab is used only once
        // the session is active.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the plan limits", () -> new SessionDao().getSession(context).isActive());
        main.get().onTabSelected(R.id.tab_new_advert);
        wizard = Robolectric.buildActivity(NewAdvertActivity.class, started(NewAdvertActivity.class)).setup();
        return wizard.get();
    }

    /** The next screen started for this class (the home screen also asks for permissions). */
    Intent started(Class<?> screen) {
        Intent intent;
        // Drains started intents until one targets the screen's class. Intents skipped on the way
        // are consumed and lost, and null is returned when none is left.
        do intent = shadowOf(context).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName())));
        return intent;
    }

    /** Waits for the step's list to show the row, then taps it. */
    static void pick(Fragment step, int listId, int position) {
        RecyclerView list = step.getView().findViewById(listId);
        // The condition calls run() on every check, so each poll advances the looper 500 ms until
        // the row is bound; the run() after the click lets the step react.
        idleUntil("row " + position + " of " + step.getClass().getSimpleName(), () -> {
            run();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run();
    }

    static void tap(Fragment step, int id) {
        // After the click, the looper is run so the work the click posted takes effect.
        step.getView().findViewById(id).performClick();
        run();
    }

    static CharSequence error(Fragment step, int id) {
        return ((EditText) step.getView().findViewById(id)).getError();
    }

    /**
     * The query is set with submit false, so only the text-change filtering runs.
     */
    static void search(Fragment step, String text) {
        ((SearchView) step.getView().findViewById(R.id.search)).setQuery(text, false);
    }

    /**
     * setText fires the field's text watchers; no looper run follows.
     */
    static void type(Fragment step, int id, String text) {
        ((EditText) step.getView().findViewById(id)).setText(text);
    }

    /** Runs the main looper, delayed posts (the steps redraw after 1 to 1.5 s) included. */
    static void run() {
        // Each call advances the clock by only 500 ms, so posts due 1 to 1.5 s later need repeated
        // calls, like those in pick's polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
