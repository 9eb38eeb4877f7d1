package br.com.renvelia.revendas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.StubApiServer;
import apiserver.StubState;
import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.AccessCodeService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

/**
 * What the app's tests share: a fresh stub API server the app is pointed at (the api.base.url and
 * api.leads.url properties), a wait that runs the main looper until a condition holds, and a log-in
 * through the app's own services.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * A stub server with fresh seeded state on a free port for each test, with both API hosts
     * pointed at it; stopped after the test once the app's calls still under way have ended, so
     * that their callbacks run in this test and not in the next one's set-up.
     */
    public static final class StubServer extends ExternalResource {

        private StubApiServer server;

        @Override
        protected void before() {
            server = StubApiServer.start(0);
            System.setProperty("api.base.url", server.getBaseUrl());
            System.setProperty("api.leads.url", server.getBaseUrl());
        }

        @Override
        protected void after() {
            long end = System.currentTimeMillis() + 100;
            idleUntil("the app's calls to end", () -> server.quietFor(100) && System.currentTimeMillis() >= end);
            server.stop();
        }

        public StubState state() {
            return server.state();
        }

        public void expireAccessTokens() {
            server.expireAccessTokens();
        }

        public String getBaseUrl() {
            return server.getBaseUrl();
        }
    }

    /** Runs the main looper (where Retrofit delivers its callbacks) until the condition holds, for up to 30 s. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (end == 0) end = System.currentTimeMillis() + 30_000;
            else if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in as LoginActivity does: access code, then token with login and password, then the
     * session, e-mail and logged-in flag are stored. Returns the server's answer.
     */
    public static LoginResponse logIn(Context context, String login, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        AccessCodeService service = new AccessCodeService();
        service.requestAccessCode(context, listener(result, code ->
                service.requestTokenWithExtra(((AccessCode) code).getCode(), login, password, context, listener(result, null))));
        idleUntil("log-in", () -> result.get() instanceof LoginResponse || result.get() instanceof String);
        if (result.get() instanceof String) fail("log-in refused: " + result.get());
        LoginResponse response = (LoginResponse) result.get();
        new SessionDao().saveSession(context, response.getAccessToken(), response.getTokenType(),
                response.getRefreshToken(), response.getUserName(), response.getLoginType());
        AppPreferences.setEmail(context, response.getPrimaryEmail());
        AppPreferences.setLoggedIn(context, true);
        return response;
    }

    /** A listener that keeps the result (or the error message) in the reference, then hands a success on. */
    public static <T> ItemListener<T> listener(AtomicReference<Object> result, java.util.function.Consumer<T> then) {
        return new ItemListener<T>() {
            @Override
            public void onSuccess(T data) {
                if (then != null) then.accept(data);
                else result.set(data);
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                result.set(errorType + ": " + message);
            }
        };
    }

    /** Takes the network away as the app's connectivity check sees it; running the result gives it back. */
    public static Runnable goOffline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        return () -> shadowOf(network).setActiveNetworkInfo(online);
    }

    /** The ranges the adapter announces as inserted from now on, each as "start+count". */
    public static List<String> insertions(RecyclerView.Adapter<?> adapter) {
        List<String> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        return inserted;
    }

    /** Scrolls the list to its top, then to the given row again, as a user coming back to the end. */
    public static void scrollBackTo(RecyclerView list, int position) {
        list.scrollToPosition(0);
        idleUntil("top", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.scrollToPosition(position);
    }

    /** Taps an entry of the photo chooser shown under the tag "photoDialog" (0 camera, 1 gallery). */
    public static void choosePhotoSource(FragmentManager fragments, int option) {
        DialogFragment chooser = (DialogFragment) fragments.findFragmentByTag("photoDialog");
        shadowOf(findListView(chooser.getDialog().getWindow().getDecorView())).performItemClick(option);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Writes a one-colour 64x48 picture in that format, as a camera or the device's gallery would hold it. */
    public static File picture(File file, int color, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** Color.RED or Color.BLUE, whichever a stored picture is mostly. */
    public static int dominant(byte[] picture) {
        int pixel = BitmapFactory.decodeByteArray(picture, 0, picture.length).getPixel(10, 10);
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
