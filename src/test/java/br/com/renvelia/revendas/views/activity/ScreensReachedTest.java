/*
 * Opens the chat archive, insights and photo screens directly under Robolectric, logged in against
 * a stub server, and checks what each shows or does. The archive test follows the intent one
 * screen starts into the next, then checks the stub server's archived threads after a restore.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;

/** The screens no other test reaches, opened with the intent and extras the app gives them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensReachedTest {

    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Before
    public void logInToTheStubServer() {
        // Every test starts logged in so the screens can reach the stub server.
        logIn(context, "revenda@exemplo.com.br", "revenda123");
    }

    @Test
    public void aVehiclesArchivedConversationsOpenFromTheChatArchiveAndOneIsRestored() {
        ChatRevendaArchiveActivity archive = Robolectric.buildActivity(ChatRevendaArchiveActivity.class).setup().get();
        // A one-element array lets the lambda store the row index it finds.
        int[] row = {-1};
        // Polls until the adapter exists and holds the row for vehicle 107; the assignment inside
        // the condition keeps that index for the click.
        idleUntil("archive", () -> archive.adapter != null && (row[0] = indexOf(archive, "107")) >= 0);
        rowView(archive.recyclerView, row[0]).findViewById(R.id.layout_container).performClick();

        // The archive starts the conversations screen for a result, and that intent, extras
        // included, is what opens it here.
        Intent next = shadowOf(archive).getNextStartedActivityForResult().intent;
        assertEquals(ChatConversasArchiveActivity.class.getName(), next.getComponent().getClassName());
        ChatConversasArchiveActivity conversations = Robolectric.buildActivity(ChatConversasArchiveActivity.class, next).setup().get();
        idleUntil("archived conversation", () -> conversations.adapter != null && conversations.adapter.getItemCount() > 0);
        assertEquals("504", conversations.adapter.getItems().get(0).getUserId());

        rowView(conversations.recyclerView, 0).findViewById(R.id.recovery).performClick();
        // Restoring removes from the server's archive the thread keyed by vehicle id and user id
        // joined by a bar.
        idleUntil("restored", () -> !server.state().archivedThreads.contains("107|504"));
    }

    @Test
    public void theInsightsScreenOpensOnItsPageWithTheAppsBridge() {
        InsightActivity insights = Robolectric.buildActivity(InsightActivity.class, new Intent(context, InsightActivity.class)).setup().get();

        WebView page = insights.findViewById(R.id.webview);
        // The page is loaded from the app's assets, with a JavaScript interface registered under
        // the name Android.
        assertEquals("file:///android_asset/page_insights.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("Android"));
    }

    @Test
    public void thePhotoScreenShowsTheImageFileItIsGiven() throws Exception {
        File file = new File(context.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG is written to the cache; a shown width of 40 proves the bitmap came
            // from this file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, PhotoActivity.class).putExtra("image_uri", Uri.fromFile(file).toString());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
    }

    /**
     * Searches the adapter's items linearly by vehicle id, skipping null entries. It returns -1
     * when the id is absent, which keeps the archive wait polling.
     */
    private static int indexOf(ChatRevendaArchiveActivity archive, String vehicleId) {
        for (int i = 0; i < archive.adapter.getItemCount(); i++) {
            if (archive.adapter.getItems().get(i) != null && vehicleId.equals(archive.adapter.getItems().get(i).getVehicleId())) return i;
        }
        return -1;
    }

    private static android.view.View rowView(RecyclerView list, int position) {
        // Scrolls first because the list binds holders only for rows that are laid out, then waits
        // for the holder to appear.
        list.scrollToPosition(position);
        idleUntil("row laid out", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
