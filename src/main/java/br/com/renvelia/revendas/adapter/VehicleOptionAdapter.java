package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Labeled;

/**
 * Lists Labeled options by name and keeps at most one row highlighted. A tap or a matching
 * selectByKey sets selectedPosition and redraws every row; bindItem paints the row at that
 * position very light gray and all others white. Taps also pass the item to the base class's
 * listener, and getSelected returns the item at the stored position.
 */
public final class VehicleOptionAdapter<T extends Labeled> extends BaseListAdapter<T> {

    /**
     * -1 until a row is tapped or selectByKey finds a match.
     */
    private int selectedPosition = -1;

    public VehicleOptionAdapter(Class<T> clazz) {
        super(clazz);
    }

    @Override
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_vehicle_edit, parent, false);
        // The parent's context goes to the holder so it can resolve the highlight colors.
        return new OptionViewHolder(parent.getContext(), view);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, final int position) {

        Labeled item = items.get(position);

        OptionViewHolder holder = (OptionViewHolder) viewHolder;

        holder.titleView.setText(item.getName());

        holder.setHighlighted(selectedPosition == position);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound; notifyDataSetChanged rebinds
                // every row so the earlier highlight is cleared.
                selectedPosition = position;
                notifyDataSetChanged();

                if (listener != null){
                    listener.onItemSelected(items.get(position));
                }
            }
        });
    }

    /**
     * Linear search for the first item whose id equals key; with no match the selection and the
     * display stay as they were. key must be non-null because equals is called on it.
     */
    public void selectByKey(String key){
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getId())){
                selectedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Valid only once a selection exists; while selectedPosition is still -1 the lookup asks the
     * list for index -1.
     */
    public Labeled getSelected(){
        return items.get(selectedPosition);
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final LinearLayout rootLayout;

        private Context context;

        OptionViewHolder(Context context, View view) {
            super(view);

            this.context = context;
            rootLayout = view.findViewById(R.id.ll_root);
            titleView = view.findViewById(R.id.txt_title);
        }

        /**
         * Resolves the color resource against the stored context, so a highlighted row gets
         * very_light_gray and any other row gets white.
         */
        void setHighlighted(boolean highlighted) {
            int idx = highlighted ? R.color.very_light_gray : R.color.white;
            rootLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, idx));
        }
    }
}
