/*
 * Wraps the photo grid's adapter with advrecyclerview's header-footer wrapper, adding no header
 * and at most one footer tile after the grid items. A boolean flag sets the footer count, and
 * showFooter and hideFooter flip it and notify the footer segment so the tile appears or
 * disappears. The tile reuses the grid's item layout and PhotoViewHolder, and setContext must run
 * before it is bound, because binding reads resources through that context.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;

import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter;

import java.text.MessageFormat;

/**
 * Wraps the photo grid and adds one "add photo" tile after it while the footer is shown (hidden at
 * start). A tap on the tile calls the listener.
 */
public class FooterAdapter extends AbstractHeaderFooterWrapperAdapter<RecyclerView.ViewHolder, PhotoGridAdapter.PhotoViewHolder> {

    private final FooterListener listener;
    private Context context;
    /**
     * Starts false, so the grid shows no footer until showFooter runs.
     */
    private boolean footerShown = false;

    public FooterAdapter(RecyclerView.Adapter wrapped, FooterListener listener) {
        this.listener = listener;
        setAdapter(wrapped);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showFooter() {
        if (!footerShown) {
            footerShown = true;
            // Position 0 is local to the footer segment and is its only slot; the guard keeps
            // notifications matched to getFooterItemCount so the RecyclerView's item bookkeeping
            // does not drift.
            getFooterAdapter().notifyItemInserted(0);
        }
    }

    public void hideFooter() {
        if (footerShown) {
            footerShown = false;
            getFooterAdapter().notifyItemRemoved(0);
        }
    }

    public RecyclerView.Adapter getFooterWrapper() {
        return getFooterAdapter();
    }

    @Override
    public int getHeaderItemCount() {
        return 0;
    }

    @Override
    public int getFooterItemCount() {
        return footerShown ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Never reached while getHeaderItemCount returns 0.
        throw new IllegalStateException("no header");
    }

    @Override
    public void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int localPosition) {
    }

    @Override
    public PhotoGridAdapter.PhotoViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid_item, parent, false);
        return new PhotoGridAdapter.PhotoViewHolder(view);
    }

    @Override
    public void onBindFooterItemViewHolder(PhotoGridAdapter.PhotoViewHolder holder, int localPosition) {
        // The tile tells how many photos still fit in the 16 the gallery takes.
        String text = context.getResources().getString(R.string.photos_plurals_resource);
        // With 10 photos in the wrapped adapter the pattern receives 6; at 16 or more photos it
        // receives 0 or a negative number.
        holder.label.setText(MessageFormat.format(text, 16 - getWrappedAdapter().getItemCount()));
        holder.label.setTextColor(context.getResources().getColor(R.color.dark_gray));
        holder.deleteIcon.setVisibility(View.GONE);

        VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_add_a_photo_black_24dp, context.getTheme());
        icon.setColorFilter(context.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
        holder.photo.setImageDrawable(icon);
        // setPadding takes pixels, so these insets do not scale with screen density.
        holder.photo.setPadding(36, 24, 36, 48);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResult(null);
            }
        });
    }
}
