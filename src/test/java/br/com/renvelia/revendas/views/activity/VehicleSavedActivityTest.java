/*
 * Robolectric tests of the screen shown after an advert is saved, run against the stub server.
 * savedScreen saves a new advert through StockService and takes the VehicleShare from the reply.
 * It then opens VehicleSavedActivity with that share as the PlateNotesFragment.EXTRA_VEHICLE_SAVED
 * extra. The tests check the share text, the advert and new-advert buttons, and dialling with a
 * contacts lookup. They also check that, without the extra, share, e-mail and call start nothing.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.listener;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.views.fragments.PlateNotesFragment;

@RunWith(RobolectricTestRunner.class)
public class VehicleSavedActivityTest {

    /**
     * JUnit builds a new test instance, and so a new StubServer object, for each test.
     */
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void logInToTheStubServer() {
        // Each test logs in as the dealer account before it saves an advert.
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
    }

    @Test
    public void theSavedScreenSharesTheNewVehicleAndOpensItsAdvert() {
        VehicleSavedActivity activity = savedScreen();
        VehicleShare share = (VehicleShare) activity.getIntent().getSerializableExtra(PlateNotesFragment.EXTRA_VEHICLE_SAVED);
        Button seeAdvert = activity.findViewById(R.id.bt_see_add);
        // The see-advert button becomes enabled once the advert has loaded, so that is awaited
        // before it is clicked.
        idleUntil("the advert loaded", seeAdvert::isEnabled);

        // The item is handed straight to onOptionsItemSelected as a RoboMenuItem, with no real
        // menu involved.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser, and the sent intent is wrapped in its EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Confira este Toyota Corolla 2.0 XEi"));
        // The text ends with a blank line and the advert link, built from the server's base URL
        // and the new vehicle id.
        assertTrue(text, text.endsWith("\n\n" + server.getBaseUrl() + "/anuncio/" + share.getVehicleId()));

        seeAdvert.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The details screen receives the vehicle under the "Vehicle" extra key, with a capital V.
        assertEquals(share.getVehicleId(), ((Vehicle) details.getSerializableExtra("Vehicle")).getId());

        activity.findViewById(R.id.bt_new_add).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("newadvert", false));
    }

    @Test
    public void callingANumberSavedInTheContactsDialsItAndClosesTheLookup() {
        VehicleSavedActivity activity = savedScreen();
        String phone = ((VehicleShare) activity.getIntent().getSerializableExtra(PlateNotesFragment.EXTRA_VEHICLE_SAVED))
                .getContact().getPhones().get(0);
        // The fake cursor answers as a found contact: moveToFirst is true, every column index is 0
        // and every string is "7". close() is recorded so the test can check it.
        BaseCursor contact = new BaseCursor() {
            private boolean closed;
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "7"; }
            @Override public void close() { closed = true; }
            @Override public boolean isClosed() { return closed; }
        };
        // The cursor is registered only for the lookup URI of the share's first phone. The screen
        // gets it only if it queries that exact URI.
        shadowOf(activity.getContentResolver()).setCursor(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)), contact);

        activity.findViewById(R.id.bt_ligar).performClick();

        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // The lookup cursor must be closed once the dial intent has started.
        assertTrue(contact.isClosed());
    }

    /** Saves a new advert on the server and opens the saved screen with it, as the wizard's last step does. */
    private static VehicleSavedActivity savedScreen() {
        // The payload Vehicle is named in full because the model Vehicle is imported under the
        // same simple name.
        br.com.renvelia.revendas.payload.Vehicle advert = new br.com.renvelia.revendas.payload.Vehicle();
        advert.setVersionId("1411");
        advert.setPrice("119900.00");
        AtomicReference<Object> saved = new AtomicReference<>();
        new StockService().saveVehicle(RuntimeEnvironment.getApplication(), advert, listener(saved, null));
        idleUntil("the advert saved", () -> saved.get() != null);
        // The listener stores the raw reply, so the cast assumes the save succeeded with a
        // VehicleShare.
        VehicleShare share = ((ApiResponse<VehicleShare>) saved.get()).getContent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleSavedActivity.class)
                .putExtra(PlateNotesFragment.EXTRA_VEHICLE_SAVED, share);
        return Robolectric.buildActivity(VehicleSavedActivity.class, intent).setup().get();
    }

    @Test
    public void withoutTheSavedVehicleShareEmailAndCallSendNothing() {
        // No intent is given, so the screen starts with no saved share.
        VehicleSavedActivity activity = Robolectric.buildActivity(VehicleSavedActivity.class).setup().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertEquals("Nada para compartilhar", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bt_email).performClick();
        activity.findViewById(R.id.bt_ligar).performClick();
        // A null next activity shows that none of the three actions started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
