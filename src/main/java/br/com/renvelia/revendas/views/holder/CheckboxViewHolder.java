package br.com.renvelia.revendas.views.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.renvelia.revendas.R;

import java.util.List;

/**
 * Row of a checkable list: a name and its check box.
 */
public class CheckboxViewHolder extends RecyclerView.ViewHolder {

    public CheckBox checkBox;
    private TextView titleText;

    public CheckboxViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.txt_title);
        checkBox = itemView.findViewById(R.id.checkbox);
    }

    public void bind(String name) {
        titleText.setText(name);
    }

    /**
     * The box is checked when the name is among the selected names.
     */
    public void bind(String name, List<String> selectedNames) {
        bind(name);
        checkBox.setChecked(selectedNames.contains(name));
    }
}
