/*
 * Loads remote images into ImageViews with Glide at immediate priority, bypassing the memory
 * cache. Both methods return after a debug log when the context or view is null. They also catch
 * and log exceptions thrown while starting the request, and differ only in the image shown on
 * error.
 */
package br.com.renvelia.revendas.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import br.com.renvelia.revendas.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

public class ImageLoader
{
    public static void loadImage(Context context, String url, ImageView imageView)
    {
        if(context == null || imageView == null) {
            Log.d("Erro em GlideUtils", "loadImage, url=" + url);
            return;
        }

        try {
            // On failure, the view shows the light_gray_transparent color resource.
            Glide.with(context).load(url)
                    .error(R.color.light_gray_transparent)
                    .priority(Priority.IMMEDIATE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }
        catch (Exception ex) {
            Log.d("Glide error", ex.getMessage());
        }
    }


    public static void loadCircleImage(Context context, String url, ImageView imageView)
    {
        if(context == null || imageView == null) {
            Log.d("Erro em GlideUtils", "loadCircleImage, url=" + url);
            return;
        }

        // The no-photo drawable is fetched before the request starts and is used as the error
        // image.
        Drawable defaultDrawable = ViewUtils.getNoPhotoDrawable(context);

        try {
            Glide.with(context).load(url)
                    .error(defaultDrawable)
                    .priority(Priority.IMMEDIATE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }
        catch (Exception ex) {
            Log.d("Glide error", ex.getMessage());
        }
    }
}
