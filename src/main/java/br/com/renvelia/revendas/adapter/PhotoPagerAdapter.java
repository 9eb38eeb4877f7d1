/*
 * Pages through a vehicle's photos, showing one zoomable image per page. The page count comes from
 * the photo list read at construction. Each page inflates a layout, adds it to the container and
 * loads its image asynchronously with Glide, from the vehicle's photo base URL followed by the
 * path at that position. The inflated view is itself the page key, which isViewFromObject compares
 * by identity and destroyItem removes.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.custom.TouchImageView;
import br.com.renvelia.revendas.model.Vehicle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private Vehicle photoSource;
    private List <String> photoPaths;
    private Context context;

    public PhotoPagerAdapter(Context context, Vehicle vehicle) {

        this.context = context;
        photoSource = vehicle;
        // The list is captured once for getCount, while instantiateItem calls getPhotos again for
        // each page.
        photoPaths =  photoSource.getPhotos();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {


        // Inflated with no parent, because the container adds it below.
        View vLayout = LayoutInflater.from(context).
                inflate(R.layout.item_vehicle_photo_view_pager_adapter, null);


        final TouchImageView imageView = vLayout.findViewById(R.id.iv_photo_adapter);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // Plain concatenation with no separator added: base "photos/" and path "a.jpg" give
        // "photos/a.jpg".
        String url = photoSource.getPhotoUrl() + photoSource.getPhotos().get(position);

        // Decoded as a bitmap and cached on disk in both source and transformed forms, so a page
        // seen again can skip the network.
        Glide.with( context )
                .load( url )
                .asBitmap()
                .diskCacheStrategy( DiskCacheStrategy.ALL )
                .into( new SimpleTarget() {
                    @Override
                    public void onResourceReady( Object resource, GlideAnimation glideAnimation ) {
                        // The raw SimpleTarget hands over an Object, which is cast to Bitmap
                        // because asBitmap was requested.
                        showBitmap( (Bitmap) resource, glideAnimation );
                    }
                    public void showBitmap( Bitmap bitmap, GlideAnimation< ? super Bitmap > glideAnimation ) {
                        imageView.setImageBitmap( bitmap );
                    }
                } );

        container.addView(vLayout);

        return vLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return photoPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
}
