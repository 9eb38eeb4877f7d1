/*
 * Shows a single photo under a "FOTO" toolbar. The caller passes the image as a URI string in the
 * "image_uri" extra. onCreate binds the views before loading the photo, so the image view exists
 * when the bitmap is set.
 */
package br.com.renvelia.revendas.views.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.util.ContextUtils;

import java.io.File;

public final class PhotoActivity extends BaseActivity {

    private Toolbar toolbar;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initViews();
        initToolbar();
        loadPhoto();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        imageView = findViewById(R.id.image_view);
    }

    private void initToolbar() {
        setupToolbar(toolbar, "FOTO");
    }

    /**
     * Only the path part of the parsed URI is used, and it is read as a local file. ContextUtils
     * loads the bitmap, which is then set on the image view.
     */
    private void loadPhoto() {
        Uri imageUri =  Uri.parse(getIntent()
                                      .getStringExtra("image_uri"));

        Bitmap image = ContextUtils.loadBitmapFromFile(this, new File(imageUri.getPath()));

        imageView.setImageBitmap(image);
    }
}
