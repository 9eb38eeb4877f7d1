// Stand-in for MultiImagePicker's picking screen (the library is not served here): asks the device's
// image chooser for one or more images, copies each picked content into a file of the app's cache
// (file Uris are used as they are) and hands the paths to Picker.pickListener; cancelling calls onCancel.
package net.yazeed44.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.util.Picker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Leaves the picking to the system's ACTION_GET_CONTENT chooser instead of showing its own album
 * grid as the library's screen does, so it copies each picked content Uri into a cache file to
 * hand back a path, and an empty result calls onCancel.
 */
public class PickerActivity extends Activity {

    public static final String EXTRA_THEME = "picker_theme";
    public static final String EXTRA_MULTIPLE = "picker_multiple";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra(EXTRA_THEME, 0) != 0) setTheme(getIntent().getIntExtra(EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, false));
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Picker.PickListener listener = Picker.pickListener;
        ArrayList<ImageEntry> images = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) addImage(images, clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                addImage(images, data.getData());
            }
        }
        if (listener != null) {
            if (images.isEmpty()) listener.onCancel();
            else listener.onPickedSuccessfully(images);
        }
        finish();
    }

    private void addImage(ArrayList<ImageEntry> images, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            images.add(new ImageEntry(uri.getPath()));
            return;
        }
        File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + images.size() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            images.add(new ImageEntry(copy.getPath()));
        } catch (IOException | NullPointerException e) {
            // an unreadable pick is left out
        }
    }
}
