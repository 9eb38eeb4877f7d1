package br.com.renvelia.revendas.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import br.com.renvelia.revendas.R;

public final class ViewUtils {

    /**
     * The app's no-photo picture, tinted dark gray as the vehicle details screen shows it.
     */
    public static Drawable getNoPhotoDrawable(Context context) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_no_photo_big, context.getTheme());
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * Whether the point (in the parent's coordinates) falls inside the view as it is drawn, that is
     * with its translation.
     */
    public static boolean isTouchInsideView(View view, int x, int y) {
        float left = view.getLeft() + view.getTranslationX();
        float top = view.getTop() + view.getTranslationY();
        return x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight();
    }
}
