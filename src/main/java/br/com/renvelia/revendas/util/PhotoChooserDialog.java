/*
 * Shows a list dialog of photo sources and routes each choice to a PhotoChooserListener. Row 0
 * notifies the listener, then starts the camera app with a new target file. Row 1 notifies it,
 * then opens a multi-select image picker whose result comes back through onImagesPicked. Any other
 * row closes the dialog. The camera target file is kept in cameraImageFile and is saved to and
 * restored from instance state, so the path survives recreation while the camera app is in front.
 */
package br.com.renvelia.revendas.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.renvelia.revendas.R;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Alert dialog with list of options to choose photo. On an option selected, options list is dismissed and respective listener method is
 * called, to be implemented.
 */
public class PhotoChooserDialog extends DialogFragment {

    /**
     * Rebuilt in buildOptionsList on every onCreateDialog call and used as the dialog's whole
     * content view.
     */
    private ListView optionsList;
    /**
     * File the camera app is told to write to; set by launchCamera or restored from saved state,
     * and null before any launch or after resetCameraState.
     */
    private File cameraImageFile;
    /**
     * Must be set through setListener before the user taps row 0 or 1, because those rows call it
     * directly.
     */
    private PhotoChooserListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        buildOptionsList();
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.dialog_title_choose_photo);
        b.setCancelable(true);
        b.setView(optionsList);
        return b.create();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (cameraImageFile != null) {
            // Saved as a file URI string under cameraImageUri; both restore hooks below turn it
            // back into a File.
            out.putString("cameraImageUri", Uri.fromFile(cameraImageFile).toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This hook and onViewStateRestored read the same key and rebuild the same value, so
        // running both does no harm.
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageFile = new File(URI.create(savedInstanceState.getString("cameraImageUri")));
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageFile = new File(URI.create(savedInstanceState.getString("cameraImageUri")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result closes the chooser; the request code and the returned data are not inspected
        // here.
        dismiss();
    }

    public void setListener(PhotoChooserListener listener) {
        this.listener = listener;
    }

    public void setCameraImageFile(File cameraImageFile) {
        this.cameraImageFile = cameraImageFile;
    }

    public File getCameraImageFile() {
        return this.cameraImageFile;
    }

    public void resetCameraState() {
        this.cameraImageFile = null;
    }

    private void buildOptionsList() {
        // Row order in photoChooserArray must match the switch below: index 0 is the camera, 1 is
        // the gallery, and anything else cancels.
        String[] photoChooserArray = getResources().getStringArray(R.array.photoChooserArray);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
                photoChooserArray);
        optionsList = new ListView(getActivity());
        optionsList.setDivider(null);
        optionsList.setAdapter(arrayAdapter);
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position) {
                    case 0:
                        // The listener runs before launchCamera, so at that point cameraImageFile
                        // still holds its previous value or null.
                        listener.onCameraChosen();
                        launchCamera(getActivity());
                        break;
                    case 1:
                        listener.onGalleryChosen();
                        openImagePicker();
                        break;
                    default:
                        getDialog().dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Opens the native Camera app on device to take a picture, which should
     * be received on {@link android.app.Activity#onActivityResult(int, int, Intent)}.
     */
    public void launchCamera(Activity activity) {
        // The timestamp goes down to the second, so two launches within the same second target the
        // same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageName = "sc_" + timeStamp;
        String packageName = activity.getPackageName();
        // Photos go in a folder named after the package at the root of external storage; if mkdirs
        // fails, nothing is launched and cameraImageFile keeps its old value.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + packageName);
        boolean success = true;

        if (!file.exists()) {
            success = file.mkdirs();
        }

        if (success) {
            cameraImageFile = new File(file.getPath(), imageName + ".jpg");

            // A FileProvider content URI lets the camera app write the file; the authority must
            // match a provider declared for the app, or getUriForFile throws.
            Uri myImageUri = FileProvider.getUriForFile(activity, "br.com.renvelia.revendas.provider", cameraImageFile);
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, myImageUri);
            i.putExtra("android.intent.extra.showActionIcons", true);
            // Started on the activity rather than this fragment, so the activity's
            // onActivityResult receives request code 2, and this fragment sees it only if the
            // activity passes it on.
            activity.startActivityForResult(i, 2);
        }
    }

    private void openImagePicker() {
        net.yazeed44.imagepicker.util.Picker.PickListener imagePickerListener = new net.yazeed44.imagepicker.util.Picker.PickListener() {
            @Override
            public void onPickedSuccessfully(ArrayList<net.yazeed44.imagepicker.model.ImageEntry> chosenImages) {
                // Picked images go to the listener, and then the dialog closes; cancelling the
                // picker leaves the dialog open.
                listener.onImagesPicked(chosenImages);
                dismiss();
            }

            @Override
            public void onCancel() {

            }
        };

        // Capture from inside the picker is disabled, so camera photos arrive only through
        // launchCamera.
        new net.yazeed44.imagepicker.util.Picker.Builder(getContext(), imagePickerListener, R.style.AppTheme_NoActionBar_FullScreen)
                .disableCaptureImageFromCamera()
                .setBackBtnInMainActivity(true)
                .setCheckIconTintColor(ContextCompat.getColor(getContext(), R.color.end_color))
                .setFabBackgroundColor(ContextCompat.getColor(getContext(), R.color.end_color))
                .setPickMode(net.yazeed44.imagepicker.util.Picker.PickMode.MULTIPLE_IMAGES)
                .setDoneFabIconTintColor(ContextCompat.getColor(getContext(), R.color.white))
                .build()
                .startActivity();
    }

    /**
     * Interface listener for every option the user may choose while the dialog is shown.
     */
    public interface PhotoChooserListener {
        void onGalleryChosen();

        void onCameraChosen();

        void onImagesPicked(ArrayList<net.yazeed44.imagepicker.model.ImageEntry> chosenImages);
    }
}
