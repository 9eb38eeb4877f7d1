/*
 * Shows categories in a RecyclerView and passes each row's holder the id of the currently selected
 * category. Every view type gets an item_category layout wrapped in a CategoryViewHolder;
 * onBindViewHolder casts to that type and hands off to bindHolder. A click reports the item to the
 * listener, stores the clicked category's id as the new selection and redraws the whole list.
 * Clicks do nothing until setListener has supplied a listener.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.model.Category;
import br.com.renvelia.revendas.views.holder.CategoryViewHolder;

public class CategoryAdapter extends BaseRecyclerAdapter<Category, RecyclerView.ViewHolder> {

    ItemClickCallback<Category> listener;
    Context context;
    String selectedCategory;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds a CategoryViewHolder for every view
        // type.
        bindHolder((CategoryViewHolder) holder, position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryAdapter(Context context, String selectedCategory) {
        this.context = context;
        this.selectedCategory = selectedCategory;
    }

    public void setListener(ItemClickCallback<Category> listener) {
        this.listener = listener;
    }

    protected CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_category, parent, false));
    }

    public void bindHolder(final CategoryViewHolder holder, int position) {
        final Category category = this.items.get(position);
        holder.bind(category, this.context, this.selectedCategory);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it follows any moves since the row was bound.
                    listener.onResult(items.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                    selectedCategory = category.getId();
                    // Rebinds every row, so each holder receives the new selected id, not just the
                    // row that was clicked.
                    notifyDataSetChanged();
                }
            }
        });
    }
}
