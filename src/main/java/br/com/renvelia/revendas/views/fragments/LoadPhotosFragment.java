/*
 * Collects the advert's photos in selectedUris and shows a 96 dp thumbnail for each in
 * photosContainer. Gallery picks come through the PhotoChooserDialog listener and are compressed
 * first; camera shots come through onActivityResult. Both paths go through addPhoto, which
 * rewrites the advert's photo list from the whole selection and saves it. setCallback must run
 * before the view is created, since onCreateView and every addPhoto read callback.getAdvert(). A
 * single static instance is made lazily by getInstance and cleared in onDestroy.
 */
package br.com.renvelia.revendas.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ActivityResultTarget;
import br.com.renvelia.revendas.interfaces.VehicleScreen;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.PhotoChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.yazeed44.imagepicker.model.ImageEntry;

/**
 * Photo step of the new advert: photos come from the camera or the gallery, are kept on the
 * advert and uploaded once the vehicle is saved. Marked so the activity hands it the camera result.
 */
public class LoadPhotosFragment extends BaseFragment implements ActivityResultTarget {
    /**
     * Shared by getInstance; onDestroy sets it back to null, so the next getInstance builds a
     * fresh fragment with an empty photo list.
     */
    private static LoadPhotosFragment instance;
    private VehicleScreen callback;
    private String photoPath;
    private final PhotoChooserDialog photoPicker = new PhotoChooserDialog();
    /**
     * Ordered list of every photo added so far; the advert's CSV is always rebuilt from all of it.
     * Because it lives on the fragment object rather than the view, it survives view recreation,
     * which is why the draft-restore block only runs while it is empty.
     */
    private final List<Uri> selectedUris = new ArrayList<>();
    private LinearLayout photosContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_load_photos, container, false);
        photosContainer = rootView.findViewById(R.id.photos_container);

        photoPicker.setListener(new PhotoChooserDialog.PhotoChooserListener() {
            @Override
            public void onGalleryChosen() {
                AnalyticsEvents.logNewAdAddPhotoAlbumClick(getContext());
            }

            @Override
            public void onCameraChosen() {
                AnalyticsEvents.logNewAdAddPhotoCameraClick(getContext());
            }

            @Override
            public void onImagesPicked(ArrayList<ImageEntry> chosenImages) {
                // Each picked image is compressed through ContextUtils and the resulting Uri is
                // added, so the advert stores the compressed copy and not the picked file.
                for (ImageEntry image : chosenImages) {
                    addPhoto(ContextUtils.compressAndGetUri(getContext(), new File(image.path)));
                }
            }
        });

        rootView.findViewById(R.id.button_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logNewAdAddPhotoClick(getContext());
                photoPicker.show(getFragmentManager(), "photoDialog");
            }
        });

        rootView.findViewById(R.id.bt_continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no live SearchableItemsFragment the button does nothing at all: no log, no
                // save, no page change.
                if (SearchableItemsFragment.getInstance() != null) {
                    AnalyticsEvents.logNewAdPhotoContinueClick(getContext());
                    SearchableItemsFragment.getInstance().reload();
                    callback.saveAdvert();
                    callback.nextPage();
                }
            }
        });

        // A resumed draft brings back the photos it already had.
        if (selectedUris.isEmpty() && callback.getAdvert().getPhotoUrls() != null) {
            for (String photo : callback.getAdvert().getPhotoUrls()) {
                selectedUris.add(Uri.parse(photo));
                showPhoto(Uri.parse(photo));
            }
        }
        return rootView;
    }

    /**
     * The camera result: request code 2, as PhotoChooserDialog.launchCamera starts it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera file is cleared after use, so a later result with the same code finds null
        // and adds nothing twice.
        File cameraImageFile = photoPicker.getCameraImageFile();
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && cameraImageFile != null) {
            addPhoto(Uri.fromFile(cameraImageFile));
            photoPicker.setCameraImageFile(null);
        }
    }

    private void addPhoto(Uri uri) {
        selectedUris.add(uri);
        // TextUtils.join uses each Uri's toString, so two photos a and b become "a,b"; the whole
        // list is rewritten on every add rather than appended.
        callback.getAdvert().setPhotosCsv(TextUtils.join(",", selectedUris));
        callback.saveAdvert();
        showPhoto(uri);
    }

    private void showPhoto(Uri uri) {
        ImageView imageView = new ImageView(getContext());
        // 96 dp in pixels, e.g. density 2.0 gives a 192 px square.
        int size = Math.round(96 * getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // uri.getPath() is read as a local file path, so both camera file URIs and parsed draft
        // URLs are loaded from disk here.
        imageView.setImageBitmap(ContextUtils.loadBitmapFromFile(getContext(), new File(uri.getPath())));
        photosContainer.addView(imageView);
    }

    public List<Uri> getSelectedUris() {
        return selectedUris;
    }

    public void setCallback(VehicleScreen callback) {
        this.callback = callback;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public static LoadPhotosFragment getInstance() {
        if (instance == null) {
            instance = new LoadPhotosFragment();
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
