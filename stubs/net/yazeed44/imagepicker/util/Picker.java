// Stand-in for MultiImagePicker's Picker (the library is not served here): startActivity() opens
// PickerActivity, which lets the device's own image chooser pick the images and hands their file
// paths to the PickListener. The chooser draws its own screen, so the look settings are only kept.
// Only the members the app calls.
package net.yazeed44.imagepicker.util;

import android.content.Context;
import android.content.Intent;

import net.yazeed44.imagepicker.model.ImageEntry;
import net.yazeed44.imagepicker.ui.PickerActivity;

import java.util.ArrayList;

public class Picker {

    /** The listener of the picker last started; PickerActivity delivers to it. */
    public static PickListener pickListener;

    private final Builder builder;

    private Picker(Builder builder) {
        this.builder = builder;
    }

    public void startActivity() {
        pickListener = builder.listener;
        Intent intent = new Intent(builder.context, PickerActivity.class)
                .putExtra(PickerActivity.EXTRA_THEME, builder.themeResId)
                .putExtra(PickerActivity.EXTRA_MULTIPLE, builder.pickMode == PickMode.MULTIPLE_IMAGES);
        if (!(builder.context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.context.startActivity(intent);
    }

    public enum PickMode {
        SINGLE_IMAGE, MULTIPLE_IMAGES
    }

    public interface PickListener {
        void onPickedSuccessfully(ArrayList<ImageEntry> images);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private final PickListener listener;
        private final int themeResId;
        private PickMode pickMode = PickMode.SINGLE_IMAGE;

        public Builder(Context context, PickListener listener, int themeResId) {
            this.context = context;
            this.listener = listener;
            this.themeResId = themeResId;
        }

        public Builder disableCaptureImageFromCamera() {
            return this;
        }

        public Builder setBackBtnInMainActivity(boolean enabled) {
            return this;
        }

        public Builder setCheckIconTintColor(int color) {
            return this;
        }

        public Builder setFabBackgroundColor(int color) {
            return this;
        }

        public Builder setDoneFabIconTintColor(int color) {
            return this;
        }

        public Builder setPickMode(PickMode pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Picker build() {
            return new Picker(this);
        }
    }
}
