/*
 * Shows a list of tags in which one can be chosen. The base adapter's createItemViewHolder and
 * onBindViewHolder route to createTagViewHolder and bindTagViewHolder, which inflate
 * item_vehicle_tag into an AccessoryViewHolder and fill it from displayNames. A click stores the
 * tapped position in selectedPosition, redraws the old and the new row, and hands the entry at
 * that position in items to itemListener. displayNames and items are read at the same index, so
 * the two lists must stay in the same order.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.views.holder.AccessoryViewHolder;

public class TagAdapter<T> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {

    /**
     * -1 means no tag has been clicked yet; after a click it holds that row's adapter position.
     */
    private int selectedPosition = -1;
    Context context;

    ItemClickCallback<T> itemListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only builds holders through
        // createTagViewHolder, which returns an AccessoryViewHolder.
        bindTagViewHolder((AccessoryViewHolder)holder, position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    public TagAdapter(Context context){
        this.context = context;
    }

    protected AccessoryViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        return new AccessoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vehicle_tag, parent, false));
    }

    public void bindTagViewHolder(final AccessoryViewHolder holder, final int position) {
        holder.bind(displayNames.get(holder.getAdapterPosition()));
        // While nothing has been picked, rows keep their selected state untouched; after a pick,
        // exactly the matching row is marked.
        if (selectedPosition >= 0){
            holder.view.setSelected(selectedPosition == position);
        }
        holder.view.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a click changes nothing, not even the highlight.
                if (itemListener != null) {
                    // Rebinding the previous row first clears its selected look; the second notify
                    // then marks the new row.
                    notifyItemChanged(selectedPosition);
                    // The position is read at click time instead of using the bound one, so it
                    // stays right if rows moved after binding.
                    selectedPosition = holder.getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                    itemListener.onResult(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
    }
}
