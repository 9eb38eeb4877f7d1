/*
 * Fills one category grid cell: bind sets the name, hands the image URL and image view to
 * ImageLoader, and marks the cell selected when the category's id equals the chosen id.
 */
package br.com.renvelia.revendas.views.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Category;
import br.com.renvelia.revendas.util.ImageLoader;

/**
 * One cell of the category grid: image and name; the cell of the chosen category is selected.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView nameView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.category_image);
        nameView = itemView.findViewById(R.id.category_name);
    }

    public void bind(Category category, Context context, String selectedId) {
        nameView.setText(category.getName());
        ImageLoader.loadImage(context, category.getImageUrl(), imageView);
        // A null selectedId never equals an id, so when nothing has been chosen no cell is
        // selected.
        itemView.setSelected(category.getId().equals(selectedId));
    }
}
