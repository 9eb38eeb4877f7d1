/*
 * Lists accessories as rows that toggle on click, with a text filter and an optional synthetic
 * "Completo" item that switches a given set of ids at once. addCompleteItem first enables the
 * items whose ids are checked. It then inserts the complete item at index 0, enabled only when
 * every id in allIds was among those matched. A row click flips the item's enabled flag. For the
 * complete item, it first flips the other items in that set. While filtering is on, rows come from
 * filteredItems instead of items.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Accessory;

import java.util.ArrayList;
import java.util.List;

public final class VehicleEditAdapter<T extends Accessory> extends BaseListAdapter<T> {

    private final int defaultViewType = 0;
    /**
     * Items whose names contain the filter term. They are shown in place of items while filtering
     * is true.
     */
    private List<Accessory> filteredItems;
    private boolean filtering;

    /**
     * Id of the synthetic complete item. originalIds holds the ids it switches.
     */
    private String completeId;
    private List<String> originalIds;

    public VehicleEditAdapter(Class<T> type) {
        super(type);

        filteredItems = new ArrayList<>();
        filtering = false;
    }

    @Override
    public int getItemCount() {
        return filtering ? filteredItems.size() : super.getItemCount();
    }

    @Override
    RecyclerView.ViewHolder createViewHolder(
            ViewGroup parent,
            LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_vehicle_edit, parent, false);
        return new VehicleEditHolder(parent.getContext(), view);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder viewHolder, final int position) {
        // The visible list is captured at bind time, so a click indexes the list that was shown
        // when its row was bound.
        final List<? extends Accessory> visibleItems = filtering ? filteredItems : items;
        final Accessory item = visibleItems.get(position);
        VehicleEditHolder holder = (VehicleEditHolder) viewHolder;
        holder.titleText.setText(item.getName());
        holder.setHighlighted(item.isEnabled());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Accessory clicked = visibleItems.get(position);
                // For the complete item, toggleAll runs first and reads the item's state from
                // before this click. The item itself then flips below.
                if (clicked.getId().equals(completeId)) {
                    toggleAll();
                }
                item.setEnabled(!item.isEnabled());
                // The whole list is redrawn because one click can change several rows.
                notifyDataSetChanged();
                if (listener != null) {
                    ((BaseListAdapter.ItemSelectedListener) listener).onItemSelected(clicked);
                }
            }
        });
    }

    public void addCompleteItem(List<String> checkedIds, String completeId, List<String> allIds) {
        this.completeId = completeId;
        this.originalIds = allIds;

        List<String> selectedChecked = new ArrayList<>();
        // Each item whose id is in checkedIds is enabled and recorded. Items that are already
        // enabled stay enabled.
        for (int i = 0; i < items.size(); i++) {
            Accessory acc = items.get(i);
            for (String id : checkedIds) {
                if (id.equals(acc.getId())) {
                    acc.setEnabled(true);
                    selectedChecked.add(id);
                    break;
                }
            }
        }

        int matchCount = 0;
        // Counts the matched ids that are in allIds. For example, 3 ids in allIds that are all
        // matched give 3 == 3, so the complete item starts enabled.
        for (int i = 0; i < selectedChecked.size(); i++) {
            String currentId = selectedChecked.get(i);
            for (String id : originalIds) {
                if (id.equals(currentId)) {
                    matchCount++;
                    break;
                }
            }
        }

        boolean selected = matchCount == originalIds.size();

        Accessory completeItem = createCompleteItem(completeId, selected);
        ((List) items).add(0, completeItem);
        notifyDataSetChanged();
    }

    public List<Accessory> getCheckedItems() {
        List<Accessory> checked = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Accessory item = items.get(i);
            if (item.isEnabled() && item.getId() != completeId) {
                checked.add(item);
            }
        }
        return checked;
    }

    public void clearFilter() {
        filtering = false;
        filteredItems.clear();
        notifyDataSetChanged();
    }

    public void filterItems(String filter) {
        filtering = true;
        filteredItems.clear();

        // Case-insensitive substring match on trimmed names. An empty term matches every item.
        String filterTerm = filter.trim().toLowerCase();

        for (Accessory item : items) {
            String text = item.getName().trim().toLowerCase();
            if (text.contains(filterTerm)) {
                filteredItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    private void toggleAll() {
        // When the complete item is enabled, enabled items with ids in originalIds are disabled.
        // Otherwise, disabled ones are enabled.
        boolean selected = isAllSelected();
        for (int i = 0; i < items.size(); i++) {
            Accessory item = items.get(i);
            if (item.isEnabled() == selected) {
                for (String id : originalIds) {
                    if (id.equals(item.getId())) {
                        item.setEnabled(!selected);
                        break;
                    }
                }
            }
        }
    }

    private boolean isAllSelected() {
        // Expects the complete item at index 0, and gives false when another item is there.
        Accessory complete = items.get(0);

        return complete.getId().equals(completeId) && complete.isEnabled();
    }

    private Accessory createCompleteItem(String id, boolean selected) {
        Accessory item = new Accessory();
        item.setId(id);
        item.setName("Completo");
        item.setEnabled(selected);
        return item;
    }

    class VehicleEditHolder extends RecyclerView.ViewHolder {

        private Context context;
        final TextView titleText;
        final LinearLayout rootLayout;

        VehicleEditHolder(Context context, View view) {
            super(view);
            this.context = context;
            rootLayout = view.findViewById(R.id.ll_root);
            titleText = view.findViewById(R.id.txt_title);
        }

        void setHighlighted(boolean value) {
            // Enabled rows get the very light gray background, and others get white.
            int color = value ? R.color.very_light_gray : R.color.white;
            rootLayout.setBackgroundColor(ContextCompat.getColor(context, color));
        }
    }
}
