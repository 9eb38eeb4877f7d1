/*
 * Shows accessory rows with one row selectable at a time. Each row shows its display name. A click
 * marks that row as selected, redraws the old and new selected rows, and passes the clicked item
 * and its position to the callback.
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

public class AccessoryAdapter<T> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {

    Context context;

    ItemClickCallback<T> listener;

    /**
     * Adapter position of the selected row. It is -1 until the first click, and while it is -1,
     * binding leaves each row's selected state as it was.
     */
    private int selectedPosition = -1;

    public AccessoryAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createAccessoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAccessory((AccessoryViewHolder) holder, position);
    }

    protected AccessoryViewHolder createAccessoryHolder(ViewGroup parent, int viewType) {
        return new AccessoryViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_vehicle_accessories, parent, false));
    }

    public void bindAccessory(final AccessoryViewHolder holder, final int position) {
        // The name is read at the holder's current adapter position, not at the position passed to
        // this method.
        holder.bind(displayNames.get(holder.getAdapterPosition()));

        if (selectedPosition >= 0) {
            holder.itemView.setSelected(selectedPosition == position);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while no callback is set.
                if (listener != null) {
                    // The previous and the new selected rows are both re-bound, so one loses the
                    // selected state and the other gains it.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = holder.getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                    listener.onResult(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });
    }
}
