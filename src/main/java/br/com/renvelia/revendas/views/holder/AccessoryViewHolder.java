package br.com.renvelia.revendas.views.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.renvelia.revendas.R;

/**
 * One-text row of the accessory, tag and single-choice lists.
 */
public class AccessoryViewHolder extends RecyclerView.ViewHolder {

    public View view;
    private TextView titleText;

    public AccessoryViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        titleText = itemView.findViewById(R.id.txt_title);
    }

    public void bind(String name) {
        titleText.setText(name);
    }

    /**
     * The row whose name is the selected one shows as selected.
     */
    public void bind(String name, String selectedName) {
        bind(name);
        itemView.setSelected(name != null && name.equals(selectedName));
    }
}
