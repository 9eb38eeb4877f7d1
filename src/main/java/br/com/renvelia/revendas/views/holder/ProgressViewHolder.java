package br.com.renvelia.revendas.views.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row shown at the end of a list while its next page loads.
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
